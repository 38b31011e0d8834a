/*
 * Renders one store home row that holds the classic book grid. initItemView finds the views, wires
 * the more button and binds a StoreClassicAdapter to the inner RecyclerView. refreshItemView then
 * hands the row's StoreClassicGroupItem list to that adapter.
 */
package com.ixneren.store2.home.classic

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder
import com.ixneren.onlinebookstore.view.MoreBookListActivity
import com.ixneren.store2.home.StoreItemAdapter

class StoreClassicHolder(itemView: View, adapter: StoreItemAdapter) : AbsViewHolder<StoreClassicGroupItem, StoreItemAdapter>(itemView, adapter) {
    private lateinit var moreTV: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var classicAdapter: StoreClassicAdapter

    override fun initItemView() {
        super.initItemView()
        moreTV = itemView.findViewById(R.id.tv_more)
        moreTV.setOnClickListener({
            val intent = Intent(context, MoreBookListActivity::class.java)
            // The title is passed as a fixed string under typeTitle for MoreBookListActivity to
            // read.
            intent.putExtra("typeTitle", "新时代经典")
            context.startActivity(intent)
        })
        recyclerView = itemView.findViewById(R.id.rv_classic)
        classicAdapter = StoreClassicAdapter(context)
        classicAdapter.bind(recyclerView)
    }

    override fun refreshItemView() {
        // Needs initItemView to have run first, since classicAdapter is lateinit and reading it
        // earlier throws.
        classicAdapter.setData(hostItem.dataBean)
    }
}
