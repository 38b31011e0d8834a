/*
 * Provides small file helpers: reading a download URL stored as the zip comment of the app's own
 * installed APK, copying an asset to a file path, and testing whether a path exists. Both I/O
 * methods report failures only through LogUtils.e and return null or nothing. They close their
 * streams or zip file in finally blocks, so success and failure both release the handles.
 */
package com.ixneren.microbookroom.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

/**
 * 文件工具
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * 读取打包进安装包的下载地址（渠道包把书籍地址写在 APK 的 zip 注释里）。
     * Returns the trimmed zip comment of the installed APK when it starts with "http", otherwise
     * null (no comment, other text, or the APK cannot be read).
     */
    public static String getUrlFromApk(Context context) {
        if (context == null) {
            return null;
        }
        // sourceDir is the path of the installed APK; a missing path, or one that is not a regular
        // file, returns null before ZipFile is opened.
        String apkPath = context.getApplicationInfo() != null ? context.getApplicationInfo().sourceDir : null;
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return null;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            String comment = zipFile.getComment();
            if (comment == null) {
                return null;
            }
            comment = comment.trim();
            // Only a trimmed comment that begins with "http" counts, so surrounding whitespace is
            // dropped and any other text gives null.
            return comment.startsWith("http") ? comment : null;
        } catch (IOException e) {
            LogUtils.e(TAG, "getUrlFromApk: " + e.getMessage());
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 把 assets 中的文件复制到 destPath（覆盖已有文件，自动创建父目录）。
     * Failures are logged, not thrown; a partly written file is deleted.
     */
    public static void copyFileFromAssets(Context context, String assetName, String destPath) {
        if (context == null || TextUtils.isEmpty(assetName) || TextUtils.isEmpty(destPath)) {
            return;
        }
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        // The mkdirs result is not checked; if the directory can't be made, FileOutputStream
        // throws and the catch block logs it.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(dest);
            // The copy runs in 8 KB chunks, and only len bytes of each read are written because a
            // read may fill the buffer only partly.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // ok becomes true only after the whole copy and the flush succeed; the finally block
            // relies on it to delete a partial file.
            ok = true;
        } catch (IOException e) {
            LogUtils.e(TAG, "copyFileFromAssets " + assetName + ": " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // The delete runs after both streams are closed, so the file is no longer held open
            // when it is removed.
            if (!ok && dest.exists()) {
                dest.delete();
            }
        }
    }

    /**
     * 文件或目录是否存在（空路径返回 false）
     */
    public static boolean isExit(String path) {
        // A null or empty path returns false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
