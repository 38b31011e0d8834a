/*
 * Reports whether a connected network exists. It first resolves a usable context, then asks
 * ConnectivityManager, and answers false whenever any step yields nothing or throws.
 */
package com.ixneren.microbookroom.foundation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixneren.microbookroom.foundation.EnvConfig;

public class NetWorkUtil {

    private NetWorkUtil() {
    }

    /**
     * 是否有可用网络（任意类型已连接）。A null context falls back to EnvConfig.application.
     */
    public static boolean isAvailable(Context context) {
        Context ctx = context != null ? context.getApplicationContext() : EnvConfig.application;
        // If getApplicationContext gave null, the passed context is used as is; when both the
        // argument and EnvConfig.application are null, the method returns false below.
        if (ctx == null) {
            ctx = context;
        }
        if (ctx == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // An active network that is not yet connected counts as unavailable.
            return info != null && info.isConnected();
        } catch (Exception e) {
            // ACCESS_NETWORK_STATE missing, for example
            LogUtil.d(e.getMessage());
            return false;
        }
    }
}
