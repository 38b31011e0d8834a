/*
 * Placeholder shelf entry with no raw item: its id, name and cover are null, its progress is 0,
 * and its view type is ShelfItemType.SEAT.
 */
package com.ixneren.shelf2.common;

import android.support.annotation.NonNull;

// 收藏/阅读记录/本地书架/回收站 的通用空位item
public class ShelfSeatItem extends ShelfItem {

    /**
     * Passes null to the base, since a placeholder wraps no raw data.
     */
    public ShelfSeatItem() {
        super(null);
    }

    @Override
    public String getShId() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getCoverUrl() {
        return null;
    }

    @Override
    public float getProgress() {
        return 0;
    }

    @Override
    public int compareTo(@NonNull ShelfItem item) {
        return 0;
    }

    @Override
    public int getItemType() {
        return ShelfItemType.SEAT;
    }
}
