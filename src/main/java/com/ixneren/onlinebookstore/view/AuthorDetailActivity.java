/*
 * Shows one author's header (cover, name, intro) from the AuthorBean passed in the launching
 * intent, then pages through that author's books in an XListView. initData builds a
 * BookListPresenter and issues the first request. Pull-to-refresh resets page to 1 and load-more
 * increments it, and the presenter answers through showBookList, which reads the shared page field
 * to decide whether to clear the list. Tapping a book opens BookDetailActivity, and when offline a
 * retry image takes the place of the list.
 */
package com.ixneren.onlinebookstore.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.StringUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.xlist.XListView;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.adapter.MoreBookListAdapter;
import com.ixneren.onlinebookstore.bean.AuthorBean;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.contract.BookListContract;
import com.ixneren.onlinebookstore.presenter.BookListPresenter;

import java.util.ArrayList;
import java.util.Date;

public class AuthorDetailActivity extends BaseActivity implements BookListContract.View, View.OnClickListener {

    private BookListContract.Presenter iPresenter;
    private AuthorBean authorBean;
    /**
     * One-based page number shared by every request and by showBookList; it must hold the page of
     * the request being answered, since showBookList compares it with 1 and with total.
     */
    private int page = 1;
    private int pageSize = 10;
    private XListView mXListView;
    /**
     * Backing list owned by this activity and handed to the adapter, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<BookBean> mBookList = new ArrayList<>();
    private MoreBookListAdapter moreBookListAdapter;
    private String currenttime = StringUtils.date2String2(new Date());
    private RelativeLayout book_nodata;
    private ImageView online_bookstore_webbg;

    @Override
    public void initView() {
        setContentView(R.layout.activity_author_book_layout);
        coverImg = (ImageView) bindId(R.id.cover_img);
        nameTv = (TextView) bindId(R.id.author_tv);
        introTv = (TextView) bindId(R.id.intro_tv);
        mXListView = (XListView) bindId(R.id.book_xlistview);
        book_nodata = (RelativeLayout) bindId(R.id.book_nodata);
        online_bookstore_webbg = (ImageView) bindId(R.id.online_bookstore_webbg);
        moreBookListAdapter = new MoreBookListAdapter(this, mBookList);
        mXListView.setAdapter(moreBookListAdapter);
        backLinearLayout = (LinearLayout) bindId(R.id.linear_title_back);
        titleTv = (TextView) bindId(R.id.text_common_title);
    }

    @Override
    public void initData() {
        // The extra is required: the cast expects the Serializable AuthorBean that
        // AuthorListActivity puts under this key, and the next lines dereference it. This runs
        // after initView because it writes to the views bound there.
        authorBean = (AuthorBean) getIntent().getSerializableExtra("authorbean");
        nameTv.setText(authorBean.getName());
        introTv.setText(authorBean.getIntro());
        Glide.with(this).load(authorBean.getImgUrl()).into(coverImg);
        titleTv.setText(authorBean.getName());
        // The presenter is built with the author's code, while each getAuthorBook call passes the
        // author's id; both come from the same bean.
        iPresenter = new BookListPresenter(this, authorBean.getCode());
        refresh();
    }

    @Override
    public void initListener() {
        online_bookstore_webbg.setOnClickListener(this);
        backLinearLayout.setOnClickListener(this);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes showBookList clear the old rows before it adds the fresh
                // first page.
                page = 1;
                iPresenter.getAuthorBook(authorBean.getId(), page, pageSize);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request, so showBookList sees the page it is answering
                // when it checks page * pageSize against total.
                page++;
                iPresenter.getAuthorBook(authorBean.getId(), page, pageSize);
            }
        });
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookBean bookBean = (BookBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(AuthorDetailActivity.this, BookDetailActivity.class);
                // These keys match what BookDetailActivity reads in initData, where bookId is read
                // as a long with 0 as the default.
                intent.putExtra("shId", bookBean.getShId());
                intent.putExtra("bookId", bookBean.getId());
                mContext.startActivity(intent);
            }
        });
    }

    private ImageView coverImg;
    private TextView nameTv, introTv;
    private LinearLayout backLinearLayout;
    private TextView titleTv;

    @Override
    public void showBookList(ArrayList<BookBean> mList, int total) {
        // A zero total means there is nothing to show, so the empty panel replaces the list and
        // both pull indicators are stopped.
        if (total == 0) {
            book_nodata.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            mXListView.stopLoadMore();
            mXListView.stopRefresh();
        } else {
            // Off once the pages loaded cover total. With total 12 and pageSize 10, page 2 (the
            // last, partial one) switches load-more off.
            if (page * pageSize >= total) {
                mXListView.setPullLoadEnable(false);
            } else {
                mXListView.setPullLoadEnable(true);
            }

            // Page 1 replaces rather than appends: after 10 rows from page 1 and 2 from page 2, a
            // refresh clears all 12 before adding the new first 10. Only here is the refresh
            // timestamp renewed.
            if (page == 1) {
                mBookList.clear();
                mXListView.stopRefresh();
                currenttime = StringUtils.date2String2(new Date());
                mXListView.setRefreshTime(currenttime);
            }
            mBookList.addAll(mList);
            moreBookListAdapter.notifyDataSetChanged();
            book_nodata.setVisibility(View.GONE);
            mXListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void stopLoad() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_title_back:
                finish();
                break;
            case R.id.online_bookstore_webbg:
                refresh();
                break;
        }
    }

    /**
     * Calls the presenter only when connected. Offline, it hides both the list and the empty panel
     * so that only the retry image shows, and tapping that image calls back here. The request uses
     * whatever value page currently holds.
     */
    private void refresh() {
        if (ConstantUtil.isNetworkConnected(this)) {
            online_bookstore_webbg.setVisibility(View.GONE);
            iPresenter.getAuthorBook(authorBean.getId(), page, pageSize);
            mXListView.setPullLoadEnable(true);
            mXListView.setPullRefreshEnable(true);
        } else {
            online_bookstore_webbg.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            book_nodata.setVisibility(View.GONE);
        }
    }
}
