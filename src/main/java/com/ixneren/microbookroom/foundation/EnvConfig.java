/*
 * Process-wide mutable settings written by BaseApplication.initEnvConfig and read during
 * Initializer startup.
 */
package com.ixneren.microbookroom.foundation;

import android.app.Application;

public class EnvConfig {
    public static Application application; // BaseApplication
    public static boolean DEBUG; // Debug模式 默认false
    public static int VERSION_CODE;
    public static long BUILD_TIME;
}
