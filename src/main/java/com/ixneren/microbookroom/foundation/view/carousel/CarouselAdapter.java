package com.ixneren.microbookroom.foundation.view.carousel;

import android.content.Context;

import com.ixneren.microbookroom.foundation.view.adapter.DynamicPagerAdapter;

import java.util.List;

/**
 * Pager adapter of CarouselPanel. It shares the panel's list of lazy views, so the panel calls
 * notifyDataSetChanged after every change to that list.
 */
public class CarouselAdapter extends DynamicPagerAdapter<CarouselLazyView> {

    public CarouselAdapter(Context context, List<CarouselLazyView> lazyViews) {
        super(context, lazyViews);
    }
}
