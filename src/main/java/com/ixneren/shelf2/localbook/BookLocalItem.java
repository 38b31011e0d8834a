/*
 * Adapts a local book record to the shelf item accessors. Each getter reads the wrapped bean when
 * it is a BookInfoNew, and otherwise falls back to null, or to 0 for progress.
 */
package com.ixneren.shelf2.localbook;

import com.ixneren.microbookroom.bean.BookInfoNew;

public class BookLocalItem extends LocalItem {
    /**
     * Takes any Object, so a bean of another type still builds an item whose name, cover and id
     * are null and whose progress is 0.
     */
    public BookLocalItem(Object bin) {
        super(bin);
    }

    @Override
    public String getCoverUrl() {
        if (dataBean instanceof BookInfoNew) {
            return ((BookInfoNew) dataBean).getBookCoverPath();
        }
        return null;
    }

    @Override
    public String getName() {
        if (dataBean instanceof BookInfoNew) {
            return ((BookInfoNew) dataBean).getBookName();
        }
        return null;
    }

    @Override
    public float getProgress() {
        if (dataBean instanceof BookInfoNew) {
            return ((BookInfoNew) dataBean).getReadNumPer();
        }
        return 0f;
    }

    @Override
    public String getShId() {
        if (dataBean instanceof BookInfoNew) {
            return ((BookInfoNew) dataBean).getBookShId();
        }
        return null;
    }

    @Override
    public int getItemType() {
        return 769;
    }
}
