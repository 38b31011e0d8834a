/*
 * Reacts to DownloadManager broadcasts. onReceive dispatches on the action and passes a completed
 * download's id to installIfApk. installIfApk asks DownloadManager for the file's URI and MIME
 * type and launches an ACTION_VIEW install intent only for APKs. Any exception inside onReceive is
 * logged rather than thrown.
 */
package com.ixneren.microbookroom.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixneren.microbookroom.foundation.util.LogUtil;

/**
 * 系统 DownloadManager 下载完成广播（DownloadManager.ACTION_DOWNLOAD_COMPLETE）：
 * 下载的是 APK 时打开系统安装界面；点击下载通知（ACTION_NOTIFICATION_CLICKED）时打开系统下载列表。
 * Other finished downloads are ignored.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadCompleteReceiver";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (context == null || action == null) {
            return;
        }
        try {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // -1 is the default when the extra is missing, and such broadcasts are dropped.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id != -1) {
                    installIfApk(context, id);
                }
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                Intent view = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                // A receiver's context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(view);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "onReceive failed: " + e);
        }
    }

    private void installIfApk(Context context, long id) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            return;
        }
        // null when the download failed or is unknown
        Uri uri = dm.getUriForDownloadedFile(id);
        if (uri == null) {
            return;
        }
        String mime = dm.getMimeTypeForDownloadedFile(id);
        String path = uri.getPath();
        // Either signal is enough: a file reported with the APK MIME type, or one whose path ends
        // in .apk in any letter case.
        boolean isApk = APK_MIME_TYPE.equals(mime) || (path != null && path.toLowerCase().endsWith(".apk"));
        if (!isApk) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, APK_MIME_TYPE);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the activity that handles the install intent read the content URI that
        // DownloadManager returned.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
