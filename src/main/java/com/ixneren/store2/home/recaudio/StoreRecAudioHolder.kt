/*
 * Binds a group of audio entries to a store home block: the first entry fills a featured area and
 * up to four following ones go to a nested grid. initItemView must run first, because it looks up
 * every view, wires the "more" link to the audio list screen and creates the grid adapter that
 * refreshItemView later feeds. Tapping the featured area or a grid cell opens the audio detail
 * screen with that entry's shId.
 */
package com.ixneren.store2.home.recaudio

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco
import com.ixneren.onlinebookstore.view.AudioDetailActivity
import com.ixneren.onlinebookstore.view.MoreAudioListActivity
import com.ixneren.store2.home.StoreItemAdapter
import com.facebook.drawee.view.SimpleDraweeView

class StoreRecAudioHolder(itemView: View, adapter: StoreItemAdapter) : AbsViewHolder<StoreRecAudioGroupItem, StoreItemAdapter>(itemView, adapter) {

    /**
     * All lateinit fields are set in initItemView, and reading any of them before that throws.
     */
    private lateinit var moreTV: TextView
    private lateinit var starLayout: RelativeLayout
    private lateinit var starCoverIV: SimpleDraweeView
    private lateinit var starNameTV: TextView
    private lateinit var starAnnouncerTV: TextView
    private lateinit var starIntroTV: TextView
    private lateinit var recyclerView: RecyclerView

    private lateinit var audioAdapter: StoreRecAudioAdapter
    override fun initItemView() {
        super.initItemView()
        moreTV = itemView.findViewById(R.id.tv_more)
        moreTV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(context, MoreAudioListActivity::class.java)
                intent.putExtra("typeTitle", "精品听书")
                context.startActivity(intent)
            }
        })
        starLayout = itemView.findViewById(R.id.layout_star)
        starCoverIV = itemView.findViewById(R.id.iv_cover_star)
        starNameTV = itemView.findViewById(R.id.tv_name_star)
        starAnnouncerTV = itemView.findViewById(R.id.tv_announcer_star)
        starIntroTV = itemView.findViewById(R.id.tv_intro_star)
        recyclerView = itemView.findViewById(R.id.rv_recaudio)

        // One grid adapter per holder, kept across refreshes; later refreshes only change its
        // data.
        audioAdapter = StoreRecAudioAdapter(context)
        audioAdapter.bind(recyclerView)


    }

    override fun refreshItemView() {
        // With an empty list nothing is set, so every view keeps what it showed last.
        if (hostItem.dataBean.size > 0) {
            // The first audio is featured on top, the following ones (at most 4) go to the grid
            var starItem = hostItem.dataBean.get(0)
            EliteFresco.get().sourceNet(starItem.dataBean.coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .build()
                    .intoTarget(starCoverIV)
            starNameTV.text = starItem.dataBean.name
            starAnnouncerTV.text = starItem.dataBean.announcer
            starIntroTV.text = starItem.dataBean.intro
            starLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var intent = Intent(context, AudioDetailActivity::class.java)
                    intent.putExtra("audioShId", starItem.dataBean.shId)
                    context.startActivity(intent)
                }
            })

            var _items = hostItem.dataBean
            // Index 0 is the featured entry, so the grid gets indices 1 to 4. Seven entries give
            // subList(1, 5), four cells; three give subList(1, 3), two cells; one gives an empty
            // grid. A subList is a view on the host list, so that list must not change size while
            // it is shown.
            if (_items.size > 5) {
                audioAdapter.setData(_items.subList(1, 5))
            } else {
                audioAdapter.setData(_items.subList(1, _items.size))
            }
        }
    }

}
