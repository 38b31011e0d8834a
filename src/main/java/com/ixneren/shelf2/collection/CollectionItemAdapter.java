/*
 * Picks holders for the collection grid: either a placeholder seat cell or a full collection cell.
 * Each holder is given this adapter so it can reach shared state such as the listener and batch
 * flag.
 */
package com.ixneren.shelf2.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;
import com.ixneren.shelf2.common.ShelfItem;
import com.ixneren.shelf2.common.ShelfItemAdapter;
import com.ixneren.shelf2.common.ShelfSeatHolder;

import java.util.List;

public class CollectionItemAdapter extends ShelfItemAdapter {

    public CollectionItemAdapter(Context context, List<ShelfItem> collectionItems) {
        super(context, collectionItems);
    }

    @Override
    protected AbsViewHolder getHolderByType(ViewGroup viewGroup, int viewType) {
        // View type 0 gets the seat layout and ShelfSeatHolder. Every other view type gets the
        // common layout and a CollectionItemHolder. Passing false to inflate lets RecyclerView
        // attach the view itself.
        if (viewType == 0) {///占位
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_view_shelf_seat, viewGroup, false);
            return new ShelfSeatHolder(view, this);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_view_shelf_common, viewGroup, false);
            return new CollectionItemHolder(view, this);
        }
    }

}
