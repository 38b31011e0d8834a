/*
 * Audio restore page, identical to the book page except for its sign "restore_audio", which also
 * becomes its adapter's select-all key.
 */
package com.ixneren.shelf2.localrestore;

import android.content.Context;

import com.ixneren.shelf2.common.ShelfListener;

public class AudioRestoreView extends BookRestoreView {
    public AudioRestoreView(Context context, ShelfListener shelfListener) {
        super(context, shelfListener);
    }

    @Override
    protected String getPageSign() {
        return "restore_audio";
    }
}
