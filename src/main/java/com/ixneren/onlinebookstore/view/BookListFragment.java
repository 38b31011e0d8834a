/*
 * Shows a paged grid of books that switches between two lists, new and hot, fetched through a
 * BookListContract presenter. initView builds a four-column grid whose first item spans the full
 * row, initData creates the presenter and asks for page one of the new list, and initListener
 * wires the tab clicks, pull-to-refresh and load-more. These paths share the page, curpos and
 * mIsRefreshing fields. A request sets mIsRefreshing so touches are swallowed, and showBookList or
 * stopLoad clears it. Results are merged into the mes list handed to the adapter, and the grid
 * redraws after notifyDataSetChanged.
 */
package com.ixneren.onlinebookstore.view;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.RecyclerViewNoBugLinearLayoutManager;
import com.ixneren.onlinebookstore.BaseFragment;
import com.ixneren.onlinebookstore.adapter.BookGridAdapter;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.contract.BookListContract;
import com.ixneren.onlinebookstore.presenter.BookListPresenter;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;

public class BookListFragment extends BaseFragment implements BookListContract.View, View.OnClickListener {

    private TextView totalTv;
    private PullLoadMoreRecyclerView newBookGridView;
    private BookListContract.Presenter mPresent;
    private TextView newsTv;
    private TextView hotTv;
    /**
     * Backing list given to the grid adapter; showBookList clears and refills this same object
     * instead of replacing it.
     */
    ArrayList<BookBean> mes = new ArrayList<BookBean>();
    private int page = 1;
    private int pageSize = 20;
    /**
     * Selected tab: 1 means new books, 2 means hot books, and both refresh and load-more branch on
     * it.
     */
    private int curpos = 1;
    private BookGridAdapter bookGridAdapter;
    private int total = 0;
    /**
     * Set when initData, a tab click or pull-to-refresh sends a request; while it holds, the touch
     * listener blocks input.
     */
    private boolean mIsRefreshing = false;

    @Override
    public int initLayoutId() {
        return R.layout.fragment_book_list;
    }

    @Override
    public void initView() {
        totalTv = (TextView) bindId(R.id.total_tv);
        newBookGridView = (PullLoadMoreRecyclerView) bindId(R.id.book_recylerview);
        RecyclerViewNoBugLinearLayoutManager recyclerViewNoBugLinearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(getActivity(), 4);
        recyclerViewNoBugLinearLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes all 4 spans and every other position takes 1, so the items
                // after the first sit four to a row.
                int size = 4;
                if (position != 0) {  //第一项占满整行
                    size = 1;
                }
                return size;
            }
        });
        newBookGridView.getRecyclerView().setLayoutManager(recyclerViewNoBugLinearLayoutManager);
        bookGridAdapter = new BookGridAdapter(parentActivity, mes);
        newBookGridView.setAdapter(bookGridAdapter);

        newsTv = (TextView) bindId(R.id.news_tv);
        hotTv = (TextView) bindId(R.id.hot_tv);
        newBookGridView.setColorSchemeResources(R.color.skin_color_red);

    }

    @Override
    public void initData() {
        mPresent = new BookListPresenter(this, null);
        // Starts on the new-books list (curpos 1) at page 1.
        mPresent.getNewBook(page, pageSize);
        mIsRefreshing = true;
    }

    @Override
    public void initListener() {
        newsTv.setOnClickListener(this);
        hotTv.setOnClickListener(this);
        // Returning true consumes the touch, so scrolls and pulls are ignored while mIsRefreshing
        // holds.
        newBookGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mIsRefreshing){
                    //当获取数据没有完成的时候，拦截触摸事件，防止用户发起多次操作
                    return true;
                }
                return false;
            }
        });

        newBookGridView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 of the current tab, so showBookList clears the old
                // items before adding the answer.
                page = 1;
                switch (curpos) {
                    case 1:
                        mPresent.getNewBook(page, pageSize);
                        break;
                    case 2:
                        mPresent.getHotBook(page, pageSize);
                        break;
                }
                mIsRefreshing = true;
            }

            @Override
            public void onLoadMore() {
                // page is incremented before the call, so from page 1 the first load-more asks for
                // page 2; this path does not set mIsRefreshing.
                switch (curpos) {
                    case 1:
                        mPresent.getNewBook(++page, pageSize);
                        break;
                    case 2:
                        mPresent.getHotBook(++page, pageSize);
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_tv:
                curpos = 1;
                newsTv.setTextColor(Color.RED);
                hotTv.setTextColor(Color.BLACK);
                // Resetting to page 1 makes the next response replace the grid contents instead of
                // appending to them.
                page = 1;
                mPresent.getNewBook(page, pageSize);
                mIsRefreshing = true;
                break;
            case R.id.hot_tv:
                curpos = 2;
                newsTv.setTextColor(Color.BLACK);
                hotTv.setTextColor(Color.RED);
                page = 1;
                mPresent.getHotBook(page, pageSize);
                mIsRefreshing = true;
                break;
        }

    }

    @Override
    public void showBookList(ArrayList<BookBean> mes, int total) {
        // A null or empty result ends the loading state and returns.
        if (mes == null || mes.size() == 0) {
            stopLoad();
            return;
        }
        // The first page replaces the list; later pages append to it.
        if (page == 1) {
            this.mes.clear();
        }
        stopLoad();


        // Drops a page that starts past the total: with pageSize 20 and total 45, page 3 starts at
        // 40 and is kept, while page 4 starts at 60 and is dropped.
        if ((page - 1) * pageSize >= total) {
            return;
        }

        // The batch is added whole unless every one of its items is already in the list.
        if (!this.mes.containsAll(mes)) {
            this.mes.addAll(mes);
        }
        // The field is set from each first-page response (or while still zero) and reused for
        // later pages of the same list.
        if (page == 1 || this.total == 0) {
            this.total = total;
            totalTv.setText(total + "本");
        } else {
            totalTv.setText(this.total + "本");
        }
        bookGridAdapter.notifyDataSetChanged();

    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showToast(message);
    }

    @Override
    public void stopLoad() {
        // Ends the pull or load animation and reopens touch input.
        newBookGridView.setPullLoadMoreCompleted();
        mIsRefreshing = false;
    }
}
