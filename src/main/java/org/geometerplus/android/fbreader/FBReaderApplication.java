/*
 * Sets up the application in the main process only: it records the main thread id, thread, handler
 * and looper, creates the network client, and starts the front/back listener and the floating
 * window manager. Debug builds also register a receiver for three test actions. Static fields act
 * as global state shared with other classes: the current activity, login token and flag, and the
 * bound media-player binder. checkUpdate fetches update info and shows an update dialog on the
 * current activity.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ixneren.login.GlobalUpdateDialog;
import com.ixneren.login.UpdateResult;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.receiver.DownloadCompleteReceiver;
import com.ixneren.microbookroom.receiver.MagicMessageReceiver;
import com.ixneren.microbookroom.service.MediaPlayerService;
import com.ixneren.reader.floatview.FloatWindowManager;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

import rx.Subscriber;

public class FBReaderApplication extends ZLAndroidApplication {
    /**
     * Stays -1 until onCreate runs in the main process, so in other processes this getter and the
     * thread/handler getters return -1 or null.
     */
    private static int mMainThreadId = -1;

    private static Thread mMainThread;
    private static Handler mMainThreadHandler;
    private static Looper mMainLooper;
    public static Activity CURRENT_ACTIVITY;
    public static String token = "";
    // 是否已经登陆
    public static boolean ISLOGIN = false;
    private static MediaPlayerService.Stub mService;
    public static Boolean noWifiEnable = false;
    public static boolean downloaded = false;
    /**
     * Keeps the binder in the static mService so getService can reach it. The cast assumes the
     * bound service returns a MediaPlayerService.Stub. On disconnect the binder is cleared to
     * null.
     */
    ServiceConnection osc = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = (MediaPlayerService.Stub) binder;
        }

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };
    private DownloadCompleteReceiver mDownloadCompleteReceiver;


    @Override
    public void onCreate() {
        super.onCreate();
        // The guard keeps every setup step below from running in secondary processes of the app.
        if (isMainProcess()){
            mMainThreadId = android.os.Process.myTid();
            mMainThread = Thread.currentThread();
            // The no-argument Handler binds to the looper of the thread running onCreate, which is
            // the main thread here.
            mMainThreadHandler = new Handler();
            mMainLooper = getMainLooper();
            NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
            UserInfoManager.get().listenFrontBack(this);
            FloatWindowManager.get().init(this);
            // The receiver is registered only in debug builds.
            if (EnvConfig.DEBUG) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.ixneren.microbookroom.action.jacoco");
                intentFilter.addAction("com.ixneren.microbookroom.action.audiofloat.on");
                intentFilter.addAction("com.ixneren.microbookroom.action.audiofloat.off");
                registerReceiver(new MagicMessageReceiver(), intentFilter);
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops the media player service when the application terminates.
        stopService(new Intent(this, MediaPlayerService.class));
    }


    /**
     * Returns the instance stored in EnvConfig, not necessarily this object.
     */
    public static Application getApplication(){
        return EnvConfig.application;
    }

    public static int getMainThreadId(){
        return mMainThreadId;
    }

    public static Thread getMainThread(){
        return mMainThread;
    }

    public static Handler getMainHandler(){
        return mMainThreadHandler;
    }

    /**
     * Null before the service connects and after it disconnects.
     */
    public static MediaPlayerService.Stub getService(){
        return  mService;
    }

    /**
     * 检测版本更新（旧版首页调用），有新版本时在当前 activity 上显示更新对话框
     */
    public void checkUpdate() {
        // Errors and completion are ignored, so a failed check has no visible effect.
        UserInfoManager.get().checkUpdate().subscribe(new Subscriber<UpdateResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(UpdateResult updateResult) {
                // Only successful results are saved. The dialog needs both a current activity and
                // permission from canShowUpdateDialog, and the time is recorded only after it is
                // shown.
                if (updateResult != null && updateResult.success) {
                    UserInfoManager.get().saveUpdateResult(updateResult);
                    if (CURRENT_ACTIVITY != null && UserInfoManager.get().canShowUpdateDialog()) {
                        GlobalUpdateDialog.get().with(updateResult).show(CURRENT_ACTIVITY);
                        UserInfoManager.get().recordUpdateDialogTime();
                    }
                }
            }
        });
    }



}
