/*
 * Returns the app's version name, taken from the first element of AppUtil.getVersion(); a missing
 * pair or a null name gives an empty string.
 */
package com.ixneren.microbookroom.utils;

import android.support.v4.util.Pair;

import com.ixneren.microbookroom.foundation.util.AppUtil;

/**
 * 应用包信息
 */
public class PackageUtils {

    private PackageUtils() {
    }

    /**
     * 当前应用的 versionName；读不到时返回空串
     */
    public static String getVersionName() {
        Pair<String, String> version = AppUtil.getVersion();
        if (version == null || version.first == null) {
            return "";
        }
        return version.first;
    }
}
