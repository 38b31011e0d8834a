/*
 * Chooses a row holder per item type for record lists, inflating each row against the parent
 * without attaching it.
 */
package com.ixneren.shelf2.viewrecord;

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

public class RecordItemAdapter extends ShelfItemAdapter {
    public RecordItemAdapter(Context context, List<ShelfItem> items) {
        super(context, items);
    }

    @Override
    protected AbsViewHolder getHolderByType(ViewGroup viewGroup, int itemType) {
        // Type 0 gets the seat layout and a ShelfSeatHolder. Every other type, including the book
        // and audio record types, gets the common shelf layout and a RecordItemHolder.
        if (itemType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_view_shelf_seat, viewGroup, false);
            return new ShelfSeatHolder(itemView, this);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_view_shelf_common, viewGroup, false);
            return new RecordItemHolder(itemView, this);
        }
    }
}
