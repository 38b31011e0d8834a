/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from this app's calls:
 * a FrameLayout around one content child with a header above it and a footer below it. Pulling down
 * (content at its top) past the header height and releasing calls OnRefreshListener.onRefresh; pulling up
 * (content at its bottom) past the footer height calls OnLoadMoreListener.onLoadMore unless load more is
 * off or no-more-data is set. The pull moves content/header/footer with translationY. */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final long ANIMATION_MS = 250;

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    /** Creator for the header of every SmartRefreshLayout built afterwards. */
    public static void setDefaultRefreshHeaderCreator(@NonNull DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    /** Creator for the footer of every SmartRefreshLayout built afterwards. */
    public static void setDefaultRefreshFooterCreator(@NonNull DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RefreshHeader header;
    private final RefreshFooter footer;
    private final int touchSlop;

    private int headerHeight;
    private int footerHeight;
    private float dragRate = 0.5f;
    private float headerMaxDragRate = 2.5f;
    private float footerMaxDragRate = 2.5f;
    private volatile boolean enableRefresh = true;
    private volatile boolean enableLoadMore = true;
    private volatile boolean disableContentWhenRefresh;
    private volatile boolean disableContentWhenLoading;
    private boolean noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private RefreshState state = RefreshState.None;
    private float spinner;
    private ValueAnimator animator;

    // Gesture
    private float downX;
    private float downY;
    private float lastY;
    private float dragOriginY;
    private int dragMode; // 1 pulling down, -1 pulling up, 0 not dragging
    private boolean gestureBlocked;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp2px(60);
        footerHeight = dp2px(60);
        // Without a creator this falls back to ClassicsHeader and ClassicsFooter. The library
        // instead defaults to BezierRadarHeader and BallPulseFooter when no creator is set. The
        // static creators are read only in this constructor, so they have to be set before the
        // layout is built.
        header = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        footer = sFooterCreator != null ? sFooterCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        addView(header.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        addView(footer.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
    }

    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---------------------------------------------------------------- settings

    public SmartRefreshLayout setHeaderHeight(float dp) {
        headerHeight = Math.max(1, dp2px(dp));
        View v = header.getView();
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null) {
            lp.height = headerHeight;
            v.setLayoutParams(lp);
        }
        return this;
    }

    public SmartRefreshLayout setDragRate(float rate) {
        dragRate = rate;
        return this;
    }

    public SmartRefreshLayout setHeaderMaxDragRate(float rate) {
        headerMaxDragRate = rate;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
        return this;
    }

    public SmartRefreshLayout setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    // ---------------------------------------------------------------- finishing

    public SmartRefreshLayout finishRefresh() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.Refreshing) {
                    // The collapse starts at once here. The library's ClassicsHeader instead keeps
                    // its finished text on screen for a short finish duration before the header
                    // springs back.
                    setState(RefreshState.RefreshFinish);
                    animateSpinnerTo(0, RefreshState.RefreshFinish);
                }
            }
        });
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.Loading) {
                    setState(RefreshState.LoadFinish);
                    animateSpinnerTo(0, RefreshState.LoadFinish);
                }
            }
        });
        return this;
    }

    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        setNoMoreData(true);
        return finishLoadMore();
    }

    public SmartRefreshLayout setNoMoreData(final boolean noMoreData) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                SmartRefreshLayout.this.noMoreData = noMoreData;
                footer.setNoMoreData(noMoreData);
            }
        });
        return this;
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    // ---------------------------------------------------------------- layout

    private View getContent() {
        View headerView = header.getView();
        View footerView = footer.getView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        View h = header.getView();
        h.layout(getPaddingLeft(), -h.getMeasuredHeight(), width - getPaddingRight(), 0);
        View f = footer.getView();
        f.layout(getPaddingLeft(), height, width - getPaddingRight(), height + f.getMeasuredHeight());
        applySpinner();
    }

    private void setSpinner(float value) {
        spinner = value;
        applySpinner();
    }

    private void applySpinner() {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(spinner);
        }
        header.getView().setTranslationY(Math.max(spinner, 0));
        footer.getView().setTranslationY(Math.min(spinner, 0));
    }

    private void setState(RefreshState newState) {
        if (state == newState) {
            return;
        }
        RefreshState old = state;
        state = newState;
        header.onStateChanged(this, old, newState);
        footer.onStateChanged(this, old, newState);
    }

    private void stopAnimator() {
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.cancel();
        }
    }

    /** Moves the spinner to target; when it gets there and the state is still finishedState, goes to None. */
    private void animateSpinnerTo(final float target, final RefreshState finishedState) {
        stopAnimator();
        if (spinner == target || getWindowToken() == null) {
            setSpinner(target);
            if (finishedState != null && state == finishedState) {
                setState(RefreshState.None);
            }
            return;
        }
        final ValueAnimator a = ValueAnimator.ofFloat(spinner, target);
        a.setDuration(ANIMATION_MS);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animator == a) {
                    setSpinner((Float) animation.getAnimatedValue());
                }
            }
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != a) {
                    return; // cancelled or replaced
                }
                animator = null;
                setSpinner(target);
                if (finishedState != null && state == finishedState) {
                    setState(RefreshState.None);
                }
            }
        });
        animator = a;
        a.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // Jump to the end instead of animating off screen.
            ValueAnimator a = animator;
            a.end();
        }
    }

    // ---------------------------------------------------------------- touch

    private boolean isContentBlocked() {
        return (state == RefreshState.Refreshing && disableContentWhenRefresh)
                || (state == RefreshState.Loading && disableContentWhenLoading);
    }

    private boolean canStartDrag() {
        return state == RefreshState.None || state == RefreshState.RefreshFinish || state == RefreshState.LoadFinish;
    }

    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean tryStartDrag(MotionEvent ev) {
        if (!canStartDrag()) {
            return false;
        }
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        if (Math.abs(dy) < touchSlop || Math.abs(dy) < Math.abs(dx)) {
            return false;
        }
        View content = getContent();
        int mode;
        if (dy > 0 && enableRefresh && (content == null || !canScroll(content, -1))) {
            mode = 1;
        } else if (dy < 0 && enableLoadMore && (content == null || !canScroll(content, 1))) {
            mode = -1;
        } else {
            return false;
        }
        dragMode = mode;
        // A gesture that already scrolled the content continues from where the finger is now.
        boolean stillInSlop = Math.abs(lastY - downY) < touchSlop;
        dragOriginY = stillInSlop ? downY + mode * touchSlop : lastY;
        stopAnimator();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void cancelChildren(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void moveSpinner(float y) {
        float offset = (y - dragOriginY) * dragRate;
        if (dragMode > 0) {
            offset = Math.max(0, Math.min(offset, headerHeight * headerMaxDragRate));
            setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            offset = Math.min(0, Math.max(offset, -footerHeight * footerMaxDragRate));
            if (!noMoreData) {
                setState(-offset >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            }
        }
        setSpinner(offset);
    }

    private void release(boolean canceled) {
        int mode = dragMode;
        dragMode = 0;
        if (!canceled && mode > 0 && state == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.Refreshing);
            animateSpinnerTo(headerHeight, null);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
            return;
        }
        if (!canceled && mode < 0 && state == RefreshState.ReleaseToLoad && !noMoreData) {
            setState(RefreshState.Loading);
            animateSpinnerTo(-footerHeight, null);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
            return;
        }
        if (state != RefreshState.Refreshing && state != RefreshState.Loading) {
            setState(RefreshState.None);
        }
        animateSpinnerTo(0, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragMode = 0;
            downX = ev.getX();
            downY = ev.getY();
            lastY = downY;
            gestureBlocked = isContentBlocked();
            if (gestureBlocked) {
                return true;
            }
            boolean handled = super.dispatchTouchEvent(ev);
            // Keep the rest of the gesture even if no child wants it, so a pull can start.
            return handled || enableRefresh || enableLoadMore;
        }
        if (gestureBlocked) {
            return true;
        }
        try {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    if (dragMode == 0 && tryStartDrag(ev)) {
                        cancelChildren(ev);
                    }
                    if (dragMode != 0) {
                        moveSpinner(ev.getY());
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragMode == 0 && tryStartDrag(ev)) {
                        cancelChildren(ev);
                    }
                    if (dragMode != 0) {
                        moveSpinner(ev.getY());
                        release(false);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (dragMode != 0) {
                        release(true);
                        return true;
                    }
                    break;
                default:
                    if (dragMode != 0) {
                        return true;
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        } finally {
            lastY = ev.getY();
        }
    }
}
