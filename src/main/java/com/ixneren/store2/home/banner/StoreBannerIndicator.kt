/*
 * Draws one dot per banner page and highlights the current one. onDataChange grows or trims the
 * dot list to the page count, reusing existing dots, and hides the row when the count is zero or
 * negative. onPageChange then marks the dot at the given index as selected and every other dot as
 * unselected.
 */
package com.ixneren.store2.home.banner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.ixneren.microbookroom.foundation.util.ScreenUtil
import com.ixneren.microbookroom.foundation.view.carousel.CarouselIndicator

class StoreBannerIndicator : LinearLayout {

    private val indicatorSize = ScreenUtil.dpToPx(5f)

    private val indicators = mutableListOf<CarouselIndicator>()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }

    fun onDataChange(dataCount: Int) {
        if (dataCount > 0) {
            visibility = View.VISIBLE
            // A single params object is shared by the new dots: each is indicatorSize square with
            // half that size as margin on both sides, so neighbouring dots sit one dot-width
            // apart.
            val params = LinearLayout.LayoutParams(indicatorSize, indicatorSize)
            params.leftMargin = indicatorSize / 2
            params.rightMargin = indicatorSize / 2
            while (indicators.size < dataCount) {
                val indicator = CarouselIndicator(context)
                indicator.layoutParams = params
                indicator.shape = 2
                indicator.selectedColor = Color.parseColor("#FF7375")
                indicators.add(indicator)
                addView(indicator)
            }
            // Surplus dots are removed from the end, detaching each view only if it still has a
            // parent.
            while (indicators.size > dataCount) {
                val indicator = indicators[indicators.size - 1]
                if (indicator.parent != null) {
                    removeView(indicator)
                }
                indicators.removeAt(indicators.size - 1)
            }
        } else {
            // The dots stay in the list while hidden, so a later nonzero count reuses them.
            visibility = View.GONE
        }
    }

    /**
     * Status 1 goes to the dot at position and 0 to all others; a position outside the list leaves
     * every dot at 0.
     */
    fun onPageChange(position: Int) {
        var i = 0
        for (indicator in indicators) {
            if (i == position) {
                indicator.updateStatus(1)
            } else {
                indicator.updateStatus(0)
            }
            i++
        }
    }
}
