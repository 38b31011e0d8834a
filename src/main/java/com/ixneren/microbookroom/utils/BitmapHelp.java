package com.ixneren.microbookroom.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * xUtils BitmapUtils 的创建入口
 */
public class BitmapHelp {

    private BitmapHelp() {
    }

    /**
     * 以 diskCachePath 为磁盘缓存目录创建 BitmapUtils。
     * Each call gets its own instance, because every caller sets its own default loading / failed
     * images on it; pass the application context.
     */
    public static BitmapUtils getBitmapUtils(Context appContext, String diskCachePath) {
        Context ctx = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        return new BitmapUtils(ctx, diskCachePath);
    }
}
