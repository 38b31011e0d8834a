/*
 * Shows four book ranking tabs in a ViewPager with a tab indicator, each tab a HotBookListFragment
 * that learns its index through the "position" argument. initData builds the pager only when the
 * network is up at that moment; otherwise it shows the network image, and tapping that image runs
 * initData again.
 */
package com.ixneren.onlinebookstore.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.onlinebookstore.ActionBarManager;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.widgets.indicator.TabPageIndicator;

public class HotBookListActivity extends BaseActivity implements View.OnClickListener {

    private static final String Tag=HotBookListActivity.class.getSimpleName();
    /**
     * Never assigned in this class, so the indicator starts on its default tab 0.
     */
    private int index;
    private TabPageIndicator indicator;
    private ViewPager viewPager;
    private TabPageIndicatorAdapter adapter;
    private static final String[] TITLE = new String[]{"日榜", "周榜","月榜","总榜"};
    private ImageView network_img;
    private RelativeLayout home_viewpager_linear;

    @Override
    public void initView() {
        setContentView(R.layout.activity_hot_book_list);
        indicator = (TabPageIndicator)bindId(R.id.indicator);
        viewPager = (ViewPager)bindId(R.id.viewPager);
        network_img = (ImageView)bindId(R.id.network_img);
        home_viewpager_linear = (RelativeLayout)bindId(R.id.home_viewpager_linear);
        ActionBarManager.init(this,"图书排行",true,null,null);
    }

    @Override
    public void initData() {
        // Connectivity is checked only when initData runs, so each retry tap checks it again.
        if (ConstantUtil.isNetworkConnected(this)) {
            network_img.setVisibility(View.GONE);
            home_viewpager_linear.setVisibility(View.VISIBLE);
            adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager, index);
        } else {
            network_img.setVisibility(View.VISIBLE);
            home_viewpager_linear.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        network_img.setOnClickListener(this);
    }

    private class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment whose "position" is the tab index 0 to 3, which that
            // fragment passes to its presenter as the ranking to load.
            Fragment mHotBookListFragment = new HotBookListFragment();
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putInt("position", position);
            mHotBookListFragment.setArguments(bundle);
            return mHotBookListFragment;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the four titles even if a larger position were
            // asked for.
            return TITLE[position % TITLE.length];
        }
        @Override
        public int getCount() {
            // The tab count follows the title array, so adding a title adds a tab.
            return TITLE.length;
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_img:

                // A retry that finds the network builds a new adapter and rebinds the indicator to
                // the pager.
                initData();
                break;
        }
    }

}
