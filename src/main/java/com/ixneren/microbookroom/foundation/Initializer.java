/*
 * Runs the one-time startup of every library the app depends on, in a fixed order, from
 * BaseApplication.onCreate in the main process. MMKV comes first because WebParams.init may read
 * the saved environment from it. WebParams then sets the endpoint URLs, followed by networking,
 * database, event bus, crash handling, push, hot-fix patch query, image loading, social sharing
 * and refresh-layout defaults. The patch query uses the SophixManager that BaseApplication already
 * set up in attachBaseContext. The debug-only reflection step runs last and depends on
 * EnvConfig.DEBUG having been set before this call.
 */
package com.ixneren.microbookroom.foundation;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.ixneren.microbookroom.foundation.network.NetProvider;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.taobao.sophix.SophixManager;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.litepal.LitePal;

public class Initializer {

    /**
     * Set only after every step has completed; if a step throws, the flag stays false and a later
     * call reruns all steps from the start.
     */
    private static volatile boolean hasInit = false;

    public static void init(Application application) {
        if(!hasInit){
            // Logs the MMKV root directory returned by initialize.
            LogUtil.d("mmkv init dir：" + MMKV.initialize(application));
            // Must follow MMKV.initialize, since in debug mode WebParams.init reads the stored
            // environment from the default MMKV instance.
            WebParams.init();
            NetProvider.init();  // 初始化网络库

            // 数据库
            LitePal.initialize(application);
            // 全局事件通知
            LiveEventBus.get().config().supportBroadcast(application);
            // 崩溃捕获
            CrashHandler.get().init(application);
            // 初始化JPush
            JPushInterface.setDebugMode(true);
            // Push debug logging is enabled regardless of EnvConfig.DEBUG.
            JPushInterface.init(application);

            // 热修复
            SophixManager.getInstance().queryAndLoadNewPatch();

            // 图片
            EliteFresco.init(application);

            // 友盟分享
            configUM(application);

            // 下拉刷新
            configRefreshLayout();

            // 关闭灰色模式的弹框
            closeAndroidPDialog();
            hasInit = true;
        }
    }

    /**
     * Registers the analytics/share SDK for a phone device, then the app keys for three sharing
     * platforms.
     */
    private static void configUM(Application application) {
        UMConfigure.init(application, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");

        // SDK logging is turned on unconditionally.
        UMConfigure.setLogEnabled(true);

        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_ID", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com/sina2/callback");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    /**
     * Registers process-wide factories that SmartRefreshLayout calls to build a header and footer
     * when a layout has none of its own.
     */
    private static void configRefreshLayout() {
        // 设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                ClassicsHeader header = new ClassicsHeader(context);
                // The classic header is shown without its last-refresh time line, with icon size
                // 16.
                header.setEnableLastTime(false);
                header.setDrawableSize(16);
                return header;
            }
        });
        // 设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // Footer icons use size 20, slightly larger than the header's.
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    private static void closeAndroidPDialog() {
        // 通过反射关闭调用隐藏 API 时的警告弹框，仅 Debug 模式下生效
        if (EnvConfig.DEBUG) {
            try {
                // Only loads the class and makes this constructor accessible; nothing is
                // constructed.
                Class aClass = Class.forName("android.content.pm.PackageParser$Package");
                Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Each try block swallows its own exception, so a failure here does not stop the
                // first block's work and neither one fails startup.
                Class cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                // invoke gets null as its target because currentActivityThread is static; it
                // returns the running ActivityThread.
                Object activity = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                // Marks the warning as already shown on that ActivityThread, so the system skips
                // showing the hidden-API dialog.
                mHiddenApiWarningShown.setBoolean(activity, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
