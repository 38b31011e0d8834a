package com.ixneren.microbookroom.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

/**
 * 表格布局管理器（spanCount 为 1 时即为纵向列表）。
 * A GridLayoutManager that survives the RecyclerView "Inconsistency detected" crash: when the
 * adapter data changed without a matching notify call, the IndexOutOfBoundsException thrown
 * during layout is logged instead of killing the app, and predictive animations are off.
 */
public class RecyclerViewNoBugLinearLayoutManager extends GridLayoutManager {

    private static final String TAG = "NoBugLayoutManager";

    public RecyclerViewNoBugLinearLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RecyclerViewNoBugLinearLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /** 供 XML（app:layoutManager）使用 */
    public RecyclerViewNoBugLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onLayoutChildren: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
