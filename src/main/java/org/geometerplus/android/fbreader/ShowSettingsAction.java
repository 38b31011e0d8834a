/*
 * The run method is empty, so running this action has no effect and its parameters are ignored.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShowSettingsAction extends FBAndroidAction {
    ShowSettingsAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
    }
}
