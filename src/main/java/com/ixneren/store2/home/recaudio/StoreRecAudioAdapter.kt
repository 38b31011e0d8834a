/*
 * Shows audio entries as a four-column grid inside a RecyclerView and opens a detail screen when
 * one is tapped. A caller creates the adapter with a Context, calls bind to install the grid
 * layout and the adapter on a RecyclerView, then feeds entries through setData. The RecyclerView
 * then calls getItemCount and onBindViewHolder, and each RecAudioHolder fills its cover, name and
 * announcer from its entry.
 */
package com.ixneren.store2.home.recaudio

import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco
import com.ixneren.onlinebookstore.view.AudioDetailActivity
import com.facebook.drawee.view.SimpleDraweeView

class StoreRecAudioAdapter(val context: Context) : RecyclerView.Adapter<StoreRecAudioAdapter.RecAudioHolder>() {

    /**
     * Starts empty, so the grid shows nothing until setData runs; the adapter replaces this list
     * whole and never changes it.
     */
    private var items: MutableList<StoreRecAudioItem> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecAudioHolder {
        // Passing false uses the parent's layout params but leaves attaching the row to the
        // RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_store_home_recaudio_item, parent, false)
        return RecAudioHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecAudioHolder?, position: Int) {
        // A null holder is skipped by the safe call, so nothing is drawn for that position.
        holder?.show(items[position])
    }


    fun bind(targetRV: RecyclerView) {
        // Four columns, which fits the at most four entries the featured block passes in.
        targetRV.layoutManager = GridLayoutManager(context, 4)
        targetRV.adapter = this
    }

    fun setData(items: MutableList<StoreRecAudioItem>) {
        // Keeps the caller's list itself, not a copy, and notifyDataSetChanged then redraws every
        // row.
        this.items = items
        this.notifyDataSetChanged()
    }

    class RecAudioHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var coverIV: SimpleDraweeView = itemView.findViewById(R.id.iv_cover)
        var nameTV: TextView = itemView.findViewById(R.id.tv_name)
        var announcerTV: TextView = itemView.findViewById(R.id.tv_announcer)

        fun show(item: StoreRecAudioItem) {
            EliteFresco.get()
                    .sourceNet(item.dataBean.coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .build().intoTarget(coverIV)
            nameTV.text = item.dataBean.name
            announcerTV.text = item.dataBean.announcer
            // The listener is set again on each bind and captures this item, so a recycled row
            // opens the entry it now shows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var intent = Intent(itemView.context, AudioDetailActivity::class.java)
                    intent.putExtra("audioShId", item.dataBean.shId)
                    itemView.context.startActivity(intent)
                }
            })
        }
    }

}
