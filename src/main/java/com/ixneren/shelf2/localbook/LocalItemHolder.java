/*
 * Binds one LocalItem to a shelf grid cell: cover image, name, a read or listen progress label and
 * a selection checkmark. The checkmark depends on two shared flags, the adapter's isBatched and
 * the item's isSelected. It is redrawn on every bind, on attach, after a batch-mode click, and on
 * each post to the adapter's selectAllKey. Taps go back through the adapter's shelfListener: as a
 * selection change in batch mode, or as a plain item click otherwise.
 */
package com.ixneren.shelf2.localbook;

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

public class LocalItemHolder extends AbsViewHolder<LocalItem, LocalItemAdapter> {
    private SimpleDraweeView coverIV;
    private TextView nameTV;
    private TextView progressTV;
    private ImageView selectIV;
    private Observer selectAllObserver;

    public LocalItemHolder(View containerView, LocalItemAdapter adapter) {
        super(containerView, adapter);
    }

    @Override
    protected void initItemView() {
        super.initItemView();
        coverIV = this.itemView.findViewById(R.id.iv_cover);
        nameTV = this.itemView.findViewById(R.id.tv_name);
        selectIV = this.itemView.findViewById(R.id.iv_select);
        progressTV = this.itemView.findViewById(R.id.tv_progress);

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick();
            }
        });
        // The posted Boolean is ignored and the observer just re-reads both flags, so whoever
        // posts must update the items' isSelected first.
        selectAllObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean selected) {
                onBatchOrSelect();
            }
        };
        // Each holder subscribes to the adapter's selectAllKey while its view is attached, so one
        // post on that key redraws the checkmark of every attached holder sharing the key.
        this.itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                LiveEventBus
                        .get().with(hostAdapter.selectAllKey,Boolean.class)
                        .observeForever(selectAllObserver);
                // Redraw on attach because posts sent while the view was detached were not
                // observed.
                onBatchOrSelect();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // observeForever is not tied to a lifecycle, so without this removal a detached
                // holder would stay registered on the bus.
                LiveEventBus
                        .get().with(hostAdapter.selectAllKey,Boolean.class)
                        .removeObserver(selectAllObserver);
            }
        });
    }

    @Override
    protected void refreshItemView() {
        super.refreshItemView();
        //封面
        EliteFresco.get().sourceNet(hostItem.getCoverUrl())
                .defaultResId(R.mipmap.ic_default_cover)
                .fadeDuration(0)
                .build().intoTarget(coverIV);
        //名称
        nameTV.setText(hostItem.getName());
        //进度
        if (hostItem.getProgress()<=0){
            // Zero or negative progress shows only the unstarted label, for example "未读" for a
            // book item.
            progressTV.setText("未"+action());
        }else {
            // One decimal place: for a book item, a progress of 42.56 becomes "已读42.6%". Anything
            // at or above 100, such as 120, is shown as "100", so the label never goes past 100%.
            DecimalFormat df = new DecimalFormat("0.0");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("已")
                    .append(action())
                    .append(hostItem.getProgress()>=100?"100":df.format(hostItem.getProgress()))
                    .append("%");
            progressTV.setText(stringBuilder);
        }

        onBatchOrSelect();
    }

    private String action() {
        // Items that are neither audio nor book get an empty verb, so the label is just the prefix
        // and the number.
        String action="";
        if (hostItem instanceof AudioLocalItem){
            action = "听";
        }else if (hostItem instanceof BookLocalItem){
            action = "读";
        }
        return action;
    }

    /**
     * Visibility follows the adapter's batch flag, while the icon follows the item's flag even
     * when hidden, so the checkmark is already correct once batch mode shows it.
     */
    private void onBatchOrSelect() {
        if (hostAdapter.isBatched){
            selectIV.setVisibility(View.VISIBLE);
        }else {
            selectIV.setVisibility(View.GONE);
        }
        if (hostItem.isSelected){
            selectIV.setImageResource(R.drawable.ic_round_checked);
        }else {
            selectIV.setImageResource(R.drawable.ic_round_unchecked);
        }
    }

    private void onItemClick() {
        if (hostAdapter.isBatched){
            // Toggle first, then report the new state; deselecting also calls the adapter's
            // clearSelectedAll before the listener hears of it.
            hostItem.isSelected = !hostItem.isSelected;
            if (!hostItem.isSelected){
                hostAdapter.clearSelectedAll();
            }
            if (hostAdapter.shelfListener!=null){
                hostAdapter.shelfListener.onShelfItemSelect(position,hostItem,hostItem.isSelected);
            }
            onBatchOrSelect();
        }else {
            if (hostAdapter.shelfListener!=null){
                hostAdapter.shelfListener.onShelfItemClick(position,hostItem);
            }
        }
    }

    /**
     * Nothing to release here; the bus observer is removed by the attach-state listener set up in
     * initItemView.
     */
    @Override
    protected void onViewRecycled() {

    }

    @Override
    protected void onViewDetachedFromWindow() {

    }
}
