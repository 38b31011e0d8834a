/*
 * Shows a two-page screen for picking book and listen entries to recover: a ViewPager holds a
 * HisBookFragment on page 0 and a HisListenFragment on page 1. The pages report each checked or
 * unchecked item back through getSelectedBookInfo. Picked entries collect in the static lists
 * rcoverBooksList and rcoverListensList, and each change is passed to the host HomeNewActivity,
 * which draws the all-select state, the bottom recover bar and its visibility. The pager is built
 * only when a network connection is found; otherwise a background image is shown, and tapping it
 * retries. Counts posted under the sticky event key "his_book_shelf" also drive the all-select
 * count and the bottom bar.
 */
package com.ixneren.microbookroom.fragment;

import android.arch.lifecycle.Observer;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.bean.RecoverBookHistory;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;
import com.ixneren.microbookroom.listener.IRecoverBookRefreshUI;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.LogUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with both child pages as their IRecoverBookRefreshUI, so item taps on either page
 * land in getSelectedBookInfo here. Every call into the host casts getActivity() to
 * HomeNewActivity, so this fragment must be attached to that activity.
 */
public class BookHisShelfFragment extends Fragment implements View.OnClickListener, IRecoverBookRefreshUI {

    private final String mTag = "BookHisShelfFragment";
    /**
     * Stays null until initViewPager runs, so it is still null after an offline start;
     * onHiddenChanged checks for that before reading its list.
     */
    public HisBookFragment bookFragment;
    public HisListenFragment listenFragment;

    /**
     * 无网络时显示的背景，点击重试
     */
    private ImageView online_bookstore_webbg;

    private TextView tabLookBook, tabListenBook;

    /**
     * ViewPager的当前选中页
     */
    private int currIndex = 0;
    /**
     * 动画图片偏移量
     */
    private static int textViewWidth = 0;

    /**
     * 顶部划过的View
     */
    private ImageView iv_tab_cursor;
    /**
     * 菜单栏容器
     */
    private LinearLayout ll_tabs_menu_parent;

    /**
     * The order of adds in initViewPager fixes the page indexes: 0 is the book page and 1 is the
     * listen page. currIndex, the tab click listeners and every branch on getCurrentItem() rely on
     * that order.
     */
    private List<Fragment> mMainFragments;

    private ViewPager mPager;

    /**
     * 返回
     */
    private ImageView back_btn;

    /**
     * 书架标题
     */
    private TextView tv_shelves_name;

    /**
     * 顶部标题栏布局
     */
    private RelativeLayout mHeaderLayout;

    // 全选状态
    private boolean isSelectedAllMode = false;

    /**
     * Stores the given string under the "context" argument key; the arguments outlive recreation
     * of the fragment.
     */
    public static BookHisShelfFragment newInstance(String param) {
        BookHisShelfFragment fragment = new BookHisShelfFragment();
        Bundle args = new Bundle();
        args.putString("context", param);
        fragment.setArguments(args);
        return fragment;
    }

    // 待恢复的书
    public static List<RecoverBookHistory> rcoverBooksList;

    // 待恢复的听书
    public static List<RecoverBookHistory> rcoverListensList;

    /**
     * Inflates the layout and wires everything through initView before the view is returned, so
     * the pager exists only if the network check there passed.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.e(mTag, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_book_his_shelves, container, false);
        initView(view);
        return view;
    }

    /**
     * Looks up the header, title, tab and cursor views, then builds the pager or shows the retry
     * image depending on connectivity. It tells the host this screen was entered and starts the
     * sticky event observers.
     */
    private void initView(View view) {
        LogUtils.e(mTag, "initView");
        mHeaderLayout = (RelativeLayout) view.findViewById(R.id.layout_header);
        if (mHeaderLayout != null) {
            // The header gets 14dp of padding at the bottom, and 14dp plus the status bar height
            // at the top. For example, 42px plus a 72px status bar gives a top padding of 114px.
            int _14 =  DensityUtil.dp2px(14);
            mHeaderLayout.setPadding(0, _14 + ScreenUtil.getStatusBarHeight(), 0, _14);
        }

        back_btn = (ImageView) view.findViewById(R.id.iv_back);
        back_btn.setOnClickListener(this);

        tv_shelves_name = (TextView) view.findViewById(R.id.tv_title);
        tv_shelves_name.setText("恢复本地资源");

        ll_tabs_menu_parent = (LinearLayout) view.findViewById(R.id.ll_tabs_menu_parent);

        online_bookstore_webbg = (ImageView) view.findViewById(R.id.online_bookstore_webbg);
        online_bookstore_webbg.setOnClickListener(this);

        tabLookBook = (TextView) view.findViewById(R.id.tv_tab_look);
        tabLookBook.setOnClickListener(new MyOnClickListener(0));
        tabListenBook = (TextView) view.findViewById(R.id.tv_tab_listen);
        tabListenBook.setOnClickListener(new MyOnClickListener(1));

        iv_tab_cursor = (ImageView) view.findViewById(R.id.iv_tab_cursor);

        // The pager and both child pages are created only here or in the retry click, so offline
        // the fragment shows just the background image.
        if (ConstantUtil.isNetworkConnected(getActivity())) {
            online_bookstore_webbg.setVisibility(View.GONE);
            initViewPager(view);
        } else {
            online_bookstore_webbg.setVisibility(View.VISIBLE);
        }
        ((HomeNewActivity)getActivity()).intoBookHisShelfFragment();
        // The observers are tied to this fragment's lifecycle. Because they are sticky, the last
        // posted count is delivered right away on registration.
        observeSwitchEvent();

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(mTag, "onResume");
    }

    /**
     * Hide and show happen through fragment transactions such as hideSelf. Hiding tells the host
     * this screen was left; showing again makes the bottom bar follow the current tab's item
     * count.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden){
            ((HomeNewActivity)getActivity()).exitBookHisShelfFragment();
        }else {
            // currIndex is the tab last animated to in onPageSelected, so it tracks the visible
            // page. An empty or not-yet-built list hides the bottom bar.
            if (currIndex == 0){
                if (bookFragment != null && bookFragment.mBookInfoList.size() > 0){
                    ((HomeNewActivity)getActivity()).hideBottom(false);
                }else {
                    ((HomeNewActivity)getActivity()).hideBottom(true);
                }
            }else {
                if (listenFragment != null && listenFragment.mBookInfoList.size() > 0){
                    ((HomeNewActivity)getActivity()).hideBottom(false);
                }else {
                    ((HomeNewActivity)getActivity()).hideBottom(true);
                }
            }
        }
    }

    /**
     * 初始化ViewPager
     *
     * @param view 根布局
     */
    private void initViewPager(View view) {
        LogUtils.e(mTag, "initViewPager");
        // Each build replaces both static lists with new empty ones, so a retry after reconnecting
        // starts with no picked entries.
        rcoverBooksList = new ArrayList<>();
        rcoverListensList = new ArrayList<>();

        // 初始化Fragment
        mMainFragments = new ArrayList<Fragment>();

        // 书
        bookFragment = new HisBookFragment();
        bookFragment.setRefreshUI(this);
        mMainFragments.add(bookFragment);

        // 听
        listenFragment = new HisListenFragment();
        listenFragment.setRefreshUI(this);
        mMainFragments.add(listenFragment);

        mPager = (ViewPager) view.findViewById(R.id.vp_home_pager);
        // The child fragment manager keeps both pages nested under this fragment, so they are
        // hidden and shown along with it.
        mPager.setAdapter(new MPagerAdapter(getChildFragmentManager()));
        mPager.setCurrentItem(0);
        // The listener is attached after the initial setCurrentItem(0), so no onPageSelected runs
        // for the first page and isSelectedAllMode keeps its start value of false.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: // 返回
                hideSelf();
                break;
            // Tapping the background repeats the network check from initView. On success it hides
            // the image and builds the pager into the existing root view.
            case R.id.online_bookstore_webbg: // 点击重新检查网络并加载
                if (ConstantUtil.isNetworkConnected(getActivity())) {
                    online_bookstore_webbg.setVisibility(View.GONE);
                    initViewPager(getView());
                } else {
                    online_bookstore_webbg.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /*****************
     * ViewPager滑动事件处理
     ************/

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each switch clears the selection of the page just opened. When online, its pending
            // list is emptied first. isSelectedAllMode is then forced to true so that selectedAll
            // takes the deselect branch.
            if (position == 0) {
                if (ConstantUtil.isNetworkConnected(getActivity())) {
                    rcoverBooksList.clear();
                }
                // Trace: true here makes selectedAll deselect every item and clear the list, then
                // flip the flag to false, so the next all-select press selects everything.
                // Offline, selectedAll returns early and the flag stays true.
                isSelectedAllMode = true;
                ((HomeNewActivity) getActivity()).setAllSelectMode(isSelectedAllMode);
                selectedAll();
                ((HomeNewActivity) getActivity()).refreshAllSelectUI(bookFragment.mBookInfoList.size());
                if (bookFragment.mBookInfoList.size() > 0){
                    ((HomeNewActivity)getActivity()).hideBottom(false);
                }else {
                    ((HomeNewActivity)getActivity()).hideBottom(true);
                }
            } else if (position == 1) {
                if (ConstantUtil.isNetworkConnected(getActivity())) {
                    rcoverListensList.clear();
                }
                isSelectedAllMode = true;
                ((HomeNewActivity) getActivity()).setAllSelectMode(isSelectedAllMode);
                selectedAll();
                ((HomeNewActivity) getActivity()).refreshAllSelectUI(listenFragment.mBookInfoList.size());
                if (listenFragment.mBookInfoList.size() > 0) {
                    ((HomeNewActivity) getActivity()).hideBottom(false);
                } else {
                    ((HomeNewActivity) getActivity()).hideBottom(true);
                }
            }

            // Measured from the look tab on each switch and kept in a static field, so later width
            // changes are picked up.
            if (tabLookBook.getWidth() != 0) {
                textViewWidth = tabLookBook.getWidth();
            }

            // The cursor slides from the old tab's offset to the new one. With a tab 200px wide,
            // moving from page 0 to page 1 animates x from 0 to 200px.
            Animation animation = new TranslateAnimation(textViewWidth * currIndex, textViewWidth * position, 0, 0);
            // currIndex is updated only after the animation is built, because its start offset
            // needs the previous index.
            currIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            iv_tab_cursor.startAnimation(animation);

            // Recolors the tab labels so only the selected position gets the highlight color.
            setTextTitleSelectedColor(position);
        }
    }

    /**
     * ViewPager的适配器
     */
    public class MPagerAdapter extends FragmentPagerAdapter {

        public MPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Backed by mMainFragments, so the pager always has exactly the two pages added in
            // initViewPager.
            return mMainFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mMainFragments.get(position);
        }
    }

    /**
     * ViewPager子项切换
     */
    private class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Tab taps only move the pager; the cursor, colors and selection reset happen in
            // onPageSelected when the page changes.
            mPager.setCurrentItem(index);
        }
    }

    /**
     * 全选按钮事件
     */
    public void selectedAll() {
        // With no connection it returns before the toggle at the end, so isSelectedAllMode is left
        // unchanged.
        if (!ConstantUtil.isNetworkConnected(getActivity())) { // 网络判断
            return;
        }

        // When the flag is true, every item on the current page is unchecked and its pending list
        // is emptied. When false, every item is checked. Both branches refresh the page's adapter
        // through its static mAdapter and push the list to the host.
        if (isSelectedAllMode) { // 取消全选
            if (mPager.getCurrentItem() == 0) {
                ((HomeNewActivity) getActivity()).setAllSelectMode(isSelectedAllMode);
                for (RecoverBookHistory bookInfo : bookFragment.mBookInfoList) {
                    bookInfo.setSelected(false);
                }
                rcoverBooksList.clear();
                HisBookFragment.mAdapter.notifyDataSetChanged();
                // 刷新底部恢复按钮状态
                ((HomeNewActivity) getActivity()).refreshRecoveryUI(true, false, rcoverBooksList);
            } else {
                ((HomeNewActivity) getActivity()).setAllSelectMode(isSelectedAllMode);
                for (RecoverBookHistory bookInfo : listenFragment.mBookInfoList) {
                    bookInfo.setSelected(false);
                }
                rcoverListensList.clear();
                HisListenFragment.mAdapter.notifyDataSetChanged();
                // 刷新底部恢复按钮状态
                ((HomeNewActivity) getActivity()).refreshRecoveryUI(false, true, rcoverListensList);
            }
        } else {
            if (mPager.getCurrentItem() == 0) {

                ((HomeNewActivity) getActivity()).setAllSelectMode(isSelectedAllMode);

                for (RecoverBookHistory bookInfo : bookFragment.mBookInfoList) {
                    // Only items not yet checked are added, so entries already picked one by one
                    // are not added a second time.
                    if (!bookInfo.getSelected()) {
                        bookInfo.setSelected(true);
                        rcoverBooksList.add(bookInfo);
                    }

                }

                HisBookFragment.mAdapter.notifyDataSetChanged();

                // 刷新底部恢复按钮状态
                ((HomeNewActivity) getActivity()).refreshRecoveryUI(true, false, rcoverBooksList);
            } else {
                ((HomeNewActivity) getActivity()).setAllSelectMode(isSelectedAllMode);
                for (RecoverBookHistory bookInfo : listenFragment.mBookInfoList) {
                    if (!bookInfo.getSelected()) {
                        bookInfo.setSelected(true);
                        rcoverListensList.add(bookInfo);
                    }
                }
                HisListenFragment.mAdapter.notifyDataSetChanged();
                // 刷新底部恢复按钮状态
                ((HomeNewActivity) getActivity()).refreshRecoveryUI(false, true, rcoverListensList);
            }
        }
        // Flipping after the work makes repeated presses alternate between select-all and
        // deselect-all.
        isSelectedAllMode = !isSelectedAllMode;

    }

    /**
     * Called by a child page after it changes an item's selected flag. The item's new flag decides
     * whether it joins or leaves the pending list of the page now shown. The host's recover bar is
     * then refreshed with that list.
     */
    @Override
    public void getSelectedBookInfo(RecoverBookHistory book) {

        if (mPager.getCurrentItem() == 0) {
            if (book.getSelected()) {
                rcoverBooksList.add(book);
            } else {
                // remove(Object) drops the first equal entry; a book not in the list leaves it
                // unchanged.
                rcoverBooksList.remove(book);
            }
        } else {
            if (book.getSelected()) {
                rcoverListensList.add(book);
            } else {
                rcoverListensList.remove(book);
            }
        }

        // The host UI is touched only if the activity is a HomeNewActivity, which also skips it
        // when getActivity() returns null.
        if (getActivity() instanceof HomeNewActivity) {
            if (mPager.getCurrentItem() == 0) {
                ((HomeNewActivity) getActivity()).refreshRecoveryUI(true, false, rcoverBooksList);
            } else {
                ((HomeNewActivity) getActivity()).refreshRecoveryUI(false, true, rcoverListensList);
            }
        }
    }

    /**
     * Index k is the selected tab. Labels are read from the tab container, and only the matching
     * one gets the highlight color.
     */
    private void setTextTitleSelectedColor(int k) {
        for (int i = 0; i < mPager.getChildCount(); i++) {
            TextView view = (TextView) ((ViewGroup) ll_tabs_menu_parent).getChildAt(i);
            if (k == i) {
                view.setTextColor(Color.parseColor("#FF7375"));
            } else {
                view.setTextColor(0xffC7C7CC);
            }

        }
    }

    /**
     * Hides this screen in the host's container and shows the host's userFragment in its place.
     * The MineFragment is created and added on first use, then the host is told this screen was
     * left.
     */
    public void hideSelf() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(this);
        // The user fragment is kept on the host activity, so it is created once and only shown on
        // later calls.
        if (((HomeNewActivity) getActivity()).userFragment == null) {
            ((HomeNewActivity) getActivity()).userFragment = MineFragment.newInstance("个人中心");
            ft.add(R.id.fragment_container, ((HomeNewActivity) getActivity()).userFragment).show(((HomeNewActivity) getActivity()).userFragment);
        } else {
            ft.show(((HomeNewActivity) getActivity()).userFragment);
        }
        ft.commit();
        if (getActivity() instanceof HomeNewActivity) {
            ((HomeNewActivity) getActivity()).exitBookHisShelfFragment();
        }
    }

    /**
     * 观察切换事件
     */
    private void observeSwitchEvent() {

        // 根据数量刷新全选状态和底部栏
        LiveEventBus
                .get()
                .with("his_book_shelf", Integer.class)
                .observeSticky(this, new Observer<Integer>() {
                    // The first observer updates the all-select count only while the book tab is
                    // current. Both observers show the bottom bar for a count above zero and hide
                    // it for zero or less.
                    @Override
                    public void onChanged(@Nullable Integer integer) {
                        if (currIndex == 0){
                            ((HomeNewActivity) getActivity()).refreshAllSelectUI(integer);
                        }
                        if (integer > 0){
                            ((HomeNewActivity) getActivity()).hideBottom(false);
                        }else {
                            ((HomeNewActivity) getActivity()).hideBottom(true);
                        }
                    }
                });

        // The second observer on the same key handles the listen tab. Since both receive every
        // posted count, the currIndex checks decide which one updates the all-select display.
        LiveEventBus
                .get()
                .with("his_book_shelf", Integer.class)
                .observeSticky(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer integer) {
                        if (currIndex == 1){
                            ((HomeNewActivity) getActivity()).refreshAllSelectUI(integer);
                        }
                        if (integer > 0){
                            ((HomeNewActivity) getActivity()).hideBottom(false);
                        }else {
                            ((HomeNewActivity) getActivity()).hideBottom(true);
                        }
                    }
                });
    }

}
