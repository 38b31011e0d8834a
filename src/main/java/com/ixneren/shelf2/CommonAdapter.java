/*
 * Pager adapter over the given LazyView pages; it only passes the context and list to
 * DynamicPagerAdapter.
 */
package com.ixneren.shelf2;

import android.content.Context;

import com.ixneren.microbookroom.foundation.view.adapter.DynamicPagerAdapter;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;

import java.util.List;

public class CommonAdapter extends DynamicPagerAdapter<LazyView> {

    public CommonAdapter(Context context, List<LazyView> views) {
        super(context, views);
    }
}
