/*
 * Shows one ranking of audio items in a pull-to-refresh, load-more grid whose first three items
 * share a row and whose later items each take a full row. initData builds the presenter and asks
 * for page 1 of the ranking named by the "position" argument; the pull listener asks for page 1
 * again or for the next page. The presenter answers through showHotAudio, which folds each page
 * into mes, the list the adapter was built on, and through stopLoad. mIsRefreshing is shared by
 * these paths and blocks touches while a first-page request is pending.
 */
package com.ixneren.onlinebookstore.view;

import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.view.RecyclerViewNoBugLinearLayoutManager;
import com.ixneren.onlinebookstore.BaseFragment;
import com.ixneren.onlinebookstore.adapter.HotAudioFragmentAdapter;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.contract.HotAudioContract;
import com.ixneren.onlinebookstore.presenter.HotAudioPresenter;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class HotAudioListFragment extends BaseFragment implements HotAudioContract.View,View.OnClickListener {

    private PullLoadMoreRecyclerView audioGridView;

    /**
     * Every loaded item in display order; the adapter is built on it and handed it again on each
     * notify.
     */
    ArrayList<AudioBean> mes = new ArrayList<>();
    private HotAudioFragmentAdapter audioGridAdapter;
    private HotAudioContract.Presenter mPresent;
    private int page = 1;
    private int pageSize = 20;
    private int curpos=1;

    private boolean mIsRefreshing=false;

    @Override
    public int initLayoutId() {
        return R.layout.fragment_hot_book_list;
    }

    @Override
    public void initView() {
        audioGridView = (PullLoadMoreRecyclerView)bindId(R.id.recylerview);
        audioGridView.setGridLayout(3);

        RecyclerViewNoBugLinearLayoutManager layoutmanager=new RecyclerViewNoBugLinearLayoutManager(getActivity(),3);//表格布局
        //为layoutmanager设置一个确定每个item应该占据几个space的对象
        layoutmanager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 to 2 take one of three spans each and share the top row; position 3
                // and later take all three spans, one item per row.
                if(position==0||position==1||position==2)
                {
                    return 1;//如果是0，1，2，那么它的占据对应的space为1
                }else{
                    return 3;//其余的占据3个space
                }

            }
        });
        // Replaces the grid manager set by setGridLayout so the span lookup above takes effect.
        audioGridView.getRecyclerView().setLayoutManager(layoutmanager);

        audioGridAdapter = new HotAudioFragmentAdapter(parentActivity, mes);
        audioGridView.setAdapter(audioGridAdapter);
        audioGridView.setColorSchemeResources(R.color.skin_color_red);
    }

    @Override
    public void initData() {
        mPresent = new HotAudioPresenter(this);
        curpos = getArguments().getInt("position");
        mPresent.getHotAudio(curpos, page, pageSize);
        mIsRefreshing=true;
    }

    @Override
    public void initListener() {
        audioGridView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                page = 1;
                mPresent.getHotAudio(curpos, page, pageSize);
                mIsRefreshing=true;
            }

            @Override
            public void onLoadMore() {
                // Load more does not set mIsRefreshing, so the grid stays touchable while later
                // pages load.
                page++;
                mPresent.getHotAudio(curpos, page, pageSize);
            }
        });
        audioGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the grid ignores gestures until stopLoad
                // clears the flag.
                if(mIsRefreshing)
                    return true;
                else
                    return false;
            }
        });
    }

    @Override
    public void showHotAudio(ArrayList<AudioBean> list, int total) {
        // A null or empty page only ends the spinner; mes and the adapter keep their contents.
        if (list == null || list.size() == 0) {
            stopLoad();
            return;
        }
        if (page == 1) {
            mes.clear();
            // The first two items of a fresh first page trade places in the received list, e.g.
            // [A, B, C] becomes [B, A, C]; a one-item page is left alone.
            if(list.size() >= 2){
                Collections.swap(list,0,1);
            }
        }
        // The whole page is appended unless mes already holds every item, so a page that only
        // partly overlaps adds duplicates.
        if (!mes.containsAll(list))
            mes.addAll(list);
        stopLoad();
        // Pages are counted rounded up: total 45 and pageSize 20 give 3, so only a page past the
        // last one leaves the adapter untold.
        if(page > (total + pageSize - 1) / pageSize)return;
        audioGridAdapter.notifySetListDataChanged(mes);
    }

    @Override
    public void stopLoad() {
        audioGridView.setPullLoadMoreCompleted();
        mIsRefreshing=false;
    }

    @Override
    public void onClick(View v) {

    }


}
