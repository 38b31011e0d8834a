/* Stand-in for JPush (cn.jpush.android.api.JPushInterface), written from this app's calls:
 * setDebugMode(boolean) and init(Context). No push service, no network: both calls do nothing. */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
