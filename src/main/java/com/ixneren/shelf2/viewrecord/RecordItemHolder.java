/*
 * Binds a record item into a shelf grid row: cover, name, a progress caption built from the item's
 * progress and kind, and a selection icon. The icon follows the adapter's batch flag and the
 * item's selection. Views are looked up once in initItemView and reused by every refreshItemView.
 * A per-holder LiveEventBus observer is registered only while the row is attached, so select-all
 * events redraw only rows on screen. Taps go through onItemClick to the adapter's shelfListener.
 */
package com.ixneren.shelf2.viewrecord;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.text.DecimalFormat;

public class RecordItemHolder extends AbsViewHolder<RecordItem, RecordItemAdapter> {
    private SimpleDraweeView coverIV;
    private TextView nameTV;
    private ImageView selectIV;
    private TextView progressTV;
    /**
     * Held as a field so that detach removes the same instance that attach registered.
     */
    private Observer<Boolean> selectAllObserver;

    public RecordItemHolder(View itemView, RecordItemAdapter hostAdapter) {
        super(itemView, hostAdapter);
    }

    @Override
    protected void initItemView() {
        super.initItemView();
        coverIV = itemView.findViewById(R.id.iv_cover);
        nameTV = itemView.findViewById(R.id.tv_name);
        selectIV = itemView.findViewById(R.id.iv_select);
        progressTV = itemView.findViewById(R.id.tv_progress);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        selectAllObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean data) {
                onBatchOrSelect();
            }
        };
        // While the row is attached, any event on the adapter's selectAllKey redraws the selection
        // icon from the item currently bound. The Boolean payload is ignored.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LiveEventBus.get().with(hostAdapter.selectAllKey, Boolean.class).observeForever(selectAllObserver);
                // onBatchOrSelect dereferences hostItem, so the redraw runs only once an item has
                // been bound.
                if (hostItem != null) {
                    onBatchOrSelect();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LiveEventBus.get().with(hostAdapter.selectAllKey, Boolean.class).removeObserver(selectAllObserver);
            }
        });
    }

    @Override
    protected void refreshItemView() {
        super.refreshItemView();
        EliteFresco.get().sourceNet(hostItem.getCoverUrl())
                .defaultResId(R.mipmap.ic_default_cover)
                .fadeDuration(0)
                .build()
                .intoTarget(coverIV);
        nameTV.setText(hostItem.getName());
        String progressStr;
        // The caption is a prefix, then the verb from action(), then the percent. Progress 0 or
        // below gives "未" plus the verb. Progress 33.333 gives "已", the verb and "33.3%". Anything
        // at or above 100 shows exactly "100%".
        if ( hostItem.getProgress() <=0 ) {
            progressStr = "未"+action();
        } else {
            DecimalFormat df = new DecimalFormat("0.0");
            progressStr = "已"+action()+((hostItem.getProgress() >= 100) ?"100":df.format(hostItem.getProgress()))+"%";
        }
        progressTV.setText(progressStr);
        onBatchOrSelect();
    }

    /**
     * AudioRecordItem is tested first because it extends BookRecordItem; swapping the checks would
     * give audio rows the reading verb. Items of neither kind get an empty verb.
     */
    private String action() {
        String action;
        if ( hostItem instanceof AudioRecordItem) {
            action = "听";
        } else if (hostItem instanceof BookRecordItem) {
            action = "读";
        } else {
            action = "";
        }
        return action;
    }

    //单选，或多选
    private void onBatchOrSelect(){
        if (hostAdapter.isBatched) {
            selectIV.setVisibility(View.VISIBLE);
        } else {
            selectIV.setVisibility(View.GONE);
        }
        if ( hostItem.isSelected ) {
            selectIV.setImageResource(R.drawable.ic_round_checked);
        } else {
            selectIV.setImageResource(R.drawable.ic_round_unchecked);
        }
    }

    /**
     * In batch mode a tap toggles isSelected and calls clearSelectedAll on deselect. It then
     * reports the new state with the holder's position via onShelfItemSelect and redraws the icon.
     * Outside batch mode it reports onShelfItemClick. A null shelfListener only skips the
     * callback.
     */
    private void onItemClick() {
        if (hostAdapter.isBatched) {
            hostItem.isSelected = !hostItem.isSelected;
            if ( !hostItem.isSelected ) {
                hostAdapter.clearSelectedAll();
            }
            if (hostAdapter.shelfListener != null) {
                hostAdapter.shelfListener.onShelfItemSelect(position, hostItem, hostItem.isSelected);
            }
            onBatchOrSelect();
        } else {
            if (hostAdapter.shelfListener != null) {
                hostAdapter.shelfListener.onShelfItemClick(position, hostItem);
            }
        }
    }

    @Override
    protected void onViewDetachedFromWindow() {
    }

    @Override
    protected void onViewRecycled() {
    }

}
