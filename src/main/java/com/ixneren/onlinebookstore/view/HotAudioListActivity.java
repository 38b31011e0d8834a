/*
 * Shows the audio ranking as four tabs, titled from the TITLE array, in a ViewPager linked to a
 * TabPageIndicator. initData builds the pager only when the network is connected and otherwise
 * shows network_img, and tapping that image runs initData again. Each tab page is a new
 * HotAudioListFragment that receives its tab position in the "position" argument.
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

/**
 * 书城听书排行榜
 */
public class HotAudioListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout home_viewpager_linear;
    private ViewPager viewPager;
    private TabPageIndicator indicator;
    /**
     * Never assigned in this class, so the indicator starts at the default 0, the first tab.
     */
    private int index;
    private ImageView network_img;
    private TabPageIndicatorAdapter adapter;
    private static final String Tag = "HotAudioListActivity";

    private final static String[] TITLE = new String[]{"日榜", "周榜", "月榜", "总榜"};


    @Override
    public void initView() {
        setContentView(R.layout.activity_hot_audio_list);
        indicator = (TabPageIndicator) bindId(R.id.indicator);
        viewPager = (ViewPager) bindId(R.id.viewPager);
        network_img = (ImageView) bindId(R.id.network_img);
        home_viewpager_linear = (RelativeLayout) bindId(R.id.home_viewpager_linear);
        ActionBarManager.init(this,"听书排行",true,null,null);
    }

    @Override
    public void initData() {
        if (ConstantUtil.isNetworkConnected(this)) {
            network_img.setVisibility(View.GONE);
            home_viewpager_linear.setVisibility(View.VISIBLE);
            // A new adapter is built on every online call, retries included.
            adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager, index);
        }else {
            network_img.setVisibility(View.VISIBLE);
            home_viewpager_linear.setVisibility(View.GONE);
        }

    }

    @Override
    public void initListener() {
        network_img.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.network_img:
                initData();
                break;
        }
    }
    private class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new HotAudioListFragment();
            Bundle bundle = new Bundle();
            // The fragment reads this position to choose its ranking, 0 to 3 matching TITLE.
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position within the four titles.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            // One page per title, four in all.
            return TITLE.length;
        }
    }
}
