/*
 * Wraps a BookBean as a store item reporting view type 256.
 */
package com.ixneren.store2.book.latest

import com.ixneren.onlinebookstore.bean.BookBean
import com.ixneren.store2.StoreItem

open class BookLatestItem(book: BookBean) : StoreItem<BookBean>(book) {

    override fun getItemType() = 256
}
