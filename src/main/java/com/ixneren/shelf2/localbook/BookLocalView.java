/*
 * Builds the content layer of a lazily shown shelf page: a three-column grid RecyclerView whose
 * LocalItemAdapter shares this view's items list, listener and page sign.
 */
package com.ixneren.shelf2.localbook;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.ixneren.shelf2.common.ShelfLazyView;
import com.ixneren.shelf2.common.ShelfListener;

import java.util.ArrayList;

public class BookLocalView extends ShelfLazyView {
    public BookLocalView(Context context, ShelfListener shelfListener) {
        super(context, shelfListener);
    }

    @Override
    protected void configStateLayout() {
        recyclerView = new RecyclerView(context);
        // -1 is MATCH_PARENT for both width and height, so the grid fills the state layout.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        recyclerView.setLayoutParams(frameLayoutParams);
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        // An existing list is kept, so the adapter and the view point at the same list object; a
        // new one is made only when none is set yet.
        if (items == null)
            items = new ArrayList<>();
        itemAdapter = new LocalItemAdapter(context, items);
        // The select-all key comes from getPageSign, so each subclass that overrides it gets its
        // own key.
        itemAdapter.selectAllKey = getPageSign();
        itemAdapter.setHasStableIds(true);
        itemAdapter.shelfListener = shelfListener;
        recyclerView.setAdapter(itemAdapter);
        stateLayout.setContentLayer(recyclerView);
    }

    @Override
    protected String getPageSign() {
        return "local_book";
    }
}
