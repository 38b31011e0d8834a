/*
 * Shows the user's collected books as a paged list loaded from the server, with pull-to-refresh
 * and load-more. initData registers a logout-event observer and calls refresh, which checks the
 * network before asking for page 1. getList's observer passes good results to showBookList, which
 * clears the list for page 1 or an empty result and otherwise appends. The page field is shared
 * between the list callbacks and response handling: load-more raises it before requesting and
 * restorePage lowers it when a request fails. The adapter wraps mBookList itself, so the list is
 * cleared and appended in place, never replaced.
 */
package com.ixneren.shelves.view;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.StringUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.xlist.XListView;
import com.ixneren.onlinebookstore.BaseFragment;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;
import com.ixneren.shelves.adapter.CollectionBookListAdapter;
import com.ixneren.shelves.bean.ViewBookBean;
import com.ixneren.shelves.bean.ViewBookListJson;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.Date;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

/**
 *        我的收藏
 */
public class MyCollectionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * page counts from 1; pageSize items are asked for per request.
     */
    private int page = 1, pageSize = 20;
    private XListView mXListView;
    private CollectionBookListAdapter mCollectionBookListAdapter;
    private ArrayList<ViewBookBean> mBookList = new ArrayList<>();
    /**
     * Formatted time of the last successful refresh, shown in the list header.
     */
    private String currenttime;
    private RelativeLayout  book_nodata;
    private ImageView   online_bookstore_webbg;
    private TextView mGoBookStoreTv;

    public MyCollectionFragment() {
        currenttime = StringUtils.date2String2(new Date());
    }

    /**
     * Returns the same list the adapter shows, not a copy.
     */
    public ArrayList<ViewBookBean> getmBookList() {
        return mBookList;
    }

    @Override
    public int initLayoutId() {
        return R.layout.fragment_my_collection_layout;
    }

    @Override
    public void initView() {
        mXListView = (XListView) bindId(R.id.book_xlistview);
        book_nodata = (RelativeLayout) bindId(R.id.book_nodata);
        mGoBookStoreTv = (TextView) bindId(R.id.gobookstore_tv);
        //网络失败
        online_bookstore_webbg = (ImageView) bindId(R.id.online_bookstore_webbg);
        // The adapter is bound to the still-empty mBookList here, so later in-place changes only
        // need notifyDataSetChanged.
        mCollectionBookListAdapter = new CollectionBookListAdapter(getActivity(), mBookList);
        mXListView.setAdapter(mCollectionBookListAdapter);
    }

    /**
     * Requests only when connected, starting again from the first page. Offline, the error image is
     * shown and both the list and the empty view are hidden; tapping the image retries.
     */
    public void refresh() {
        if (ConstantUtil.isNetworkConnected(getActivity()) ) {
            //网络错误后点击刷新时
            online_bookstore_webbg.setVisibility(View.GONE);

            page = 1;
            // Load-more is switched off until showBookList compares the loaded count with the
            // server total.
            getList(page,pageSize);
            showDialg();

            //先关闭上拉加载
            mXListView.setPullLoadEnable(false);
        }else {
            //网络错误样式
            online_bookstore_webbg.setVisibility(View.VISIBLE);

            mXListView.setVisibility(View.GONE);
            book_nodata.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        observeSwitchEvent();
        refresh();
    }

    /**
     * The parameters shadow the fields; the request uses the arguments, while showBookList reads
     * the page field to decide between replacing and appending.
     */
    private void getList(int page,int pageSize) {
        NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
        Observer<ViewBookListJson> observer = new Observer<ViewBookListJson>() {
            @Override
            public void onCompleted() {
                // Runs after a normal end of the stream; it stops the load-more footer and
                // dismisses the dialog, while the refresh header is stopped in showBookList.
                mXListView.stopLoadMore();
                disMissDialog();
            }

            @Override
            public void onError(Throwable e) {
                // A request error shows the empty view only when no items are loaded, not the
                // network-error image.
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
                if (mBookList.isEmpty()) {
                    book_nodata.setVisibility(View.VISIBLE);
                    mXListView.setVisibility(View.GONE);
                }
                // A failed load-more is stepped back so the next pull asks for the same page
                // again.
                restorePage();
                disMissDialog();
            }

            @Override
            public void onNext(ViewBookListJson jsonResult) {
                // A false success flag leaves the list as it is and only steps the page back.
                if (jsonResult.getSuccess()) {
                    showBookList(jsonResult.getList(), jsonResult.getTotalCount());
                } else {
                    restorePage();
                }
            }
        };

        netWorks.getMyCollection(FBReaderApplication.token, page, pageSize, observer);
    }

    /**
     * Undoes onLoadMore's increment but never drops below 1; a failed request for page 3 leaves
     * page at 2, and a failed refresh leaves it at 1.
     */
    private void restorePage() {
        if (page > 1) {
            page = page - 1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initListener() {
        //网络错误点击刷新
        online_bookstore_webbg.setOnClickListener(this);

        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always starts again from page 1, so showBookList clears the list
                // first.
                page = 1;
                getList(page,pageSize);
            }

            @Override
            public void onLoadMore() {
                page = page + 1;
                getList(page,pageSize);
            }
        });
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item or a missing type shows an error toast; types other than BOOK and
                // AUDIO are ignored.
                ViewBookBean bookInfoNew = (ViewBookBean) parent.getAdapter().getItem(position);
                if ((bookInfoNew != null)&&(bookInfoNew.getResourceType() != null)) {
                    if (bookInfoNew.getResourceType().equals("BOOK")) {
                        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                        // Books and audio use different extra keys: shId and bookId for books,
                        // audioId and audioShId for audio.
                        intent.putExtra("shId", bookInfoNew.getShId());
                        intent.putExtra("bookId", bookInfoNew.getResourceId());
                        startActivity(intent);
                    }
                    if (bookInfoNew.getResourceType().equals("AUDIO")) {
                        Intent intent = new Intent(getActivity(), AudioDetailActivity.class);
                        intent.putExtra("audioId", bookInfoNew.getResourceId());
                        intent.putExtra("audioShId", bookInfoNew.getShId());
                        startActivity(intent);
                    }
                }else {
                    ToastUtils.showToast("收藏有异常！");
                }
            }
        });

        // The cast requires this fragment to be hosted by HomeNewActivity.
        mGoBookStoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeNewActivity)getActivity()).txtBookStoreOnclick();
            }
        });

    }



    /**
     * Load-more stays on while loaded pages fall short of total. For example, with total 45 and
     * pageSize 20, page 2 gives 40 < 45 so it stays on, and page 3 gives 60 >= 45 so it turns off.
     * A total of 0 empties the list and shows the empty view without changing the list view's
     * visibility.
     */
    public void showBookList(ArrayList<ViewBookBean> bookList, int total) {
        disMissDialog();
        //无数据
        if (total == 0) {
            mBookList.clear();
            book_nodata.setVisibility(View.VISIBLE);
            mXListView.stopRefresh();
            currenttime = StringUtils.date2String2(new Date());
            mXListView.setRefreshTime(currenttime);

            mCollectionBookListAdapter.notifyDataSetChanged();

        } else {
            if (page * pageSize >= total) {
                mXListView.setPullLoadEnable(false);
            }else {
                mXListView.setPullLoadEnable(true);
            }
            //判断是刷新还是加载
            if (page == 1) {
                // Page 1 means a refresh, so old items are dropped before the new page is appended
                // and the refresh time is updated.
                mBookList.clear();
                mXListView.stopRefresh();
                currenttime = StringUtils.date2String2(new Date());
                mXListView.setRefreshTime(currenttime);
            }


            mBookList.addAll(bookList);
            // An adapter is attached only if none exists yet; it shows the same list.
            if (mCollectionBookListAdapter == null) {
                mCollectionBookListAdapter = new CollectionBookListAdapter(getActivity(), mBookList);
                mXListView.setAdapter(mCollectionBookListAdapter);
            }

            // Any loaded data hides the empty view and brings the list back, which undoes the
            // states set by a failed request.
            book_nodata.setVisibility(View.GONE);
            mXListView.setVisibility(View.VISIBLE);
            mCollectionBookListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.online_bookstore_webbg) {
            refresh();

        }
    }

    /**
     * 退出登录动作 刷新页面
     */
    private void observeSwitchEvent() {
        // Bound to this fragment's lifecycle, and the Boolean value is ignored. Being sticky, it
        // also receives a value posted before it registered, so refresh can run here as well as
        // from initData.
        LiveEventBus
                .get()
                .with("exit_success", Boolean.class)
                .observeSticky(this, new android.arch.lifecycle.Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean aBoolean) {
                        refresh();
                    }
                });
    }

}
