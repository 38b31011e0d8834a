/* Stand-in for Umeng share (com.umeng.socialize.PlatformConfig), written from this app's calls:
 * setSinaWeibo(3 args), setQQZone(2), setWeixin(2). The keys are dropped; nothing is registered anywhere. */
package com.umeng.socialize;

public final class PlatformConfig {

    private PlatformConfig() {
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
    }

    public static void setQQZone(String id, String key) {
    }

    public static void setWeixin(String id, String secret) {
    }
}
