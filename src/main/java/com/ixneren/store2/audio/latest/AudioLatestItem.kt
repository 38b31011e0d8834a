/*
 * Wraps an AudioBean as a store item of view type 256, which AudioLatestAdapter renders with the
 * plain layout.
 */
package com.ixneren.store2.audio.latest

import com.ixneren.onlinebookstore.bean.AudioBean
import com.ixneren.store2.StoreItem

open class AudioLatestItem(audio: AudioBean) : StoreItem<AudioBean>(audio) {
    override fun getItemType(): Int {
        return 256
    }

}
