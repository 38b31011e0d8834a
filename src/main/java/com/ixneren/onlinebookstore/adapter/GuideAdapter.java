/*
 * Pages through banners with a FragmentStatePagerAdapter. There is one GuideFragment per banner,
 * built from its position and the whole banner list, and the page count is the list size.
 */
package com.ixneren.onlinebookstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixneren.onlinebookstore.bean.BannerBean;
import com.ixneren.onlinebookstore.view.GuideFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideAdapter extends FragmentStatePagerAdapter {

    private List<BannerBean> bannerList = new ArrayList<>();

    public GuideAdapter(FragmentManager fm,List<BannerBean> data) {
        super(fm);
        bannerList = data;
    }

    @Override
    public Fragment getItem(int position) {
        return GuideFragment.newInstance(position, bannerList);
    }

    @Override
    public int getCount() {
        return bannerList.size();
    }
}
