package com.ixneren.microbookroom.foundation.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixneren.microbookroom.foundation.EnvConfig;

/**
 * Short toasts on the application context. Safe to call from any thread: off the main thread the
 * toast is posted to the main looper.
 */
public class ToastUtil {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    /**
     * 空字符串不弹
     */
    public static void show(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(EnvConfig.application, msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EnvConfig.application, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
