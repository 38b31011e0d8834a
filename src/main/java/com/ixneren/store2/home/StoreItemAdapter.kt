/*
 * Maps each integer row type from a list of StoreItem rows to its holder class, and each holder
 * inflates its own layout and receives this adapter as its second argument. Type codes run from
 * 0x100 to 0x800 in steps of 0x100, and any other code is treated as the audio ranking row.
 * onVisible is separate from holder creation: it only forwards a visibility flag to other code
 * through LiveEventBus.
 */
package com.ixneren.store2.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.template.list.AbsItem
import com.ixneren.microbookroom.foundation.template.list.AbsRecyclerViewAdapter
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder
import com.ixneren.store2.StoreItem
import com.ixneren.store2.home.banner.StoreBannerHolder
import com.ixneren.store2.home.boutique.StoreBoutiqueHolder
import com.ixneren.store2.home.classic.StoreClassicHolder
import com.ixneren.store2.home.newbook.StoreNewBookHolder
import com.ixneren.store2.home.rankaudio.StoreRankAudioHolder
import com.ixneren.store2.home.rankbook.StoreRankBookHolder
import com.ixneren.store2.home.recaudio.StoreRecAudioHolder
import com.ixneren.store2.home.recauthor.StoreRecAuthorHolder
import com.ixneren.store2.home.recbook.StoreRecBookHolder
import com.jeremyliao.liveeventbus.LiveEventBus

class StoreItemAdapter(context: Context, items: List<StoreItem<*>>) : AbsRecyclerViewAdapter<StoreItem<*>>(context, items) {

    /**
     * Channel key for onVisible; only subscribers that use this same string on LiveEventBus
     * receive the posted Boolean.
     */
    val HOME_TAB_VISIBLE = "home_tab_visible"

    override fun getHolderByType(
        parent: ViewGroup?,
        itemType: Int
    ): AbsViewHolder<out AbsItem<*>, out AbsRecyclerViewAdapter<*>> {
        // There is no failing branch: an unknown or unexpected type code falls through to the
        // rank-audio holder, so a new row type added elsewhere without a case here renders with
        // that layout.
        return when (itemType) {
            // 0x100 equals 256, the value StoreBannerGroupItem returns from getItemType, so banner
            // group rows reach this branch.
            0x100 -> {
                StoreBannerHolder(
                    inflateItemView(R.layout.layout_store_home_banner, parent),
                    this
                )
            }
            0x200 -> {
                StoreNewBookHolder(
                    inflateItemView(R.layout.layout_store_home_newbook, parent),
                    this
                )
            }
            0x300 -> StoreRecBookHolder(
                inflateItemView(R.layout.layout_store_home_recbook, parent),
                this
            )
            0x400 -> StoreRecAudioHolder(
                inflateItemView(R.layout.layout_store_home_recaudio, parent),
                this
            )
            0x500 -> StoreRecAuthorHolder(
                inflateItemView(R.layout.layout_store_home_recauthor, parent),
                this
            )
            0x600 -> StoreBoutiqueHolder(
                inflateItemView(R.layout.layout_store_home_boutique, parent),
                this
            )
            0x700 -> StoreClassicHolder(
                inflateItemView(R.layout.layout_store_home_classic, parent),
                this
            )
            0x800 -> StoreRankBookHolder(
                inflateItemView(R.layout.layout_store_home_rankbook, parent),
                this
            )
            else -> StoreRankAudioHolder(
                inflateItemView(R.layout.layout_store_home_rankaudio, parent),
                this
            )
        }
    }

    /**
     * 当前Tab
     */
    fun onVisible(isVisible: Boolean) {
        // Posts on every call, even when the flag has not changed, so subscribers must tolerate
        // repeated identical values.
        LiveEventBus.get()
            .with(HOME_TAB_VISIBLE)
            .post(isVisible)
    }

}
