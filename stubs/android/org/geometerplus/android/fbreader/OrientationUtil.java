/* Stand-in for FBReader's OrientationUtil (org.geometerplus.android.fbreader), written from this app's calls
 * (PdfWebViewActivity): setOrientation(Activity, String) with "portrait" / "landscape"; any other value
 * (e.g. the default "system") leaves the orientation to the system. */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public abstract class OrientationUtil {
    public static void setOrientation(Activity activity, String value) {
        if (activity == null) {
            return;
        }
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if ("portrait".equals(value)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equals(value)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        activity.setRequestedOrientation(orientation);
    }
}
