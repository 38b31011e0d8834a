/*
 * Wraps one AudioBean as a store item with its own item type.
 */
package com.ixneren.store2.home.rankaudio

import com.ixneren.onlinebookstore.bean.AudioBean
import com.ixneren.store2.StoreItem

class StoreRankAudioItem(audio: AudioBean) : StoreItem<AudioBean>(audio) {

    override fun getItemType(): Int = 2305
}
