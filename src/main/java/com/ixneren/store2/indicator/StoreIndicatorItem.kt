/*
 * Holds one tab's title and selected flag. provide builds the five tabs in display order, so a
 * list index is the tab position the adapter uses.
 */
package com.ixneren.store2.indicator

import com.ixneren.microbookroom.foundation.template.list.AbsItem

class StoreIndicatorItem(val title: String) : AbsItem<Any>() {
    var selected = false

    override fun getItemType(): Int {
        return 0
    }

    companion object {
        fun provide(): MutableList<StoreIndicatorItem> {
            return mutableListOf(
                    StoreIndicatorItem("首页"),
                    StoreIndicatorItem("图书"),
                    StoreIndicatorItem("听书"),
                    StoreIndicatorItem("期刊"),
                    StoreIndicatorItem("分类")
            )
        }
    }
}
