/* Stand-in for LitePal 1.x (org.litepal.LitePalApplication), for a manifest or code that uses LitePal's Application class. */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    public LitePalApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }

    public static void initialize(Context context) {
        LitePal.initialize(context);
    }

    public static Context getContext() {
        return LitePal.getContext();
    }
}
