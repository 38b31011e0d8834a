/*
 * Binds the recommended-authors row of the store home. initItemView finds the "more" link, which
 * opens AuthorListActivity, and the horizontal RecyclerView, then creates a StoreRecAuthorAdapter
 * and binds it once. refreshItemView passes the host group item's author list to that adapter, so
 * initItemView has to run first, or the lateinit fields throw on access.
 */
package com.ixneren.store2.home.recauthor

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder
import com.ixneren.onlinebookstore.view.AuthorListActivity
import com.ixneren.store2.home.StoreItemAdapter

class StoreRecAuthorHolder(itemView: View, adapter: StoreItemAdapter) : AbsViewHolder<StoreRecAuthorGroupItem, StoreItemAdapter>(itemView, adapter) {

    private lateinit var recyclerView: RecyclerView

    private lateinit var moreTV: TextView

    /**
     * 推荐作者适配器
     */
    private lateinit var authorAdapter: StoreRecAuthorAdapter

    override fun initItemView() {
        super.initItemView()
        moreTV = itemView.findViewById(R.id.tv_more)
        moreTV.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                context.startActivity(Intent(context, AuthorListActivity::class.java))
            }
        })
        recyclerView = itemView.findViewById(R.id.rv_recauthor)

        authorAdapter = StoreRecAuthorAdapter(context)
        authorAdapter.bind(recyclerView)
    }

    override fun refreshItemView() {
        authorAdapter.setData(hostItem.dataBean)
    }

}
