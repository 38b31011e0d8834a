/*
 * Audio record page that keeps BookRecordView's grid and returns the same page sign, so its
 * adapter listens on the same selectAllKey.
 */
package com.ixneren.shelf2.viewrecord;

import android.content.Context;

import com.ixneren.shelf2.common.ShelfListener;

public class AudioRecordView extends BookRecordView {


    public AudioRecordView(Context context, ShelfListener shelfListener) {
        super(context,shelfListener);
    }

    @Override
    protected String getPageSign() {
        return "record_book";
    }
}
