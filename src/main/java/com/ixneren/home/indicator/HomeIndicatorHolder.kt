/*
 * Binds one tab indicator and keeps it current without adapter notifications. Each holder listens
 * on the adapter's indicator-change channel while its view is attached. It redraws only when the
 * posted pair names its position as the old or the new selection. A tap first updates the
 * adapter's selection, which triggers that redraw, and then tells the listener so the pager
 * follows.
 */
package com.ixneren.home.indicator

import android.arch.lifecycle.Observer
import android.view.View
import android.widget.TextView
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco
import com.facebook.drawee.view.SimpleDraweeView
import com.jeremyliao.liveeventbus.LiveEventBus

class HomeIndicatorHolder(itemView: View, adapter: HomeIndicatorAdapter) :
    AbsViewHolder<HomeIndicatorItem, HomeIndicatorAdapter>(itemView, adapter) {

    private lateinit var indicatorIV: SimpleDraweeView
    private lateinit var indicatorTV: TextView

    /**
     * One observer per holder, stored in a field so that detaching removes the same instance that
     * attaching added.
     */
    private lateinit var indicatorObserver: Observer<Pair<*, *>>

    override fun initItemView() {
        super.initItemView()

        indicatorIV = itemView.findViewById(R.id.iv_indicator)
        indicatorTV = itemView.findViewById(R.id.tv_indicator)

        indicatorObserver = object : Observer<Pair<*, *>> {
            override fun onChanged(indicatorChange: Pair<*, *>?) {
                // The pair is expected to hold two Ints. For (-1, 1) only the holder at position 1
                // refreshes, since no holder sits at -1.
                val fromIndex = indicatorChange?.first as Int
                val toIndex = indicatorChange!!.second as Int
                if (position == fromIndex || position == toIndex) {
                    refreshItemView()
                }
            }
        }
        // observeForever is not tied to any lifecycle, so the holder registers only while its
        // item view is attached to a window.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View?) {
                LiveEventBus.get().with(hostAdapter.INDICATOR_CHANGE, Pair::class.java)
                    .observeForever(indicatorObserver)
            }

            override fun onViewDetachedFromWindow(view: View?) {
                LiveEventBus.get().with(hostAdapter.INDICATOR_CHANGE, Pair::class.java)
                    .removeObserver(indicatorObserver)
            }
        })

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The selection changes before the listener is called, so the pager's resulting
                // onPageSelected finds this position already set.
                hostAdapter.setCurrentItem(position)
                hostAdapter.indicatorListener?.onIndicatorItemClick(position)
            }
        })
    }

    override fun refreshItemView() {
        // The icon and text colour follow the item's selected flag, which setCurrentItem updated
        // before posting.
        val displayer = EliteFresco.get().sourceRes(hostItem.targetIcon()).build()
        displayer.intoTarget(indicatorIV)
        indicatorTV.text = hostItem.title
        indicatorTV.setTextColor(hostItem.targetColor())
    }
}
