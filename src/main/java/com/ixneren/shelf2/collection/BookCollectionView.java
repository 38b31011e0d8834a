/*
 * Builds the collection page as a three-column grid RecyclerView placed in the state layout's
 * content layer. A CollectionItemAdapter drives it and shares the view's item list and listener.
 * getPageSign supplies the key the adapter's holders use for select-all events, so a subclass
 * changes that channel by overriding it.
 */
package com.ixneren.shelf2.collection;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixneren.shelf2.common.ShelfLazyView;
import com.ixneren.shelf2.common.ShelfListener;

import java.util.ArrayList;

public class BookCollectionView extends ShelfLazyView {

    public BookCollectionView(Context context, ShelfListener shelfListener) {
        super(context, shelfListener);

    }

    @Override
    protected void configStateLayout() {
        recyclerView = new RecyclerView(context);
        ViewGroup.LayoutParams lParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(lParams);
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);

        // An existing list is kept so the adapter and the view work on one list; only a null list
        // is replaced.
        if (items == null) {
            items = new ArrayList<>();
        }
        itemAdapter = new CollectionItemAdapter(context, items);
        // Holders subscribe on the event bus under this key, so each page sign has its own
        // select-all channel.
        itemAdapter.selectAllKey = getPageSign();
        itemAdapter.setHasStableIds(true);

        itemAdapter.shelfListener = shelfListener;
        recyclerView.setAdapter(itemAdapter);

        //添加布局
        stateLayout.setContentLayer(recyclerView);

    }

    @Override
    protected boolean enableLoadMore() {
        // Turns on loading more for this page and for any subclass that does not override it.
        return true;
    }

    @Override
    protected String getPageSign() {
        return "collection_book";
    }

}
