package com.ixneren.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 嵌在书城首页 NestedScrollView 里的 RecyclerView。
 * It does not scroll by itself: nested scrolling is off and, when its height is wrap_content,
 * it measures tall enough to show every item, so the outer scroll view scrolls the whole page.
 */
public class NewRecylerView extends RecyclerView {

    public NewRecylerView(Context context) {
        this(context, null);
    }

    public NewRecylerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewRecylerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(false);
        setFocusable(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (View.MeasureSpec.getMode(heightSpec) != View.MeasureSpec.EXACTLY) {
            // 展开全部内容
            heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
