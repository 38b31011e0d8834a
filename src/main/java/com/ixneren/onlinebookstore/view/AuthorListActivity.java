/*
 * Lists authors twenty per page in an XListView fed by AuthorPresenter, which answers through
 * showAuthors. The page field is shared between the requests made by refresh, pull-to-refresh and
 * load-more and the callback, which clears the list only for page 1. Tapping an author hands the
 * whole AuthorBean to AuthorDetailActivity. When offline a retry image replaces the list, and
 * tapping it requests again.
 */
package com.ixneren.onlinebookstore.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.StringUtils;
import com.ixneren.microbookroom.view.xlist.XListView;
import com.ixneren.onlinebookstore.ActionBarManager;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.adapter.AuthorListAdapter;
import com.ixneren.onlinebookstore.bean.AuthorBean;
import com.ixneren.onlinebookstore.contract.AuthorContract;
import com.ixneren.onlinebookstore.presenter.AuthorPresenter;

import java.util.ArrayList;
import java.util.Date;

public class AuthorListActivity extends BaseActivity implements AuthorContract.View, View.OnClickListener {


    private AuthorContract.Presenter mPresenter;
    private int page = 1;
    private int pageSize = 20;
    private XListView mXListView;
    /**
     * Owned by this activity and shared with the adapter, so rows are added and cleared in place
     * and the adapter is then notified.
     */
    private ArrayList<AuthorBean> mAuthorList = new ArrayList<>();
    private AuthorListAdapter authorListAdapter;
    private String currenttime = StringUtils.date2String2(new Date());
    private RelativeLayout book_nodata;
    private ImageView online_bookstore_webbg;

    @Override
    public void initView() {
        setContentView(R.layout.activity_author_list);
        mXListView = (XListView) bindId(R.id.xlistview);
        book_nodata = (RelativeLayout) bindId(R.id.book_nodata);
        online_bookstore_webbg = (ImageView) bindId(R.id.online_bookstore_webbg);
        authorListAdapter = new AuthorListAdapter(this, mAuthorList);
        mXListView.setAdapter(authorListAdapter);

    }

    @Override
    public void initData() {
        // The presenter is created before refresh because refresh calls it straight away.
        mPresenter = new AuthorPresenter(this);
        ActionBarManager.init(this, "名家作者", true, null, null);
        refresh();
    }

    /**
     * Requests the current page. When offline, only the retry image is shown and nothing is
     * requested.
     */
    private void refresh() {
        if (ConstantUtil.isNetworkConnected(this)) {
            online_bookstore_webbg.setVisibility(View.GONE);
            mPresenter.getAuthors(page, pageSize);
            mXListView.setPullLoadEnable(true);
            mXListView.setPullRefreshEnable(true);
        } else {
            online_bookstore_webbg.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            book_nodata.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        online_bookstore_webbg.setOnClickListener(this);

        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Back to page 1 so that showAuthors clears the old rows before adding the first
                // page again.
                page = 1;
                mPresenter.getAuthors(page, pageSize);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request, so showAuthors compares total against the page
                // it is actually answering.
                page++;
                mPresenter.getAuthors(page, pageSize);
            }
        });

        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AuthorListActivity.this, AuthorDetailActivity.class);
                AuthorBean authorBean = (AuthorBean) parent.getItemAtPosition(position);
                // The whole bean travels under the key that AuthorDetailActivity reads with
                // getSerializableExtra, so the key must stay the same in both places.
                intent.putExtra("authorbean", authorBean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void showAuthors(ArrayList<AuthorBean> mList, int total) {
        // A zero total shows the empty panel instead of the list and stops both pull indicators.
        if (total == 0) {
            book_nodata.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            mXListView.stopLoadMore();
            mXListView.stopRefresh();
        } else {

            // Off once the pages loaded cover total. With total 23 and pageSize 20, page 2 (the
            // last, partial one) switches load-more off.
            if (page * pageSize >= total) {
                mXListView.setPullLoadEnable(false);
            } else {
                mXListView.setPullLoadEnable(true);
            }

            // Only the first page clears the list and ends the refresh indicator. Later pages
            // append, so with pageSize 20 the second page turns 20 rows into as many as 40.
            if (page == 1) {
                mAuthorList.clear();
                mXListView.stopRefresh();
                currenttime = StringUtils.date2String2(new Date());
                mXListView.setRefreshTime(currenttime);
            }
            mAuthorList.addAll(mList);
            authorListAdapter.notifyDataSetChanged();
            book_nodata.setVisibility(View.GONE);
            mXListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry image registers this listener; list rows use the item listener instead.
        if (v.getId() == R.id.online_bookstore_webbg) {
            refresh();
        }
    }
}
