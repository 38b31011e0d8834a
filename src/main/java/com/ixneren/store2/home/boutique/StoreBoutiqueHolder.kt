/*
 * Renders one StoreBoutiqueGroupItem as a section with a heading, an optional title, one featured
 * book shown large, and the other books in a nested StoreBoutiqueAdapter grid. initItemView looks
 * up the views once and creates the nested adapter. refreshItemView then fills those views from
 * hostItem each time the holder shows a group. The more link opens MoreBookListActivity with the
 * group's title and code, and tapping the featured book opens BookDetailActivity.
 */
package com.ixneren.store2.home.boutique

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

class StoreBoutiqueHolder(itemView: View, adapter: StoreItemAdapter)
    : AbsViewHolder<StoreBoutiqueGroupItem, StoreItemAdapter>(itemView, adapter) {

    private lateinit var moreTV: TextView

    private lateinit var boutiqueTV: TextView
    private lateinit var titleTV: TextView
    private lateinit var starLayout: RelativeLayout
    private lateinit var starCoverIV: SimpleDraweeView
    private lateinit var starNameTV: TextView
    private lateinit var starAuthorTV: TextView
    private lateinit var starIntroTV: TextView
    private lateinit var recyclerView: RecyclerView

    /**
     * Created once per holder and reused, so each refresh only replaces its data.
     */
    private lateinit var boutiqueAdapter: StoreBoutiqueAdapter

    override fun initItemView() {
        super.initItemView()
        moreTV = itemView.findViewById(R.id.tv_more)
        // Reads hostItem when clicked, not when set, so the link follows whichever group the
        // holder currently shows.
        moreTV.setOnClickListener {
            val intent = Intent(context, MoreBookListActivity::class.java)
            intent.putExtra("typeTitle", hostItem.dataBean.title)
            intent.putExtra("code", hostItem.dataBean.code)
            context.startActivity(intent)
        }
        boutiqueTV = itemView.findViewById(R.id.tv_boutique)
        titleTV = itemView.findViewById(R.id.tv_title)
        starLayout = itemView.findViewById(R.id.layout_star)
        starCoverIV = itemView.findViewById(R.id.iv_cover_star)
        starNameTV = itemView.findViewById(R.id.tv_name_star)
        starAuthorTV = itemView.findViewById(R.id.tv_author_star)
        starIntroTV = itemView.findViewById(R.id.tv_intro_star)
        recyclerView = itemView.findViewById(R.id.rv_boutique)
        boutiqueAdapter = StoreBoutiqueAdapter(context)
        boutiqueAdapter.bind(recyclerView)
    }

    override fun refreshItemView() {
        // The title is hidden with GONE, not INVISIBLE, so it takes no space.
        if (hostItem.showTitle) {
            titleTV.visibility = View.VISIBLE
        } else {
            titleTV.visibility = View.GONE
        }
        boutiqueTV.text = hostItem.dataBean.title

        // Throws if the group has no books, because starItem reads index 0.
        val starItem = hostItem.starItem()
        EliteFresco.get().sourceNet(starItem.dataBean.coverImgUrl)
                .defaultResId(R.mipmap.ic_default_cover)
                .build()
                .intoTarget(starCoverIV)
        starNameTV.text = starItem.dataBean.name
        starAuthorTV.text = starItem.dataBean.author
        starIntroTV.text = starItem.dataBean.intro
        // This listener is replaced on each refresh and captures this group's starItem.
        starLayout.setOnClickListener {
            val intent = Intent(context, BookDetailActivity::class.java)
            intent.putExtra("shId", starItem.dataBean.shId)
            itemView.context.startActivity(intent)
        }

        // The grid gets every book after the first, so a group with one book shows an empty grid.
        boutiqueAdapter.setData(hostItem.otherItems())
    }
}
