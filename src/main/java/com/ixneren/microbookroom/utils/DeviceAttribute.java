/*
 * Converts dp values to pixels and reports screen width and height. All three read the
 * DisplayMetrics of the given context's resources, or of EnvConfig.application when the context is
 * null.
 */
package com.ixneren.microbookroom.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ixneren.microbookroom.foundation.EnvConfig;

/**
 * 屏幕尺寸与 dp 换算（像素）
 */
public class DeviceAttribute {

    private DeviceAttribute() {
    }

    /**
     * dp 转 px，四舍五入。例如 density 为 2 时 dip2px(ctx, 75) = 150
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; for
        // example, density 1.5 and 3 dp give 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dpValue * metrics(context).density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        Context ctx = context != null ? context : EnvConfig.application;
        return ctx.getResources().getDisplayMetrics();
    }
}
