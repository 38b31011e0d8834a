/*
 * Wraps the list of recommended authors as one store row with a fixed type.
 */
package com.ixneren.store2.home.recauthor

import com.ixneren.store2.StoreItem

class StoreRecAuthorGroupItem(items: List<StoreRecAuthorItem>) : StoreItem<List<StoreRecAuthorItem>>(items) {
    override fun getItemType(): Int {
        return 1280
    }

}
