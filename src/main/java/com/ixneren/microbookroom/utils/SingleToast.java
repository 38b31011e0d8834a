/*
 * Shows short toasts so that each new toast cancels the previous one. The only shared state is
 * lastToast, which is read and written only inside show, on the main thread.
 */
package com.ixneren.microbookroom.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixneren.microbookroom.foundation.EnvConfig;

/**
 * 同一时间只显示一个 Toast：新的提示会取消上一个还没消失的提示。
 * Safe from any thread; the toast is shown on the main looper. A null context falls back to
 * EnvConfig.application.
 */
public class SingleToast {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static Toast lastToast;

    private SingleToast() {
    }

    public static void showToast(final String msg, Context context) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context is preferred, so the posted runnable and lastToast don't keep an
        // Activity alive. A null getApplicationContext() falls back to the given context, and then
        // to EnvConfig.application.
        Context ctx = context != null ? context.getApplicationContext() : null;
        if (ctx == null) {
            ctx = context != null ? context : EnvConfig.application;
        }
        if (ctx == null) {
            return;
        }
        final Context appContext = ctx;
        // On the main thread the toast is shown at once; other threads post to MAIN_HANDLER, so
        // lastToast is touched by only one thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(appContext, msg);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    show(appContext, msg);
                }
            });
        }
    }

    private static void show(Context context, String msg) {
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        lastToast.show();
    }
}
