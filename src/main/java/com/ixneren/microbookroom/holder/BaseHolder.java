package com.ixneren.microbookroom.holder;

import android.view.View;

/**
 * Holder 基类：子类在 initView 中创建自己的 View，getRootView 首次调用时才创建
 * （子类构造方法已执行完，字段都已赋值）。
 */
public abstract class BaseHolder {
    private View mRootView;

    public BaseHolder() {
    }

    /**
     * 获取根 View，第一次调用时执行 initView
     */
    public View getRootView() {
        if (mRootView == null) {
            mRootView = initView();
            mRootView.setTag(this);
        }
        return mRootView;
    }

    /**
     * 创建 holder 的 View
     */
    protected abstract View initView();

    /**
     * 刷新 View
     */
    public abstract void refreshView();
}
