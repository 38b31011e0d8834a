/*
 * Binds one collection item to a grid cell that shows a cover, a name, progress text and a
 * selection mark. Clicks become select or open callbacks on the adapter's listener. While the cell
 * is attached to a window, it observes the adapter's select-all event channel and redraws its mark
 * from the adapter's batch flag and the item's selected flag. refreshItemView and onBatchOrSelect
 * both dereference hostItem, so an item must be bound first.
 */
package com.ixneren.shelf2.collection;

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

public class CollectionItemHolder extends AbsViewHolder<CollectionItem, CollectionItemAdapter> {

    private SimpleDraweeView coverIV;
    private TextView nameTV;
    private ImageView selectIV;
    private TextView progressTV;

    private Observer<Boolean> selectAllObserver;

    public CollectionItemHolder(View itemView, CollectionItemAdapter hostAdapter) {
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
            public void onClick(View view) {
                onItemClick();
            }
        });

        // The posted Boolean is ignored; each event only redraws the mark from the current adapter
        // and item state.
        selectAllObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                onBatchOrSelect();
            }
        };
        // Subscribing on attach and removing on detach stops forever-observers from staying
        // registered for cells that are off screen. Attaching also redraws the mark, to pick up
        // events missed while the cell was detached.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LiveEventBus.get().with(hostAdapter.selectAllKey, Boolean.class).observeForever(selectAllObserver);
                onBatchOrSelect();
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

        // A fade duration of 0 shows the cover without a fade animation; ic_default_cover is
        // passed as the default resource.
        EliteFresco.get().sourceNet(hostItem.getCoverUrl()).defaultResId(R.mipmap.ic_default_cover).fadeDuration(0).build().intoTarget(coverIV);

        nameTV.setText(hostItem.getName());

        // Zero or negative progress shows '未' followed by the action word.
        if (hostItem.getProgress() <= 0) {
            progressTV.setText("未" + action());
        } else {
            StringBuilder builder = new StringBuilder();
            // Values of 100 or more print as 100 and others with one decimal; e.g. a book at 12.34
            // shows 已读12.3%.
            DecimalFormat format = new DecimalFormat("0.0");
            builder.append("已")
                    .append(action())
                    .append(hostItem.getProgress() >= 100 ? "100" : format.format(hostItem.getProgress()))
                    .append("%");
            progressTV.setText(builder);
        }

        onBatchOrSelect();
    }

    ///返回动作描述文字
    private String action() {
        // AudioCollectionItem is checked first because it extends BookCollectionItem and would
        // otherwise match the book branch.
        if (hostItem instanceof AudioCollectionItem) {
            return "听";
        } else if (hostItem instanceof BookCollectionItem) {
            return "读";
        }
        return "";
    }

    @Override
    protected void onViewRecycled() {

    }

    @Override
    protected void onViewDetachedFromWindow() {

    }

    private void onBatchOrSelect() {

        // Batch mode decides whether the mark is visible; the selected flag picks the checked or
        // unchecked image either way.
        if (hostAdapter.isBatched) {
            selectIV.setVisibility(View.VISIBLE);
        } else {
            selectIV.setVisibility(View.GONE);
        }

        if (hostItem.isSelected) {
            selectIV.setImageResource(R.drawable.ic_round_checked);
        } else {
            selectIV.setImageResource(R.drawable.ic_round_unchecked);
        }

    }

    private void onItemClick() {

        // In batch mode a click toggles selection, redraws the mark and reports the new state;
        // otherwise it reports a plain item click. Deselecting also calls clearSelectedAll on the
        // adapter before the listener is told.
        if (hostAdapter.isBatched) {
            hostItem.isSelected = !hostItem.isSelected;
            if (!hostItem.isSelected) {
                hostAdapter.clearSelectedAll();
            }

            if (hostAdapter.shelfListener != null) {
                hostAdapter.shelfListener.onShelfItemSelect(this.position, hostItem, hostItem.isSelected);
            }

            onBatchOrSelect();
        } else {
            if (hostAdapter.shelfListener != null) {
                hostAdapter.shelfListener.onShelfItemClick(this.position, hostItem);
            }
        }

    }

}
