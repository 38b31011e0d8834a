/*
 * Star variant of a latest-book item, set apart only by its own item type.
 */
package com.ixneren.store2.book.latest

import com.ixneren.onlinebookstore.bean.BookBean

class BookLatestStarItem(book: BookBean): BookLatestItem(book) {

    override fun getItemType() = 257
}
