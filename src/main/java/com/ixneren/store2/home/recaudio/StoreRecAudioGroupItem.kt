/*
 * Wraps a list of audio entries as one store entry that reports the fixed type 1024.
 */
package com.ixneren.store2.home.recaudio

import com.ixneren.store2.StoreItem

class StoreRecAudioGroupItem(items: MutableList<StoreRecAudioItem>) : StoreItem<MutableList<StoreRecAudioItem>>(items) {
    override fun getItemType(): Int {
        return 1024
    }
}
