/*
 * Sets the launcher icon badge count by calling a launcher badge content provider with the app's
 * package and launcher activity class.
 */
package com.ixneren.microbookroom.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 桌面图标角标（华为 EMUI 桌面）。Callers check RomUtil.isEmui() first.
 */
public class BadgeUtil {
    private static final String TAG = "BadgeUtil";
    private static final String HUAWEI_BADGE_URI = "content://com.huawei.android.launcher.settings/badge/";

    private BadgeUtil() {
    }

    /**
     * 设置未读数角标，count 为 0 时清除。Any failure (no Huawei launcher, no permission) is logged
     * and ignored.
     */
    public static void setBadge(Context context, int count) {
        if (context == null) {
            return;
        }
        try {
            String packageName = context.getPackageName();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // The badge is keyed by the launcher activity, so without a launch intent component
            // there is nothing to badge.
            ComponentName component = launch != null ? launch.getComponent() : null;
            if (component == null) {
                return;
            }
            Bundle extra = new Bundle();
            extra.putString("package", packageName);
            extra.putString("class", component.getClassName());
            // Negative counts are clamped, so -3 is sent as 0 and clears the badge.
            extra.putInt("badgenumber", Math.max(count, 0));
            // change_badge is the provider method; the bundle carries the package, class and
            // badgenumber keys.
            context.getContentResolver().call(Uri.parse(HUAWEI_BADGE_URI), "change_badge", null, extra);
        } catch (Exception e) {
            LogUtils.e(TAG, "setBadge: " + e.getMessage());
        }
    }
}
