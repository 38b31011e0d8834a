/*
 * Binds one OrgItem row: it shows the item's name and turns a tap into a callback on the adapter's
 * listener. The item's dataBean picks the callback: onClickOrgItem for an OrgInfo,
 * onClickRegionItem for a RegionInfo. Any other type, or a missing adapter, listener or item,
 * makes the tap do nothing.
 */
package com.ixneren.login;

import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;

public class OrgViewHolder extends AbsViewHolder<OrgItem, OrgListAdapter> implements View.OnClickListener {

    private TextView mNameTV;

    public OrgViewHolder(View itemView, OrgListAdapter hostAdapter) {
        super(itemView, hostAdapter);
    }

    @Override
    public void initItemView() {
        super.initItemView();
        mNameTV = (TextView) itemView.findViewById(R.id.tv_name);
        // The whole row is the click target. onClick dispatches on the view id, so a tap reaches
        // onClickItem only when the row root's id is layout_item.
        itemView.setOnClickListener(this);
    }

    @Override
    public void refreshItemView() {
        mNameTV.setText(hostItem.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_item:
                onClickItem(v);
                break;
            default:
                break;
        }
    }

    private void onClickItem(View v) {
        if (hostAdapter != null && hostAdapter.itemViewListener != null && hostItem != null) {
            if (hostItem.dataBean instanceof OrgInfo) {
                OrgInfo orgInfo = (OrgInfo) hostItem.dataBean;
                hostAdapter.itemViewListener.onClickOrgItem(orgInfo);
            } else if (hostItem.dataBean instanceof RegionInfo) {
                RegionInfo regionInfo = (RegionInfo) hostItem.dataBean;
                hostAdapter.itemViewListener.onClickRegionItem(regionInfo);
            }
        }
    }
}
