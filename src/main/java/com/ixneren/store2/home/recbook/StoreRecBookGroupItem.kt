/*
 * Wraps the recommended book list as one store row with a fixed type.
 */
package com.ixneren.store2.home.recbook

import com.ixneren.store2.StoreItem

/**
 * 推荐图书消息模型
 */
class StoreRecBookGroupItem(bookList: List<StoreRecBookItem>) : StoreItem<List<StoreRecBookItem>>(bookList) {

    override fun getItemType(): Int {
        return 768
    }

}
