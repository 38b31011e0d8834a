/*
 * Fills a four-column RecyclerView grid with the latest audio items. Callers pass items to
 * setData, and each item's type picks either the large star layout or the plain cover layout. bind
 * must be called once to attach the grid manager, the spacing and this adapter to a RecyclerView.
 * The first position spans the whole row and gets extra margins. Tapping any cell opens
 * AudioDetailActivity for that item's shId.
 */
package com.ixneren.store2.audio.latest

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco
import com.ixneren.microbookroom.foundation.util.ScreenUtil
import com.ixneren.onlinebookstore.bean.AudioBean
import com.ixneren.onlinebookstore.view.AudioDetailActivity
import com.facebook.drawee.view.SimpleDraweeView

import java.util.ArrayList

/**
 * Starts empty, so getItemCount returns 0 until setData is called.
 */
class AudioLatestAdapter(val context: Context) : RecyclerView.Adapter<AudioLatestAdapter.AbsLatestHolder>() {
    private var items: List<AudioLatestItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AbsLatestHolder {
        var holder: AbsLatestHolder

        // Only type 257 gets the star layout. Every other type, including the 256 reported by
        // AudioLatestItem, gets the plain layout.
        if (viewType == 257) {
            var view = LayoutInflater.from(context).inflate(R.layout.layout_store_audio_star_item, parent, false)
            holder = LatestStarHolder(view)
        } else {
            var view = LayoutInflater.from(context).inflate(R.layout.layout_store_audio_item, parent, false)
            holder = LatestHolder(view)
        }

        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // The type comes from the item itself, so the data decides which holder is created.
        return items.get(position).getItemType()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AbsLatestHolder?, position: Int) {
        // The holder is nullable in this signature, and a null holder is skipped.
        holder?.show(items.get(position))
    }

    fun bind(targetRV: RecyclerView) {
        // Four columns. Position 0 takes all 4 spans and fills a row by itself, while later items
        // take 1 span each, so positions 1 to 4 share the second row.
        var manager = GridLayoutManager(context, 4)
        // 解决RecyclerView中header的列数问题
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (position) {
                    0 -> 4
                    else -> 1
                }
            }
        }
        targetRV.setLayoutManager(manager)
        targetRV.addItemDecoration(LatestDecoration())
        targetRV.setAdapter(this)
    }

    fun setData(items: List<AudioLatestItem>) {
        // The list is kept as given, without a copy, and the whole grid is then refreshed.
        this.items = items;
        notifyDataSetChanged()
    }

    class LatestDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a view that is
            // not bound, and such a view gets only the bottom offset.
            var position = parent?.getChildAdapterPosition(view)
            if(position != null && position == 0) {
                // Only position 0 gets 20dp on top and 15dp on each side, while every item gets
                // 20dp below.
                outRect?.top = ScreenUtil.dpToPx(20f)
                outRect?.left = ScreenUtil.dpToPx(15f)
                outRect?.right = ScreenUtil.dpToPx(15f)
            }

            outRect?.bottom = ScreenUtil.dpToPx(20f)
        }
    }

    /**
     * A shared base lets onBindViewHolder call show without knowing which layout was inflated.
     */
    abstract class AbsLatestHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun show(item: AudioLatestItem)
    }

    open class LatestHolder(itemView: View) : AbsLatestHolder(itemView) {
        var coverIV: SimpleDraweeView = itemView.findViewById(R.id.iv_cover)
        var announcerTV: TextView = itemView.findViewById(R.id.tv_announcer)
        var nameTV: TextView = itemView.findViewById(R.id.tv_name)
        override fun show(item: AudioLatestItem) {
            // The cover is loaded from coverImgUrl into the SimpleDraweeView, with
            // R.mipmap.ic_default_cover passed as the default resource.
            EliteFresco
                    .get()
                    .sourceNet(item.dataBean.coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .build()
                    .intoTarget(coverIV)
            announcerTV.text = item.dataBean.announcer
            nameTV.text = item.dataBean.name

            // Every bind replaces the click listener and captures the current item, so a recycled
            // view opens the audio it now shows.
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    var intent : Intent = Intent(itemView.context, AudioDetailActivity::class.java)
                    // The detail screen receives the shId under the key "audioShId".
                    intent.putExtra("audioShId",item.dataBean.shId)
                    itemView.context.startActivity(intent)
                }

            })
        }

    }

    /**
     * Same binding and click behavior as LatestHolder, plus an intro line taken from getIntro.
     */
    class LatestStarHolder(itemView: View) : AbsLatestHolder(itemView) {
        var starCoverIV: SimpleDraweeView = itemView.findViewById(R.id.iv_cover_star)
        var starAnnounerTV: TextView = itemView.findViewById(R.id.tv_announcer_star)
        var starNameTV: TextView = itemView.findViewById(R.id.tv_name_star)
        var starIntroTV: TextView = itemView.findViewById(R.id.tv_intro_star)

        override fun show(item: AudioLatestItem) {
            EliteFresco
                    .get()
                    .sourceNet(item.dataBean.coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .build()
                    .intoTarget(starCoverIV)
            starAnnounerTV.text = item.dataBean.announcer
            starNameTV.text = item.dataBean.name
            starIntroTV.text = item.dataBean.getIntro()

            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    var intent : Intent = Intent(itemView.context, AudioDetailActivity::class.java)
                    intent.putExtra("audioShId",item.dataBean.shId)
                    itemView.context.startActivity(intent)
                }

            })
        }

    }
}
