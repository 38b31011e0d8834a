/*
 * Recycler adapter over OrgItem rows. Every row uses the same layout and OrgViewHolder, whatever
 * the item type. It also holds the click listener that its holders read directly, so the activity
 * installs the listener here once and every row reports organisation and region taps through it.
 */
package com.ixneren.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsRecyclerViewAdapter;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;

import java.util.List;

public class OrgListAdapter extends AbsRecyclerViewAdapter<OrgItem> {


    public OrgListAdapter(Context context, List<OrgItem> list) {
        super(context, list);
    }

    @Override
    protected AbsViewHolder getHolderByType(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_org_item, parent, false);
        return new OrgViewHolder(view, this);
    }

    public void setItemViewListener(OrgItemViewListener itemViewListener) {
        this.itemViewListener = itemViewListener;
    }

    /**
     * Read by OrgViewHolder. While it is null, row taps are ignored.
     */
    protected OrgItemViewListener itemViewListener;
}
