/*
 * Shows a grid of categories for either books or audio, chosen by two tab labels, and opens the
 * matching list screen when a category is tapped. curpos records the selected tab, and
 * pull-to-refresh, tab clicks and item taps all branch on it. Each request passes 100 to the
 * presenter. showClassify installs a fresh adapter for every list it receives, and stopRefresh
 * ends the spinner.
 */
package com.ixneren.onlinebookstore.view;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.onlinebookstore.BaseFragment;
import com.ixneren.onlinebookstore.adapter.ClassifyGridAdapter;
import com.ixneren.onlinebookstore.bean.ClassifyBean;
import com.ixneren.onlinebookstore.contract.ClassifyContract;
import com.ixneren.onlinebookstore.presenter.ClassifyPresenter;
import com.ixneren.widgets.TopSwipeRefreshLayout;

import java.util.ArrayList;

public class ClassifyFragment extends BaseFragment implements ClassifyContract.View
        , View.OnClickListener {

    private GridView gridView;
    private ClassifyPresenter mPresenter;

    private TopSwipeRefreshLayout mRefreshLayout;
    private TextView bookTv;
    private TextView audioTv;
    /**
     * 0 selects book categories and 1 selects audio categories.
     */
    private int curpos = 0;


    @Override
    public int initLayoutId() {
        return R.layout.fragment_classify;
    }

    @Override
    public void initView() {
        gridView = (GridView) bindId(R.id.classify_gridview);
        bookTv = (TextView) bindId(R.id.book_tv);
        audioTv = (TextView) bindId(R.id.audio_tv);
        mRefreshLayout = (TopSwipeRefreshLayout) bindId(R.id.swipe_refresh);
        mRefreshLayout.setScrollUpChild(gridView);
        mRefreshLayout.setColorSchemeResources(R.color.skin_color_red);
    }

    @Override
    public void initData() {
        mPresenter = new ClassifyPresenter(this);
        mPresenter.getBookClassify(100);

    }

    @Override
    public void initListener() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the spinner shown until stopRefresh is called.
                mRefreshLayout.setRefreshing(true);
                if (curpos == 0) {
                    mPresenter.getBookClassify(100);
                } else {
                    mPresenter.getAudioClassify(100);
                }
            }
        });

        audioTv.setOnClickListener(this);
        bookTv.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the grid's current adapter, the one set in showClassify.
                ClassifyBean item = (ClassifyBean) parent.getAdapter().getItem(position);
                // Book categories open MoreBookListActivity with the title and id; audio
                // categories open ClassifyAudioListActivity, which also receives the parentId.
                if (curpos == 0) {
                    Intent in = new Intent(getActivity(), MoreBookListActivity.class);
                    in.putExtra("typeTitle", item.getName());
                    in.putExtra("categoryId", item.getId());
                    getActivity().startActivity(in);
                } else {
                    Intent in = new Intent(getActivity(), ClassifyAudioListActivity.class);
                    in.putExtra("typeTitle", item.getName());
                    in.putExtra("categoryId", item.getId());
                    in.putExtra("parentId", item.getParentId());
                    getActivity().startActivity(in);
                }
            }
        });

    }

    @Override
    public void showClassify(ArrayList<ClassifyBean> classifyList) {
        // A new adapter replaces the old one on each delivery, so switching tabs swaps the whole
        // grid.
        gridView.setAdapter(new ClassifyGridAdapter(parentActivity, classifyList));
    }

    @Override
    public void stopRefresh() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_tv:
                // curpos is updated first so that later refreshes and taps follow the new tab, and
                // then that tab's categories are reloaded.
                curpos = 0;
                bookTv.setTextColor(Color.RED);
                audioTv.setTextColor(Color.BLACK);
                mPresenter.getBookClassify(100);
                break;
            case R.id.audio_tv:
                curpos = 1;
                bookTv.setTextColor(Color.BLACK);
                audioTv.setTextColor(Color.RED);
                mPresenter.getAudioClassify(100);
                break;
        }

    }
}
