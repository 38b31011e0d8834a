/*
 * List item wrapper for one RecomBook; it always reports type 0, so the adapter has a single row
 * kind.
 */
package com.ixneren.reader;

import com.ixneren.microbookroom.foundation.template.list.AbsItem;

public class RecomBookItem extends AbsItem<RecomBook> {
    public RecomBookItem(RecomBook dataBean) {
        super(dataBean);
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
