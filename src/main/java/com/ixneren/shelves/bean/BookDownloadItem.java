/*
 * Download-list entry for a text book that wraps a BookInfoNew. Its item type of 0 makes the
 * presenter use the book-level task key.
 */
package com.ixneren.shelves.bean;

import android.support.annotation.NonNull;

import com.ixneren.microbookroom.bean.BookInfoNew;

public class BookDownloadItem extends DownloadItem {


    public BookDownloadItem(BookInfoNew bin) {
        super(bin);
    }

    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Returns 0 for every pair, so all entries rank as equal.
     */
    @Override
    public int compareTo(@NonNull DownloadItem downloadItem) {
        return 0;
    }
}
