/*
 * Shows "latest" books in a RecyclerView grid with a full-width header cell followed by a
 * four-column grid. setData replaces the list, and each item's getItemType picks its holder. View
 * type 257 gets the larger "star" layout with an intro, and any other type gets the plain cover,
 * author and name layout. bind has to be called once on the target RecyclerView to install the
 * grid, spacing and this adapter. Tapping any cell opens BookDetailActivity with the book's shId.
 */
package com.ixneren.store2.book.latest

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

class BookLatestAdapter(val context: Context) : RecyclerView.Adapter<BookLatestAdapter.AbsLatestHolder>() {

    /**
     * Starts empty so getItemCount is 0 until setData runs.
     */
    private var items: MutableList<BookLatestItem> = mutableListOf()

    override fun getItemViewType(position: Int): Int {
        return items[position].getItemType()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AbsLatestHolder {
        val holder: AbsLatestHolder

        // 257 marks the highlighted (star) item
        if (viewType == 257) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_store_book_star_item, parent, false)
            holder = LatestStarHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_store_book_item, parent, false)
            holder = LatestHolder(view)
        }

        return holder
    }

    override fun onBindViewHolder(holder: AbsLatestHolder?, position: Int) {
        // A null holder is skipped rather than bound.
        holder?.show(items[position])
    }

    fun bind(targetRV: RecyclerView) {
        val gridLayoutManager = GridLayoutManager(context, 4)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Position 0 takes all 4 spans as a full-width row, and later cells take 1 span
                // each, so they fill rows of four. This depends only on position, not on view
                // type.
                return if (position == 0) 4 else 1
            }
        }
        targetRV.layoutManager = gridLayoutManager
        targetRV.addItemDecoration(LatestDecoration())
        targetRV.adapter = this
    }

    /**
     * Keeps the caller's list itself instead of a copy, so later edits to it need another notify
     * call.
     */
    fun setData(items: MutableList<BookLatestItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    class LatestDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            val itemPosition = parent?.getChildAdapterPosition(view)
            // The first cell gets 20 dp above it and 15 dp on each side. A missing position, or
            // one that is not 0, skips this.
            if (itemPosition != null && itemPosition == 0) {
                outRect?.top = ScreenUtil.dpToPx(20f)
                outRect?.left = ScreenUtil.dpToPx(15f)
                outRect?.right = ScreenUtil.dpToPx(15f)
            }
            // Every cell, including the first, gets 20 dp below it.
            outRect?.bottom = ScreenUtil.dpToPx(20f)
        }
    }

    /**
     * Lets the adapter bind either layout through a single show call.
     */
    abstract class AbsLatestHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun show(item: BookLatestItem)
    }

    class LatestStarHolder(itemView: View) : AbsLatestHolder(itemView) {
        var starCoverIV: SimpleDraweeView = itemView.findViewById(R.id.iv_cover_star)
        var starAuthorTV: TextView = itemView.findViewById(R.id.tv_author_star)
        var starNameTV: TextView = itemView.findViewById(R.id.tv_name_star)
        var starIntroTV: TextView = itemView.findViewById(R.id.tv_intro_star)

        override fun show(item: BookLatestItem) {
            EliteFresco.get()
                    .sourceNet(item.dataBean.getCoverImgUrl())
                    .defaultResId(R.mipmap.ic_default_cover)
                    .build()
                    .intoTarget(starCoverIV)

            starAuthorTV.text = item.dataBean.getAuthor()
            starNameTV.text = item.dataBean.getName()
            starIntroTV.text = item.dataBean.getIntro()
            // The listener is set again on each bind, so a recycled view opens the book it
            // currently shows.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, BookDetailActivity::class.java)
                intent.putExtra("shId", item.dataBean.getShId())
                itemView.context.startActivity(intent)
            }
        }
    }

    open class LatestHolder(itemView: View) : AbsLatestHolder(itemView) {

        var coverIV: SimpleDraweeView = itemView.findViewById(R.id.iv_cover)
        var authorTV: TextView = itemView.findViewById(R.id.tv_author)
        var nameTV: TextView = itemView.findViewById(R.id.tv_name)

        override fun show(item: BookLatestItem) {
            EliteFresco.get()
                    .sourceNet(item.dataBean.getCoverImgUrl())
                    .defaultResId(R.mipmap.ic_default_cover)
                    .build()
                    .intoTarget(coverIV)
            authorTV.text = item.dataBean.getAuthor()
            nameTV.text = item.dataBean.getName()

            itemView.setOnClickListener {
                val intent = Intent(itemView.context, BookDetailActivity::class.java)
                intent.putExtra("shId", item.dataBean.getShId())
                itemView.context.startActivity(intent)
            }
        }
    }
}
