/*
 * Binds one countdown choice to a row. refreshItemView shows the item's label and a checkmark when
 * the item matches the saved config, and a tap on the row passes the item's config to the
 * adapter's listener.
 */
package com.ixneren.reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;

import java.util.List;

public class AudioCountDownHolder extends AbsViewHolder<AudioCountDownItem, AudioCountDownAdapter> {

    private TextView labelTV;
    private ImageView checkedIV;

    public AudioCountDownHolder(View itemView, AudioCountDownAdapter hostAdapter) {
        super(itemView, hostAdapter);
    }

    @Override
    protected void initItemView() {
        super.initItemView();
        labelTV = (TextView) itemView.findViewById(R.id.tv_label);
        checkedIV = (ImageView) itemView.findViewById(R.id.iv_checked);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the adapter or its listener is null, the tap is ignored.
                if (hostAdapter != null && hostAdapter.itemViewListener != null) {
                    hostAdapter.itemViewListener.onCheck(hostItem.dataBean);
                }
            }
        });
    }

    @Override
    protected void refreshItemView() {
        super.refreshItemView();
        labelTV.setText(hostItem.getLabel());
        // isChecked reads the saved config at bind time, so the mark changes only when the adapter
        // rebinds the row.
        if (hostItem.isChecked()) {
            checkedIV.setVisibility(View.VISIBLE);
        } else {
            checkedIV.setVisibility(View.GONE);
        }
    }

    @Override
    protected void refreshItemView(List payloads) {
        super.refreshItemView(payloads);
    }
}
