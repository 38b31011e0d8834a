/*
 * Creates holders for the restore grid. View type 0 gets a ShelfSeatHolder on the seat layout;
 * every other type gets a RestoreItemHolder on the common shelf item layout, both bound to this
 * adapter.
 */
package com.ixneren.shelf2.localrestore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;
import com.ixneren.shelf2.common.ShelfItem;
import com.ixneren.shelf2.common.ShelfItemAdapter;
import com.ixneren.shelf2.common.ShelfSeatHolder;

import java.util.List;

public class RestoreItemAdapter extends ShelfItemAdapter {
    public RestoreItemAdapter(Context context, List<ShelfItem> itemList) {
        super(context, itemList);
    }

    @Override
    protected AbsViewHolder getHolderByType(ViewGroup parent, int viewType) {
        if (viewType == 0){
            // Inflated against parent with attachToRoot false, so layout params come from the
            // RecyclerView while the RecyclerView adds the view itself.
            return new ShelfSeatHolder(LayoutInflater.from(context).inflate(
                    R.layout.layout_item_view_shelf_seat,
                    parent,
                    false),this);
        }else {
            return new RestoreItemHolder(LayoutInflater.from(context).inflate(
                    R.layout.layout_item_view_shelf_common,
                    parent,
                    false),this);
        }
    }
}
