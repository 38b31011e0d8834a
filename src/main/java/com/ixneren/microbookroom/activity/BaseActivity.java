package com.ixneren.microbookroom.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.microbookroom.holder.MenuHolder;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 带侧滑菜单的 activity 基类（旧版首页、云书城、个人中心）。
 * The window content is a SlidingMenu: the menu (MenuHolder's view) lies behind, and whatever the
 * subclass passes to setContentView becomes the content above it.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 侧滑菜单
     */
    protected SlidingMenu sm;
    private MenuHolder mMenuHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sm = new SlidingMenu(this);
        mMenuHolder = new MenuHolder(this, sm);
        sm.setMenu(mMenuHolder.getRootView());
        // 高亮当前页面对应的菜单项
        mMenuHolder.refreshMenu(getMenuTag());
        super.setContentView(sm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getMenuTag reads the intent, which onNewIntent may have replaced.
        if (mMenuHolder != null) {
            mMenuHolder.refreshMenu(getMenuTag());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, sm, false));
    }

    @Override
    public void setContentView(View view) {
        sm.setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        sm.setContent(view);
    }

    public SlidingMenu getSlidingMenu() {
        return sm;
    }

    /**
     * 当前页面对应的菜单项：0 我的书架，1 云书城，2 个人中心
     */
    public int getMenuTag() {
        return 0;
    }
}
