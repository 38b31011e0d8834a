/*
 * Wraps a BoutiqueBean as a list entry of type 1536 and splits its book list into the first book
 * and the rest, each wrapped as a StoreBoutiqueItem.
 */
package com.ixneren.store2.home.boutique

import com.ixneren.onlinebookstore.bean.BoutiqueBean
import com.ixneren.store2.StoreItem

class StoreBoutiqueGroupItem(private val boutique: BoutiqueBean, val showTitle: Boolean = false)
    : StoreItem<BoutiqueBean>(boutique) {

    override fun getItemType() = 1536

    /**
     * Needs a non-empty bookList, because reading index 0 fails otherwise.
     */
    fun starItem(): StoreBoutiqueItem {
        val bean = boutique.bookList[0]
        return StoreBoutiqueItem(bean)
    }

    fun otherItems(): List<StoreBoutiqueItem> {
        val list = ArrayList<StoreBoutiqueItem>()
        for ((i, bean) in boutique.bookList.withIndex()) {
            if (i != 0) {
                list.add(StoreBoutiqueItem(bean))
            }
        }
        return list
    }

    fun title(): String = boutique.title
}
