/*
 * Behaves exactly like ScrollView. The three constructors pass straight to the matching super
 * constructors and nothing is overridden, so all scrolling is the framework's own.
 */
package com.ixneren.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 书城首页的滚动容器：一个普通的 ScrollView，供 TopSwipeRefreshLayout.setScrollUpChild
 * 判断内容是否还能向上滚动。
 */
public class LazyScrollView extends ScrollView {

    public LazyScrollView(Context context) {
        super(context);
    }

    public LazyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
