/*
 * Wraps the list of new book items as one store home row, with item type 512.
 */
package com.ixneren.store2.home.newbook

import com.ixneren.store2.StoreItem

class StoreNewBookGroupItem(items: List<StoreNewBookItem>) : StoreItem<List<StoreNewBookItem>>(items) {
    override fun getItemType(): Int = 512
}
