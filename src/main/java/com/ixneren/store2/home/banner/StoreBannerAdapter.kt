/*
 * Runs an endlessly looping horizontal banner on a RecyclerView. bind installs this adapter, a
 * layout manager with slower smooth scrolling, a pager snap helper and scroll and window
 * listeners. setData then loads items and jumps to a position near the middle of Int.MAX_VALUE
 * virtual positions. Every virtual position maps to an item by modulo, so curPage stores the raw
 * position while the indicator receives the item index. A Handler runnable advances one page every
 * five seconds. Dragging or detaching from the window stops it, and other scroll states restart it
 * when it is stopped.
 */
package com.ixneren.store2.home.banner

import android.content.Context
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco
import com.ixneren.microbookroom.foundation.util.LogUtil
import com.ixneren.onlinebookstore.bean.BannerBean
import com.ixneren.reader.H5WebActivity
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 焦点图适配器
 */
class StoreBannerAdapter(val context: Context) : RecyclerView.Adapter<StoreBannerAdapter.BannerHolder>() {

    var bannerListener: StoreBannerListener? = null
    /**
     * Raw adapter position, not an item index; computePage reduces it before it is shown or
     * reported.
     */
    private var curPage: Int = 0
    private var items: List<StoreBannerItem> = ArrayList()
    /**
     * Read by the scroll listener so an idle or settling state restarts playback only when it is
     * stopped.
     */
    private var isPlaying: Boolean = false //播放状态控制
    private var handler: Handler? = null
    /**
     * Created lazily in startPlay and nulled in stopPlay, so each start builds a fresh one.
     */
    private var runnable: Runnable? = null
    private var recyclerView: RecyclerView? = null
    private var bannerIndicator: StoreBannerIndicator? = null
    /**
     * Delay in milliseconds between automatic page advances.
     */
    private val duration: Long = 5 * 1000

    /**
     * 无限滚动
     */
    override fun getItemCount(): Int {
        // With 0 or 1 item the real count is returned and nothing loops. With 2 or more items
        // there are Int.MAX_VALUE virtual positions.
        return if (items.size < 2) items.size else Int.MAX_VALUE
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BannerHolder {
        val simpleDraweeView = SimpleDraweeView(context)
        simpleDraweeView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return BannerHolder(simpleDraweeView)
    }

    override fun onBindViewHolder(holder: BannerHolder?, position: Int) {
        // Example: with 3 items, position 7 shows item 7 % 3 = 1.
        val page = computePage(position)
        holder?.show(items[page])
    }

    fun bind(targetRV: RecyclerView, indicator: StoreBannerIndicator? = null) {
        recyclerView = targetRV
        bannerIndicator = indicator
        targetRV.adapter = this
        // The override lets automatic smoothScrollToPosition calls use the slower scroller below.
        targetRV.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
                val linearSmoothScroller = object : LinearSmoothScroller(context) {
                    //时间毫秒/像素
                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
                        // Returns milliseconds per pixel. At 480 dpi this is 150/480 = 0.3125 ms,
                        // so a 1080-pixel page takes about 337 ms.
                        return 150f / displayMetrics!!.densityDpi
                    }
                }
                linearSmoothScroller.targetPosition = position
                startSmoothScroll(linearSmoothScroller)
            }
        }

        object : PagerSnapHelper() {
            override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
                val findTargetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                // After a fling settles on a target, that position becomes curPage so the
                // indicator follows manual swipes.
                onPageSelected(findTargetSnapPosition)
                return findTargetSnapPosition
            }
        }.attachToRecyclerView(targetRV)

        targetRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // Settling caused by the runnable's own smooth scroll leaves playback running,
                // because isPlaying is already true.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    stopPlay()
                } else {
                    if (!isPlaying) {
                        startPlay()
                    }
                }
            }
        })
        targetRV.viewTreeObserver.addOnWindowAttachListener(object : ViewTreeObserver.OnWindowAttachListener{
            override fun onWindowDetached() {
                // Stops the timer so posts do not keep firing after the banner leaves the window.
                stopPlay()
            }

            override fun onWindowAttached() {
            }
        })
    }

    fun setData(items: List<StoreBannerItem>) {
        // Stops first so a pending runnable cannot advance using the old item list.
        stopPlay()
        this.items = items
        bannerIndicator?.onDataChange(items.size)
        notifyDataSetChanged()
        // Only looping mode gets centred. Fewer than two items stay at position 0 with no
        // playback.
        if (itemCount >= 2) {
            toCenterPage()
        }
    }

    //滑动中间页
    private fun toCenterPage() {
        // Centring leaves about a billion positions of swipe room in each direction.
        val centerPosition = Integer.MAX_VALUE / 2
        // Rounds down to a multiple of items.size so the start shows item 0. Example: with 4
        // items, 1073741823 % 4 = 3, giving step 1073741820.
        val step = centerPosition - centerPosition % items.size
        recyclerView?.scrollToPosition(step)
        onPageSelected(step)
        startPlay()
    }

    /**
     * 自动播放
     */
    fun startPlay(firstShow: Boolean? = false) {
        // Clearing any queued runnable first keeps repeated calls from stacking several timers.
        stopPlay()
        if (firstShow != null && firstShow) {
            // firstShow restores the saved position, for example after the view was recreated.
            recyclerView?.scrollToPosition(curPage)
        }
        if (itemCount >= 2) {
            if(handler == null) handler = Handler()
            if (runnable == null) runnable = object : Runnable {
                override fun run() {
                    // Advances one raw position, scrolls, updates the indicator, then reposts
                    // itself to keep the loop going.
                    val i = curPage + 1
                    recyclerView?.smoothScrollToPosition(i)
                    onPageSelected(i)
                    handler?.postDelayed(runnable, duration)
                }
            }
            handler?.postDelayed(runnable, duration)
            isPlaying = true
        }
    }

    fun stopPlay() {
        if (runnable != null) {
            // Drops the pending post, so no further advance runs until startPlay is called again.
            handler?.removeCallbacks(runnable)
            runnable = null
        }
        isPlaying = false
    }

    private fun onPageSelected(page: Int) {
        curPage = page
        // The indicator needs the item index, not the raw position.
        val currentItem = computePage(curPage)
        LogUtil.d("当前位置：$currentItem")
        bannerIndicator?.onPageChange(currentItem)
    }

    private fun computePage(page: Int): Int {
        return page % items.size
    }

    class BannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun show(item: StoreBannerItem) {
            // dataBean is cast to BannerBean. Its image URL is centre-cropped, with a default
            // image used when nothing is loaded.
            val build = EliteFresco.get().sourceNet((item.dataBean as BannerBean).imgUrl)
                .actualScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .defaultResId(R.mipmap.ic_banner_default).build()
            build.intoTarget(itemView as SimpleDraweeView)
            // Set on every bind, replacing the previous listener, so a recycled view always opens
            // the page for the item it currently shows.
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    H5WebActivity.start(itemView.context, (item.dataBean as BannerBean).url, (item.dataBean as BannerBean).name)
                }
            })
        }
    }
}
