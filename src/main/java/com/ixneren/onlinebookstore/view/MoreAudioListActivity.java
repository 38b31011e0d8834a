/*
 * Lists the audio items of one category page by page in an XListView with pull-to-refresh and
 * load-more. initData reads the title and category ids from the intent, hands the ids to the
 * presenter and calls refresh, which requests page 1 when online or shows a retry image when not.
 * The presenter answers through showAudioList, which clears or extends mAudioList, the list the
 * adapter wraps, and decides whether more pages can load. Tapping an item opens
 * AudioDetailActivity with that item's ids.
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

public class MoreAudioListActivity extends BaseActivity implements AudioListContract.View, View.OnClickListener {

    private String typeTitle;
    private XListView mXListView;
    private MoreAudioListAdapter moreAudioListAdapter;
    private int page = 1;
    private int pageSize = 20;
    private Long categoryId;
    private Long parentId;
    private AudioListContract.Presenter mPresenter;
    private ArrayList<AudioBean> mAudioList;
    private RelativeLayout book_nodata;
    private ImageView online_bookstore_webbg;
    /**
     * Formatted time of the last first-page load, shown as the refresh time; first set when the
     * activity is constructed.
     */
    private String currenttime = StringUtils.date2String2(new Date());


    /**
     * The list exists before initView so the adapter can be built over it.
     */
    public MoreAudioListActivity() {
        mAudioList = new ArrayList<AudioBean>();
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_more_book_layout);
        mXListView = (XListView) bindId(R.id.book_xlistview);
        book_nodata = (RelativeLayout) bindId(R.id.book_nodata);
        online_bookstore_webbg = (ImageView) bindId(R.id.online_bookstore_webbg);
        moreAudioListAdapter = new MoreAudioListAdapter(this, mAudioList);
        mXListView.setAdapter(moreAudioListAdapter);
    }

    @Override
    public void initData() {
        typeTitle = getIntent().getStringExtra("typeTitle");
        // A missing extra gives 0, boxed into the Long field.
        categoryId = getIntent().getLongExtra("categoryId", 0);
        parentId = getIntent().getLongExtra("parentId", 0);
        mPresenter = new AudioListPresenter(this);
        ((AudioListPresenter) mPresenter).setCategoryId(categoryId, parentId);
        // The same title is also the first argument of every getMoreAudio request.
        ActionBarManager.init(this, typeTitle, true, null, null);
        refresh();
    }

    private void refresh() {
        if (ConstantUtil.isNetworkConnected(this)) {
            online_bookstore_webbg.setVisibility(View.GONE);
            mPresenter.getMoreAudio(typeTitle, page, pageSize);
            // Both pulls are switched on only once a request has gone out; offline the list is
            // hidden instead.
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
                // A pull-down restarts at page 1, which makes showAudioList replace the list.
                page = 1;
                mPresenter.getMoreAudio(typeTitle, page, pageSize);
            }

            @Override
            public void onLoadMore() {
                // The page moves on before the request, so showAudioList sees the number of the
                // page it receives.
                page++;
                mPresenter.getMoreAudio(typeTitle, page, pageSize);
            }
        });
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MoreAudioListActivity.this, AudioDetailActivity.class);
                // The clicked row's bean supplies "audioId" and "audioShId" for the detail screen.
                AudioBean mAudioBean = (AudioBean) parent.getItemAtPosition(position);
                intent.putExtra("audioId", mAudioBean.getId());
                intent.putExtra("audioShId", mAudioBean.getShId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void showAudioList(ArrayList<AudioBean> list, int total) {
        // A total of zero shows the empty view and stops both pull animations; the loaded list is
        // left as it is.
        if (total == 0) {
            book_nodata.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            mXListView.stopLoadMore();
            mXListView.stopRefresh();
            return;
        }

        // Off once the pages loaded cover total. With total 45 and pageSize 20, page 3 (the last,
        // partial one) switches load-more off.
        if (page * pageSize >= total) {
            mXListView.setPullLoadEnable(false);
        } else {
            mXListView.setPullLoadEnable(true);
        }
        // A first page replaces the list and stamps the refresh time with the current date.
        if (page == 1) {
            mAudioList.clear();
            mXListView.stopRefresh();
            currenttime = StringUtils.date2String2(new Date());
            mXListView.setRefreshTime(currenttime);
        }
        // list must not be null here, as addAll throws on null.
        mAudioList.addAll(list);
        // The existing adapter over the same list is notified after every page.
        moreAudioListAdapter.notifyDataSetChanged();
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
        // The retry tap runs refresh, which checks the network again.
        if (v.getId() == R.id.online_bookstore_webbg) {
            refresh();
        }
    }
}
