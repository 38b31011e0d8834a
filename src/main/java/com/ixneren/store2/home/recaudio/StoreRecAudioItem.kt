/*
 * Wraps one AudioBean as a store entry that reports the fixed type 1025.
 */
package com.ixneren.store2.home.recaudio

import com.ixneren.onlinebookstore.bean.AudioBean
import com.ixneren.store2.StoreItem

class StoreRecAudioItem(audio: AudioBean) : StoreItem<AudioBean>(audio) {

    override fun getItemType(): Int {
        return 1025
    }
}
