package com.ixneren.microbookroom.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 旧版下载服务：持有旧的（xUtils）DownloadManager 单例，供 MyBookFragment、DownLoadManagerActivity、
 * MyBookAdapter 使用。Not to be confused with okserver.download.DownloadService.
 * <p>
 * The manager is created once with the application context; each page that takes it becomes the
 * context of its toasts and dialogs. When the service is destroyed the state of running downloads
 * is written back to the database.
 * Manifest: {@code <service android:name="com.ixneren.microbookroom.download.DownloadService" />}.
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    private static DownloadManager sDownloadManager;

    public static synchronized DownloadManager getDownloadManager(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sDownloadManager == null) {
            sDownloadManager = new DownloadManager(appContext);
            try {
                appContext.startService(new Intent(appContext, DownloadService.class));
            } catch (RuntimeException e) {
                // 后台时系统可能不允许启动服务，管理器照常可用
                Log.w(TAG, "service not started", e);
            }
        }
        // 提示和对话框显示在最近取用管理器的页面上
        sDownloadManager.setActivityContext(context);
        return sDownloadManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        DownloadManager manager;
        synchronized (DownloadService.class) {
            manager = sDownloadManager;
        }
        if (manager != null) {
            try {
                manager.backupDownloadInfoList();
            } catch (Exception e) {
                Log.e(TAG, "backupDownloadInfoList", e);
            }
        }
        super.onDestroy();
    }
}
