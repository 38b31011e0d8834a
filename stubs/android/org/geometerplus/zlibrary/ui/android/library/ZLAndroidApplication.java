/* Stand-in for FBReader's ZLAndroidApplication (org.geometerplus.zlibrary.ui.android.library), written from this
 * app's use: FBReaderApplication extends it and calls isMainProcess(). The e-book engine is not rebuilt, so this
 * class adds nothing to the project's own BaseApplication (which sets EnvConfig.application, runs Initializer
 * and supplies isMainProcess()). */
package org.geometerplus.zlibrary.ui.android.library;

import com.ixneren.microbookroom.foundation.BaseApplication;

public abstract class ZLAndroidApplication extends BaseApplication {
}
