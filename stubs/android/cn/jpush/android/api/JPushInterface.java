/* Stand-in for JPush (cn.jpush.android.api.JPushInterface), written from this app's calls:
 * setDebugMode(boolean) and init(Context). No push service, no network: it only remembers it was initialised. */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

    private static volatile boolean debugMode;
    private static volatile boolean initialized;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
