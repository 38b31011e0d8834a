/*
 * Posts and removes download notifications through the system NotificationManager, using the
 * application context from EnvConfig. One lazily created instance is shared. Each call to show
 * builds a fresh notification and posts it under the task id, so repeated calls replace the same
 * entry. Calling remove with that id cancels it.
 */
package com.ixneren.microbookroom.foundation.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.R;
import com.ixneren.microbookroom.foundation.util.AppUtil;

import java.io.File;

class DldNotifier {

    private volatile static DldNotifier instance;

    private Context context;
    private NotificationManager notificationManager;

    private DldNotifier() {
        context = EnvConfig.application;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static DldNotifier get() {
        if (instance == null) {
            synchronized (DldNotifier.class) {
                if (instance == null) {
                    instance = new DldNotifier();
                }
            }
        }
        return instance;
    }

    public void show(int id, String title, float progress, String content, boolean intercept, String filePath) {
        Notification.Builder builder = new Notification.Builder(EnvConfig.application);

        // From API 26 a notification needs a channel. One channel is created per id, with the id
        // as its channel id, and it is muted by a zero vibration pattern and a null sound.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = String.valueOf(id);
            NotificationChannel channel = new NotificationChannel(channelId, "download", NotificationManager.IMPORTANCE_HIGH);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }

        builder.setContentTitle(title);
        // Progress is on a 0–100 scale and is truncated to int, so 42.7 is shown as 42.
        builder.setProgress(100, (int) progress, false);

        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setAutoCancel(true);
        builder.setVibrate(new long[]{0});
        builder.setSound(null);
        // Only when intercept is set and progress reaches 100 does tapping launch the install
        // intent for filePath; the text then gets an extra install prompt.
        if (intercept && progress >= 100) {
            builder.setContentIntent(PendingIntent.getActivity(EnvConfig.application, 0,
                    AppUtil.getInstallIntent(new File(filePath)), 0));
            builder.setContentText(content + "，点击安装");
        } else {
            builder.setContentText(content);
        }
        // The id given here is the same one remove cancels, so show and remove must be called with
        // matching ids.
        notificationManager.notify(id, builder.build());
    }

    public void remove(int id) {
        notificationManager.cancel(id);
    }
}
