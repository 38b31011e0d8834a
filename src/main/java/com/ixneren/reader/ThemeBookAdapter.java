/*
 * Turns the shared list of ThemeBookItem into rows. The list goes to AbsRecyclerViewAdapter, and
 * every view type gets a ThemeBookHolder built from the same item layout.
 */
package com.ixneren.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsRecyclerViewAdapter;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;

import java.util.List;

public class ThemeBookAdapter extends AbsRecyclerViewAdapter<ThemeBookItem> {
    public ThemeBookAdapter(final Context context, final List<ThemeBookItem> data) {
        super(context, data);
    }

    @Override
    protected AbsViewHolder getHolderByType(final ViewGroup parent, final int viewType) {
        // The row is inflated against parent but not attached, so RecyclerView adds it itself.
        return new ThemeBookHolder(LayoutInflater.from(context).inflate(R.layout.layout_theme_book_item, parent, false), this);
    }
}
