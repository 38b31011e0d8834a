/* Stand-in for FBReader's FBAndroidAction (org.geometerplus.android.fbreader), written from the repo's actions
 * that extend it (GoToCatalogAction, Hide/ShowMenuBottomAction, ShowSettingsAction, ShowCancelMenuAction):
 * constructor (FBReader, FBReaderApp) and the protected field BaseActivity (the reader screen). */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public abstract class FBAndroidAction extends FBAction {
    protected final FBReader BaseActivity;

    protected FBAndroidAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(fbreader);
        BaseActivity = baseActivity;
    }
}
