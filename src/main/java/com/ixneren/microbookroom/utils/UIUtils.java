package com.ixneren.microbookroom.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.ixneren.microbookroom.foundation.EnvConfig;

/**
 * 全局 Context 相关的 UI 工具。getContext() is the Application (EnvConfig.application), not an
 * Activity, so startActivity adds FLAG_ACTIVITY_NEW_TASK.
 */
public class UIUtils {

    private UIUtils() {
    }

    public static Context getContext() {
        return EnvConfig.application;
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    /**
     * 用 Application 加载布局，不挂到父 View 上
     */
    public static View inflate(int layoutId) {
        return View.inflate(getContext(), layoutId, null);
    }

    /**
     * 从 Application 启动 Activity（自动加 NEW_TASK）
     */
    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
