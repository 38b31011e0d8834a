package com.ixneren.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

/**
 * 纵向列表布局管理器。
 * A LinearLayoutManager that logs instead of crashing on the RecyclerView "Inconsistency
 * detected" IndexOutOfBoundsException (data changed without a matching notify while a
 * download list refreshes), with predictive animations off.
 */
public class NewLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "NewLinearLayoutManager";

    public NewLinearLayoutManager(Context context) {
        super(context);
    }

    public NewLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /** 供 XML（app:layoutManager）使用 */
    public NewLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
