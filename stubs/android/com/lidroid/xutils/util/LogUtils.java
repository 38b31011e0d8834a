/* Stand-in for xUtils 2 LogUtils (com.lidroid.xutils.util), written from this app's calls: static
 * i(String) and e(String, Throwable), forwarded to android.util.Log with a tag taken from the
 * calling class and method. */
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {
    public static String customTagPrefix = "";
    public static boolean allowE = true;
    public static boolean allowI = true;

    private LogUtils() {
    }

    private static String tag() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        String tag = "LogUtils";
        for (StackTraceElement e : st) {
            if (!e.getClassName().equals(LogUtils.class.getName())) {
                String cls = e.getClassName();
                cls = cls.substring(cls.lastIndexOf('.') + 1);
                tag = cls + "." + e.getMethodName() + "(L:" + e.getLineNumber() + ")";
                break;
            }
        }
        return customTagPrefix == null || customTagPrefix.isEmpty() ? tag : customTagPrefix + ":" + tag;
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void e(String content, Throwable tr) {
        if (allowE) Log.e(tag(), text(content), tr);
    }

    public static void i(String content) {
        if (allowI) Log.i(tag(), text(content));
    }
}
