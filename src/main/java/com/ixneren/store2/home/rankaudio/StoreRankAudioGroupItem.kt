/*
 * Wraps a list of ranked audio items as one store entry with its own item type.
 */
package com.ixneren.store2.home.rankaudio

import com.ixneren.store2.StoreItem

class StoreRankAudioGroupItem(items: List<StoreRankAudioItem>) : StoreItem<List<StoreRankAudioItem>>(items) {

    override fun getItemType(): Int = 2304
}
