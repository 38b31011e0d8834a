/*
 * Callback through which a tapped indicator reports its position to the host.
 */
package com.ixneren.home.indicator

interface HomeIndicatorListener {
    fun onIndicatorItemClick(position: Int)
}
