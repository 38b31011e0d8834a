/*
 * RecyclerView adapter for recommendation rows. Each row uses layout_recom_book_item, and taps go
 * out through the listener set by setItemViewListener.
 */
package com.ixneren.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsRecyclerViewAdapter;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;

import java.util.List;

public class RecomListAdapter extends AbsRecyclerViewAdapter<RecomBookItem> {

    /**
     * Read directly by RecomBookViewHolder; while null, row taps do nothing.
     */
    protected RecomBookItemListener itemViewListener;

    public RecomListAdapter(Context context, List<RecomBookItem> dataProvider) {
        super(context, dataProvider);
    }

    @Override
    protected AbsViewHolder getHolderByType(ViewGroup parent, int viewType) {
        // viewType is not checked, because every RecomBookItem reports type 0. attachToRoot is
        // false because RecyclerView adds the row itself.
        return new RecomBookViewHolder(
                LayoutInflater.from(context).inflate(R.layout.layout_recom_book_item, parent, false), this);
    }

    public void setItemViewListener(RecomBookItemListener itemViewListener) {
        this.itemViewListener = itemViewListener;
    }
}
