package com.ixneren.shelf2.common;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;
import com.jeremyliao.liveeventbus.LiveEventBus;

// 收藏/阅读记录/本地书架/回收站 的通用空位ItemViewHolder
public class ShelfSeatHolder extends AbsViewHolder<ShelfSeatItem, ShelfItemAdapter> {

    public ShelfSeatHolder(View itemView, ShelfItemAdapter adapter) {
        super(itemView, adapter);
    }

    /**
     * Registered with observeForever, so it is tied to no lifecycle. It stays subscribed until
     * removeObserver is called with this same instance.
     */
    private Observer selectAllObserver;

    // Key the observer is currently registered with, and whether it is registered.
    private String observedKey;
    private boolean observing;

    @Override
    protected void initItemView() {
        super.initItemView();

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seat clicks reach the same callback as real items, passing the seat item.
                if (hostAdapter.shelfListener != null) {
                    hostAdapter.shelfListener.onShelfItemClick(position, hostItem);
                }
            }
        });

        // 注册全选事件
        selectAllObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isSelected) {
                onBatchState();
            }
        };
        // Uses the adapter's selectAllKey as it is when the holder is created; a key set later is
        // not picked up.
        LiveEventBus.get().with(hostAdapter.selectAllKey, Boolean.class).observeForever(selectAllObserver);
        observedKey = hostAdapter.selectAllKey;
        observing = true;

        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                startObserving();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void startObserving() {
        if (!observing) {
            LiveEventBus.get().with(observedKey, Boolean.class).observeForever(selectAllObserver);
            observing = true;
        }
    }

    private void stopObserving() {
        if (observing) {
            LiveEventBus.get().with(observedKey, Boolean.class).removeObserver(selectAllObserver);
            observing = false;
        }
    }

    @Override
    protected void refreshItemView() {
        onBatchState();
    }

    @Override
    protected void onViewDetachedFromWindow() {
        stopObserving();
    }

    @Override
    protected void onViewRecycled() {
        stopObserving();
    }

    private void onBatchState() {
    }
}
