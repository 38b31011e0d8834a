/*
 * Shows paged book search results for a keyword passed in by the launching activity, and lets the
 * user re-run the search with a different type, pull to refresh or load more. initView reads the
 * first result list, the keyword and the type from the intent and binds them to the adapter.
 * initData checks connectivity and shows either the list, an empty-result message or an offline
 * image. Every later request goes through SearchPresenter.getSearchBook with the shared page,
 * pageSize, searchType and searchKey fields. Results come back through showSearchBook, which
 * appends to or replaces mBookList, the list handed to the adapter.
 */
package com.ixneren.onlinebookstore.view;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.StringUtils;
import com.ixneren.microbookroom.utils.TextViewChangeColorUtil;
import com.ixneren.microbookroom.view.xlist.XListView;
import com.ixneren.onlinebookstore.BaseFragment;
import com.ixneren.onlinebookstore.adapter.SearchBookFragmentAdapter;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.bean.SearchHisBean;
import com.ixneren.onlinebookstore.contract.HomeSearchContract;
import com.ixneren.onlinebookstore.presenter.SearchPresenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchBookFragment extends BaseFragment implements HomeSearchContract.View, View.OnClickListener {
    private XListView   mXListView;
    /**
     * Backing list for the adapter. showSearchBook clears it for page 1 and appends to it for
     * later pages, then notifies the adapter.
     */
    private ArrayList<BookBean> mBookList;
    /**
     * One-based page number sent with each request. Refresh, tab clicks and retry reset it to 1,
     * and load more increments it. showSearchBook reads it to decide whether more pages exist.
     */
    private int page = 1;
    private int pageSize = 10;
    private SearchBookFragmentAdapter searchBookFragmentAdapter;       //搜索结果的适配器
    private SearchPresenter mSearchPesenter;
    /**
     * Formatted time shown as the list's last refresh time. It is set at construction and renewed
     * on each first-page result.
     */
    private String currenttime;
    /**
     * Search type string sent to the presenter. It starts from the intent extra and the tab clicks
     * replace it with "0" to "3".
     */
    private String searchType;
    private String searchKey;
    private TextView togetherTv;  //综合
    private TextView nameTv;    //书名
    private TextView authorTv;    //作者
    private TextView publishTv;    //出版社
    private RelativeLayout book_nodata;
    private TextView nodata_tv;
    private ImageView online_bookstore_webbg;   //联网失败

    public SearchBookFragment () {
        currenttime = StringUtils.date2String2(new Date());
    }

    public static SearchBookFragment newInstance() {
        return new SearchBookFragment();
    }
    @Override
    public void initView() {
        mXListView = (XListView) bindId(R.id.book_xlistview);
        book_nodata = (RelativeLayout) bindId(R.id.book_nodata);
        nodata_tv = (TextView) bindId(R.id.nodata_tv);
        online_bookstore_webbg = (ImageView)bindId(R.id.online_bookstore_webbg);
        togetherTv = (TextView) bindId(R.id.together_tv);
        nameTv = (TextView) bindId(R.id.name_tv);
        authorTv = (TextView) bindId(R.id.author_tv);
        publishTv = (TextView) bindId(R.id.publish_tv);
        // Unchecked cast of the serializable extra. This same list instance becomes mBookList,
        // which initData checks for emptiness.
        mBookList = (ArrayList<BookBean>) (getActivity().getIntent().getSerializableExtra("bookList"));
        searchKey = getActivity().getIntent().getStringExtra("searchKey");
        searchType = getActivity().getIntent().getStringExtra("searchType");
        searchBookFragmentAdapter = new SearchBookFragmentAdapter(getActivity(), mBookList, searchKey);
        mXListView.setAdapter(searchBookFragmentAdapter);
    }

    @Override
    public void initData() {
        mSearchPesenter = new SearchPresenter(this);
        // Without a connection the list and the no-data view are hidden and the offline image is
        // shown. Tapping that image retries through onClick.
        if (ConstantUtil.isNetworkConnected(getActivity())){
            online_bookstore_webbg.setVisibility(View.GONE);
            mXListView.setPullLoadEnable(true);
            mXListView.setPullRefreshEnable(true);
            searchBookFragmentAdapter = new SearchBookFragmentAdapter(getActivity(), mBookList, searchKey);
            mXListView.setAdapter(searchBookFragmentAdapter);
            // An empty first result shows the no-data message instead of the list, with the
            // keyword highlighted by TextViewChangeColorUtil.
            if (mBookList.size() == 0) {
                book_nodata.setVisibility(View.VISIBLE);
                mXListView.setVisibility(View.GONE);
                mXListView.stopLoadMore();
                TextViewChangeColorUtil.setTextColor(nodata_tv, "没有搜索到关于"+searchKey+"的图书", searchKey);
            } else {
                // A first batch smaller than pageSize means there is no second page, so
                // pull-to-load-more is turned off. For example, 7 results with pageSize 10 disable
                // it, while 10 results keep it on.
                if (mBookList.size() < pageSize) {
                    mXListView.setPullLoadEnable(false);
                } else{
                    mXListView.setPullLoadEnable(true);
                }
            }
        } else {
            online_bookstore_webbg.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            book_nodata.setVisibility(View.GONE);
        }
    }


    @Override
    public int initLayoutId() {
        return R.layout.search_book_fragment_layout;
    }

    @Override
    public void initListener() {
        togetherTv.setOnClickListener(this);
        nameTv.setOnClickListener(this);
        authorTv.setOnClickListener(this);
        publishTv.setOnClickListener(this);
        online_bookstore_webbg.setOnClickListener(this);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, so showSearchBook replaces the list rather than
                // appending to it.
                page = 1;
                mSearchPesenter.getSearchBook(page, pageSize, searchType, searchKey);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so showSearchBook sees the number of
                // the page just loaded when it works out whether more remain.
                page++;
                mSearchPesenter.getSearchBook(page, pageSize, searchType, searchKey);
            }
        });
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                intent = new Intent(getActivity(), BookDetailActivity.class);
                // The clicked row's BookBean supplies the shId and id that BookDetailActivity
                // receives as extras.
                BookBean book = (BookBean) parent.getItemAtPosition(position);
                intent.putExtra("shId", book.getShId());
                intent.putExtra("bookId", book.getId());
                startActivity(intent);
            }

        });
    }

    @Override
    public void show(String msg) {

    }

    @Override
    public void showSearchHistory(List<SearchHisBean> searchHisBeanList) {

    }

    @Override
    public void showSearchBook(ArrayList<BookBean> bookList, int total) {
        // A zero total hides the list, shows the keyword message and stops both pull indicators,
        // so neither spinner keeps running.
        if (total == 0) {
            book_nodata.setVisibility(View.VISIBLE);
            TextViewChangeColorUtil.setTextColor(nodata_tv, "没有搜索到关于"+searchKey+"的图书", searchKey);
            mXListView.setVisibility(View.GONE);
            mXListView.stopLoadMore();
            mXListView.stopRefresh();
        } else {
            // Load more stays enabled only while results exist beyond the current page. With total
            // 25 and pageSize 10, page 2 gives 20 < 25 so it stays on, and page 3 gives 30 >= 25
            // so it is turned off.
            if (page * pageSize >= total) {  //已加载到最后一页，取消加载更多
                mXListView.setPullLoadEnable(false);
            } else {
                mXListView.setPullLoadEnable(true);
            }
            // First-page results replace the old rows, end the refresh animation and stamp a new
            // refresh time. Later pages keep the existing rows and add to them.
            if (page == 1) {    //第一页处理
                mBookList.clear();  //清除集合
                mXListView.stopRefresh();
                currenttime = StringUtils.date2String2(new Date());
                mXListView.setRefreshTime(currenttime);
            }
            mBookList.addAll(bookList);
            if (searchBookFragmentAdapter == null) {
                searchBookFragmentAdapter = new SearchBookFragmentAdapter(getActivity(), mBookList, searchKey);
                mXListView.setAdapter(searchBookFragmentAdapter);
            }
            // The adapter is built over mBookList, so the clear and addAll above reach the screen
            // through this notification.
            searchBookFragmentAdapter.notifyDataSetChanged();
            book_nodata.setVisibility(View.GONE);
            mXListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSearchAudio(ArrayList<AudioBean> audioList, int total) {

    }

    @Override
    public void showSearchResult() {

    }

    @Override
    public void onClick(View v) {
        // Each of the four tab views sets a search type, turns itself red and the other three
        // black, and requests page 1 again. For example, the author tab sends type "2".
        switch (v.getId()){
            case R.id.together_tv:
                searchType = "0";
                page = 1;
                togetherTv.setTextColor(Color.RED);
                nameTv.setTextColor(Color.BLACK);
                authorTv.setTextColor(Color.BLACK);
                publishTv.setTextColor(Color.BLACK);
                mSearchPesenter.getSearchBook(page, pageSize, searchType, searchKey);
                break;
            case R.id.name_tv:
                searchType = "1";
                page = 1;
                togetherTv.setTextColor(Color.BLACK);
                nameTv.setTextColor(Color.RED);
                authorTv.setTextColor(Color.BLACK);
                publishTv.setTextColor(Color.BLACK);
                mSearchPesenter.getSearchBook(page, pageSize, searchType, searchKey);
                break;
            case R.id.author_tv:
                searchType = "2";
                page = 1;
                togetherTv.setTextColor(Color.BLACK);
                nameTv.setTextColor(Color.BLACK);
                authorTv.setTextColor(Color.RED);
                publishTv.setTextColor(Color.BLACK);
                mSearchPesenter.getSearchBook(page, pageSize, searchType, searchKey);
                break;
            case R.id.publish_tv:
                searchType = "3";
                page = 1;
                togetherTv.setTextColor(Color.BLACK);
                nameTv.setTextColor(Color.BLACK);
                authorTv.setTextColor(Color.BLACK);
                publishTv.setTextColor(Color.RED);
                mSearchPesenter.getSearchBook(page, pageSize, searchType, searchKey);
                break;
            case R.id.online_bookstore_webbg:
                // The offline image works as a retry button. When the network is back it is
                // hidden, both pulls are re-enabled and page 1 is requested; otherwise it stays
                // visible.
                if (ConstantUtil.isNetworkConnected(getActivity())) {
                    online_bookstore_webbg.setVisibility(View.GONE);
                    mXListView.setPullLoadEnable(true);
                    mXListView.setPullRefreshEnable(true);
                    page = 1;
                    mSearchPesenter.getSearchBook(page, pageSize, searchType, searchKey);
                } else {
                    online_bookstore_webbg.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
