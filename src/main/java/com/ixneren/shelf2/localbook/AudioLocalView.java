/*
 * Local shelf page built exactly like BookLocalView; only its page sign, which is also the
 * adapter's select-all key, differs: local_audio.
 */
package com.ixneren.shelf2.localbook;

import android.content.Context;

import com.ixneren.shelf2.common.ShelfListener;

public class AudioLocalView extends BookLocalView{
    public AudioLocalView(Context context, ShelfListener shelfListener) {
        super(context, shelfListener);
    }

    @Override
    protected String getPageSign() {
        return "local_audio";
    }
}
