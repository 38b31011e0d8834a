/*
 * Callbacks for banner page changes and item taps; StoreBannerHolder implements them.
 */
package com.ixneren.store2.home.banner

interface StoreBannerListener {

    fun onPageChange(position: Int)

    fun onBannerItemClick(position: Int, item: StoreBannerItem)
}
