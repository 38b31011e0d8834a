/*
 * Drives the store's top tab strip. Each StoreIndicatorItem is inflated into a
 * StoreIndicatorHolder. setCurrentItem records the selected index, flags each item, and broadcasts
 * the old and new index over LiveEventBus. Holders then animate themselves, and the adapter is not
 * notified of any change.
 */
package com.ixneren.store2.indicator

import android.content.Context
import android.view.ViewGroup

import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.template.list.AbsItem
import com.ixneren.microbookroom.foundation.template.list.AbsRecyclerViewAdapter
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus

class StoreIndicatorAdapter(context: Context, items: MutableList<StoreIndicatorItem>) : AbsRecyclerViewAdapter<StoreIndicatorItem>(context, items) {
    var indicatorListener: StoreIndicatorListener? = null

    val context: Context = context
    val items: MutableList<StoreIndicatorItem> = items

    /**
     * INDICATOR 切换事件的 key
     */
    val INDICATOR_CHANGE = "store_indicator_change"

    /**
     * -1 means no tab is selected yet, so a first call of setCurrentItem(0) posts Pair(-1, 0).
     */
    var curPosition = -1

    override fun getHolderByType(parent: ViewGroup?, itemType: Int): AbsViewHolder<out AbsItem<*>, out AbsRecyclerViewAdapter<*>> {
        val itemView = inflateItemView(R.layout.layout_store_indicator, parent)
        return StoreIndicatorHolder(itemView, this)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Selecting the position that is already current changes nothing and posts no event.
     */
    fun setCurrentItem(position: Int) {
        if (curPosition != position) {
            val oldPos = curPosition
            curPosition = position
            for ((i, item) in items.withIndex()) {
                item.selected = i == position
            }
            LiveEventBus.get().with(INDICATOR_CHANGE).post(Pair(oldPos, position))
        }
    }
}
