/*
 * Renders the store home row for new books. initItemView wires the more button and attaches a
 * StoreNewBookAdapter to the inner grid. refreshItemView passes at most the first three books of
 * the StoreNewBookGroupItem to that adapter. initItemView must run before refreshItemView, since
 * bookAdapter is lateinit.
 */
package com.ixneren.store2.home.newbook

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder
import com.ixneren.onlinebookstore.view.MoreBookListActivity
import com.ixneren.store2.home.StoreItemAdapter

class StoreNewBookHolder(itemView: View, adapter: StoreItemAdapter) : AbsViewHolder<StoreNewBookGroupItem, StoreItemAdapter>(itemView, adapter) {
    private lateinit var moreTV: TextView
    private lateinit var recyclerview: RecyclerView
    private lateinit var bookAdapter: StoreNewBookAdapter

    override fun initItemView() {
        super.initItemView()
        moreTV = itemView.findViewById(R.id.tv_more)
        moreTV.setOnClickListener({
            val intent = Intent(context, MoreBookListActivity::class.java)
            // MoreBookListActivity receives a fixed title string under typeTitle.
            intent.putExtra("typeTitle", "新书速递")
            context.startActivity(intent)
        })
        recyclerview = itemView.findViewById(R.id.rv_newbook)
        bookAdapter = StoreNewBookAdapter(context)
        bookAdapter.bind(recyclerview)
    }

    /**
     * With an empty list, setData is given the empty list, so the grid is cleared.
     */
    override fun refreshItemView() {
        // show at most one row of three books
        if (hostItem.dataBean.size > 0) {
            if (hostItem.dataBean.size > 3) {
                // For example, six books become indices 0 to 2; subList gives a view backed by the
                // row's list, not a copy.
                bookAdapter.setData(hostItem.dataBean.subList(0, 3))
            } else {
                // One to three books are passed whole.
                bookAdapter.setData(hostItem.dataBean)
            }
        } else {
            bookAdapter.setData(hostItem.dataBean)
        }
    }
}
