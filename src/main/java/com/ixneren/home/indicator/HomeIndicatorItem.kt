/*
 * Model for one tab indicator: a title and two icon resources, with the shown icon and text colour
 * chosen by the mutable selected flag.
 */
package com.ixneren.home.indicator

import android.graphics.Color
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.template.list.AbsItem

class HomeIndicatorItem(val title: String, val normalIcon: Int, val pressedIcon: Int) :
    AbsItem<Any>() {

    var selected = false

    companion object {
        /**
         * Returns a new list on each call, in the same order HomeActivity gives its pages.
         */
        fun provide(): MutableList<HomeIndicatorItem> {
            return mutableListOf(
                HomeIndicatorItem("书架", R.mipmap.shujia, R.mipmap.shujia_xz),
                HomeIndicatorItem("书城", R.mipmap.shucheng, R.mipmap.shucheng_xz),
                HomeIndicatorItem("我的", R.mipmap.mine, R.mipmap.mine_xz)
            )
        }
    }

    override fun getItemType(): Int {
        // Every indicator uses view type 0.
        return 0
    }

    fun targetIcon(): Int {
        return if (selected) pressedIcon else normalIcon
    }

    fun targetColor(): Int {
        val color = if (selected) "#FF7375" else "#D0C4C4"
        return Color.parseColor(color)
    }
}
