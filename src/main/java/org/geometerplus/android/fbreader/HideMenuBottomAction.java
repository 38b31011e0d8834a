/*
 * Asks the hosting activity to hide its bottom menu. It ignores parameters and leaves the
 * isShowingMenuBottom flag unchanged.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class HideMenuBottomAction extends FBAndroidAction {

    HideMenuBottomAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.hideMenuBottom();
    }
}
