/*
 * Passes each short toast message unchanged to foundation ToastUtil.show.
 */
package com.ixneren.microbookroom.utils;

import com.ixneren.microbookroom.foundation.util.ToastUtil;

/**
 * 短 Toast，任意线程可调用（交给 foundation 的 ToastUtil，非主线程时转到主线程）。空字符串不弹。
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(String msg) {
        ToastUtil.show(msg);
    }
}
