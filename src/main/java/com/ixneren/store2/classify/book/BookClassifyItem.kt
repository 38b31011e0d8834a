/*
 * Wraps a ClassifyBean as a store list item whose view type is always 256.
 */
package com.ixneren.store2.classify.book

import com.ixneren.onlinebookstore.bean.ClassifyBean
import com.ixneren.store2.StoreItem

/**
 * @description 分类数据条目
 */
class BookClassifyItem(classify: ClassifyBean): StoreItem<ClassifyBean>(classify) {

    override fun getItemType(): Int = 256

}
