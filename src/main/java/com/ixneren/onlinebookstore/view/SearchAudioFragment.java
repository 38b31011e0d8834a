/*
 * Shows the audio results of a search in a pull-to-refresh XListView. The first page comes from
 * the list, key and search type that the host activity put into its intent, read in initView.
 * Later pages, refreshes, retries and filter changes ask SearchPresenter through getSearchAudio.
 * The answer arrives in showSearchAudio, which replaces the list on page 1 and appends to it
 * otherwise. page, pageSize, searchType and searchKey together form each request, so they must be
 * set before the call that uses them.
 */
package com.ixneren.onlinebookstore.view;

import android.content.Intent;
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
import com.ixneren.onlinebookstore.adapter.SearchAudioFragmentAdapter;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.bean.SearchHisBean;
import com.ixneren.onlinebookstore.contract.HomeSearchContract;
import com.ixneren.onlinebookstore.presenter.SearchPresenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 搜索听书
 */

public class SearchAudioFragment extends BaseFragment implements HomeSearchContract.View,View.OnClickListener{

    private XListView mXListView;
    private RelativeLayout book_nodata;
    private ImageView online_bookstore_webbg;//网页加载失败
    private TextView nodata_tv;
    /**
     * Time shown as the last refresh time; it is updated each time page 1 arrives.
     */
    private String currenttime = StringUtils.date2String2(new Date());

    /**
     * Shared with the adapter, so clearing or appending to this list and then notifying the
     * adapter updates what is shown.
     */
    private ArrayList<AudioBean> mAudioList;//搜索听书列表
    private TextView togetherTv;
    private TextView nameTv;
    private TextView authorTv;
    private TextView publishTv;
    private String searchKey;///搜索关键字
    private String searchType;//搜索类型（用户不选就是总(0)、书名(1)、出版社(3)、作者(5)）
    /**
     * Last page requested. showSearchAudio uses it both to choose between replacing and appending
     * and to work out whether more pages remain.
     */
    private int page = 1;
    private int pageSize = 10;//分页显示的条数
    private SearchAudioFragmentAdapter searchAudioFragmentAdapter;
    private SearchPresenter mSearchPesenter;
    public static SearchAudioFragment newInstance() {
        SearchAudioFragment searchAudioFragment = new SearchAudioFragment();
        return searchAudioFragment;
    }

    @Override
    public int initLayoutId() {
        return R.layout.search_audio_fragment_layout;
    }

    @Override
    public void initView() {
        mXListView = bindId(R.id.audio_xlistview);
        book_nodata = bindId(R.id.book_nodata);
        nodata_tv = bindId(R.id.nodata_tv);
        online_bookstore_webbg = bindId(R.id.online_bookstore_webbg);
        togetherTv=bindId(R.id.together_tv);
        nameTv=bindId(R.id.name_tv);
        authorTv=bindId(R.id.author_tv);
        publishTv=bindId(R.id.publish_tv);

        // Reads the values initViewPager placed in the activity intent; the fragment takes no
        // arguments of its own.
        mAudioList=(ArrayList<AudioBean>)getActivity().getIntent().getSerializableExtra("audioList");
        searchKey=getActivity().getIntent().getStringExtra("searchKey");
        searchType=getActivity().getIntent().getStringExtra("searchType");
    }

    @Override
    public void initData() {
        mSearchPesenter=new SearchPresenter(this);
        // Offline, no adapter is set here; showSearchAudio creates one later if a result arrives.
        if(ConstantUtil.isNetworkConnected(getActivity())){
            online_bookstore_webbg.setVisibility(View.GONE);
            mXListView.setPullRefreshEnable(true);
            mXListView.setPullLoadEnable(true);

            searchAudioFragmentAdapter=new SearchAudioFragmentAdapter(getActivity(),mAudioList,searchKey);
            mXListView.setAdapter(searchAudioFragmentAdapter);

            // An empty first page shows the no-data text with the key highlighted, and returns
            // before load-more is configured.
            if(mAudioList.size()==0){//搜索结果为0的时候
                book_nodata.setVisibility(View.VISIBLE);
                mXListView.setVisibility(View.GONE);
                mXListView.stopLoadMore();
                TextViewChangeColorUtil.setTextColor(nodata_tv, "没有搜索到关于" + searchKey + "的听书",searchKey);
                return;
            }
            // Fewer than 10 items means the first page was not full, so no further page exists; 10
            // matches pageSize.
            if(mAudioList.size()<10){
                mXListView.setPullLoadEnable(false);
            }else{
                mXListView.setPullLoadEnable(true);
            }
        }else{
            online_bookstore_webbg.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            book_nodata.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        online_bookstore_webbg.setOnClickListener(this);
        togetherTv.setOnClickListener(this);
        nameTv.setOnClickListener(this);
        authorTv.setOnClickListener(this);
        publishTv.setOnClickListener(this);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh()
            {
                // A refresh restarts at page 1, so showSearchAudio replaces the list instead of
                // appending to it.
                page=1;
                mSearchPesenter.getSearchAudio(page,pageSize,searchType,searchKey);
            }

            @Override
            public void onLoadMore()
            {
                // page is raised before the request; showSearchAudio reads it to tell a load-more
                // from a refresh.
                page=page+1;
                mSearchPesenter.getSearchAudio(page,pageSize,searchType,searchKey);
            }
        });
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AudioDetailActivity.class);
                // A null item opens nothing.
                AudioBean audioBean = (AudioBean) parent.getItemAtPosition(position);
                if (audioBean != null) {
                    intent.putExtra("audioId",audioBean.getId());
                    intent.putExtra("audioShId",audioBean.getShId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void show(String message) {

    }

    @Override
    public void showSearchBook(ArrayList<BookBean> books, int size) {

    }

    @Override
    public void showSearchAudio(ArrayList<AudioBean> audios, int size) {
        // size is compared with page * pageSize below, so it is taken as the total number of
        // matches, not the length of audios. Zero shows the empty view and stops both the refresh
        // and load-more indicators.
        if(size==0){
            book_nodata.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            mXListView.stopLoadMore();
            mXListView.stopRefresh();
            TextViewChangeColorUtil.setTextColor(nodata_tv, "没有搜索到关于" + searchKey + "的听书",searchKey);
            return;
        }
        // Off once the pages loaded cover size. A size of 25 with pageSize 10 switches load-more
        // off at page 3, the last, partial one.
        if (page * pageSize >= size) {
            mXListView.setPullLoadEnable(false);
        }else{
            mXListView.setPullLoadEnable(true);
        }

        // On page 1 the list is cleared and the refresh header is closed with a new time; later
        // pages only append.
        if (page == 1) {
            mAudioList.clear();
            mXListView.stopRefresh();
            currenttime = StringUtils.date2String2(new Date());
            mXListView.setRefreshTime(currenttime);
        }
        mAudioList.addAll(audios);
        // The adapter is missing when initData ran offline, so it is created here over the same
        // mAudioList.
        if(searchAudioFragmentAdapter==null){
            searchAudioFragmentAdapter=new SearchAudioFragmentAdapter(getActivity(),mAudioList,searchKey);
            mXListView.setAdapter(searchAudioFragmentAdapter);
        }
        searchAudioFragmentAdapter.notifyDataSetChanged();
        book_nodata.setVisibility(View.GONE);
        mXListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSearchHistory(List<SearchHisBean> historys) {

    }

    @Override
    public void showSearchResult() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.online_bookstore_webbg:
                // A retry restarts from page 1 with the current filter; if still offline, the
                // error image stays.
                if(ConstantUtil.isNetworkConnected(getActivity())){
                    online_bookstore_webbg.setVisibility(View.GONE);
                    mXListView.setPullLoadEnable(true);
                    mXListView.setPullRefreshEnable(true);
                    page=1;
                    mSearchPesenter.getSearchAudio(page,pageSize,searchType,searchKey);
                }else{
                    online_bookstore_webbg.setVisibility(View.VISIBLE);
                }
                break;
            // Each filter button sets its searchType code and resets to page 1 so the reply
            // replaces the list. It marks itself in the highlight colour and the other three in
            // black, then asks again with the same key.
            case R.id.together_tv://总
                searchType="0";
                page=1;
                togetherTv.setTextColor(0xffff0000);
                nameTv.setTextColor(0xff000000);
                authorTv.setTextColor(0xff000000);
                publishTv.setTextColor(0xff000000);
                mSearchPesenter.getSearchAudio(page,pageSize,searchType,searchKey);
                break;
            case R.id.name_tv://书名
                searchType="1";
                page=1;
                togetherTv.setTextColor(0xff000000);
                nameTv.setTextColor(0xffff0000);
                authorTv.setTextColor(0xff000000);
                publishTv.setTextColor(0xff000000);
                mSearchPesenter.getSearchAudio(page, pageSize, searchType, searchKey);
                break;
            case R.id.author_tv://作者
                searchType="5";
                page=1;
                togetherTv.setTextColor(0xff000000);
                nameTv.setTextColor(0xff000000);
                authorTv.setTextColor(0xffff0000);
                publishTv.setTextColor(0xff000000);
                mSearchPesenter.getSearchAudio(page, pageSize, searchType, searchKey);
                break;
            case R.id.publish_tv://出版社
                searchType="3";
                page=1;
                togetherTv.setTextColor(0xff000000);
                nameTv.setTextColor(0xff000000);
                authorTv.setTextColor(0xff000000);
                publishTv.setTextColor(0xffff0000);
                mSearchPesenter.getSearchAudio(page,pageSize,searchType,searchKey);
                break;
        }
    }
}
