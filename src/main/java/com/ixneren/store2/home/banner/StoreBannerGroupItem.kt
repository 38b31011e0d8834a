/*
 * Wraps banner items as one row whose type 256 (0x100) selects the banner holder.
 */
package com.ixneren.store2.home.banner

import com.ixneren.store2.StoreItem

class StoreBannerGroupItem(items: List<StoreBannerItem>) : StoreItem<List<StoreBannerItem>>(items) {
    override fun getItemType() = 256
}
