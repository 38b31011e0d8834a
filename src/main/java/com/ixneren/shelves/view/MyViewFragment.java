/*
 * Shows the signed-in user's viewing history as a paged list, fetched through MyViewPresenter,
 * which answers through showBookList on success or showMessage on failure. refresh chooses between
 * an offline placeholder, a logged-out placeholder and the list. It runs again when the offline
 * image is tapped and on every "exit_success" event. The page counter is shared by refresh, the
 * pull-to-refresh and load-more callbacks and the two presenter callbacks, which use it to decide
 * between replacing and appending and roll it back on failure. mBookList is one list object shared
 * with the adapter and handed out by getmBookList, and refresh needs both the views from initView
 * and the presenter from initData.
 */
package com.ixneren.shelves.view;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.StringUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.xlist.XListView;
import com.ixneren.onlinebookstore.BaseFragment;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.ixneren.shelves.adapter.MyViewBookListAdapter;
import com.ixneren.shelves.bean.ViewHisBean;
import com.ixneren.shelves.contract.MyViewBookListContract;
import com.ixneren.shelves.presenter.MyViewPresenter;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.Date;

public class MyViewFragment extends BaseFragment implements View.OnClickListener, MyViewBookListContract.View {

    private XListView mXListView;
    /**
     * One-based number of the page last requested: set to 1 for a fresh load, raised before a
     * load-more request, and lowered again by showMessage if that request fails.
     */
    private int page = 1;
    private int pageSize = 100;
    /**
     * Formatted time shown as the list's last-refresh time; it is stamped again whenever a first
     * page or an empty result arrives.
     */
    private String currenttime;
    private RelativeLayout book_nodata;
    private ImageView online_bookstore_webbg;
    private TextView mGoBookStoreTv;

    /**
     * The adapter is built over this exact object in initView, so it must be cleared and filled in
     * place, never reassigned, or the list view would stop seeing updates.
     */
    private ArrayList<ViewHisBean> mBookList = new ArrayList<ViewHisBean>();

    private MyViewBookListAdapter mMyViewBookListAdapter;

    private MyViewBookListContract.Presenter mPresenter;

    @Override
    public int initLayoutId() {
        return R.layout.fragment_my_view_layout;
    }

    /**
     * Returns the live list the adapter displays, not a snapshot of it.
     */
    public ArrayList<ViewHisBean> getmBookList() {
        return mBookList;
    }

    public MyViewFragment() {
        currenttime = StringUtils.date2String2(new Date());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        mXListView = (XListView) bindId(R.id.book_xlistview);
        book_nodata = (RelativeLayout) bindId(R.id.book_nodata);
        online_bookstore_webbg = (ImageView) bindId(R.id.online_bookstore_webbg);
        mMyViewBookListAdapter = new MyViewBookListAdapter(getActivity(), mBookList);
        mXListView.setAdapter(mMyViewBookListAdapter);
        mGoBookStoreTv = (TextView) bindId(R.id.gobookstore_tv);
    }

    /**
     * Shows exactly one of three states. Offline shows online_bookstore_webbg, and tapping it
     * calls refresh again. Logged out shows book_nodata. Otherwise the first page is requested
     * and load-more stays off until showBookList checks totalCount.
     */
    private void refresh() {
        if (ConstantUtil.isNetworkConnected(getActivity())) {
            online_bookstore_webbg.setVisibility(View.GONE);
            if (UserInfoManager.get().isLogin()) {
                page = 1;
                // Resetting page before the request makes showBookList treat the reply as a first
                // page and replace the old contents rather than append to them.
                mPresenter.getMyViewBookList(page, pageSize);
                showDialg();
                mXListView.setPullLoadEnable(false);
                book_nodata.setVisibility(View.GONE);
                mXListView.setVisibility(View.VISIBLE);
            } else {
                book_nodata.setVisibility(View.VISIBLE);
                mXListView.setVisibility(View.GONE);
            }
        } else {
            online_bookstore_webbg.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            book_nodata.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // The presenter is created before the sticky observer is registered, because that observer
        // may call refresh at once, and refresh sends its request through mPresenter.
        mPresenter = new MyViewPresenter(this);
        observeSwitchEvent();
        refresh();
    }

    @Override
    public void initListener() {
        online_bookstore_webbg.setOnClickListener(this);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over at page 1, while load-more advances page first so
                // that showBookList sees the number of the page it is receiving.
                page = 1;
                mPresenter.getMyViewBookList(page, pageSize);
            }

            @Override
            public void onLoadMore() {
                page++;
                mPresenter.getMyViewBookList(page, pageSize);
            }
        });
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the list's own adapter rather than by indexing
                // mBookList, so the position matches whatever adapter the list reports.
                ViewHisBean book = (ViewHisBean) parent.getAdapter().getItem(position);
                if (book != null) {
                    // Only the "BOOK" and "AUDIO" types open a detail screen, each with its own
                    // extra keys; any other type does nothing. The id string is parsed with
                    // Long.parseLong, which throws NumberFormatException if it is not numeric.
                    if (book.getResourceType().equals("BOOK")) {
                        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                        intent.putExtra("shId", book.getBookShId());
                        intent.putExtra("bookId", Long.parseLong(book.getBookId()));
                        startActivity(intent);
                    }
                    if (book.getResourceType().equals("AUDIO")) {
                        Intent intent = new Intent(getActivity(), AudioDetailActivity.class);
                        intent.putExtra("audioId", Long.parseLong(book.getBookId()));
                        intent.putExtra("audioShId", book.getBookShId());
                        startActivity(intent);
                    }
                }
            }
        });
        // The host activity must be a HomeNewActivity, since this click casts getActivity() to it.
        mGoBookStoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeNewActivity) getActivity()).txtBookStoreOnclick();
            }
        });
    }

    @Override
    public void showBookList(ArrayList<ViewHisBean> bookList, int totalCount) {
        disMissDialog();
        // A zero total clears the list, shows book_nodata and stamps the refresh time, without
        // touching load-more or the list's own visibility.
        if (totalCount == 0) {
            mBookList.clear();
            book_nodata.setVisibility(View.VISIBLE);
            mXListView.stopRefresh();
            currenttime = StringUtils.date2String2(new Date());
            mXListView.setRefreshTime(currenttime);
            mMyViewBookListAdapter.notifyDataSetChanged();
            return;
        }

        // no more pages once the loaded pages cover the total count
        if ((long) page * pageSize >= totalCount) {
            mXListView.setPullLoadEnable(false);
        } else {
            mXListView.setPullLoadEnable(true);
        }
        // Page 1 replaces the contents and ends the pull-to-refresh animation; any later page only
        // appends.
        if (page == 1) {
            mBookList.clear();
            mXListView.stopRefresh();
            currenttime = StringUtils.date2String2(new Date());
            mXListView.setRefreshTime(currenttime);
        }
        mBookList.addAll(bookList);
        // The adapter wraps the same list object, so it is only notified of the change.
        mMyViewBookListAdapter.notifyDataSetChanged();

        book_nodata.setVisibility(View.GONE);
        mXListView.setVisibility(View.VISIBLE);
    }

    /**
     * Failure callback from the presenter: it shows the message, closes the dialog and stops the
     * load-more spinner.
     */
    @Override
    public void showMessage(String message) {
        ToastUtils.showToast(message);
        disMissDialog();
        mXListView.stopLoadMore();
        // The requested page was not loaded, so the next load-more asks for it again.
        if (page > 1) {
            // For example, a load-more from page 1 raised page to 2; after the failure it is back
            // at 1, while a failed first-page request leaves it at 1.
            page--;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the offline placeholder is registered with this listener, and tapping it retries
        // refresh.
        switch (v.getId()) {
            case R.id.online_bookstore_webbg:
                refresh();
                break;
            default:
                break;
        }
    }

    private void observeSwitchEvent(){
        // Sticky subscription bound to this fragment's lifecycle: any "exit_success" value, true
        // or false, reruns refresh so that the login check and the list are evaluated again.
        LiveEventBus.get()
                .with("exit_success", Boolean.class)
                .observeSticky(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean aBoolean) {
                        refresh();
                    }
                });
    }
}
