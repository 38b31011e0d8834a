/*
 * Base RecyclerView adapter for shelf lists that tracks batch mode and select-all state. Entering
 * or leaving batch mode clears every selection. Select-all writes the isSelected flag of each
 * non-placeholder item, then announces the new value on the event bus under selectAllKey so row
 * holders can react.
 */
package com.ixneren.shelf2.common;

import android.content.Context;

import com.ixneren.microbookroom.foundation.template.list.AbsRecyclerViewAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

// 收藏/阅读记录/本地书架/回收站 的通用模版适配器
public abstract class ShelfItemAdapter extends AbsRecyclerViewAdapter<ShelfItem> {

    public boolean isBatched = false; // 是否处于批量模式
    public boolean isSelectedAll = false; // 是否全选

    public String selectAllKey; // 全选事件的key
    public ShelfListener shelfListener; // 回调接口

    public ShelfItemAdapter(Context context, List<ShelfItem> listData) {
        super(context, listData);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the row index, so an item's id changes when rows before it are inserted or
        // removed.
        return position;
    }

    public void setShelfListener(ShelfListener shelfListener) {
        this.shelfListener = shelfListener;
    }

    public void setBatched(boolean isBatched) {
        this.isBatched = isBatched;
        setSelectedAll(false);
    }

    public void setSelectedAll(boolean isSelectedAll) {
        this.isSelectedAll = isSelectedAll;
        if (listData != null) {
            for (ShelfItem item : listData) {
                if (item instanceof ShelfSeatItem) {
                    continue;
                }
                item.isSelected = isSelectedAll;
            }
        }
        // Posted even when listData is null, so observers still hear the change.
        LiveEventBus.get().with(selectAllKey).post(isSelectedAll);
    }

    /**
     * Resets only the flag: items keep their isSelected values and no event is posted.
     */
    public void clearSelectedAll() {
        this.isSelectedAll = false;
    }
}
