/* Stand-in for Umeng share (com.umeng.socialize.PlatformConfig), written from this app's calls:
 * setSinaWeibo(3 args), setQQZone(2), setWeixin(2). Only remembers the keys; nothing is registered anywhere. */
package com.umeng.socialize;

public final class PlatformConfig {

    private static String sinaKey, sinaSecret, sinaRedirectUrl;
    private static String qqId, qqKey;
    private static String weixinId, weixinSecret;

    private PlatformConfig() {
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        sinaKey = key;
        sinaSecret = secret;
        sinaRedirectUrl = redirectUrl;
    }

    public static void setQQZone(String id, String key) {
        qqId = id;
        qqKey = key;
    }

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static String getSinaKey() { return sinaKey; }
    public static String getSinaSecret() { return sinaSecret; }
    public static String getSinaRedirectUrl() { return sinaRedirectUrl; }
    public static String getQQId() { return qqId; }
    public static String getQQKey() { return qqKey; }
    public static String getWeixinId() { return weixinId; }
    public static String getWeixinSecret() { return weixinSecret; }
}
