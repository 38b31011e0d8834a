/*
 * Shelf adapter for local pages: view type 0 gets the seat layout and holder, and every other type
 * gets the common item layout with LocalItemHolder.
 */
package com.ixneren.shelf2.localbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;
import com.ixneren.shelf2.common.ShelfItem;
import com.ixneren.shelf2.common.ShelfItemAdapter;
import com.ixneren.shelf2.common.ShelfSeatHolder;

import java.util.List;

public class LocalItemAdapter extends ShelfItemAdapter {
    public LocalItemAdapter(Context context, List<ShelfItem> items) {
        super(context, items);
    }

    @Override
    protected AbsViewHolder getHolderByType(ViewGroup parent, int viewType) {
        // A new non-zero type needs no change here unless it needs its own holder.
        if (viewType == 0)
            return new ShelfSeatHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_view_shelf_seat, parent, false), this);
        else
            return new LocalItemHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_view_shelf_common, parent, false), this);
    }
}
