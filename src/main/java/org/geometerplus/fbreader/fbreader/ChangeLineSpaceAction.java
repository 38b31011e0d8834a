/*
 * Changes the base text style's line spacing by a fixed step, then clears the reader's text caches
 * and repaints the view.
 */
package org.geometerplus.fbreader.fbreader;

import com.ixneren.microbookroom.utils.LogUtils;

import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;

class ChangeLineSpaceAction extends FBAction
{
	private final int myDelta;
	private final String mTag="ChangeLineSpaceAction";
	ChangeLineSpaceAction(FBReaderApp fbreader,int delta)
	{
		super(fbreader);
		myDelta=delta;
	}

	@Override
	protected void run(Object ...params)
	{
		int space =Reader.ViewOptions.getTextStyleCollection().getBaseStyle().getLineSpacePercent();
		ZLTextBaseStyle baseStyle=Reader.ViewOptions.getTextStyleCollection().getBaseStyle();
		// The stored percent is divided by ten before the step is added, so 120 with a delta of 1
		// sets 13.
		baseStyle.setLineSpaceOption(space/10+myDelta);
		Reader.clearTextCaches();
		Reader.getViewWidget().repaint();
		LogUtils.i(mTag, "当前行距大小为:"+(space/10+myDelta));
	}
}
