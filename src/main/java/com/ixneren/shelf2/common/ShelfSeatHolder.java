/*
 * Binds placeholder rows. A click forwards the row position and item to the adapter's
 * ShelfListener, and the row listens for select-all events on the adapter's event key. Both a bind
 * and each select-all event run onBatchState, so the batch-state display goes through one method.
 */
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
     * Kept in a field so the same instance that was registered on attach can be removed on detach.
     */
    private Observer selectAllObserver;

    @Override
    protected void initItemView() {
        super.initItemView();

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // not picked up. The observer is registered only while the row is attached to a window.
        final String observedKey = hostAdapter.selectAllKey;
        // observeForever is not bound to a lifecycle, so the removal in the detach callback is
        // what ends each registration.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LiveEventBus.get().with(observedKey, Boolean.class).observeForever(selectAllObserver);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LiveEventBus.get().with(observedKey, Boolean.class).removeObserver(selectAllObserver);
            }
        });
    }

    @Override
    protected void refreshItemView() {
        onBatchState();
    }

    @Override
    protected void onViewDetachedFromWindow() {

    }

    @Override
    protected void onViewRecycled() {

    }

    private void onBatchState() {
    }
}
