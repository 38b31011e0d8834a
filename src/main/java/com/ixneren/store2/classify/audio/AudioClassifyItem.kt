/*
 * Wraps a ClassifyBean as a store item whose view type is always 512.
 */
package com.ixneren.store2.classify.audio

import com.ixneren.onlinebookstore.bean.ClassifyBean
import com.ixneren.store2.StoreItem

class AudioClassifyItem(classify: ClassifyBean) : StoreItem<ClassifyBean>(classify) {
    override fun getItemType(): Int {
        return 512
    }
}
