/*
 * Download-list entry for an audio book that wraps a BookInfoNew. Its item type of 1 makes the
 * presenter build a task key from the book and the current chapter.
 */
package com.ixneren.shelves.bean;

import android.support.annotation.NonNull;

import com.ixneren.microbookroom.bean.BookInfoNew;

public class AudioDownloadItem extends DownloadItem {


    public AudioDownloadItem(BookInfoNew bin) {
        super(bin);
    }

    @Override
    public int getItemType() {
        return 1;
    }

    /**
     * Returns 0 for every pair, so all entries rank as equal.
     */
    @Override
    public int compareTo(@NonNull DownloadItem downloadItem) {
        return 0;
    }
}
