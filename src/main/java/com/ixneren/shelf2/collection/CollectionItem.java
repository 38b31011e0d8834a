/*
 * Gives collection items an ordering in which every item compares equal to every other, so item
 * data never affects order.
 */
package com.ixneren.shelf2.collection;

import android.support.annotation.NonNull;

import com.ixneren.shelf2.common.ShelfItem;

public abstract class CollectionItem extends ShelfItem {

    public CollectionItem(Object dataBean) {
        super(dataBean);
    }

    @Override
    public int compareTo(@NonNull ShelfItem shelfItem) {
        return 0;
    }
}
