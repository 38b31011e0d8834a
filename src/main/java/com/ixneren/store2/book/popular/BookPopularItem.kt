/*
 * Wraps a BookBean as a store item of type 512, which the adapter shows with its plain grid
 * holder.
 */
package com.ixneren.store2.book.popular

import com.ixneren.onlinebookstore.bean.BookBean
import com.ixneren.store2.StoreItem

open class BookPopularItem(book: BookBean) : StoreItem<BookBean>(book) {

    override fun getItemType(): Int = 512

}
