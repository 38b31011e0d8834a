package com.ixneren.microbookroom.foundation.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixneren.microbookroom.foundation.EnvConfig;

/**
 * Screen sizes and dp conversion, all read from EnvConfig.application.
 */
public class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * dp转px，四舍五入。例如 density 为 3 时，dpToPx(15) = 45
     */
    public static int dpToPx(float dp) {
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    /**
     * Size of the area the app can draw in, without the navigation bar: [0] width, [1] height, in
     * pixels.
     */
    public static int[] getAppSize() {
        int[] size = new int[2];
        Display display = getDisplay();
        if (display != null) {
            Point point = new Point();
            display.getSize(point);
            size[0] = point.x;
            size[1] = point.y;
        } else {
            DisplayMetrics metrics = getDisplayMetrics();
            size[0] = metrics.widthPixels;
            size[1] = metrics.heightPixels;
        }
        return size;
    }

    /**
     * The default display; callers read getRealMetrics from it for the full screen including the
     * system bars.
     */
    public static Display getDisplay() {
        WindowManager wm = (WindowManager) EnvConfig.application.getSystemService(Context.WINDOW_SERVICE);
        return wm != null ? wm.getDefaultDisplay() : null;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return EnvConfig.application.getResources().getDisplayMetrics();
    }

    /**
     * 状态栏高度，取系统的 status_bar_height，取不到时按 24dp 计算
     */
    public static int getStatusBarHeight() {
        Resources resources = EnvConfig.application.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            int height = resources.getDimensionPixelSize(resId);
            if (height > 0) {
                return height;
            }
        }
        return dpToPx(24);
    }
}
