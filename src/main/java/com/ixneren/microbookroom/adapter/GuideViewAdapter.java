/*
 * Pages a ViewPager through a fixed list of ready-made views. instantiateItem adds the view at
 * that position to the container and returns the view itself as the page key, and destroyItem
 * removes it again, so each view is reused rather than rebuilt.
 */
package com.ixneren.microbookroom.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页适配器：每一页就是列表中的一个 View。
 */
public class GuideViewAdapter extends PagerAdapter {
    private List<View> mViews;

    public GuideViewAdapter(List<View> views) {
        this.mViews = views;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A page view can only have one parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
