/*
 * Feeds the given LazyView list to a ViewPager, adding nothing to DynamicPagerAdapter beyond
 * fixing its item type.
 */
package com.ixneren.login;

import android.content.Context;

import com.ixneren.microbookroom.foundation.view.adapter.DynamicPagerAdapter;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;

import java.util.List;

public class VerifyPagerAdapter extends DynamicPagerAdapter<LazyView> {
    public VerifyPagerAdapter(Context context, List<LazyView> views) {
        super(context, views);
    }
}
