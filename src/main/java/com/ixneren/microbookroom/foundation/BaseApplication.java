/*
 * Application base class whose setup runs only in the app's main process, which it finds by
 * matching its own pid's process name to the package name. In that process, attachBaseContext
 * installs MultiDex, fills EnvConfig and configures and starts the Sophix hot-fix manager. Then
 * onCreate hands off to Initializer.init, which reads the EnvConfig values set earlier.
 * getResources pins the font scale to 1 for every caller. A BlockCanary configuration is defined
 * as an inner class, and the protected hooks let subclasses change each step.
 */
package com.ixneren.microbookroom.foundation;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.github.moduth.blockcanary.BlockCanaryContext;
import com.github.moduth.blockcanary.internal.BlockInfo;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Other processes (such as ones started by SDK services) skip MultiDex, EnvConfig and
        // hot-fix setup entirely, so EnvConfig stays at its Java defaults there.
        if (isMainProcess()) {
            MultiDex.install(this);
            // attachBaseContext runs before onCreate, so EnvConfig.DEBUG is already set when
            // Initializer.init reads it in WebParams.init and closeAndroidPDialog.
            initEnvConfig();
            initHotfix();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isMainProcess()) {
            LogUtil.d("主进程");
            // Initializer guards itself with a flag, so a second call here does nothing once the
            // first has finished.
            Initializer.init(this);
        } else {
            LogUtil.d("非主进程");
        }
    }

    /**
     * With these values DEBUG is false, so WebParams keeps its default online environment and the
     * hidden-API dialog step in Initializer does nothing.
     */
    protected void initEnvConfig() {
        EnvConfig.application = this;
        EnvConfig.DEBUG = false;
        EnvConfig.VERSION_CODE = -1;
        EnvConfig.BUILD_TIME = 1568081391343L;
    }

    protected void initHotfix() {
        // Fallback version reported to SophixManager if the package lookup below throws; the
        // exception is swallowed and this literal is used instead.
        String appVersion = "3.6.0";
        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        // Configures the singleton that Initializer later calls queryAndLoadNewPatch on; patch
        // load results are only logged, not acted on.
        SophixManager.getInstance().setContext(this)
                .setAppVersion(appVersion)
                .setAesKey(null)
                .setEnableDebug(false)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        LogUtil.d("SophixManager", "Mode:" + mode + " Code:" + code + " Info:" + info + " HandlePatchVersion:" + handlePatchVersion);
                    }
                }).initialize();
    }

    /**
     * Returns false both when the pid is not listed and when the matching entry has an empty name,
     * so an unresolved process is treated as a non-main process.
     */
    protected boolean isMainProcess() {
        boolean isMainProcess = false;
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo processInfo = null;
        // getRunningAppProcesses may return null; the loop is skipped and the result falls through
        // to false.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                LogUtil.d("process=" + info.processName + " pid=" + info.pid);
                if (info.pid == pid) {
                    processInfo = info;
                    break;
                }
            }
        }
        if (processInfo == null || TextUtils.isEmpty(processInfo.processName)) {
            LogUtil.d("Could not find running process for %d" + pid);
        } else {
            LogUtil.d("进程名：" + processInfo.processName);
            // The main process carries the package name exactly; secondary processes usually add a
            // ":suffix" and fail this comparison.
            isMainProcess = processInfo.processName.equalsIgnoreCase(getPackageName());
        }
        return isMainProcess;
    }

    /**
     * 固定字体缩放比例为1，不随系统字体设置变化
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // The update happens only when the scale differs, e.g. a system scale of 1.3 is reset to
        // 1.0 once and later calls return the already-updated Resources unchanged.
        if (resources != null && resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }


    /**
     * Non-static inner class, so each instance needs an enclosing BaseApplication to be created.
     */
    public class AppBlockCanaryContext extends BlockCanaryContext {
        /*
         * @return Qualifier which can specify this installation, like version +
         *         flavor.
         */
        @Override
        public String provideQualifier() {
            return "unknown";
        }

        /**
         * @return path of log files
         */
        @Override
        public String providePath() {
            return "/blockcanary/";
        }

        /**
         * @return Network type
         */
        @Override
        public String provideNetworkType() {
            return "unknown";
        }

        @Override
        public boolean zip(File[] src, File dest) {
            // Returning false means block log files are not zipped.
            return false;
        }

        @Override
        public boolean displayNotification() {
            return true;
        }

        @Override
        public void upload(File zippedFile) {
            throw new UnsupportedOperationException();
        }

        /**
         * 非阻塞事件判断，比如网络访问事件等是不算阻塞事件的，可以在这里过滤。
         */
        @Override
        public boolean filterNonConcernStack() {
            return false;
        }

        /**
         * 可以在这里做是否忽略log和删除log的判断。
         */
        @Override
        public boolean deleteFilesInWhiteList() {
            return true;
        }

        @Override
        public void onBlock(Context context, BlockInfo blockInfo) {
        }

        @Override
        public int provideBlockThreshold() {
            // Main-thread stalls longer than 1000 ms are reported as blocks.
            return 1000;
        }

        @Override
        public int provideDumpInterval() {
            // The stack is sampled at the same 1000 interval as the block threshold.
            return provideBlockThreshold();
        }

        /**
         * 监控时长，-1 表示不限时长
         */
        @Override
        public int provideMonitorDuration() {
            return -1;
        }

        @Override
        public List<String> provideWhiteList() {
            // Stacks from org.chromium are whitelisted, and with deleteFilesInWhiteList returning
            // true their block logs are removed.
            LinkedList<String> whiteList = new LinkedList<>();
            whiteList.add("org.chromium");
            return whiteList;
        }

        /**
         * 提供特殊关注的包名，用于判断是否为阻塞事件。
         * 注意：filterNonConcernStack为true时才有效。
         */
        @Override
        public List<String> concernPackages() {
            return null;
        }
    }
}
