/*
 * Shows audio entries in a RecyclerView grid, picking a wide featured layout or a regular layout
 * for each entry from its item type. bind sets up a four-column grid in which position 0 fills a
 * whole row, adds the spacing decoration and attaches this adapter. setData replaces the list and
 * redraws it. Each holder loads the cover through EliteFresco, fills in the text fields, and on
 * tap opens AudioDetailActivity with the entry's shId.
 */
package com.ixneren.store2.audio.popular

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
import com.ixneren.onlinebookstore.view.AudioDetailActivity
import com.facebook.drawee.view.SimpleDraweeView

class AudioPopularAdapter(val context: Context) :
        RecyclerView.Adapter<AudioPopularAdapter.AbsPopularHolder>() {

    /**
     * setData assigns the caller's list itself, not a copy, so later changes to that list show
     * only after a notify call.
     */
    private var items = mutableListOf<AudioPopularItem>()

    /**
     * viewType comes from getItemViewType, and any value other than 513 falls back to the regular
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AbsPopularHolder {
        // 513 is the featured (star) item type
        return if (viewType == 513) {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_store_audio_star_item, parent, false)
            PopularStarHolder(view)
        } else {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_store_audio_item, parent, false)
            PopularHolder(view)
        }
    }

    /**
     * Returns the entry's own type, which onCreateViewHolder uses to choose the layout.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].itemType
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AbsPopularHolder?, position: Int) {
        // The safe call skips binding when the holder is null.
        holder?.show(items[position])
    }

    open class PopularHolder(itemView: View) : AbsPopularHolder(itemView) {
        var coverIV: SimpleDraweeView = itemView.findViewById(R.id.iv_cover)
        var announcerTV: TextView = itemView.findViewById(R.id.tv_announcer)
        var nameTV: TextView = itemView.findViewById(R.id.tv_name)

        /**
         * The click listener is set again on every bind, so a recycled view opens the entry bound
         * to it now, not the one it first showed.
         */
        override fun show(item: AudioPopularItem) {
            EliteFresco.get().sourceNet(item.dataBean.coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover).build().intoTarget(coverIV)
            announcerTV.text = item.dataBean.announcer
            nameTV.text = item.dataBean.name

            itemView.setOnClickListener {
                val context = itemView.context
                val intent = Intent(context, AudioDetailActivity::class.java)
                intent.putExtra("audioShId", item.dataBean.shId)
                itemView.context.startActivity(intent)
            }
        }
    }

    /**
     * The featured variant uses its own view ids and also shows the intro text.
     */
    class PopularStarHolder(itemView: View) : AbsPopularHolder(itemView) {
        var starCoverIV: SimpleDraweeView = itemView.findViewById(R.id.iv_cover_star)
        var starAnnouncerTV: TextView = itemView.findViewById(R.id.tv_announcer_star)
        var starNameTV: TextView = itemView.findViewById(R.id.tv_name_star)
        var starIntroTV: TextView = itemView.findViewById(R.id.tv_intro_star)

        override fun show(item: AudioPopularItem) {
            EliteFresco.get().sourceNet(item.dataBean.coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover).build().intoTarget(starCoverIV)
            starAnnouncerTV.text = item.dataBean.announcer
            starNameTV.text = item.dataBean.name
            starIntroTV.text = item.dataBean.intro

            itemView.setOnClickListener {
                val context = itemView.context
                val intent = Intent(context, AudioDetailActivity::class.java)
                intent.putExtra("audioShId", item.dataBean.shId)
                itemView.context.startActivity(intent)
            }
        }
    }

    /**
     * Both holder types share this base, so onBindViewHolder can bind either one through show.
     */
    abstract class AbsPopularHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun show(item: AudioPopularItem)
    }

    /**
     * Only position 0 gets a 20dp top and 15dp side margins, and every item gets a 20dp bottom
     * margin.
     */
    class PopularDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?,
                                    state: RecyclerView.State?) {
            // A view with no adapter position gives -1, which is not 0, so it gets only the bottom
            // margin.
            val position = parent?.getChildAdapterPosition(view)
            if (position != null && position == 0) {
                outRect?.top = ScreenUtil.dpToPx(20f)
                outRect?.left = ScreenUtil.dpToPx(15f)
                outRect?.right = ScreenUtil.dpToPx(15f)
            }
            outRect?.bottom = ScreenUtil.dpToPx(20f)
        }
    }

    fun bind(targetRV: RecyclerView) {
        // Sets the layout manager and decoration before attaching this adapter.
        val manager = GridLayoutManager(context, 4)
        // the first item takes the whole row
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With 4 spans, position 0 takes all 4 and fills its row, positions 1 to 4 share
                // the next row, and 5 to 8 the one after.
                return if (position == 0) 4 else 1
            }
        }

        targetRV.layoutManager = manager
        targetRV.addItemDecoration(PopularDecoration())
        targetRV.adapter = this
    }

    fun setData(items: MutableList<AudioPopularItem>) {
        this.items = items
        // Rebinds every visible holder without item animations.
        notifyDataSetChanged()
    }
}
