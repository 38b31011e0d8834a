/*
 * Formats playback durations, given in seconds, for display.
 */
package com.ixneren.microbookroom.music;

import android.content.Context;

import java.util.Locale;

/**
 * 音乐播放工具类
 */
public class MusicUtils {

    /**
     * 把秒数格式化为播放时间：不足一小时为 "mm:ss"（如 65 → "01:05"），否则为 "h:mm:ss"。
     * Negative values show as "00:00".
     */
    public static String makeTimeString(Context context, long secs) {
        if (secs < 0) {
            secs = 0;
        }
        long hours = secs / 3600;
        long minutes = (secs % 3600) / 60;
        // For 3725 seconds: hours 1, minutes (3725 % 3600) / 60 = 2, seconds 5, giving "1:02:05";
        // Locale.US keeps the digits ASCII whatever the device locale.
        long seconds = secs % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
