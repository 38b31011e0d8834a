/*
 * Binds a banner group item into a home-list row: it sizes the card to the screen, connects a
 * StoreBannerAdapter to the inner RecyclerView and indicator, and runs or halts autoplay. Playback
 * starts when the row attaches to the window and stops when it detaches. While attached, a
 * LiveEventBus observer on hostAdapter.HOME_TAB_VISIBLE restarts play on true and stops it on
 * false or null. initItemView must run before the other callbacks, since it assigns every lateinit
 * field they use.
 */
package com.ixneren.store2.home.banner

import android.arch.lifecycle.Observer
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.util.LogUtil
import com.ixneren.microbookroom.foundation.util.ScreenUtil
import com.ixneren.store2.home.StoreItemAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder

class StoreBannerHolder(itemView: View, adapter: StoreItemAdapter) :
        AbsViewHolder<StoreBannerGroupItem, StoreItemAdapter>(itemView, adapter), StoreBannerListener {

    private lateinit var cardView: CardView

    private lateinit var recyclerView: RecyclerView

    private lateinit var indicator: StoreBannerIndicator

    private lateinit var bannerAdapter: StoreBannerAdapter

    private lateinit var visibleObserver: Observer<Boolean>

    override fun initItemView() {
        super.initItemView()
        cardView = itemView.findViewById(R.id.cv_banner)
        val layoutParams = cardView.layoutParams
        layoutParams.width = ScreenUtil.getAppSize()[0] - ScreenUtil.dpToPx(30f)
        // Keeps a 345:125 aspect ratio with integer division, e.g. a 990 px wide card gets 990 *
        // 125 / 345 = 358 px of height.
        layoutParams.height = layoutParams.width * 125 / 345
        cardView.layoutParams = layoutParams

        recyclerView = itemView.findViewById(R.id.rv_banner)
        indicator = itemView.findViewById(R.id.indicator_banner)

        bannerAdapter = StoreBannerAdapter(context)
        // The holder receives page-change and click callbacks through this listener before the
        // adapter is bound.
        bannerAdapter.bannerListener = this
        bannerAdapter.bind(recyclerView, indicator)

        visibleObserver = object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                // A null event value is treated like false and stops playback.
                if (b != null && b) {
                    bannerAdapter.startPlay(true)
                } else {
                    bannerAdapter.stopPlay()
                }
            }
        }
        // observeForever delivers tab-visibility events without any lifecycle owner, so the observer
        // is registered while the holder is attached to the window and removed when it detaches.
    }

    override fun refreshItemView() {
        val data = hostItem.dataBean
        // Each rebind hands the current dataBean to the adapter that was created once in
        // initItemView.
        bannerAdapter.setData(data)
    }

    override fun onViewAttachedToWindow() {
        LogUtil.d("onViewAttachedToWindow")
        LiveEventBus.get()
                .with(hostAdapter.HOME_TAB_VISIBLE, Boolean::class.java)
                .observeForever(visibleObserver)
        bannerAdapter.startPlay(true)
    }

    override fun onViewDetachedFromWindow() {
        LogUtil.d("onViewDetachedFromWindow")
        LiveEventBus.get()
                .with(hostAdapter.HOME_TAB_VISIBLE, Boolean::class.java)
                .removeObserver(visibleObserver)
        bannerAdapter.stopPlay()
    }

    override fun onPageChange(position: Int) {

    }

    override fun onBannerItemClick(position: Int, item: StoreBannerItem) {

    }
}
