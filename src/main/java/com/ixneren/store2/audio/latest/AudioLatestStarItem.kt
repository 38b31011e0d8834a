/*
 * Gives an audio entry a distinct item type for the highlighted first row.
 */
package com.ixneren.store2.audio.latest

import com.ixneren.onlinebookstore.bean.AudioBean

class AudioLatestStarItem(audio: AudioBean) : AudioLatestItem(audio) {
    override fun getItemType(): Int {
        return 0x101
    }
}
