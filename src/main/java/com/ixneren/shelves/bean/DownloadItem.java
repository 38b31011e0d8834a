/*
 * Base for download-list entries, holding a BookInfoNew in the inherited dataBean. Subclasses
 * return item type 0 or 1, and the presenter uses that type to choose between the book and audio
 * task keys.
 */
package com.ixneren.shelves.bean;

import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.foundation.template.list.AbsItem;

public abstract class DownloadItem extends AbsItem<BookInfoNew> implements Comparable<DownloadItem> {
    public DownloadItem(BookInfoNew bin) {
        super(bin);
    }

    protected String getCoverUrl() {
        return dataBean.getBookCoverPath();
    }

    protected String getName() {
        return dataBean.getBookName();
    }
}
