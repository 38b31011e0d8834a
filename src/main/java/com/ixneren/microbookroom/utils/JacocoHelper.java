/*
 * Builds an adb command for pulling a coverage file from the external storage root, and logs that
 * command before returning it.
 */
package com.ixneren.microbookroom.utils;

import android.os.Environment;

public class JacocoHelper {
    /**
     * Resolved once, at class load.
     */
    private static String DEFAULT_COVERAGE_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/coverage.ec";

    public static void generateEcFile(boolean enable) {
        // 空实现
    }

    public static String getAdbPullCmd(){
        String cmd = "adb pull " + DEFAULT_COVERAGE_FILE_PATH;
        LogUtils.d("JacocoHelper","导出ec文件命令行: " + cmd);
        return cmd;
    }

}
