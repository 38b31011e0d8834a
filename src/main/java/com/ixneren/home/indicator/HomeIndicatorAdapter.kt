/*
 * Adapter for the tab indicators. It owns the selected index and broadcasts each change over a
 * LiveEventBus channel instead of calling notify, so only the holders at the old and new index
 * redraw themselves.
 */
package com.ixneren.home.indicator

import android.content.Context
import android.view.ViewGroup
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.template.list.AbsItem
import com.ixneren.microbookroom.foundation.template.list.AbsRecyclerViewAdapter
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus

class HomeIndicatorAdapter(val context: Context, val items: List<HomeIndicatorItem>) :
    AbsRecyclerViewAdapter<HomeIndicatorItem>(context, items) {

    /**
     * Channel name shared with HomeIndicatorHolder, which subscribes to it.
     */
    val INDICATOR_CHANGE = "home_indicator_change"
    var indicatorListener: HomeIndicatorListener? = null

    /**
     * -1 means nothing is selected yet.
     */
    var curPosition = -1

    override fun getHolderByType(
        parent: ViewGroup?, itemType: Int
    ): AbsViewHolder<out AbsItem<*>, out AbsRecyclerViewAdapter<*>> {
        val itemView = inflateItemView(R.layout.layout_home_indicator, parent)
        return HomeIndicatorHolder(itemView, this)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Re-selecting the current index does nothing. Otherwise every item's selected flag is
     * rewritten before a (from, to) pair is posted; moving from 1 to 0 posts (1, 0).
     */
    fun setCurrentItem(position: Int) {
        if (curPosition != position) {
            val indicatorChange = Pair(curPosition, position)
            curPosition = position
            for ((index, indicator) in items.withIndex()) {
                indicator.selected = (index == position)
            }
            LiveEventBus.get().with(INDICATOR_CHANGE).post(indicatorChange)
        }
    }
}
