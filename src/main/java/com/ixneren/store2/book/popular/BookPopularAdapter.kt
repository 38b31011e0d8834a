/*
 * Shows popular books in a four-column grid whose first cell fills the whole row. Call bind first:
 * it attaches the grid layout, the spacing decoration and this adapter to the RecyclerView.
 * setData then replaces the list and redraws every row. Each item's itemType picks one of two
 * holder layouts. Both holders load the cover through EliteFresco, fill in the text and open
 * BookDetailActivity with the book's shId on tap.
 */
package com.ixneren.store2.book.popular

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

class BookPopularAdapter(val context: Context) : RecyclerView.Adapter<BookPopularAdapter.AbsPopularHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until setData is called.
     */
    private var items: List<BookPopularItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AbsPopularHolder {
        // 513 is the item type of the highlighted first book
        val viewHolder: AbsPopularHolder = if (viewType == 513) {
            // Inflates with attachToRoot false because RecyclerView adds the holder's view to the
            // list itself.
            val view = LayoutInflater.from(context).inflate(R.layout.layout_store_book_star_item, parent, false)
            PopularStarHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_store_book_item, parent, false)
            PopularHolder(view)
        }

        return viewHolder
    }

    /**
     * The type comes from each item's own itemType, so a plain BookPopularItem (512) gets
     * PopularHolder and only items reporting 513 get the star layout.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].itemType
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AbsPopularHolder?, position: Int) {
        holder?.show(items[position])
    }

    /**
     * 连接具体的RecyclerView
     */
    fun bind(targetRV: RecyclerView) {
        // With 4 spans, position 0 takes the whole row and each later item takes one column, e.g.
        // positions 1–4 share the second row and 5–8 the third; the span depends only on position,
        // not on item type.
        val gridLayoutManager = GridLayoutManager(context, 4)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 0) {
                    4
                } else {
                    1
                }
            }

        }
        targetRV.layoutManager = gridLayoutManager
        targetRV.addItemDecoration(LatestDecoration())
        targetRV.adapter = this
    }

    /**
     * Keeps the given list itself rather than a copy and redraws all rows, with no per-item change
     * tracking.
     */
    fun setData(items: MutableList<BookPopularItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    class LatestDecoration : RecyclerView.ItemDecoration() {

        /**
         * Only the first child gets a 20dp top inset and 15dp on each side; every child, the first
         * included, gets 20dp below it.
         */
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            val position = parent?.getChildAdapterPosition(view)
            if (position == 0) {
                outRect?.top = ScreenUtil.dpToPx(20f)
                outRect?.left = ScreenUtil.dpToPx(15f)
                outRect?.right = ScreenUtil.dpToPx(15f)
            }
            outRect?.bottom = ScreenUtil.dpToPx(20f)
        }
    }

    abstract class AbsPopularHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun show(item: BookPopularItem)

    }

    class PopularHolder(itemView: View) : AbsPopularHolder(itemView) {

        var coverIV: SimpleDraweeView = itemView.findViewById(R.id.iv_cover)
        var authorTV: TextView = itemView.findViewById(R.id.tv_author)
        var nameTV: TextView = itemView.findViewById(R.id.tv_name)

        /**
         * Setting the click listener on every bind replaces the previous one, so a recycled view
         * opens the book it currently shows.
         */
        override fun show(item: BookPopularItem) {
            EliteFresco.get()
                    .sourceNet(item.dataBean.coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .build()
                    .intoTarget(coverIV)

            authorTV.text = item.dataBean.author
            nameTV.text = item.dataBean.name

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(itemView.context, BookDetailActivity::class.java)
                    // BookDetailActivity receives the book's identifier under the key "shId".
                    intent.putExtra("shId", item.dataBean.shId)
                    itemView.context.startActivity(intent)
                }
            })
        }

    }

    class PopularStarHolder(itemView: View) : AbsPopularHolder(itemView) {

        var starCoverIV: SimpleDraweeView = itemView.findViewById(R.id.iv_cover_star)
        var starAuthorTV: TextView = itemView.findViewById(R.id.tv_author_star)
        var starNameTV: TextView = itemView.findViewById(R.id.tv_name_star)
        var starIntroTV: TextView = itemView.findViewById(R.id.tv_intro_star)

        /**
         * Works like PopularHolder.show, and also fills the intro text that only the star layout
         * has.
         */
        override fun show(item: BookPopularItem) {
            EliteFresco.get()
                    .sourceNet(item.dataBean.coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .build()
                    .intoTarget(starCoverIV)
            starAuthorTV.text = item.dataBean.author
            starNameTV.text = item.dataBean.name
            starIntroTV.text = item.dataBean.intro

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(itemView.context, BookDetailActivity::class.java)
                    intent.putExtra("shId", item.dataBean.shId)
                    itemView.context.startActivity(intent)
                }
            })
        }

    }
}
