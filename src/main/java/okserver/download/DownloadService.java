package okserver.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixneren.microbookroom.foundation.EnvConfig;
import com.lzy.okgo.OkGo;

/**
 * 下载服务：持有 DownloadManager 单例。
 * <p>
 * The downloads run on the manager's own threads; this service only keeps the process in the
 * started-service state while the app uses downloads. Starting it is best effort: when the
 * system refuses (e.g. from the background), the manager works all the same.
 * Manifest: {@code <service android:name="okserver.download.DownloadService" />}.
 */
public class DownloadService extends Service {

    private static final String TAG = "okserver.DownloadService";
    private static volatile boolean startRequested;

    public static DownloadManager getDownloadManager() {
        DownloadManager manager = DownloadManager.getInstance();
        if (!startRequested) {
            startRequested = true;
            Context context = OkGo.getInstance().getContext();
            if (context == null) context = EnvConfig.application;
            if (context != null) {
                try {
                    context.startService(new Intent(context, DownloadService.class));
                } catch (RuntimeException e) {
                    Log.w(TAG, "service not started", e);
                }
            }
        }
        return manager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
