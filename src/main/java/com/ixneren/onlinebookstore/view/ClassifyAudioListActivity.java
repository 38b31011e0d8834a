/*
 * Shows the audio titles of one category in a pull-to-refresh XListView and opens
 * AudioDetailActivity for a tapped item. initData reads the category title and ids from the
 * Intent, hands the ids to the presenter and calls refresh. refresh requests the current page only
 * when the network is connected and otherwise shows a retry image. Refresh and load-more change
 * the shared page field and request again, and showAudioList uses page to decide whether to
 * replace or append and whether more pages remain.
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
import com.ixneren.onlinebookstore.adapter.MoreAudioListAdapter;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.contract.AudioListContract;
import com.ixneren.onlinebookstore.presenter.AudioListPresenter;

import java.util.ArrayList;
import java.util.Date;

/**
 * 分类听书列表
 */

public class ClassifyAudioListActivity extends BaseActivity implements AudioListContract.View, View.OnClickListener {

    private RelativeLayout book_nodata;
    private XListView mXListView;
    private AudioListContract.Presenter mPresenter;
    private String typeTitle;
    private Long categoryId;
    private Long parentId;
    private MoreAudioListAdapter moreAudioListAdapter;
    private int page = 1;
    private int pageSize = 20;
    private ArrayList<AudioBean> mAudioList = new ArrayList<>();
    private ImageView online_bookstore_webbg;
    private String currenttime = StringUtils.date2String2(new Date());

    @Override
    public void initView() {
        setContentView(R.layout.activity_more_book_layout);
        mXListView = (XListView) bindId(R.id.book_xlistview);
        book_nodata = (RelativeLayout) bindId(R.id.book_nodata);
        online_bookstore_webbg = (ImageView) bindId(R.id.online_bookstore_webbg);

        moreAudioListAdapter = new MoreAudioListAdapter(this,mAudioList);
        mXListView.setAdapter(moreAudioListAdapter);
    }

    @Override
    public void initData() {
        typeTitle = getIntent().getStringExtra("typeTitle");
        // Missing extras give 0, which is boxed into the Long fields.
        categoryId = getIntent().getLongExtra("categoryId", 0);
        parentId = getIntent().getLongExtra("parentId", 0);

        mPresenter = new AudioListPresenter(this);
        ((AudioListPresenter)mPresenter).setCategoryId(categoryId,parentId);
        ActionBarManager.init(this,typeTitle,true,null,null);
        refresh();
    }

    @Override
    public void initListener() {
        online_bookstore_webbg.setOnClickListener(this);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, so the answer replaces the list.
                page = 1;

                mPresenter.getClassifyAudioList(categoryId,parentId,typeTitle,page,pageSize);
            }

            @Override
            public void onLoadMore() {
                // page advances before the request, for example from 1 to 2 on the first
                // load-more.
                page++;
                mPresenter.getClassifyAudioList(categoryId,parentId,typeTitle,page,pageSize);
            }
        });
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(ClassifyAudioListActivity.this, AudioDetailActivity.class);
                AudioBean item = (AudioBean) parent.getItemAtPosition(position);
                // The detail screen receives both the item's id and its ShId as extras.
                in.putExtra("audioId",item.getId());
                in.putExtra("audioShId",item.getShId());
                startActivity(in);
            }
        });
    }

    private void refresh() {
        if (ConstantUtil.isNetworkConnected(this)) {
            online_bookstore_webbg.setVisibility(View.GONE);
            mPresenter.getClassifyAudioList(categoryId,parentId,typeTitle,page,pageSize);
            // Pull gestures are enabled only after a request is sent while online.
            mXListView.setPullLoadEnable(true);
            mXListView.setPullRefreshEnable(true);
        }else {
            // When offline, only the retry image stays visible; the list and the empty view are
            // hidden.
            online_bookstore_webbg.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            book_nodata.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAudioList(ArrayList<AudioBean> mAudioList, int count) {
        // A count of 0 shows the empty view and stops load-more and refresh.
        if (count == 0) {
            book_nodata.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            mXListView.stopLoadMore();
            mXListView.stopRefresh();
            return;
        }

        // Load-more turns off once the fetched pages cover the count: with pageSize 20 and count
        // 45, page 2 reaches 40 and keeps it on, while page 3 reaches 60 and turns it off.
        if (page * pageSize >= count) {
            mXListView.setPullLoadEnable(false);
        } else {
            mXListView.setPullLoadEnable(true);
        }

        // On page 1 the old items are dropped, and the refresh header is stopped and stamped with
        // the current time; later pages only append.
        if (page == 1) {
            this.mAudioList.clear();
            mXListView.stopRefresh();
            currenttime = StringUtils.date2String2(new Date());
            mXListView.setRefreshTime(currenttime);
        }
        this.mAudioList.addAll(mAudioList);
        moreAudioListAdapter.notifyDataSetChanged();
        // A non-zero count undoes an earlier empty state by showing the list again.
        book_nodata.setVisibility(View.GONE);
        mXListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void stopLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.online_bookstore_webbg:
                // Tapping the retry image re-checks the network and requests the current page.
                refresh();
                break;
        }
    }
}
