package com.ixneren.microbookroom.foundation.view.banner;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * Horizontal layout manager of BannerPanel. Pages fill the panel; a smooth scroll to a position
 * (the auto-play step) turns one page at a gentle speed instead of RecyclerView's quick default.
 */
public class BannerLayoutManager extends LinearLayoutManager {

    // 每英寸滚动耗时（毫秒），RecyclerView默认为25
    private static final float MILLIS_PER_INCH = 120f;

    public BannerLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLIS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
