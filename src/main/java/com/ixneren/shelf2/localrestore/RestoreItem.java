/*
 * Base for restore entries; compareTo reports every pair as equal, so sorting by it imposes no
 * order.
 */
package com.ixneren.shelf2.localrestore;

import android.support.annotation.NonNull;

import com.ixneren.shelf2.common.ShelfItem;

public abstract class RestoreItem extends ShelfItem {

    public RestoreItem(Object dataBean) {
        super(dataBean);
    }

    @Override
    public int compareTo(@NonNull ShelfItem shelfItem) {
        return 0;
    }
}
