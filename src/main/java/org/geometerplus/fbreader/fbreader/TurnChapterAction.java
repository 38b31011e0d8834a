/*
 * Holds a chapter-turn direction, fixed at construction, together with a list of title entries.
 */
package org.geometerplus.fbreader.fbreader;

import com.ixneren.microbookroom.bean.TitleInfo;

import java.util.List;

class TurnChapterAction extends FBAction
{
	private final boolean myForward;
	List<TitleInfo> titleInfos;
	TurnChapterAction(FBReaderApp fbreader,boolean forward)
	{
		super(fbreader);
		myForward=forward;
	}

	@Override
	protected void run(Object ...params)
	{
	}
}
