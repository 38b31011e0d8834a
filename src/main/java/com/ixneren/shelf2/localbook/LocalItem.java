/*
 * Base for local shelf items: it wraps a bean and makes every item compare equal to any other.
 */
package com.ixneren.shelf2.localbook;

import android.support.annotation.NonNull;

import com.ixneren.shelf2.common.ShelfItem;

public abstract class LocalItem extends ShelfItem {

    public LocalItem(Object bean) {
        super(bean);
    }

    @Override
    public int compareTo(@NonNull ShelfItem shelfItem) {
        return 0;
    }
}
