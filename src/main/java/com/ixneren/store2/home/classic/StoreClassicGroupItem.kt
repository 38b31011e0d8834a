/*
 * Wraps the list of classic book items as one store home row, with item type 1792.
 */
package com.ixneren.store2.home.classic

import com.ixneren.store2.StoreItem

class StoreClassicGroupItem(items: List<StoreClassicItem>) : StoreItem<List<StoreClassicItem>>(items) {
    override fun getItemType(): Int = 1792
}
