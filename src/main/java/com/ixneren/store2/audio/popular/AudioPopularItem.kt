/*
 * Wraps an AudioBean as a store list entry that reports view type 512.
 */
package com.ixneren.store2.audio.popular

import com.ixneren.onlinebookstore.bean.AudioBean
import com.ixneren.store2.StoreItem

open class AudioPopularItem(audio: AudioBean) : StoreItem<AudioBean>(audio) {
    override fun getItemType(): Int {
        return 512
    }
}
