/*
 * Shows one book ranking, chosen by the tab index in the "position" argument, in a
 * pull-to-refresh, load-more grid. initData creates the presenter and requests page 1; the pull
 * listener requests page 1 again or the next page. Results come back through showHotBook, which
 * merges pages into mes, the same list the adapter holds, and through stopLoad, which ends the
 * spinner and clears mIsRefreshing. While that flag is set the grid swallows touches.
 */
package com.ixneren.onlinebookstore.view;

import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.view.RecyclerViewNoBugLinearLayoutManager;
import com.ixneren.onlinebookstore.BaseFragment;
import com.ixneren.onlinebookstore.adapter.HotBookFragmentAdapter;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.contract.HotBookContract;
import com.ixneren.onlinebookstore.presenter.HotBookPresenter;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class HotBookListFragment extends BaseFragment implements HotBookContract.View,View.OnClickListener {

    private PullLoadMoreRecyclerView bookGridView;

    /**
     * Backs the adapter; cleared on every first page and appended to for later ones.
     */
    ArrayList<BookBean> mes = new ArrayList<>();
    private HotBookFragmentAdapter bookGridAdapter;
    private HotBookContract.Presenter mPresent;
    /**
     * One-based page of the latest request; onRefresh resets it and onLoadMore raises it before
     * asking.
     */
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
        bookGridView = (PullLoadMoreRecyclerView)bindId(R.id.recylerview);
        bookGridView.setGridLayout(3);

        RecyclerViewNoBugLinearLayoutManager layoutmanager=new RecyclerViewNoBugLinearLayoutManager(getActivity(),3);//表格布局
        //为layoutmanager设置一个确定每个item应该占据几个space的对象
        layoutmanager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items 0 to 2 take one span each and share the top row; every later item spans
                // all three columns alone.
                if(position==0||position==1||position==2)
                {
                    return 1;//如果是0，1，2，那么它的占据对应的space为1
                }else{
                    return 3;//其余的占据3个space
                }

            }
        });
        // Overrides the manager from setGridLayout so the span lookup is used.
        bookGridView.getRecyclerView().setLayoutManager(layoutmanager);

        bookGridAdapter = new HotBookFragmentAdapter(parentActivity, mes);
        bookGridView.setAdapter(bookGridAdapter);
        bookGridView.setColorSchemeResources(R.color.skin_color_red);
    }

    @Override
    public void initData() {
        mPresent = new HotBookPresenter(this);
        curpos = getArguments().getInt("position");
        mPresent.getHotBook(curpos, page, pageSize);
        mIsRefreshing=true;
    }

    @Override
    public void initListener() {
        bookGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // True consumes the event, so scrolling and taps are ignored until stopLoad runs.
                if(mIsRefreshing)
                    return true;
                else
                    return false;
            }
        });
        bookGridView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                page = 1;
                mPresent.getHotBook(curpos, page, pageSize);
                mIsRefreshing=true;
            }

            @Override
            public void onLoadMore() {
                // Unlike onRefresh, this leaves mIsRefreshing false, so the grid stays touchable
                // while more loads.
                page++;
                mPresent.getHotBook(curpos, page, pageSize);
            }
        });
    }

    @Override
    public void showHotBook(ArrayList<BookBean> list, int total) {
        if (list == null || list.size() == 0) {
            stopLoad();
            return;
        }
        // A first page empties mes and trades its own first two items, e.g. [A, B, C] shows as [B,
        // A, C].
        if (page == 1) {
            mes.clear();
            if(list.size() >= 2){
                Collections.swap(list,0,1);
            }
        }
        // The spinner stops before the page check, so a page that is dropped still ends the load.
        stopLoad();
        // Unlike the audio list, the check comes before the append. A page past the last one
        // (rounded up, e.g. 45/20 gives 3 pages) is not added to mes.
        if(page > (total + pageSize - 1) / pageSize)return;
        // All of list is appended unless mes already contains every item, so a partial overlap
        // adds duplicates.
        if (!mes.containsAll(list))
            mes.addAll(list);
        bookGridAdapter.notifySetListDataChanged(mes);
    }

    @Override
    public void stopLoad() {
        bookGridView.setPullLoadMoreCompleted();
        mIsRefreshing=false;
    }

    @Override
    public void onClick(View v) {

    }


}
