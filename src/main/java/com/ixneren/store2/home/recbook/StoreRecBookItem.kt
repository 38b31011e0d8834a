/*
 * Wraps one BookBean as a store list entry whose item type is 769.
 */
package com.ixneren.store2.home.recbook

import com.ixneren.onlinebookstore.bean.BookBean
import com.ixneren.store2.StoreItem

class StoreRecBookItem(book: BookBean) : StoreItem<BookBean>(book) {

    override fun getItemType(): Int {
        return 769
    }
}
