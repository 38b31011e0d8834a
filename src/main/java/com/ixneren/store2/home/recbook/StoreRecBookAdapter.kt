package com.ixneren.store2.home.recbook

import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco
import com.ixneren.onlinebookstore.bean.BookBean
import com.ixneren.onlinebookstore.view.BookDetailActivity
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 推荐图书适配器
 */
class StoreRecBookAdapter(val context: Context) : RecyclerView.Adapter<StoreRecBookAdapter.RecBookHolder>() {

    /**
     * Empty until setData, which keeps the given list without copying it.
     */
    private var items: List<StoreRecBookItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecBookHolder {
        // Inflated with attachToRoot false so that the RecyclerView adds the cell to its own
        // layout.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_store_home_recbook_item, parent, false)
        return RecBookHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecBookHolder?, position: Int) {
        // A null holder is skipped without binding.
        holder?.show(items[position])
    }

    /**
     * Unlike the author list, no item decoration is added here.
     */
    fun bind(targetRV: RecyclerView) {
        // Four columns in a vertical grid: with six books, the first row holds four and the next
        // row holds two.
        targetRV.layoutManager = GridLayoutManager(context, 4)
        targetRV.setAdapter(this)
    }

    fun setData(items: List<StoreRecBookItem>) {
        this.items = items
        // Rebinds every visible cell, since no per-item changes are reported.
        notifyDataSetChanged()
    }

    class RecBookHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var coverIV: SimpleDraweeView = itemView.findViewById(R.id.iv_cover)
        var nameTV: TextView = itemView.findViewById(R.id.tv_name)
        var authorTV: TextView = itemView.findViewById(R.id.tv_author)

        fun show(item: StoreRecBookItem) {
            EliteFresco.get()
                    .sourceNet(item.dataBean.coverImgUrl)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .build()
                    .intoTarget(coverIV)

            nameTV.text = item.dataBean.name

            authorTV.text = item.dataBean.author

            // Replaced on every bind so that a recycled cell opens the book it currently shows.
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(itemView.context, BookDetailActivity::class.java)
                    // Only the shId is passed, not the whole BookBean, under the key that
                    // BookDetailActivity has to read.
                    intent.putExtra("shId",item.dataBean.shId)
                    itemView.context.startActivity(intent)
                }
            })

        }

    }

}
