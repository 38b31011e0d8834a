/*
 * Highlighted popular-book item with its own distinct view type.
 */
package com.ixneren.store2.book.popular

import com.ixneren.onlinebookstore.bean.BookBean

class BookPopularStarItem(book: BookBean) : BookPopularItem(book) {
    override fun getItemType() = 0x200 + 1
}
