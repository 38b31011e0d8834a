/*
 * Shows a list of StoreBoutiqueItem books as a two-column grid of cells, each with a cover, name
 * and author. bind sets up a target RecyclerView with the grid, the spacing decoration and this
 * adapter, and setData swaps the whole list. Tapping a cell opens BookDetailActivity with that
 * book's shId.
 */
package com.ixneren.store2.home.boutique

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
import com.ixneren.onlinebookstore.view.BookDetailActivity
import com.facebook.drawee.view.SimpleDraweeView

class StoreBoutiqueAdapter(val context: Context) : RecyclerView.Adapter<StoreBoutiqueAdapter.BoutiqueHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until setData is called.
     */
    private var items: List<StoreBoutiqueItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BoutiqueHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_store_home_boutique_item, parent, false)
        return BoutiqueHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BoutiqueHolder?, position: Int) {
        holder?.show(items[position])
    }

    /**
     * Each call adds one more BoutiqueDecoration to targetRV.
     */
    fun bind(targetRV: RecyclerView) {
        targetRV.layoutManager = GridLayoutManager(context, 2)
        targetRV.addItemDecoration(BoutiqueDecoration())
        targetRV.adapter = this
    }

    fun setData(items: List<StoreBoutiqueItem>) {
        // Keeps the caller's list reference, not a copy, and redraws every cell because no diff is
        // computed.
        this.items = items
        notifyDataSetChanged()
    }

    class BoutiqueHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var coverIV: SimpleDraweeView = itemView.findViewById(R.id.iv_cover)
        var nameTV: TextView = itemView.findViewById(R.id.tv_name)
        var authorTV: TextView = itemView.findViewById(R.id.tv_author)

        fun show(item: StoreBoutiqueItem) {
            EliteFresco.get()
                    .sourceNet(item.dataBean.coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .build()
                    .intoTarget(coverIV)
            nameTV.text = item.dataBean.name
            authorTV.text = item.dataBean.author
            // The listener is set again on every bind, so a recycled cell opens the book it now
            // shows.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, BookDetailActivity::class.java)
                intent.putExtra("shId", item.dataBean.shId)
                itemView.context.startActivity(intent)
            }
        }
    }

    class BoutiqueDecoration : RecyclerView.ItemDecoration() {

        /**
         * 15dp is converted to pixels once, when the decoration is created.
         */
        private val gap = ScreenUtil.dpToPx(15F)

        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            val pos = parent?.getChildAdapterPosition(view)
            // only the first row gets a top gap
            if (pos != null && pos <= 1) {
                outRect?.top = gap
            }
            outRect?.left = gap
            outRect?.right = gap
            outRect?.bottom = gap
        }
    }
}
