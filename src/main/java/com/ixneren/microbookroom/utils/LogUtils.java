package com.ixneren.microbookroom.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.util.LogUtil;

/**
 * 日志工具。d/i 只在 EnvConfig.DEBUG 为 true 时输出（d 交给 foundation 的 LogUtil），
 * e 总是输出。A null tag or message is allowed.
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "MicroBookRoom";

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!EnvConfig.DEBUG) {
            return;
        }
        Log.i(tag(tag), msg(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), msg(msg));
    }

    private static String tag(String tag) {
        return TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag;
    }

    private static String msg(String msg) {
        return msg == null ? "null" : msg;
    }
}
