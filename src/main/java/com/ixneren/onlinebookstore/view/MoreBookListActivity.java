/*
 * Shows a paged, pull-to-refresh list of books for one category and opens a book's detail screen
 * when a row is tapped. initData reads code, typeTitle and categoryId from the launching intent,
 * builds the presenter and calls refresh, which requests the current page only while a network is
 * connected and otherwise shows a tappable offline image. The presenter answers through
 * showBookList, which fills mBookList, the list the adapter also holds. The page field ties each
 * request to its result: it is reset to 1 on pull-to-refresh and incremented on load-more.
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
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.xlist.XListView;
import com.ixneren.onlinebookstore.ActionBarManager;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.adapter.MoreBookListAdapter;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.contract.BookListContract;
import com.ixneren.onlinebookstore.presenter.BookListPresenter;

import java.util.ArrayList;
import java.util.Date;

public class MoreBookListActivity extends BaseActivity implements BookListContract.View,View.OnClickListener {

    /**
     * Page 1 results replace the list; results for any later page are appended to it.
     */
    private int page = 1; //请求加载的页面
    private int pageSize = 20; //请求数目
    private XListView mXListView;
    private RelativeLayout book_nodata; //空白页
    private Long categoryId;
    private String code;
    private String typeTitle;
    private BookListContract.Presenter mPresenter;
    private ImageView online_bookstore_webbg;
    private MoreBookListAdapter moreBookListAdapter;
    private ArrayList<BookBean> mBookList = new ArrayList<>();
    /**
     * Shown as the list's last refresh time, and renewed each time a page-1 result arrives.
     */
    private String currenttime = StringUtils.date2String2(new Date());

    @Override
    public void initView() {
        setContentView(R.layout.activity_more_book_layout);
        mXListView = bindId(R.id.book_xlistview);
        book_nodata = bindId(R.id.book_nodata);
        online_bookstore_webbg = bindId(R.id.online_bookstore_webbg);
        // The adapter holds this same mBookList instance, so showBookList edits the list in place
        // and only notifies the adapter.
        moreBookListAdapter = new MoreBookListAdapter(this, mBookList);
        mXListView.setAdapter(moreBookListAdapter);
    }

    @Override
    public void initData() {
        code = getIntent().getStringExtra("code");
        typeTitle = getIntent().getStringExtra("typeTitle");
        // categoryId falls back to 0 when the intent has no such extra.
        categoryId = getIntent().getLongExtra("categoryId", 0l);
        mPresenter = new BookListPresenter(this,code);
        ((BookListPresenter) mPresenter).setCategoryId(categoryId);
        ActionBarManager.init(this,typeTitle,true,null,null);
        refresh();
    }

    /**
     * Requests whatever page is current; page is not reset here.
     */
    private void refresh() {
        if (ConstantUtil.isNetworkConnected(this)) {
            online_bookstore_webbg.setVisibility(View.GONE);
            mPresenter.getMoreBook(typeTitle,page,pageSize);
            mXListView.setPullLoadEnable(true);
            mXListView.setPullRefreshEnable(true);
        }else{
            online_bookstore_webbg.setVisibility(View.VISIBLE);
            // Hides both the list and the empty view so only the offline image shows; tapping that
            // image calls refresh again through onClick.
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
                page = 1;
                mPresenter.getMoreBook(typeTitle,page,pageSize);
            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request, so showBookList sees the new page number
                // when deciding whether to append.
                page++;
                mPresenter.getMoreBook(typeTitle,page,pageSize);
            }
        });
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(MoreBookListActivity.this, BookDetailActivity.class);
                BookBean bookBean = (BookBean) adapterView.getItemAtPosition(position);
                intent.putExtra("shId",bookBean.getShId());
                intent.putExtra("bookId",bookBean.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void showBookList(ArrayList<BookBean> bookList, int totalNum) {
        // Either the refresh or the load-more animation may be running, so both are stopped before
        // showing the empty view.
        if (totalNum == 0){
            //一本书都没加载出来，停止刷新动画，显示空白页
            book_nodata.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            mXListView.stopLoadMore();
            mXListView.stopRefresh();
            return;
        }
        // Off once the pages loaded cover totalNum. With totalNum 45 and pageSize 20, page 3
        // (the last, partial one) switches load-more off.
        if (page * pageSize >= totalNum){
            //已经翻到最后一页，加载更多不显示
            mXListView.setPullLoadEnable(false);
        } else {
            mXListView.setPullLoadEnable(true);
        }
        // The first load and every pull-to-refresh arrive with page 1, so the old rows are cleared
        // rather than duplicated.
        if (page == 1) {/**刷新**/
            mBookList.clear();
            mXListView.stopRefresh();
            currenttime = StringUtils.date2String2(new Date());
            mXListView.setRefreshTime(currenttime);
        }
        mBookList.addAll(bookList);
        moreBookListAdapter.notifyDataSetChanged();
        book_nodata.setVisibility(View.GONE);
        mXListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String string) {
        ToastUtils.showToast(string);
    }

    @Override
    public void stopLoad() {

    }

    @Override
    public void onClick(View view) {
        // Only the offline image is registered with this listener.
        switch (view.getId()){
            case R.id.online_bookstore_webbg:
                refresh();
                break;
        }
    }
}
