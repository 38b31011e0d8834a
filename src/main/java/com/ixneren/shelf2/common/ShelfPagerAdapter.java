/*
 * Pager adapter whose pages are ShelfLazyView instances, passing the context and page list
 * unchanged to DynamicPagerAdapter.
 */
package com.ixneren.shelf2.common;

import android.content.Context;

import com.ixneren.microbookroom.foundation.view.adapter.DynamicPagerAdapter;

import java.util.List;

public class ShelfPagerAdapter extends DynamicPagerAdapter<ShelfLazyView> {
    public ShelfPagerAdapter(Context context, List<ShelfLazyView> items) {
        super(context, items);
    }
}
