/*
 * Wraps one BookBean as a new book grid entry with item type 513.
 */
package com.ixneren.store2.home.newbook

import com.ixneren.onlinebookstore.bean.BookBean
import com.ixneren.store2.StoreItem

class StoreNewBookItem(book: BookBean) : StoreItem<BookBean>(book) {
    override fun getItemType(): Int = 513
}
