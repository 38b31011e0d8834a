/*
 * Toggles the bottom menu and keeps the static FBReader.isShowingMenuBottom flag in step with it.
 * ShowCancelMenuAction reads that flag to decide what back does.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ShowMenuBottomAction extends FBAndroidAction {

    ShowMenuBottomAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        if (FBReader.isShowingMenuBottom) {
            BaseActivity.hideMenuBottom();
            FBReader.isShowingMenuBottom = false;
        } else {
            BaseActivity.showMenuBottom();
            FBReader.isShowingMenuBottom = true;
        }
    }
}
