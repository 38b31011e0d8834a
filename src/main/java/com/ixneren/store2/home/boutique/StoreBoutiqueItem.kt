/*
 * Wraps one BookBean as a store list entry that reports item type 1537.
 */
package com.ixneren.store2.home.boutique

import com.ixneren.onlinebookstore.bean.BookBean
import com.ixneren.store2.StoreItem

class StoreBoutiqueItem(book: BookBean) : StoreItem<BookBean>(book) {

    override fun getItemType(): Int {
        return 1537
    }
}
