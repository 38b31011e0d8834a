/*
 * Binds a ranking row that previews book entries as three cover-and-name slots; tapping the row
 * opens the full hot book list. initItemView finds the six slot views into lateinit fields and
 * sets the click listener. refreshItemView takes the StoreRankBookItem list from hostItem.dataBean
 * and fills the slots by index. Because refreshItemView reads those fields, initItemView has to
 * run before it; otherwise Kotlin throws UninitializedPropertyAccessException.
 */
package com.ixneren.store2.home.rankbook

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco
import com.ixneren.microbookroom.foundation.util.ScreenUtil
import com.ixneren.onlinebookstore.bean.BookBean
import com.ixneren.onlinebookstore.view.HotBookListActivity
import com.ixneren.store2.home.StoreItemAdapter
import com.facebook.drawee.view.SimpleDraweeView

class StoreRankBookHolder(itemView: View, adapter: StoreItemAdapter) : AbsViewHolder<StoreRankBookGroupItem, StoreItemAdapter>(itemView, adapter) {
    /**
     * Both radius and border width are 1dp in pixels, computed once per holder and used for all
     * three covers.
     */
    private val radius = ScreenUtil.dpToPx(1.0f)
    private val borderWidth = ScreenUtil.dpToPx(1.0f)
    private val borderColor = Color.parseColor("#DDDDDD")

    /**
     * The first, second and third views show list indexes 0, 1 and 2.
     */
    private lateinit var firstCoverIV: SimpleDraweeView
    private lateinit var secondCoverIV: SimpleDraweeView
    private lateinit var thirdCoverIV: SimpleDraweeView

    private lateinit var firstNameTV: TextView
    private lateinit var secondNameTV: TextView
    private lateinit var thirdNameTV: TextView

    override fun initItemView() {
        super.initItemView()
        firstCoverIV = itemView.findViewById(R.id.iv_cover_first)
        secondCoverIV = itemView.findViewById(R.id.iv_cover_second)
        thirdCoverIV = itemView.findViewById(R.id.iv_cover_third)
        firstNameTV = itemView.findViewById(R.id.tv_name_first)
        secondNameTV = itemView.findViewById(R.id.tv_name_second)
        thirdNameTV = itemView.findViewById(R.id.tv_name_third)
        // The listener sits on the whole row, so any tap opens HotBookListActivity without telling
        // it which book was under the finger.
        itemView.setOnClickListener {
            context.startActivity(Intent(context, HotBookListActivity::class.java))
        }
    }

    override fun refreshItemView() {

        // Shows up to three entries; a slot without an entry is hidden.
        // Entries past the third are never shown.
        val audioList = hostItem.dataBean
        // Each bind sets all three visibilities, so a reused holder drops slots the new list
        // cannot fill. A one-item list shows only the first slot. INVISIBLE rather than GONE keeps
        // the empty slots' width, so the layout does not shift.
        firstCoverIV.visibility = if (audioList.size > 0) View.VISIBLE else View.INVISIBLE
        // The name follows its cover's visibility, keeping each pair in step.
        firstNameTV.visibility = firstCoverIV.visibility
        secondCoverIV.visibility = if (audioList.size > 1) View.VISIBLE else View.INVISIBLE
        secondNameTV.visibility = secondCoverIV.visibility
        thirdCoverIV.visibility = if (audioList.size > 2) View.VISIBLE else View.INVISIBLE
        thirdNameTV.visibility = thirdCoverIV.visibility
        // Only slots with an entry get new content. An invisible slot still holds the cover and
        // name from an earlier bind.
        if (audioList.size > 0) {
            // Loads the book cover from the network, falling back to ic_default_cover, with
            // rounded 1dp corners and the border.
            EliteFresco.get().sourceNet((audioList[0].dataBean as BookBean).coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .asRound(true, radius)
                    .withBorder(borderWidth, borderColor)
                    .build().intoTarget(firstCoverIV)
            firstNameTV.text = (audioList[0].dataBean as BookBean).name
        }

        if (audioList.size > 1) {
            EliteFresco.get().sourceNet((audioList[1].dataBean as BookBean).coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .asRound(true, radius)
                    .withBorder(borderWidth, borderColor)
                    .build().intoTarget(secondCoverIV)
            secondNameTV.text = (audioList[1].dataBean as BookBean).name
        }

        if (audioList.size > 2) {
            EliteFresco.get().sourceNet((audioList[2].dataBean as BookBean).coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .asRound(true, radius)
                    .withBorder(borderWidth, borderColor)
                    .build().intoTarget(thirdCoverIV)
            thirdNameTV.text = (audioList[2].dataBean as BookBean).name
        }
    }
}
