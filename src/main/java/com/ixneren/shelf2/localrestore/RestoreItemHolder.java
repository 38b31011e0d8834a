/*
 * Binds a RestoreItem into a shelf row and handles its taps. initItemView looks up the cover,
 * name, selection and progress views, wires the row click, and ties a LiveEventBus subscription to
 * the row's attach state. refreshItemView then fills the cover and name, hides the progress text
 * and draws the selection icon. onBatchOrSelect is the one place the icon is drawn, and it is
 * reached from refresh, attach, bus events and clicks. Each of those calls reads the adapter's
 * isBatched flag and the item's isSelected flag.
 */
package com.ixneren.shelf2.localrestore;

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

public class RestoreItemHolder extends AbsViewHolder<RestoreItem, RestoreItemAdapter> {
    private SimpleDraweeView coverIV;
    private TextView nameTV;
    private ImageView selectIV;
    private TextView progressTV;
    /**
     * Kept as one instance per holder so the observer removed on detach is the same one added on
     * attach; a fresh instance created at detach time would stay registered.
     */
    private Observer<Boolean> selectAllObserver;

    public RestoreItemHolder(View itemView, RestoreItemAdapter hostAdapter) {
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
        // icon from whatever item this holder shows at that moment. The Boolean payload is ignored.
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
        EliteFresco.get().sourceNet(hostItem.getCoverUrl())
                .defaultResId(R.mipmap.ic_default_cover)
                .fadeDuration(0)
                .build()
                .intoTarget(coverIV);
        nameTV.setText(hostItem.getName());
        // Restore rows never show progress, so the caption is hidden on every bind, whatever the
        // layout's default visibility is.
        progressTV.setVisibility(View.GONE);
        onBatchOrSelect();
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
     * In batch mode a tap flips isSelected and calls the adapter's clearSelectedAll when the
     * result is deselected. It then reports the new state through onShelfItemSelect and redraws
     * the icon. Outside batch mode it only reports onShelfItemClick. Both paths skip the callback
     * when shelfListener is null.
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

    /**
     * Left empty, like the detach hook; recycling needs no extra cleanup here.
     */
    @Override
    protected void onViewRecycled() {
    }

}
