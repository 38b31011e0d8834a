/*
 * Switches the reader's background theme by forwarding to a named FBReader action. The first
 * parameter picks the target: "defaultDark" runs "night", and "defaultStyle01" through
 * "defaultStyle05" run "style01" through "style05".
 */
package org.geometerplus.android.fbreader;

import com.ixneren.microbookroom.utils.LogUtils;

import java.util.Arrays;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * @Description 切换主题背景颜色
 */

public class BackgroundPreferenceAction extends FBAction {
    private final String mTag = "BackgroundPreferenceAction";
    private FBReaderApp fbreader;

    public BackgroundPreferenceAction(FBReaderApp fbreader) {
        super(fbreader);
        this.fbreader = fbreader;
    }

    @Override
    protected void run(Object... params) {
        LogUtils.i(mTag, "当前屏幕的背景颜色为:" + Arrays.toString(params));
        // params must hold at least one element, or indexing throws. A name that matches no branch
        // does nothing. For example, "defaultStyle03" runs "style03", and the full params array is
        // passed on unchanged.
        if (params[0].equals("defaultDark")) {
            fbreader.runAction("night", params);
        } else if (params[0].equals("defaultStyle01")) {
            fbreader.runAction("style01", params);
        } else if (params[0].equals("defaultStyle02")) {
            fbreader.runAction("style02", params);
        } else if (params[0].equals("defaultStyle03")) {
            fbreader.runAction("style03", params);
        } else if (params[0].equals("defaultStyle04")) {
            fbreader.runAction("style04", params);
        } else if (params[0].equals("defaultStyle05")) {
            fbreader.runAction("style05", params);
        }

    }
}
