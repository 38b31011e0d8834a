/*
 * Wraps one BookBean as a store item with its own item type.
 */
package com.ixneren.store2.home.rankbook

import com.ixneren.onlinebookstore.bean.BookBean
import com.ixneren.store2.StoreItem

class StoreRankBookItem(book: BookBean) : StoreItem<BookBean>(book) {

    override fun getItemType(): Int = 2049
}
