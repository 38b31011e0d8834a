/*
 * Binds a group of recommended books into one store card: the first book fills a featured area
 * with cover, name, author and intro, and the books after it go to a nested horizontal list run by
 * StoreRecBookAdapter. initItemView looks up the views once and binds the inner adapter to its
 * RecyclerView. refreshItemView then fills them from hostItem, so it depends on initItemView
 * having run first. Tapping the "more" label opens MoreBookListActivity, and tapping the featured
 * book opens BookDetailActivity with that book's shId.
 */
package com.ixneren.store2.home.recbook

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco
import com.ixneren.onlinebookstore.view.BookDetailActivity
import com.ixneren.onlinebookstore.view.MoreBookListActivity
import com.ixneren.store2.home.StoreItemAdapter
import com.facebook.drawee.view.SimpleDraweeView

class StoreRecBookHolder(itemView: View, adapter: StoreItemAdapter) : AbsViewHolder<StoreRecBookGroupItem, StoreItemAdapter>(itemView, adapter) {

    private lateinit var moreTV: TextView
    private lateinit var starLayout: RelativeLayout
    private lateinit var starNameTV: TextView
    private lateinit var starAuthorTV: TextView
    private lateinit var starIntroTV: TextView
    private lateinit var starCoverIV: SimpleDraweeView
    private lateinit var bookAdapter: StoreRecBookAdapter
    private lateinit var recyclerView: RecyclerView

    override fun initItemView() {
        super.initItemView()
        moreTV = itemView.findViewById(R.id.tv_more)
        moreTV.setOnClickListener {
            context.startActivity(Intent(context, MoreBookListActivity::class.java).apply {
                // The list screen receives a fixed title string under the key "typeTitle".
                putExtra("typeTitle", "重磅推荐")
            })
        }
        starLayout = itemView.findViewById(R.id.layout_star)
        starCoverIV = itemView.findViewById(R.id.iv_cover_star)
        starNameTV = itemView.findViewById(R.id.tv_name_star)
        starAuthorTV = itemView.findViewById(R.id.tv_author_star)
        starIntroTV = itemView.findViewById(R.id.tv_intro_star)
        recyclerView = itemView.findViewById(R.id.rv_recbook)
        bookAdapter = StoreRecBookAdapter(context)
        bookAdapter.bind(recyclerView)
    }

    override fun refreshItemView() {
        // On an empty group nothing is rebound, so a recycled holder keeps the views from its
        // previous bind.
        if (hostItem.dataBean.isNotEmpty()) {
            // 第一本书单独展示，其余交给列表
            val starItem = hostItem.dataBean[0] as StoreRecBookItem
            val book = starItem.dataBean
            EliteFresco.get().sourceNet(book.coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .build().intoTarget(starCoverIV)
            starNameTV.text = book.name
            starAuthorTV.text = book.author
            starIntroTV.text = book.intro
            // The listener captures this book, and each rebind replaces it with a new one.
            starLayout.setOnClickListener {
                itemView.context.startActivity(Intent(context, BookDetailActivity::class.java).apply {
                    putExtra("shId", book.shId)
                })
            }
            // At most four books go to the list. With 8 entries, subList(1, 5) takes indices 1 to
            // 4. With exactly 5 entries, the else branch yields the same four. With 3 entries, it
            // takes two. With 1 entry, the list is empty. subList is a view over hostItem's list,
            // and the cast to MutableList<StoreRecBookItem> is unchecked.
            if (hostItem.dataBean.size > 5) {
                bookAdapter.setData(hostItem.dataBean.subList(1, 5) as MutableList<StoreRecBookItem>)
            } else {
                bookAdapter.setData(hostItem.dataBean.subList(1, hostItem.dataBean.size) as MutableList<StoreRecBookItem>)
            }
        }
    }
}
