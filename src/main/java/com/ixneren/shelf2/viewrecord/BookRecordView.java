/*
 * Record page that builds its list on demand. configStateLayout creates a full-size RecyclerView
 * in a three-column grid and backs it with a RecordItemAdapter over the items list. It then
 * installs the RecyclerView as the state layout's content layer.
 */
package com.ixneren.shelf2.viewrecord;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixneren.shelf2.common.ShelfLazyView;
import com.ixneren.shelf2.common.ShelfListener;

import java.util.ArrayList;

public class BookRecordView extends ShelfLazyView {

    public BookRecordView(Context context, ShelfListener shelfListener) {
        super(context, shelfListener);
    }

    @Override
    protected void configStateLayout() {
        recyclerView = new RecyclerView(context);
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(listParams);
        layoutManager = new GridLayoutManager(context,3);
        recyclerView.setLayoutManager(layoutManager);
        // An existing items list is kept as the adapter's backing list; only a null one is
        // replaced with an empty list.
        if ( items == null ) {
            items = new ArrayList<>();
        }
        itemAdapter = new RecordItemAdapter(context, items);
        // The select-all bus key comes from getPageSign, so a subclass that overrides it changes
        // which events its holders hear.
        itemAdapter.selectAllKey = getPageSign();
        // Set before setAdapter because RecyclerView rejects a stable-id change once the adapter
        // has registered observers.
        itemAdapter.setHasStableIds(true);
        itemAdapter.shelfListener = shelfListener;
        recyclerView.setAdapter(itemAdapter);
        stateLayout.setContentLayer(recyclerView);
    }

    @Override
    protected String getPageSign() {
        return "record_book";
    }


}
