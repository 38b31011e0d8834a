/*
 * Shows StoreNewBookItem books as a three-column grid inside a store home row, with a cover and
 * name in each cell. bind attaches the adapter, a GridLayoutManager and NewBookDecoration to a
 * RecyclerView. setData replaces the list and refreshes the grid. NewBookHolder.show fills a cell
 * and opens BookDetailActivity with the book's shId when it is tapped.
 */
package com.ixneren.store2.home.newbook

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

class StoreNewBookAdapter(val context: Context) : RecyclerView.Adapter<StoreNewBookAdapter.NewBookHolder>() {
    /**
     * Empty until setData is called, so the grid shows no cells at first.
     */
    private var items: List<StoreNewBookItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): NewBookHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_store_home_newbook_item, parent, false)
        return NewBookHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: NewBookHolder?, position: Int) {
        holder?.run {
            show(items[position])
        }
    }

    /**
     * Call once per RecyclerView, since every call adds one more NewBookDecoration and the gaps
     * would add up.
     */
    fun bind(targetRV: RecyclerView) {
        // The span of 3 must match the position < 3 test in NewBookDecoration, which picks out the
        // first row.
        targetRV.layoutManager = GridLayoutManager(context, 3)
        targetRV.addItemDecoration(NewBookDecoration())
        targetRV.adapter = this
    }

    fun setData(items: List<StoreNewBookItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    class NewBookHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var coverIV: SimpleDraweeView = itemView.findViewById(R.id.iv_cover)
        var nameTV: TextView = itemView.findViewById(R.id.tv_name)

        fun show(item: StoreNewBookItem) {
            // Each cast relies on dataBean holding the BookBean given to StoreNewBookItem's
            // constructor.
            EliteFresco.get().sourceNet((item.dataBean as BookBean).coverImgUrl).defaultResId(R.mipmap.ic_default_cover).build().intoTarget(coverIV)
            nameTV.text = (item.dataBean as BookBean).name
            // Set again on each bind so a recycled cell opens the book it now shows.
            itemView.setOnClickListener({
                val intent = Intent(itemView.context, BookDetailActivity::class.java)
                intent.putExtra("shId", (item.dataBean as BookBean).shId)
                itemView.context.startActivity(intent)
            })
        }
    }

    class NewBookDecoration : RecyclerView.ItemDecoration() {
        private val gap = ScreenUtil.dpToPx(25f)

        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            // Null when parent is null, and then no top gap is added.
            val position = parent?.getChildAdapterPosition(view)
            // the first row also gets spacing above it
            if (position != null && position < 3) {
                outRect?.run {
                    this.top = gap
                }
            }
            // Every cell gets a 25 dp bottom gap. For example, with six books, positions 0 to 2
            // get 25 dp above and below, and positions 3 to 5 only below.
            outRect?.run {
                this.bottom = gap
            }
        }
    }
}
