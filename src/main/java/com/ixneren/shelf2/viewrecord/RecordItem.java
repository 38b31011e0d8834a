/*
 * Base for history records that orders them newest first by their view dates.
 */
package com.ixneren.shelf2.viewrecord;

import android.support.annotation.NonNull;

import com.ixneren.shelf2.common.ShelfItem;

import java.text.SimpleDateFormat;

public abstract class RecordItem extends ShelfItem {
    public RecordItem(Object dataBean) {
        super(dataBean);
    }

    /**
     * Compares the other item's parsed date against this one's, so a later date on this item
     * yields -1 and sorts ahead. A null or unparseable date, or a non-record item, yields 0 and
     * counts as equal. Any non-zero result is reduced to 1 or -1.
     */
    @Override
    public int compareTo(@NonNull ShelfItem o) {
        if (o instanceof RecordItem) {
            RecordItem recordItem2 = (RecordItem) o;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int result;
            try {
                result = simpleDateFormat.parse(recordItem2.getViewDate()).compareTo(simpleDateFormat.parse(this.getViewDate()));
            } catch (Exception e) {
                return 0;
            }
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    public abstract String getViewDate();
}
