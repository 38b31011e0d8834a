/*
 * Builds the book restore page: a three-column grid RecyclerView backed by a RestoreItemAdapter
 * over the view's items list, placed as the content layer of the state layout with a no-data tip.
 */
package com.ixneren.shelf2.localrestore;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.ixneren.shelf2.common.ShelfLazyView;
import com.ixneren.shelf2.common.ShelfListener;
import com.ixneren.shelf2.common.ShelfStateLayout;

import java.util.ArrayList;

public class BookRestoreView extends ShelfLazyView {
    public BookRestoreView(Context context, ShelfListener shelfListener) {
        super(context, shelfListener);
    }

    @Override
    protected void configStateLayout() {
        recyclerView = new RecyclerView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(layoutParams);
        layoutManager = new GridLayoutManager(context,3);
        recyclerView.setLayoutManager(layoutManager);
        // Guard against a null list so the adapter never receives null.
        if (items==null){
            items = new ArrayList<>();
        }
        itemAdapter = new RestoreItemAdapter(context,items);
        // The page sign doubles as the select-all key, so the book and audio pages, which return
        // different signs, keep separate keys.
        itemAdapter.selectAllKey = getPageSign();
        itemAdapter.setHasStableIds(true);
        // Item taps and selections on this page reach the listener passed to the constructor.
        itemAdapter.shelfListener = shelfListener;
        recyclerView.setAdapter(itemAdapter);

        ShelfStateLayout.Config config = new ShelfStateLayout.Config();
        config.noDataTip = "暂无可恢复的书籍…";
        stateLayout.setConfig(config);
        stateLayout.setContentLayer(recyclerView);
    }

    @Override
    protected String getPageSign() {
        return "restore_book";
    }
}
