/*
 * Popular-audio item that reports a separate item type for the highlighted first entry.
 */
package com.ixneren.store2.audio.popular

import com.ixneren.onlinebookstore.bean.AudioBean

class AudioPopularStarItem(audio: AudioBean) : AudioPopularItem(audio) {

    override fun getItemType(): Int {
        return 513
    }

}
