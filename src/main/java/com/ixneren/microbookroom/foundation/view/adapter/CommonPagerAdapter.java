/*
 * Concrete pager adapter over LazyView pages, adding nothing to the dynamic base adapter's
 * behaviour.
 */
package com.ixneren.microbookroom.foundation.view.adapter;

import android.content.Context;

import java.util.List;

public class CommonPagerAdapter extends DynamicPagerAdapter<LazyView> {

    public CommonPagerAdapter(Context context, List<LazyView> lazyViews) {
        super(context, lazyViews);
    }

}
