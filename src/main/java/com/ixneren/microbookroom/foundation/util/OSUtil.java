package com.ixneren.microbookroom.foundation.util;

import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ROM checks and the vendor-specific dark status bar switches of MIUI and Flyme. On other systems
 * the checks return false and the setters do nothing; every reflective failure is swallowed.
 */
public class OSUtil {
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_DISPLAY_ID = "ro.build.display.id";

    private static Boolean isMIUI6Later;
    private static Boolean isFlymeOS4Later;

    private OSUtil() {
    }

    /**
     * MIUI V6 及以上。V6 reports ui version code 4, and the name is "V6", "V7", ...
     */
    public static boolean isMIUI6Later() {
        if (isMIUI6Later == null) {
            boolean result = false;
            String code = getSystemProperty(KEY_MIUI_VERSION_CODE);
            if (!TextUtils.isEmpty(code)) {
                try {
                    result = Integer.parseInt(code.trim()) >= 4;
                } catch (NumberFormatException e) {
                    result = false;
                }
            } else {
                String name = getSystemProperty(KEY_MIUI_VERSION_NAME);
                int version = firstNumber(name);
                result = version >= 6;
            }
            isMIUI6Later = result;
        }
        return isMIUI6Later;
    }

    /**
     * Flyme 4 及以上，从 Build.DISPLAY（或 ro.build.display.id）中的 "Flyme OS 4.x" / "Flyme 6.x" 判断
     */
    public static boolean isFlymeOS4Later() {
        if (isFlymeOS4Later == null) {
            String display = Build.DISPLAY;
            if (TextUtils.isEmpty(display) || !display.toLowerCase().contains("flyme")) {
                display = getSystemProperty(KEY_DISPLAY_ID);
            }
            boolean result = false;
            if (!TextUtils.isEmpty(display) && display.toLowerCase().contains("flyme")) {
                int index = display.toLowerCase().indexOf("flyme");
                result = firstNumber(display.substring(index)) >= 4;
            }
            isFlymeOS4Later = result;
        }
        return isFlymeOS4Later;
    }

    /**
     * MIUI状态栏字体黑色（dark=true）或白色。Uses the MIUI window extra flag
     * EXTRA_FLAG_STATUS_BAR_DARK_MODE through Window.setExtraFlags.
     */
    public static void setMiuiStatusBarDarkMode(Window window, boolean dark) {
        if (window == null) {
            return;
        }
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(null);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Throwable e) {
            LogUtil.d("OSUtil", "setMiuiStatusBarDarkMode: " + e);
        }
    }

    /**
     * 魅族状态栏图标黑色（dark=true）或白色。Sets or clears MEIZU_FLAG_DARK_STATUS_BAR_ICON in
     * the meizuFlags field of the window's LayoutParams.
     */
    public static void setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        if (window == null) {
            return;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
        } catch (Throwable e) {
            LogUtil.d("OSUtil", "setMeizuStatusBarDarkIcon: " + e);
        }
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties; "" when unavailable.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value != null ? value.toString() : "";
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * First run of digits in s, e.g. "Flyme OS 4.5.4.2U" gives 4 and "V12" gives 12; -1 if none.
     */
    private static int firstNumber(String s) {
        if (TextUtils.isEmpty(s)) {
            return -1;
        }
        Matcher matcher = Pattern.compile("(\\d+)").matcher(s);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }
}
