package com.ixneren.microbookroom.foundation.view.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over a fixed list of BaseLazyFragment pages. FragmentPagerAdapter sets the
 * user-visible hint on the current page, which drives BaseLazyFragment's onFirstVisible and
 * onUserVisible.
 */
public class CommonFragmentAdapter extends FragmentPagerAdapter {

    private List<BaseLazyFragment> mFragments;

    public CommonFragmentAdapter(FragmentManager fm, List<BaseLazyFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments != null ? mFragments.size() : 0;
    }
}
