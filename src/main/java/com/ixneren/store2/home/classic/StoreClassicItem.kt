/*
 * Wraps one BookBean as a classic grid entry with item type 1793.
 */
package com.ixneren.store2.home.classic

import com.ixneren.onlinebookstore.bean.BookBean
import com.ixneren.store2.StoreItem

class StoreClassicItem(book: BookBean) : StoreItem<BookBean>(book) {
    override fun getItemType(): Int = 1793
}
