/* Stand-in for PullLoadMoreRecyclerView (com.wuxiaolong.pullloadmorerecyclerview), written from this app's calls:
 * setGridLayout(spanCount), getRecyclerView(), setAdapter, setColorSchemeResources, setOnTouchListener,
 * setOnPullLoadMoreListener(PullLoadMoreRecyclerView.PullLoadMoreListener), setPullLoadMoreCompleted().
 * A vertical LinearLayout holding a SwipeRefreshLayout (pull down -> onRefresh) around a RecyclerView, and a
 * "loading" footer text; scrolling the RecyclerView down to its last item calls onLoadMore. */
package com.wuxiaolong.pullloadmorerecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout: a SwipeRefreshLayout around a RecyclerView (linear layout by default,
 * or a grid after setGridLayout), then a grey loading footer kept GONE until a load more starts.
 * Two flags, refreshing and loadingMore, keep the two operations apart. A pull-down during a load
 * more only drops the spinner. A scroll that shows the last adapter item while moving down (dy >
 * 0) calls onLoadMore only when neither is running, and it also disables pull-down. Both flags
 * stay set until setPullLoadMoreCompleted runs on the main thread, reposting itself there when
 * called elsewhere. The touch listener sees each event in dispatchTouchEvent before the children,
 * and true swallows it.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    /** Called on the main thread: onRefresh after a pull-down, onLoadMore when the last item is reached. */
    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final TextView footerView;
    private PullLoadMoreListener listener;
    private OnTouchListener touchListener;
    private boolean refreshing;
    private boolean loadingMore;

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        footerView = new TextView(context);
        footerView.setText("正在加载...");
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(Color.GRAY);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
        footerView.setPadding(0, pad, 0, pad);
        footerView.setVisibility(GONE);
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loadingMore || refreshing) {
                    if (!refreshing) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }
                refreshing = true;
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && isAtLastItem()) {
                    loadMore();
                }
            }
        });
    }

    private boolean isAtLastItem() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        int last = -1;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
        } else {
            return !recyclerView.canScrollVertically(1);
        }
        return last >= adapter.getItemCount() - 1;
    }

    private void loadMore() {
        if (loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerView.setVisibility(VISIBLE);
        swipeRefreshLayout.setEnabled(false);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /** Vertical grid with spanCount columns. */
    public void setGridLayout(int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setColorSchemeResources(@ColorRes int... colorResIds) {
        swipeRefreshLayout.setColorSchemeResources(colorResIds);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh or load more: hides the spinner and the loading footer. */
    public void setPullLoadMoreCompleted() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setPullLoadMoreCompleted();
                }
            });
            return;
        }
        refreshing = false;
        loadingMore = false;
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
        footerView.setVisibility(GONE);
    }

    /** The listener sees every touch first; returning true keeps it from the list (used to lock the list). */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null && isEnabled() && touchListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
