package com.ixneren.microbookroom.foundation.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.ixneren.microbookroom.foundation.EnvConfig;

import java.io.File;
import java.util.UUID;

/**
 * App-level helpers: clipboard, APK install intent, data wipe, version and a device id.
 */
public class AppUtil {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * The ANDROID_ID that a batch of old devices all report; it is not usable as a device id.
     */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static volatile String deviceId;

    private AppUtil() {
    }

    /**
     * 复制文本到剪切板。Returns false for empty text or when the clipboard is unavailable.
     */
    public static boolean copy(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            ClipboardManager cm = (ClipboardManager) EnvConfig.application.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null) {
                return false;
            }
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
            return false;
        }
    }

    /**
     * ACTION_VIEW intent that opens the package installer for the given APK, as a content:// Uri of
     * the manifest's FileProvider (a file:// Uri is refused from Android 7 on); the installer may
     * read it. NEW_TASK is set so it can be started from a non-Activity context or a notification.
     */
    public static Intent getInstallIntent(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Context context = EnvConfig.application;
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile),
                APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * 清除应用数据：内部缓存、外部缓存、数据库、SharedPreferences、files 目录，以及传入的目录。
     * Each path is deleted recursively; a failure on one entry does not stop the rest.
     */
    public static void cleanApplicationData(Context context, String... dirs) {
        if (context == null) {
            context = EnvConfig.application;
        }
        if (context != null) {
            deleteChildren(context.getCacheDir());
            deleteChildren(context.getExternalCacheDir());
            deleteChildren(context.getFilesDir());
            String dataDir = context.getApplicationInfo().dataDir;
            if (!TextUtils.isEmpty(dataDir)) {
                deleteChildren(new File(dataDir, "databases"));
                deleteChildren(new File(dataDir, "shared_prefs"));
            }
        }
        if (dirs != null) {
            for (String dir : dirs) {
                if (!TextUtils.isEmpty(dir)) {
                    File file = new File(dir);
                    if (file.exists()) {
                        deleteRecursively(file);
                    }
                }
            }
        }
    }

    /**
     * first: versionName, second: versionCode as a string. null if the package cannot be read.
     */
    public static Pair<String, String> getVersion() {
        try {
            Context context = EnvConfig.application;
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new Pair<>(info.versionName, String.valueOf(info.versionCode));
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
            return null;
        }
    }

    /**
     * 设备标识。Uses Settings.Secure.ANDROID_ID, which needs no runtime permission and stays the
     * same for this app on this device until a factory reset. When it is missing or the known
     * broken value, an id is derived from the Build fields instead. Computed once per process.
     */
    public static String getIMEI() {
        if (deviceId == null) {
            synchronized (AppUtil.class) {
                if (deviceId == null) {
                    String id = null;
                    try {
                        id = Settings.Secure.getString(EnvConfig.application.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    } catch (Exception e) {
                        LogUtil.d(e.getMessage());
                    }
                    if (TextUtils.isEmpty(id) || BROKEN_ANDROID_ID.equals(id)) {
                        String build = Build.BRAND + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT
                                + Build.DEVICE + Build.BOARD + Build.HARDWARE;
                        id = new UUID(build.hashCode(), String.valueOf(Build.FINGERPRINT).hashCode())
                                .toString().replace("-", "");
                    }
                    deviceId = id;
                }
            }
        }
        return deviceId;
    }

    /**
     * Empties dir but keeps the folder itself, as the app's base folders are expected to exist.
     */
    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        if (!file.delete()) {
            LogUtil.d("delete failed: " + file.getAbsolutePath());
        }
    }
}
