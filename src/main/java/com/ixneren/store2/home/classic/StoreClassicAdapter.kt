/*
 * Shows a list of StoreClassicItem books as a four-column grid inside a store home row, with a
 * cover, name and author in each cell. A caller creates the adapter, calls bind to attach it to a
 * RecyclerView, then calls setData whenever the list changes. RecyclerView then calls
 * onCreateViewHolder and onBindViewHolder. ClassicHolder.show fills each cell and makes a tap open
 * BookDetailActivity for that book.
 */
package com.ixneren.store2.home.classic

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
import com.ixneren.onlinebookstore.bean.BookBean
import com.ixneren.onlinebookstore.view.BookDetailActivity
import com.facebook.drawee.view.SimpleDraweeView
import java.util.ArrayList

class StoreClassicAdapter(val context: Context) : RecyclerView.Adapter<StoreClassicAdapter.ClassicHolder>() {
    /**
     * Starts empty so getItemCount returns 0 until setData is first called.
     */
    private var items: List<StoreClassicItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ClassicHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_store_home_classic_item, parent, false)
        return ClassicHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ClassicHolder?, position: Int) {
        holder?.run {
            show(items[position])
        }
    }

    /**
     * Call once per RecyclerView: each call adds another ClassicDecoration, so calling twice would
     * stack the bottom gaps.
     */
    fun bind(targetRV: RecyclerView) {
        targetRV.layoutManager = GridLayoutManager(context, 4)
        targetRV.addItemDecoration(ClassicDecoration())
        targetRV.adapter = this
    }

    fun setData(items: List<StoreClassicItem>) {
        // Keeps the caller's list itself without copying it, and notifyDataSetChanged rebinds
        // every visible cell.
        this.items = items
        notifyDataSetChanged()
    }

    class ClassicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var coverIV: SimpleDraweeView = itemView.findViewById(R.id.iv_cover)
        var nameTV: TextView = itemView.findViewById(R.id.tv_name)
        var authorTV: TextView = itemView.findViewById(R.id.tv_author)

        fun show(item: StoreClassicItem) {
            // Each cast relies on dataBean holding the BookBean given to StoreClassicItem's
            // constructor.
            EliteFresco.get().sourceNet((item.dataBean as BookBean).coverImgUrl).defaultResId(R.mipmap.ic_default_cover).build().intoTarget(coverIV)
            nameTV.text = (item.dataBean as BookBean).name
            authorTV.text = (item.dataBean as BookBean).author
            // The listener is replaced on every bind, so a recycled cell opens the book it
            // currently shows, identified by its shId.
            itemView.setOnClickListener({
                val intent = Intent(itemView.context, BookDetailActivity::class.java)
                intent.putExtra("shId", (item.dataBean as BookBean).shId)
                itemView.context.startActivity(intent)
            })
        }
    }

    class ClassicDecoration : RecyclerView.ItemDecoration() {
        private val gap = ScreenUtil.dpToPx(20f)

        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            outRect?.run {
                // Only the bottom is set, so every cell, the last row included, gets a 20 dp gap
                // below it and none above.
                this.bottom = gap
            }
        }
    }
}
