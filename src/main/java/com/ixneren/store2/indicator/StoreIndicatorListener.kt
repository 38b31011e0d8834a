/*
 * Called after a tab tap, once the adapter's selection has updated.
 */
package com.ixneren.store2.indicator

interface StoreIndicatorListener {
    fun onIndicatorItemClick(position: Int)
}
