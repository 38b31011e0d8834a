/*
 * Runs the search screen: a keyword typed into the edit box or picked from the history tags is
 * sent to SearchPresenter, which answers through the HomeSearchContract.View callbacks.
 * showSearchBook and showSearchAudio keep the result lists. showSearchResult then hides the
 * history, puts those lists and the key into the activity's intent, and rebuilds a two-page
 * ViewPager whose book and audio fragments read that intent. The tab labels and a sliding cursor
 * image follow the pager, and a network-error image is shown while there is no connection.
 */
package com.ixneren.onlinebookstore.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.bean.SearchHisBean;
import com.ixneren.onlinebookstore.contract.HomeSearchContract;
import com.ixneren.onlinebookstore.presenter.SearchPresenter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果
 */
public class SearchActivity extends BaseActivity implements HomeSearchContract.View, TextView.OnEditorActionListener, View.OnClickListener {

    private EditText searchEdit;
    private LinearLayout searchHisLinearLayout;
    private RelativeLayout content_frame;//布局层
    private ImageView clearhis_img;//清除历史记录
    private TextView cancelTv;//取消
    private TagFlowLayout mFlowLayout;
    private RelativeLayout book_nodata;
    private ImageView mWebErrorBg;
    //搜索结果tab
    private TextView tabLookBook;        //tab看书
    private TextView tabListenBook;      //tab听书
    private LinearLayout ll_tabs_menu_parent;

    /**
     * 动画图片
     */
    private ImageView iv_tab_cursor;
    /**
     * 动画图片偏移量
     */
    private int currIndex = 0;
    /**
     * Latest book results. The list is cleared before each search, replaced by reference in
     * showSearchBook, then put into the intent by initViewPager.
     */
    public ArrayList<BookBean> mBooksList = new ArrayList<>();
    public ArrayList<AudioBean> mAudioList = new ArrayList<>();
    /**
     * Width in pixels of one tab label, which is the step the cursor moves per page. It is static,
     * so every instance of this activity shares it, and it keeps its last value until a laid-out
     * tab gives a new one.
     */
    private static int textViewWidth;
    /**
     * History shown as tags; it is set only when a non-empty list arrives, and onTagClick indexes
     * it by tag position.
     */
    private List<SearchHisBean> his;
    private SearchPresenter mPresenter;
    private ViewPager mPager;//页卡视图
    private List<Fragment> mMainFragments;//页卡数据源
    private SearchBookFragment bookFragment;
    private SearchAudioFragment audioFragment;
    /**
     * page stays 1 here, so every search started from this screen asks for the first page of 10,
     * the page size the result fragments then load more with.
     */
    private int page = 1;
    private int pageSize = 10;
    private final String mTag = "SearchActivity";
    /**
     * Page the pager shows; it is kept across searches, so a rebuilt pager opens on the tab last
     * selected.
     */
    private int currentPos = 0;
    @Override
    public void initView() {
        setContentView(R.layout.activity_search_layout);
        searchEdit = bindId(R.id.edit_key);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchHisLinearLayout = bindId(R.id.linear_search_his);
        content_frame = bindId(R.id.content_frame);
        clearhis_img = bindId(R.id.clearhis_img);
        cancelTv = bindId(R.id.cancel_tv);
        mFlowLayout = bindId(R.id.id_flowlayout);

        tabLookBook = bindId(R.id.tv_tab_look);
        tabLookBook.setOnClickListener(this);
        tabListenBook = bindId(R.id.tv_tab_listen);
        tabListenBook.setOnClickListener(this);
        iv_tab_cursor = bindId(R.id.iv_tab_cursor);
        ll_tabs_menu_parent = bindId(R.id.ll_tabs_menu_parent);
        book_nodata = bindId(R.id.book_nodata);
        mWebErrorBg = bindId(R.id.online_bookstore_webbg);
    }

    private void initViewPager() {
        LogUtils.e(mTag,"initViewPager");
        // The fragments read their data from the activity intent, so the intent is replaced here
        // before they are created; searchType "0" starts them on the combined search.
        Intent _Intent= new Intent();
        _Intent.putExtra("bookList",mBooksList);
        _Intent.putExtra("audioList",mAudioList);
        _Intent.putExtra("searchKey",searchEdit.getText().toString().trim());
        _Intent.putExtra("searchType","0");
        setIntent(_Intent);

        // A new set of fragments is made for each search, so each one reads the current intent.
        // The pager finds its fragments by position tag, so the last search's are removed first;
        // otherwise they would be attached again, showing the old results.
        if (bookFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(bookFragment).remove(audioFragment)
                    .commitNowAllowingStateLoss();
        }
        bookFragment = null;
        mMainFragments = new ArrayList<>();
        bookFragment = SearchBookFragment.newInstance();
        mMainFragments.add(bookFragment);

        audioFragment=null;
        audioFragment=SearchAudioFragment.newInstance();
        mMainFragments.add(audioFragment);

        mPager = (ViewPager) bindId(R.id.vp_home_pager);
        mPager.setAdapter(new MPagerAdapter(getSupportFragmentManager()));
        mPager.setCurrentItem(currentPos);
        // The listener is set after setCurrentItem, so restoring currentPos does not run
        // onPageSelected; the cursor and tab colours keep the state they last had.
        mPager.setOnPageChangeListener(new SearchActivity.MyOnPageChangeListener());
    }

    @Override
    public void initData() {
        // The presenter calls back into this activity. History is requested first so the tag area
        // is filled before any search runs.
        mPresenter = new SearchPresenter(this);
        mPresenter.getSearchHistory();
        refresh();
    }

    /**
     * Only toggles the error image; it does not retry any request.
     */
    private void refresh() {
        if (ConstantUtil.isNetworkConnected(this)) {
            mWebErrorBg.setVisibility(View.GONE);
        } else {
            mWebErrorBg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {
        mWebErrorBg.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
        cancelTv.setOnClickListener(this);
        clearhis_img.setOnClickListener(this);
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // his is non-null here, because tags exist only after showSearchHistory stored a
                // non-empty list.
                SearchHisBean mSearchHisBean = his.get(position);
                // The lists are emptied so that a search returning null for one type leaves that
                // tab empty rather than showing the previous results.
                mBooksList.clear();
                mAudioList.clear();
                mPresenter.getSearchResult(page,pageSize,"0", mSearchHisBean.getKey());
                searchEdit.setText(mSearchHisBean.getKey());
                return true;
            }
        });
        tabLookBook.setOnClickListener(this);
        tabListenBook.setOnClickListener(this);
    }

    @Override
    public void show(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSearchBook(ArrayList<BookBean> books, int size) {
        if(books!=null){
            mBooksList=books;
        }
    }

    @Override
    public void showSearchAudio(ArrayList<AudioBean> audioList, int size) {
        if(audioList!=null){
            mAudioList=audioList;
        }
    }

    @Override
    public void showSearchHistory(List<SearchHisBean> historys) {
        // A null or empty list hides the tags and shows the no-data view; his then keeps its
        // previous value.
        if (historys != null && historys.size() > 0) {
            this.his = historys;
            mFlowLayout.setVisibility(View.VISIBLE);
            book_nodata.setVisibility(View.GONE);
            TagAdapter mTagAdapter = new TagAdapter<SearchHisBean>(historys) {

                @Override
                public View getView(FlowLayout parent, int position, SearchHisBean s) {
                    // Each tag is inflated without being attached, because TagFlowLayout adds the
                    // returned view itself.
                    TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.search_key_item_layout, mFlowLayout, false);
                    tv.setText(s.getKey());
                    return tv;
                }
            };
            mFlowLayout.setAdapter(mTagAdapter);
        } else {
            book_nodata.setVisibility(View.VISIBLE);
            mFlowLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSearchResult() {
        // This must run after showSearchBook and showSearchAudio for the new lists to reach the
        // fragments, since initViewPager packs whatever the fields hold at this point, together
        // with the edit box text as the key.
        searchHisLinearLayout.setVisibility(View.GONE);
        content_frame.setVisibility(View.VISIBLE);
        initViewPager();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refresh();
            if (v.getText().toString().trim().equals("")) {
                ToastUtils.showToast("请输入关键字");
            } else {
                Log.e("SearchDebug", "IME_ACTION_SEARCH");
                mBooksList.clear();
                mAudioList.clear();
                mPresenter.getSearchResult(page,pageSize,"0", v.getText().toString().trim());
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Tab clicks only move the pager; the highlight and the cursor follow through
        // onPageSelected.
        switch (v.getId()) {
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.clearhis_img:
                mPresenter.deleteSearchHistory();
                break;
            case R.id.online_bookstore_webbg:
                refresh();
                break;
            case R.id.tv_tab_look:
                mPager.setCurrentItem(0);
                break;
            case R.id.tv_tab_listen:
                mPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * 设置tab指示器宽度
     *
     * @param width 指示器宽度
     */
    private void setImageViewWidth(int width) {
        // Layout params are reset only when the width differs, which avoids a layout request on
        // every page change.
        if (width != iv_tab_cursor.getWidth()) {
            ViewGroup.LayoutParams lp = iv_tab_cursor.getLayoutParams();
            lp.width = width;
            iv_tab_cursor.setLayoutParams(lp);
        }
    }

    /**
     * 设置tab选中效果
     *
     * @param index
     */
    private void setTextTitleSelectedColor(int index) {
        // Gives the child of ll_tabs_menu_parent at index the highlight colour and the others the
        // dimmed colour; the loop count is taken from the pager's child count.
        int count = mPager.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) ll_tabs_menu_parent.getChildAt(i);
            if (index == i) {
                tv.setTextColor(0xffc74949);
            } else {
                tv.setTextColor(0xffc7c7cc);
            }
        }
    }

    private int convertDpToPixel(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The cast truncates toward zero: 10 dp at density 1.5 gives 15 px, and 3 dp at 1.5 gives
        // 4 px (4.5 cut down).
        int px = (int) (dp * metrics.density);
        return px;
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private int currentPageScrollStatus;

        public void onPageScrollStateChanged(int state) {
            currentPageScrollStatus = state;
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            currentPos=position;
            // Read on each page selection once the tab has been laid out (getWidth() is 0 before),
            // so a later width change is picked up.
            if (tabLookBook.getWidth() != 0) {
                textViewWidth = tabLookBook.getWidth();
            }
            // The cursor moves from the old tab's offset to the new one. With tabs 300 px wide,
            // going from page 0 to page 1 slides it from 0 to 300 px. currIndex is updated only
            // after this line because it holds the start position.
            Animation animation = new TranslateAnimation(textViewWidth * currIndex, textViewWidth * position, 0, 0);
            currIndex = position;
            // Fill-after keeps the cursor at the end offset; without it the image would jump back
            // to its layout position when the animation ends.
            animation.setFillAfter(true);
            animation.setDuration(300);
            iv_tab_cursor.startAnimation(animation);
            setTextTitleSelectedColor(position);
            // The cursor is a third of a tab: a 300 px tab gives a 100 px cursor.
            setImageViewWidth(textViewWidth / 3);
        }
    }

    /**
     * 定义适配器
     */
    public class MPagerAdapter extends FragmentPagerAdapter {

        public MPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads mMainFragments, which initViewPager fills before it creates this adapter.
            return mMainFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mMainFragments.get(position);
        }
    }
}
