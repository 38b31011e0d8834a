/*
 * Extends ListView with a refresh header and a load-more footer, both driven by this class's own
 * touch and scroll handling. onTouchEvent turns finger movement into header height or footer
 * bottom margin. On release it starts a refresh or a load when a threshold is passed, and then
 * starts a Scroller that computeScroll plays back frame by frame to collapse or settle those
 * views. mPullRefreshing and mPullLoading make the two listener callbacks fire once per cycle
 * until stopRefresh or stopLoadMore clears them. The list installs itself as its own scroll
 * listener and forwards events to a listener the caller sets, while keeping the total item count
 * that the end-of-list checks use.
 */
package com.ixneren.microbookroom.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.ixneren.microbookroom.R;

/**
 * 支持下拉刷新、上拉加载更多的 ListView。
 * <ul>
 * <li>The refresh header is list position 0 (not clickable), so item positions in
 * OnItemClickListener start at 1; use parent.getItemAtPosition(position).</li>
 * <li>Pull down at the top past the header height and release: {@link IXListViewListener#onRefresh()};
 * the header keeps spinning until {@link #stopRefresh()}.</li>
 * <li>With {@link #setPullLoadEnable(boolean)} true a footer "查看更多" is shown; pulling up at the end,
 * tapping the footer, or stopping a scroll at the end calls {@link IXListViewListener#onLoadMore()}
 * once until {@link #stopLoadMore()} (or setPullLoadEnable) is called.</li>
 * </ul>
 * Listener calls happen on the UI thread, from touch / scroll handling.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Tells computeScroll whether the running Scroller animates the header height or the footer
     * margin; only one of them runs at a time.
     */
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /** 上拉超过该距离（dp）松开即加载更多 */
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;
    /** 手指移动距离与头部/底部变化的比例 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no gesture is being tracked; it is reset on UP and CANCEL.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private XListViewHeader mHeaderView;
    /**
     * Starts at 60dp in pixels and is replaced by the measured header content height after the
     * first layout; passing this height arms a refresh.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private XListViewFooter mFooterView;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mIsFooterReady = false;
    /**
     * Set to 50dp in pixels in initWithContext, for example 100px at density 2.
     */
    private int mPullLoadMoreDelta;

    /**
     * Updated from onScroll and includes the header and footer rows, so the footer is at
     * mTotalItemCount - 1.
     */
    private int mTotalItemCount;
    private int mScrollBack;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // setOnScrollListener is overridden to only store the caller's listener, so the base class
        // method is called directly to register this list.
        super.setOnScrollListener(this);

        float density = context.getResources().getDisplayMetrics().density;
        mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * density);
        mHeaderViewHeight = (int) (60 * density);

        mHeaderView = new XListViewHeader(context);
        // Added with no data and as not selectable, which makes it row 0 and shifts adapter items
        // to start at 1.
        addHeaderView(mHeaderView, null, false);
        final View headerContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        headerContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (headerContent.getHeight() > 0) {
                    mHeaderViewHeight = headerContent.getHeight();
                    // The listener removes itself once a real height is seen, so later layout
                    // passes, such as the header resizing while pulled, do not change the
                    // threshold.
                    headerContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        mFooterView = new XListViewFooter(context);
        // Loading more is off by default, so the footer starts collapsed until
        // setPullLoadEnable(true).
        mFooterView.hide();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只添加一次，保证位于最后
        if (!mIsFooterReady) {
            // The flag stops a second setAdapter call from adding the footer twice; adding it
            // before the adapter is set keeps it after every adapter row.
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * 启用/禁用下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Only the content is hidden; the header row itself stays at position 0.
        mHeaderView.setContentVisible(enable);
    }

    /**
     * 启用/禁用加载更多
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.hide();
            // Without the click listener a tap on the hidden footer cannot start a load.
            mFooterView.setOnClickListener(null);
            mFooterView.setBottomMargin(0);
        } else {
            // Enabling clears any load still marked as running, so the next pull, tap or scroll to
            // the end can call onLoadMore again.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 停止刷新，收起头部
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // The header is collapsed only if a refresh was running, while the state and arrow are
            // reset in every case.
            resetHeaderHeight();
        }
        mHeaderView.setState(XListViewHeader.STATE_NORMAL);
    }

    /**
     * 停止加载更多
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            // Unlike stopRefresh, this does not animate; the footer margin has already been reset
            // when the finger was lifted.
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /**
     * 设置上次刷新时间
     */
    public void setRefreshTime(String time) {
        mHeaderView.setRefreshTime(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void updateHeaderHeight(float delta) {
        // The delta may be negative when the user pushes back up; setVisibleHeight clamps the
        // result at 0.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            if (mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                mHeaderView.setState(XListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list pinned to its first row while the header grows, so the pull stretches the
        // header and does not scroll the items.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        if (height == 0) {
            return;
        }
        // 正在刷新且头部未完全显示时不回弹
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0;
        // A refreshing header pulled taller settles back to exactly its full height, and any other
        // header collapses to 0: with a full height of 120, a refreshing header at 200 animates by
        // -80 down to 120.
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // Scroller only computes the values; the y coordinate stands for the header height, and
        // computeScroll applies each frame.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // Added to the current bottom margin, so the footer grows while the user keeps pulling up.
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            // The footer turns to its release hint once the margin passes mPullLoadMoreDelta, for
            // example past 100px at density 2.
            if (height > mPullLoadMoreDelta) {
                mFooterView.setState(XListViewFooter.STATE_READY);
            } else {
                mFooterView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        // Only a footer that was pulled up is animated; a zero margin needs no scroll back.
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startRefresh() {
        // Set before the listener runs, so a stopRefresh called at once from inside onRefresh is
        // not undone afterwards.
        mPullRefreshing = true;
        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // The guard makes onLoadMore fire once per cycle, even though a footer tap, a release and
        // a scroll-idle event can all reach here.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the DOWN event was not seen, the first event becomes the reference point, so its
        // delta is 0 and not a jump from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the header resizing under the finger
                // would shift view-relative coordinates.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header branch comes first; the footer branch runs only when the header is
                // not being pulled or shown, for example when the list is shorter than the screen.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // 第一项可见，头部已显示或在下拉
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // 最后一项可见，底部已拉起或在上拉
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                        // startRefresh runs before resetHeaderHeight so the reset sees the refresh
                        // flag and settles at full header height rather than collapsing.
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    // The footer is always animated back to 0 after release, whether or not a load
                    // started.
                    if (mEnablePullLoad && mFooterView.getBottomMargin() > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
            default:
                break;
        }
        // The base ListView still handles every event, which gives normal scrolling and clicks.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                // Each frame writes the Scroller's current value into the header height or footer
                // margin, and postInvalidate asks for the next frame until the animation ends.
                mHeaderView.setVisibleHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // 滑动停止在列表末尾时自动加载更多
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading
                && !mPullRefreshing && mTotalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= mTotalItemCount - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 总数包含头部和底部
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 下拉刷新 / 加载更多回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
