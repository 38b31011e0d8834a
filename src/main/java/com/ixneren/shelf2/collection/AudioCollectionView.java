/*
 * Shows audio collection items in the book collection grid, changing only the page sign.
 */
package com.ixneren.shelf2.collection;

import android.content.Context;

import com.ixneren.shelf2.common.ShelfListener;

public class AudioCollectionView extends BookCollectionView {

    public AudioCollectionView(Context context, ShelfListener shelfListener) {
        super(context, shelfListener);
    }

    @Override
    protected String getPageSign() {
        // This value also becomes the adapter's select-all event channel key.
        return "collection_audio";
    }

}
