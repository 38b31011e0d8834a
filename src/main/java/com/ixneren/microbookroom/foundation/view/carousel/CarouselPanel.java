/*
 * Shows a swipeable image carousel inside a card: a ViewPager fills the panel, and an optional row
 * of dot indicators sits on top along the bottom edge. setSource drives everything: it resizes the
 * shared list of lazy page views, fills them with data and notifies the adapter. It then realigns
 * every IndicatorListener and restarts the auto-play timer. Page changes reach the indicators
 * through notifySelected. Touches pause auto-play on press and resume it on release, and detaching
 * from the window stops the timer.
 */
package com.ixneren.microbookroom.foundation.view.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixneren.microbookroom.foundation.R;
import com.ixneren.microbookroom.foundation.rxandroid2.schedulers.AndroidSchedulers;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 轮播图控件
 */
public class CarouselPanel extends CardView {
    private CarouselAdapter mAdapter;
    private ViewPager mVP;
    private EventListener mEventListener;
    private List<CarouselData> mSources;
    /**
     * The same list object is handed to the adapter in init, so it is always resized in place and
     * never replaced.
     */
    private List<CarouselLazyView> mLazyViews;

    //指示器
    private List<IndicatorListener> mIndicatorListeners;
    private boolean mIndicatorEnable = false;//是否显示指示器
    private int mIndicatorLayoutHeight;//指示器容器的高度
    private int mIndicatorLayoutBg;//指示器容器的背景色
    private int mIndicatorShape = 0;//指示器形状
    private int mIndicatorSize;//指示器大小
    private int mIndicatorRoundRadius;//圆角半径
    private int mIndicatorNormalColor = CarouselIndicator.NORMAL_COLOR;//指示器常规状态颜色
    private int mIndicatorSelectedColor = CarouselIndicator.SELECTED_COLOR;//指示器选中状态颜色

    private boolean mAutoPlayEnable = false;
    /**
     * Handle of the running auto-play interval; startPlay disposes the previous one before
     * creating a new one.
     */
    private Disposable mPlayDis;//定时任务
    /**
     * Used both as the initial delay and as the period of the interval.
     */
    private int mPlayGapSeconds = 4;//播放间隔秒数
    /**
     * Applied to the ViewPager only once, in init.
     */
    private int mOffScreenPages = 1;//预加载个数
    private int mPageMargin;//页间距
    /**
     * -1 means no placeholder was configured; the value is passed through unchanged to each lazy
     * view.
     */
    private int mDefaultImgResId = -1;//默认占位图

    public CarouselPanel(Context context) {
        this(context, null);
    }

    public CarouselPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Pixel defaults are computed first so that every styled attribute read below falls back to
     * them when absent from XML.
     */
    private void init(Context context, AttributeSet attrs) {
        mIndicatorLayoutHeight = ScreenUtil.dpToPx(10);
        mIndicatorLayoutBg = Color.parseColor("#1A000000");
        mIndicatorSize = ScreenUtil.dpToPx(5);
        mIndicatorRoundRadius = ScreenUtil.dpToPx(0.5f);
        mPageMargin = ScreenUtil.dpToPx(2);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CarouselPanel);
            mPageMargin = typedArray.getDimensionPixelSize(R.styleable.CarouselPanel_pageMargin, mPageMargin);
            mAutoPlayEnable = typedArray.getBoolean(R.styleable.CarouselPanel_autoPlayEnable, mAutoPlayEnable);
            mPlayGapSeconds = typedArray.getInteger(R.styleable.CarouselPanel_autoPlayGap, mPlayGapSeconds);
            mOffScreenPages = typedArray.getInteger(R.styleable.CarouselPanel_offScreenPage, mOffScreenPages);
            mDefaultImgResId = typedArray.getResourceId(R.styleable.CarouselPanel_defaultImg, mDefaultImgResId);

            mIndicatorEnable = typedArray.getBoolean(R.styleable.CarouselPanel_indicatorEnable, mIndicatorEnable);
            mIndicatorLayoutBg = typedArray.getColor(R.styleable.CarouselPanel_indicatorLayoutBg, mIndicatorLayoutBg);
            mIndicatorSize = typedArray.getDimensionPixelSize(R.styleable.CarouselPanel_indicatorSize, mIndicatorSize);
            mIndicatorRoundRadius = typedArray.getDimensionPixelOffset(R.styleable.CarouselPanel_indicatorRoundRadius, mIndicatorRoundRadius);
            mIndicatorShape = typedArray.getInt(R.styleable.CarouselPanel_indicatorShape, mIndicatorShape);
            mIndicatorNormalColor = typedArray.getColor(R.styleable.CarouselPanel_indicatorNormalColor, mIndicatorNormalColor);
            mIndicatorSelectedColor = typedArray.getColor(R.styleable.CarouselPanel_indicatorSelectedColor, mIndicatorSelectedColor);
            // Recycled only after all attributes have been read from it.
            typedArray.recycle();
        }

        //组装视图
        if (mLazyViews == null) {
            mLazyViews = new ArrayList<>();
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mVP = new ViewPager(context);
        mVP.setOffscreenPageLimit(mOffScreenPages);
        mVP.setLayoutParams(layoutParams);
        mVP.setPageMargin(mPageMargin);
        // The adapter shares mLazyViews, so later changes to that list become visible after
        // notifyDataSetChanged.
        mAdapter = new CarouselAdapter(context, mLazyViews);
        mVP.setAdapter(mAdapter);
        addView(mVP);

        //添加默认的三个监听器
        initListener();
    }

    private void initListener() {
        // Registered while there is no data yet, so this first alignment with size 0 only marks
        // the listener as aligned.
        addIndicatorListener(new InnerIndicatorListener());

        // Default click handler, which only logs; callers replace it through setEventListener.
        setEventListener(new EventListener() {
            @Override
            public void onClick(int pos, CarouselData entity) {
                LogUtil.d("onClick：" + pos + " " + entity.getImagePath());
            }
        });

        mVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d("当前位置：" + position);
                // Forwards every page selection to the indicator listeners.
                notifySelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtil.d("onFinishInflate");
    }

    /**
     * Asks the parent not to intercept on every event so horizontal swipes reach the ViewPager.
     * DOWN pauses auto-play, and UP, CANCEL or OUTSIDE restart it with a full gap; MOVE events
     * leave the timer alone.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //如果该CardView的父控件没有禁用拦截机制就需要禁用，或者直接不禁用拦截机制，重写onInterceptTouchEvent()拦截
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (ev.getAction()){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                startPlay();
                break;
            case MotionEvent.ACTION_DOWN:
                cancelPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Cancels first, so at most one timer runs; nothing starts unless auto-play is enabled and
     * there are at least two pages.
     */
    private void startPlay() {
        cancelPlay();
        if (mAutoPlayEnable && mAdapter.getCount() > 1) {
            // The interval emits off the main thread, so ticks are moved to the main thread before
            // touching the ViewPager.
            mPlayDis = Observable.interval(mPlayGapSeconds, mPlayGapSeconds, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            int cur = mVP.getCurrentItem();
                            int size = mAdapter.getCount();
                            // Wraps to the start: with 3 pages and cur 2, (2 + 1) % 3 = 0.
                            int nextIdx = (cur + 1) % size;
                            mVP.setCurrentItem(nextIdx, true);
                        }
                    });
        }
    }

    private void cancelPlay() {
        if (mPlayDis != null && !mPlayDis.isDisposed()) {
            mPlayDis.dispose();
        }
    }

    /**
     * Stops auto-play, empties the pages and aligns the indicators to 0, which detaches the
     * indicator row.
     */
    public void clear(){
        cancelPlay();
        if(mLazyViews!=null){
            mLazyViews.clear();
        }
        mAdapter.notifyDataSetChanged();
        alignFillIndicator(0);
    }

    /**
     * Keeps existing views from the front and only adds or drops at the end; going from 5 to 3
     * removes the last two.
     */
    private void alignFillLazyView(int size) {
        while (mLazyViews.size() < size) {
            mLazyViews.add(new CarouselLazyView(getContext(), mEventListener));
        }
        while (mLazyViews.size() > size) {
            mLazyViews.remove(mLazyViews.size() - 1);
        }
    }

    private void alignFillIndicator(int size) {
        if (mIndicatorListeners != null && !mIndicatorListeners.isEmpty()) {
            // Passes the pager's current item so each listener can re-highlight it after resizing.
            int curPosition = mVP.getCurrentItem();
            for (int i = 0, count = mIndicatorListeners.size(); i < count; i++) {
                mIndicatorListeners.get(i).alignIndicators(size, curPosition);
            }
        }
    }

    private void notifySelected(int position) {
        if (mIndicatorListeners != null && !mIndicatorListeners.isEmpty()) {
            int totalSize = mIndicatorListeners.size();
            int sourceLen = getSourceLen();
            for(int i=0;i<totalSize;i++){
                // A listener that has never been aligned gets a full alignment with the current
                // source length instead of a plain selection.
                if (mIndicatorListeners.get(i).hasAligned()) {
                    mIndicatorListeners.get(i).onSelected(position);
                } else {
                    mIndicatorListeners.get(i).alignIndicators(sourceLen, position);
                }
            }

        }
    }

    /**
     * Views are sized before setData, the adapter is notified before the indicators are realigned,
     * and auto-play restarts last.
     */
    private void update() {
        int sourceLen = getSourceLen();
        alignFillLazyView(sourceLen);
        for (int i = 0; i < sourceLen; i++) {
            mLazyViews.get(i).setData(i, mSources.get(i), mDefaultImgResId);
        }
        mAdapter.notifyDataSetChanged();
        alignFillIndicator(sourceLen);
        startPlay();
    }

    public void setSource(List<CarouselData> sources) {
        mSources = sources;
        // Null and empty lists both go through clear().
        if (mSources == null || mSources.isEmpty()) {
            clear();
        } else {
            update();
        }
        if (getSourceLen() >= 1) {
            //任意数据变动，都将view置到第一张
            mVP.setCurrentItem(0);
            notifySelected(0);
        }
    }

    private int getSourceLen() {
        return mSources != null ? mSources.size() : 0;
    }

    /**
     * The new listener is aligned to the current data before it is added, so it starts in step
     * with the pages.
     */
    public void addIndicatorListener(IndicatorListener listener) {
        if (mIndicatorListeners == null) {
            mIndicatorListeners = new ArrayList<>();
        }
        listener.alignIndicators(getSourceLen(), mVP.getCurrentItem());
        mIndicatorListeners.add(listener);
    }

    /**
     * Lazy views receive whichever listener is current when alignFillLazyView creates them.
     */
    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Built-in indicator: a horizontal LinearLayout of CarouselIndicator dots, pinned to the
     * bottom of the panel.
     */
    private class InnerIndicatorListener implements IndicatorListener {
        private LinearLayout container;
        private List<CarouselIndicator> indicators;
        private int sourceSize = -1;
        /**
         * -1 means no dot has been highlighted yet.
         */
        private int curPosition = -1;
        private boolean aligned = false;

        @Override
        public boolean hasAligned() {
            return aligned;
        }

        @Override
        public void alignIndicators(int size, int curPosition) {
            // Set even when no dots are shown, so later selections go to onSelected rather than
            // back here.
            if (!aligned) {
                aligned = true;
            }
            // Dots appear only when enabled and there are at least two pages; otherwise the row is
            // detached, but its dots are kept for reuse.
            if (mIndicatorEnable && size > 1) {
                sourceSize = size;
                // Created once and reused across later alignments.
                if (container == null) {
                    //初始化一个广告成员容器控件，用于存放指示器
                    FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            mIndicatorLayoutHeight);
                    containerLayoutParams.gravity = Gravity.BOTTOM;
                    container = new LinearLayout(getContext());
                    container.setLayoutParams(containerLayoutParams);
                    container.setGravity(Gravity.CENTER);
                    container.setBackgroundColor(mIndicatorLayoutBg);
                }

                //初始化一个列表，用于存放成员数据
                if (indicators == null) {
                    indicators = new ArrayList<>();
                }
                //初始化一个成员创建参数，用于创建指示器
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(mIndicatorSize, mIndicatorSize);
                itemLayoutParams.leftMargin = mIndicatorSize / 2;
                itemLayoutParams.rightMargin = mIndicatorSize / 2;

                //动态调整指示器
                while (indicators.size() < size) {
                    CarouselIndicator indicatorItem = new CarouselIndicator(getContext());
                    indicatorItem.setShape(mIndicatorShape);
                    indicatorItem.setNormalColor(mIndicatorNormalColor);
                    indicatorItem.setSelectedColor(mIndicatorSelectedColor);
                    indicatorItem.setRoundRadius(mIndicatorRoundRadius);
                    indicatorItem.setLayoutParams(itemLayoutParams);
                    indicators.add(indicatorItem);
                    container.addView(indicatorItem);
                }
                // Shrinks from the end, detaching each removed dot from the row.
                while (indicators.size() > size) {
                    CarouselIndicator indicator = indicators.get(indicators.size() - 1);
                    if (indicator != null && indicator.getParent() != null) {
                        container.removeView(indicator);
                    }
                    indicators.remove(indicators.size() - 1);
                }
                if (container.getParent() == null) {
                    // Added after the ViewPager, so the row is drawn above the pages.
                    addView(container);
                }
                // If position equals the remembered curPosition, nothing is redrawn.
                onSelected(curPosition);
            } else {
                if (container != null && container.getParent() != null) {
                    removeView(container);
                }
            }
        }

        @Override
        public void onSelected(int position) {
            if (indicators == null || indicators.isEmpty()) {
                return;
            }
            // Repeated selections of the same page are ignored.
            if (position != curPosition) {

                //更新选中角标；旧角标可能已随数据减少而被移除
                if (curPosition >= 0 && curPosition < indicators.size()) {
                    indicators.get(curPosition).updateStatus(0);
                }
                // Status 1 goes to the new position and 0 to the previous one; position must fall
                // within the current dot list.
                indicators.get(position).updateStatus(1);
                curPosition = position;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer when detached; a later touch release or setSource starts it again.
        if (mPlayDis != null && !mPlayDis.isDisposed()) {
            mPlayDis.dispose();
        }
    }

    /**
     * Receives the clicked page's index and its data.
     */
    public interface EventListener {
        void onClick(int curPosition, CarouselData entity);
    }
}
