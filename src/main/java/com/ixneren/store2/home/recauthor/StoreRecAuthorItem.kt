/*
 * Wraps a single AuthorBean as a store item with its own fixed type value.
 */
package com.ixneren.store2.home.recauthor

import com.ixneren.onlinebookstore.bean.AuthorBean
import com.ixneren.store2.StoreItem

class StoreRecAuthorItem(author: AuthorBean) : StoreItem<AuthorBean>(author) {

    override fun getItemType(): Int {
        return 1281
    }

}
