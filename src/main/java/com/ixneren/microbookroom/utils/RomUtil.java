/*
 * Detects a Huawei or Honor device with a case-insensitive substring check on Build.MANUFACTURER
 * or Build.BRAND.
 */
package com.ixneren.microbookroom.utils;

import android.os.Build;

import java.util.Locale;

/**
 * 判断手机厂商 ROM
 */
public class RomUtil {

    private RomUtil() {
    }

    /**
     * 是否华为/荣耀的 EMUI（按 Build.MANUFACTURER 或 BRAND 判断）
     */
    public static boolean isEmui() {
        return contains(Build.MANUFACTURER) || contains(Build.BRAND);
    }

    private static boolean contains(String value) {
        if (value == null) {
            return false;
        }
        // Lowercasing with Locale.US avoids locale-specific case rules, such as the Turkish
        // dotless i.
        String lower = value.toLowerCase(Locale.US);
        return lower.contains("huawei") || lower.contains("honor");
    }
}
