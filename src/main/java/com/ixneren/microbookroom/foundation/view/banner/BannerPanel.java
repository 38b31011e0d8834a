/*
 * Shows a looping image carousel in a RecyclerView that advances on a timer. With two or more
 * items, the adapter pads the list with a copy of the last item at the front and a copy of the
 * first item at the end. When a snap lands on either copy, the panel jumps without animation to
 * the matching real page, so scrolling can continue forever. setSource loads the data and starts
 * playback, while touches, attach and detach pause and resume the timer. Indicator listeners
 * receive the real item count and the selected real index whenever the data or the snapped page
 * changes.
 */
package com.ixneren.microbookroom.foundation.view.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.microbookroom.foundation.rxandroid2.schedulers.AndroidSchedulers;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.view.carousel.CarouselData;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BannerPanel extends RecyclerView {

    private BannerLayoutManager layoutManager;
    private BannerAdapter adapter;
    private List<IndicatorListener> indicatorListeners;
    private Disposable playDis;
    private ItemListener itemListener;

    private List<CarouselData> dataList;
    private int playGapSeconds = 4;
    /**
     * Index into dataList of the selected item; it is -1 until data is set.
     */
    private int currentItem = -1;
    /**
     * Adapter position currently snapped to, counting the padding copies; the timer advances from
     * it.
     */
    private int currentPosition = -1;

    public BannerPanel(Context context) {
        this(context, null);
    }

    public BannerPanel(Context context, AttributeSet atts) {
        super(context, atts);
        init(context);
    }

    private void init(Context context) {
        setHasFixedSize(true);
        dataList = new ArrayList<>();
        // The adapter gets this same list instance, so the edits setSource makes to dataList
        // change what the adapter shows.
        adapter = new BannerAdapter(dataList);
        setAdapter(adapter);
        layoutManager = new BannerLayoutManager(context);
        setLayoutManager(layoutManager);
        setOnFlingListener(new BannerSnap(this) {
            @Override
            protected void onSnap(View snapView) {
                if (null == adapter) {
                    return;
                }
                int realCount = adapter.getRealCount();
                // With fewer than two items there is no padding and nothing to wrap around.
                if (realCount < 2) {
                    return;
                }
                currentPosition = getChildAdapterPosition(snapView);
                currentItem = adapter.mapRealPosition(currentPosition);
                // With 3 items, adapter positions 0 to 4 show items 2, 0, 1, 2, 0. Snapping to 0
                // jumps to position 3 (item 2), and snapping to 4 jumps to position 1 (item 0).
                // Both targets show the same image as the copy, so the jump is invisible. Playback
                // is stopped around the jump and restarted so the timer counts from the new page.
                if (currentPosition == 0) {
                    // 位于最开始，切换到倒数第二张相同的页面上
                    cancelPlay();
                    currentPosition = realCount;
                    BannerPanel.this.scrollToPosition(currentPosition);
                    startPlay();
                } else if (currentPosition == realCount + 1) {
                    // 位于最后，切换到第二张相同的页面上
                    cancelPlay();
                    currentPosition = 1;
                    BannerPanel.this.scrollToPosition(currentPosition);
                    startPlay();
                }
                LogUtil.d("当前位置：" + currentItem);
                // currentItem was computed from the snapped position before any jump, and both
                // positions show the same item, so it stays valid.
                notifySelected();
            }
        });
    }

    public void setSource(List<CarouselData> imgUrlList) {
        // Playback stops first so the timer does not scroll while the data is being replaced.
        cancelPlay();
        dataList.clear();
        if (null != imgUrlList && !imgUrlList.isEmpty()) {
            dataList.addAll(imgUrlList);
        }
        adapter.notifyDataSetChanged();
        int realCount = getSourceCount();
        // Two or more items start on adapter position 1, the first real item after the leading
        // copy, and begin playing. A single item has no padding and sits at 0 without playback. An
        // empty list leaves both indices unchanged.
        if (realCount >= 2) {
            // 两张及以上，切换到第二张
            currentPosition = 1;
            currentItem = 0;
            scrollToPosition(currentPosition);
            startPlay();
        } else if (realCount >= 1) {
            // 只有一张，不自动播放
            currentPosition = 0;
            currentItem = 0;
            scrollToPosition(currentPosition);
        }
        alignFillIndicator();
    }

    private int getSourceCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Auto-play pauses while a finger is down and restarts when the gesture ends or is
        // cancelled. The event is still passed on, so scrolling keeps working.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                startPlay();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void startPlay() {
        // Disposing any earlier subscription first keeps at most one timer running, since
        // startPlay is called from several places.
        cancelPlay();
        int itemCount = getSourceCount();
        if (itemCount >= 2) {
            // The first tick comes after playGapSeconds and then one every playGapSeconds; ticks
            // are moved to the main thread before they touch the view.
            playDis = Observable.interval(playGapSeconds, playGapSeconds, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long aLong) throws Exception {
                            int itemsCount = adapter.getItemCount();
                            // Advances one adapter position from the last snapped one. The modulo
                            // wraps back to 0 if currentPosition is the trailing copy, for example
                            // (4 + 1) % 5 = 0 with 5 padded items.
                            int nextPosition = (currentPosition + 1) % itemsCount;
                            smoothScrollToPosition(nextPosition);
                        }
                    });
        }
    }

    public void cancelPlay() {
        if (playDis != null && !playDis.isDisposed()) {
            playDis.dispose();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes auto-play when the view is attached again; startPlay does nothing with fewer
        // than two items.
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before detaching ends the interval subscription, so it no longer scrolls a
        // detached view.
        cancelPlay();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void addIndicatorListener(IndicatorListener listener) {
        if (null == indicatorListeners) {
            indicatorListeners = new ArrayList<>();
        }
        // A new listener is aligned right away with the current count and selection, so it can be
        // added before or after setSource.
        listener.alignIndicators(getSourceCount(), currentItem);
        indicatorListeners.add(listener);
    }

    /**
     * Pushes the current count and selected item to every registered listener; it does nothing
     * when none are registered.
     */
    private void alignFillIndicator() {
        if (null != indicatorListeners && !indicatorListeners.isEmpty()) {
            int size = indicatorListeners.size();
            int count = getSourceCount();
            for (int i = 0; i < size; i++) {
                indicatorListeners.get(i).alignIndicators(count, currentItem);
            }
        }
    }

    /**
     * Runs after each snap and passes the same count and selected index as alignFillIndicator.
     */
    private void notifySelected() {
        if (null != indicatorListeners && !indicatorListeners.isEmpty()) {
            int size = indicatorListeners.size();
            int count = getSourceCount();
            for (int i = 0; i < size; i++) {
                indicatorListeners.get(i).alignIndicators(count, currentItem);
            }
        }
    }

    /**
     * Only one item listener is kept; a new call replaces the previous one.
     */
    public void addItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface IndicatorListener {
        void onSelected(int realPosition);

        boolean hasAligned();

        void alignIndicators(int realCount, int realPosition);
    }

    public interface ItemListener {
        void onClick(int realPosition,CarouselData data);
    }

    class BannerAdapter extends RecyclerView.Adapter<BannerViewHolder> {

        private List<CarouselData> dataList;

        public BannerAdapter(List<CarouselData> dataList) {
            this.dataList = dataList;
        }

        @NonNull
        @Override
        public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            imageView.setLayoutParams(lps);
            return new BannerViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
            // Padding positions map to real items, so each copy binds the same data and image as
            // the item it duplicates.
            final int realPosition = mapRealPosition(position);
            final CarouselData data = dataList.get(realPosition);
            if (null != holder.itemView) {
                SimpleDraweeView imageView = (SimpleDraweeView) holder.itemView;
                EliteFresco.get()
                        .sourceNet(data.getImagePath())
                        .defaultResId(data.getDefResId())
                        .build()
                        .intoTarget(imageView);

                // A fresh click listener is set on each bind, so the captured real index and data
                // match the item now bound to this recycled view.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != itemListener) {
                            itemListener.onClick(realPosition, data);
                        }
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(@NonNull BannerViewHolder holder, int position, @NonNull List<Object> payloads) {
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            int size = getRealCount();
            // Two padding copies are added only when there is something to loop: 3 items give 5
            // positions, 1 item gives 1 and 0 items give 0.
            return size >= 2 ? size + 2 : size;
        }

        public int getRealCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {

        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        }

        @Override
        public void onViewAttachedToWindow(@NonNull BannerViewHolder holder) {
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull BannerViewHolder holder) {
        }

        @Override
        public void onViewRecycled(@NonNull BannerViewHolder holder) {
        }

        /**
         * Maps an adapter position to a dataList index. With 4 items, 0 gives 3, 5 gives 0, and 1
         * to 4 give 0 to 3. With fewer than two items, the positions already match.
         */
        private int mapRealPosition(int position) {
            int realCount = getRealCount();
            if (realCount >= 2) {
                if (position == 0) {
                    return realCount - 1;// 第一张换成倒数第二张
                }
                realCount += 1;
                if (position == realCount) {
                    return 0;// 最后一张换成第一张
                }
                return position - 1;// 其余索引位置ViewHolder均后移一位
            } else {
                return position;
            }
        }

    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
