/*
 * Lists audiobooks in a four-column grid with pull-to-refresh and load-more, switching between a
 * newest list and a popularity list. curpos picks which presenter call is made, page holds the
 * page last requested, and mes is the list the adapter displays. Requests come from initData, the
 * two tab clicks and the pull listener. showAudioList takes each reply, clears mes on page 1,
 * appends and updates the total label. mIsRefreshing is set when a first-page request starts and
 * cleared in stopLoad, and touches on the grid are swallowed while it is true.
 */
package com.ixneren.onlinebookstore.view;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.RecyclerViewNoBugLinearLayoutManager;
import com.ixneren.onlinebookstore.BaseFragment;
import com.ixneren.onlinebookstore.adapter.AudioGridAdapter;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.contract.AudioListContract;
import com.ixneren.onlinebookstore.presenter.AudioListPresenter;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;

public class AudioListFragment extends BaseFragment implements AudioListContract.View, View.OnClickListener {


    private PullLoadMoreRecyclerView newAudioGridView;
    private AudioGridAdapter audioGridAdapter;
    /**
     * Shared with AudioGridAdapter and changed in place before notifying it, so the reference must
     * stay the same one the adapter holds.
     */
    ArrayList<AudioBean> mes = new ArrayList<>();
    private TextView newsTv;
    private TextView hotTv;
    private TextView totalTv;

    private int page = 1;
    private int pageSize = 20;
    /**
     * 1 for the newest list and 2 for popularity; the refresh and load-more switches do nothing
     * for any other value.
     */
    private int curpos = 1;
    /**
     * Episode count shown under the grid. It is taken from each first-page response (or while still
     * zero) and kept for later pages of the same list.
     */
    private int total = 0;
    /**
     * True from a first-page request until stopLoad; onLoadMore does not set it.
     */
    private boolean mIsRefreshing = false;
    private AudioListContract.Presenter mPresent;

    @Override
    public void initView() {
        newAudioGridView = (PullLoadMoreRecyclerView) bindId(R.id.audio_recylerview);
        newsTv = (TextView) bindId(R.id.news_tv);
        hotTv = (TextView) bindId(R.id.hot_tv);
        totalTv = (TextView) bindId(R.id.total_tv);

        //第一项占满一整行
        RecyclerViewNoBugLinearLayoutManager manager = new RecyclerViewNoBugLinearLayoutManager(getActivity(), 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes all 4 spans, so the first item fills its own row and the rest
                // sit four to a row.
                return position == 0 ? 4 : 1;
            }
        });
        newAudioGridView.getRecyclerView().setLayoutManager(manager);

        audioGridAdapter = new AudioGridAdapter(parentActivity, mes);
        newAudioGridView.setAdapter(audioGridAdapter);
        newAudioGridView.setColorSchemeResources(R.color.skin_color_red);
    }

    @Override
    public void initData() {
        mPresent = new AudioListPresenter(this);
        mPresent.getNewAudio(page, pageSize);
        mIsRefreshing = true;
    }

    @Override
    public void initListener() {
        newsTv.setOnClickListener(this);
        hotTv.setOnClickListener(this);
        newAudioGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the touch while a refresh is in flight blocks scrolling and pulling
                // until stopLoad clears the flag.
                if (mIsRefreshing)
                    return true;
                else
                    return false;
            }
        });
        newAudioGridView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                page = 1;
                switch (curpos) {
                    case 1:
                        mPresent.getNewAudio(page, pageSize);
                        break;
                    case 2:
                        mPresent.getPopularityAudio(page, pageSize);
                        break;
                }
                mIsRefreshing = true;
            }

            @Override
            public void onLoadMore() {
                switch (curpos) {
                    case 1:
                        // page is incremented before the request, so showAudioList sees the new
                        // number when the reply arrives; after page 1, load-more asks for page 2.
                        mPresent.getNewAudio(++page, pageSize);
                        break;
                    case 2:
                        mPresent.getPopularityAudio(++page, pageSize);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_tv:
                // Switching tabs resets page to 1, so the reply clears mes instead of appending to
                // the other list.
                curpos = 1;
                newsTv.setTextColor(Color.RED);
                hotTv.setTextColor(Color.BLACK);
                page = 1;
                mPresent.getNewAudio(page, pageSize);
                mIsRefreshing = true;
                break;
            case R.id.hot_tv:
                curpos = 2;
                newsTv.setTextColor(Color.BLACK);
                hotTv.setTextColor(Color.RED);
                page = 1;
                mPresent.getPopularityAudio(page, pageSize);
                mIsRefreshing = true;
                break;
            default:
                break;
        }
    }


    @Override
    public void showAudioList(ArrayList<AudioBean> list, int Total) {
        // A null or empty response ends the loading state and returns.
        if (list == null || list.size() == 0) {
            stopLoad();
            return;
        }
        //刷新重新加载
        if (page == 1) {
            mes.clear();
        }
        stopLoad();
        // 超过最后一页（含不满一页的尾页）时不再追加
        if (page > (Total + pageSize - 1) / pageSize) {
            return;
        }
        // Skips the batch only when every item is already in mes, as AudioBean equality decides; a
        // batch that partly overlaps is appended whole.
        if (!mes.containsAll(list)) {
            mes.addAll(list);
        }

        // A later page that reports a different Total leaves the label at the stored count; for
        // example, page 1 with Total 45 keeps showing 45 on page 2.
        if (page == 1 || total == 0) {
            total = Total;
            totalTv.setText(Total + "集");
        } else {
            totalTv.setText(total + "集");
        }
        audioGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String s) {
        ToastUtils.showToast(s);
    }

    @Override
    public void stopLoad() {
        // Ends the pull or load-more animation and clears the flag that blocks touches.
        newAudioGridView.setPullLoadMoreCompleted();
        mIsRefreshing = false;
    }

    @Override
    public int initLayoutId() {
        return R.layout.fragment_audio_list;
    }
}
