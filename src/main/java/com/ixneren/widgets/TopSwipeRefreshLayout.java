package com.ixneren.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新布局。
 * A SwipeRefreshLayout whose "can the content still scroll up" test can be pointed at any view
 * with {@link #setScrollUpChild(View)} (a WebView or scroll view deep inside the layout), so the
 * refresh gesture only starts when that view is at its top. With no such view (or null) the
 * default test on the direct child is used.
 */
public class TopSwipeRefreshLayout extends SwipeRefreshLayout {

    private View mScrollUpChild;

    public TopSwipeRefreshLayout(Context context) {
        super(context);
    }

    public TopSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置用于判断是否可以下拉刷新的子 View
     */
    public void setScrollUpChild(View view) {
        mScrollUpChild = view;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mScrollUpChild != null) {
            return mScrollUpChild.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
