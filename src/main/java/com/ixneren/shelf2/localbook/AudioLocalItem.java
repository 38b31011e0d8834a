/*
 * Wraps a BookInfoNew as a local item that keeps every BookLocalItem accessor but reports item
 * type 770 instead of 769.
 */
package com.ixneren.shelf2.localbook;

import com.ixneren.microbookroom.bean.BookInfoNew;

public class AudioLocalItem extends BookLocalItem {
    public AudioLocalItem(BookInfoNew bin) {
        super(bin);
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public int getItemType() {
        return 770;
    }
}
