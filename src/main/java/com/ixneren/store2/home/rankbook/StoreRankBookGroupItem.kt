/*
 * Wraps a list of ranked book items as one store entry.
 */
package com.ixneren.store2.home.rankbook

import com.ixneren.store2.StoreItem

class StoreRankBookGroupItem(items: List<StoreRankBookItem>) : StoreItem<List<StoreRankBookItem>>(items) {

    override fun getItemType(): Int = 2048
}
