/*
 * Resolves the app's cache directory as an absolute path string, preferring external storage and
 * otherwise using internal storage, so callers never check storage state themselves.
 */
package com.ixneren.microbookroom.foundation.util;

import android.content.Context;
import android.os.Environment;

import com.ixneren.microbookroom.foundation.EnvConfig;

import java.io.File;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * 应用缓存目录的绝对路径：外部存储可用时为 getExternalCacheDir()，否则为 getCacheDir()。
     * Needs EnvConfig.application; DldManager reads it while its class loads.
     */
    public static String getAppCachePath() {
        Context context = EnvConfig.application;
        File dir = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = context.getExternalCacheDir();
            }
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        // One fallback covers three cases: storage not mounted, getExternalCacheDir returning
        // null, or the check throwing.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
