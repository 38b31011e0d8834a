package com.ixneren.microbookroom.foundation.util;

import android.text.TextUtils;
import android.util.Log;

import com.ixneren.microbookroom.foundation.EnvConfig;

/**
 * Debug log wrapper over android.util.Log. Lines are written only while EnvConfig.DEBUG is true,
 * the same switch that turns on the HTTP body log in NetProvider, so release builds stay quiet.
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "MicroBookRoom";

    private LogUtil() {
    }

    /**
     * 默认tag为调用方的类名
     */
    public static void d(String msg) {
        if (!EnvConfig.DEBUG) {
            return;
        }
        d(callerTag(), msg);
    }

    public static void d(String tag, String msg) {
        if (!EnvConfig.DEBUG) {
            return;
        }
        // Log.d throws on a null message, and callers pass e.getMessage(), which may be null.
        Log.d(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, msg == null ? "null" : msg);
    }

    /**
     * Simple name of the class that called d(msg), found two frames above this method.
     */
    private static String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length > 2) {
            String className = trace[2].getClassName();
            int dot = className.lastIndexOf('.');
            String simple = dot >= 0 ? className.substring(dot + 1) : className;
            // 匿名内部类只保留外部类名，例如 ShelfFragment$3 -> ShelfFragment
            int dollar = simple.indexOf('$');
            if (dollar > 0) {
                simple = simple.substring(0, dollar);
            }
            return simple;
        }
        return DEFAULT_TAG;
    }
}
