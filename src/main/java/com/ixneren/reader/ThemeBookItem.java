/*
 * Wraps one ThemeBook for the list adapter; every item reports view type 0.
 */
package com.ixneren.reader;

import com.ixneren.microbookroom.foundation.template.list.AbsItem;

public class ThemeBookItem extends AbsItem<ThemeBook> {
    public ThemeBookItem(final ThemeBook dataBean) {
        super(dataBean);
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
