/*
 * Shows a paged list of books for the theme name passed in the launching intent. initData creates
 * mItems, gives that same list to the adapter and asks for page 1. Pull-to-refresh reloads page 1,
 * and load-more asks for the next page. loadThemeBooks turns off both gestures while a request
 * runs. onNext merges the rows and paging counts into mItems, and onCompleted or onError turns the
 * gestures back on. initData and initListener need the views that initView finds, and onDestroy
 * unsubscribes the last request.
 */
package com.ixneren.reader;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixneren.login.CommonActivity;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class ThemeBookActivity extends CommonActivity {
    /**
     * Intent extra key used by start() and by both getCustomTitle and initData to read the theme
     * name back.
     */
    private static final String THEME_NAME = "theme_name";

    /**
     * Paging state is written only in onNext. mPage is the page number the server last reported,
     * and mTotalPage is derived from mTotalCount.
     */
    private int mPage = 1;
    private int mTotalPage = 1;
    private int mTotalCount = 0;

    private TextView mNodataTV;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecomListView;
    private LinearLayoutManager mLinearLayoutManager;
    private ThemeBookAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so rows change only by mutating it in place.
     */
    private List<ThemeBookItem> mItems;
    private Subscription mLoadSub;

    private String mThemeName;


    public static void start(final Context context, final String themeName) {
        Intent intent = new Intent(context, ThemeBookActivity.class);
        intent.putExtra(THEME_NAME, themeName);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_book;
    }

    @Override
    public void initView() {
        super.initView();
        mNodataTV = findViewById(R.id.tv_nodata);
        mRefreshLayout = findViewById(R.id.layout_refresh);
        mRecomListView = findViewById(R.id.listview_recom_book);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecomListView.setLayoutManager(mLinearLayoutManager);
    }

    @Override
    protected String getCustomTitle() {
        String themeName = getIntent().getStringExtra(THEME_NAME);
        // A missing or empty extra falls back to a fixed title string.
        return TextUtils.isEmpty(themeName) ? "专题书籍列表" : themeName;
    }

    @Override
    public void initData() {
        mItems = new ArrayList<>();
        mAdapter = new ThemeBookAdapter(ThemeBookActivity.this, mItems);
        mRecomListView.setAdapter(mAdapter);
        // May be null if the extra is absent; it is passed as-is to the request.
        mThemeName = getIntent().getStringExtra(THEME_NAME);
        loadThemeBooks(1, true);
    }

    @Override
    public void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadThemeBooks(1, true);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With totalCount 61, mTotalPage is 3. While mPage is 1, 2 or 3 this asks for
                // mPage + 1; otherwise it ends the gesture and marks the list as exhausted.
                if (mPage <= mTotalPage) {
                    loadThemeBooks(mPage + 1, false);
                } else {
                    mRefreshLayout.finishLoadMore();
                    mRefreshLayout.setNoMoreData(true);
                }
            }
        });
    }

    /**
     * The page size 30 passed below must match the divisor used for mTotalPage in onNext.
     */
    private void loadThemeBooks(final int page, final boolean isRefresh) {
        // Both gestures stay off until onCompleted or onError, so a second request cannot start
        // while one is running.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        // Each call replaces mLoadSub, so onDestroy can cancel only the most recent request.
        mLoadSub = ReaderBizManager.get().loadThemeBooks(mThemeName, page, 30)
                .subscribe(new Subscriber<ThemeBooksResult>() {
                    @Override
                    public void onCompleted() {
                        // Ends whichever gesture started this request, chosen by isRefresh.
                        if (isRefresh) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadMore();
                        }
                        // Marks no more data once the rows held reach the server's total, e.g. 61
                        // rows of 61.
                        if (mItems.size() >= mTotalCount) {
                            mRefreshLayout.setNoMoreData(true);
                        }
                        mRefreshLayout.setEnableLoadMore(true);
                        mRefreshLayout.setEnableRefresh(true);
                        // The empty-state view is updated only on success; onError leaves the list
                        // and visibility unchanged.
                        checkNodata();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isRefresh) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadMore();
                        }
                        mRefreshLayout.setEnableRefresh(true);
                        mRefreshLayout.setEnableLoadMore(true);
                        ToastUtils.showToast("数据请求失败：请检查网络");
                    }

                    @Override
                    public void onNext(ThemeBooksResult responeData) {
                        if (responeData != null && responeData.success) {
                            List<ThemeBook> list = responeData.list;
                            // An empty or null page returns early, leaving mItems and the paging
                            // counts untouched, so a refresh that returns nothing keeps the old
                            // rows.
                            if (list == null || list.isEmpty()) {
                                return;
                            }
                            mTotalCount = responeData.totalCount;
                            // Ceiling division by the page size: totalCount 61 gives (61 + 29) /
                            // 30 = 3 pages, and 0 gives 0.
                            mTotalPage = (mTotalCount + 30 - 1) / 30;
                            // The next load-more is based on the page the server echoes back, not
                            // on the page argument.
                            mPage = responeData.page;
                            List<ThemeBookItem> items = new ArrayList<>();
                            for (ThemeBook themeBook : list) {
                                items.add(new ThemeBookItem(themeBook));
                            }
                            // A refresh replaces the rows, while load-more appends after the
                            // existing ones.
                            if (isRefresh) {
                                mItems.clear();
                                mItems.addAll(items);
                            } else {
                                mItems.addAll(items);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast("数据请求失败：" + responeData.errorText);
                        }
                    }
                });
    }

    /**
     * Exactly one of the list and the no-data text is visible, depending on whether mItems holds
     * any row.
     */
    private void checkNodata() {
        if (mItems == null || mItems.isEmpty()) {
            mRecomListView.setVisibility(View.GONE);
            mNodataTV.setVisibility(View.VISIBLE);
        } else {
            mNodataTV.setVisibility(View.GONE);
            mRecomListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a late response from touching views after the activity is destroyed.
        if (mLoadSub != null && !mLoadSub.isUnsubscribed()) {
            mLoadSub.unsubscribe();
        }
    }
}
