package com.ixneren.reader;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixneren.login.CommonActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.RecommendBook;
import com.ixneren.microbookroom.utils.BadgeUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.RomUtil;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

/**
 * Pages through recommended books, 10 per request, with pull-to-refresh and load-more.
 */
public class RecomBookActivity extends CommonActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, RecomBookActivity.class);
        context.startActivity(intent);
    }

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecomListView;
    private LinearLayoutManager mLinearLayoutManager;

    private TextView mNodataTV;

    private RecomListAdapter mRecomBooksAdapter;
    private List<RecomBookItem> mRecomBookItems;
    private Subscription mRecomBookSubscription;

    /**
     * Replaced by the server's page after each successful response, so load-more asks for that
     * page + 1.
     */
    private int mPage = 1;
    private int mTotalCount = 0;

    @Override
    protected String getCustomTitle() {
        return "好书推荐";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recom_book;
    }

    @Override
    public void initView() {
        super.initView();

        mNodataTV = (TextView) findViewById(R.id.tv_nodata);

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.layout_refresh);

        mRecomListView = (RecyclerView) findViewById(R.id.listview_recom_book);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecomListView.setLayoutManager(mLinearLayoutManager);
    }

    @Override
    public void initData() {
        mRecomBookItems = new ArrayList<>();
        mRecomBooksAdapter = new RecomListAdapter(this, mRecomBookItems);
        mRecomListView.setAdapter(mRecomBooksAdapter);

        loadRecomBooks(1, true);
    }

    @Override
    public void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadRecomBooks(1, true);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadRecomBooks(mPage + 1, false);
            }
        });
        mRecomBooksAdapter.setItemViewListener(new RecomBookItemListener() {
            @Override
            public void onClickRecomBook(RecomBook book) {
                // Runs only for a book not yet marked read. It records the book, lowers the unread
                // count, pushes the count to listeners and, on EMUI, to the launcher badge.
                if (!UserInfoManager.get().isRecomBookMsgRead(book.originBook)) {
                    DBUtils.getInstance().addRecomBookByTime(book.originBook);
                    GloableParams.notReadMessageCount--;
                    UserInfoManager.get().notifyUnreadMsgCount(GloableParams.notReadMessageCount);
                    if (RomUtil.isEmui()) {
                        BadgeUtil.setBadge(RecomBookActivity.this, GloableParams.notReadMessageCount);
                    }
                }
                Intent bookDetailIntent = new Intent(RecomBookActivity.this, BookDetailActivity.class);
                bookDetailIntent.putExtra("shId", book.shid);
                bookDetailIntent.putExtra("bookId", book.bookId);
                startActivity(bookDetailIntent);
            }
        });
    }

    /**
     * Each call replaces mRecomBookSubscription, and onDestroy cancels only the latest one.
     */
    private void loadRecomBooks(int page, final boolean isRefresh) {
        showDialg();
        mRecomBookSubscription = ReaderBizManager.get()
                .loadRecomBooks(page, 10)
                .flatMap(new Func1<RecomBooksResult, Observable<List<RecomBookItem>>>() {
                    @Override
                    public Observable<List<RecomBookItem>> call(RecomBooksResult data) {
                        // A null or unsuccessful result becomes an empty list, not an error, so
                        // onNext still runs and a refresh clears the list. mTotalCount and mPage
                        // change only on success.
                        if (data != null && data.success) {
                            mTotalCount = data.totalCount;
                            mPage = data.page;
                            List<RecommendBook> bookList = data.list;
                            List<RecomBookItem> list = new ArrayList<>();
                            if (bookList != null && !bookList.isEmpty()) {
                                for (int i = 0; i < bookList.size(); i++) {
                                    list.add(new RecomBookItem(new RecomBook(bookList.get(i))));
                                }
                            }
                            return Observable.just(list);
                        }
                        return Observable.just(Collections.<RecomBookItem>emptyList());
                    }
                })
                .subscribe(new Subscriber<List<RecomBookItem>>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted follows onNext, so checkNodata sees the updated list.
                        disMissDialog();
                        checkNodata();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the dialog is dismissed here. The list, the no-data view and the
                        // refresh layout keep their current state.
                        disMissDialog();
                        ToastUtils.showToast("数据获取失败：请检查网络");
                    }

                    @Override
                    public void onNext(List<RecomBookItem> recomBooks) {
                        if (isRefresh) {
                            mRecomBookItems.clear();
                            mRecomBookItems.addAll(recomBooks);
                            mRecomBooksAdapter.notifyDataSetChanged();
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRecomBookItems.addAll(recomBooks);
                            mRecomBooksAdapter.notifyDataSetChanged();
                            mRefreshLayout.finishLoadMore();
                        }
                        // Load-more stays on while fewer items are shown than totalCount. For
                        // example, with totalCount 25 and two pages loaded, 20 < 25 allows a third
                        // request; after it, 25 items turn load-more off.
                        if (mRecomBookItems.size() < mTotalCount) {
                            mRefreshLayout.setEnableLoadMore(true);
                        } else {
                            mRefreshLayout.setEnableLoadMore(false);
                        }
                    }
                });
    }

    /**
     * Shows the no-data text instead of the list when no items are loaded.
     */
    private void checkNodata() {
        if (mRecomBookItems == null || mRecomBookItems.isEmpty()) {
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
        // Stops a pending request so its callbacks do not reach views of a destroyed activity.
        if (mRecomBookSubscription != null && !mRecomBookSubscription.isUnsubscribed()) {
            mRecomBookSubscription.unsubscribe();
        }
    }
}
