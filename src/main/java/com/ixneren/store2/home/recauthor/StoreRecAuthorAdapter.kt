/*
 * Shows recommended authors in a horizontal list: each cell loads the AuthorBean image as a round
 * avatar with a border, shows the author's name, and on tap opens AuthorDetailActivity with that
 * bean. Callers run bind once on the RecyclerView, then call setData with each new list, which
 * replaces the stored list and redraws all rows.
 */
package com.ixneren.store2.home.recauthor

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco
import com.ixneren.microbookroom.foundation.util.ScreenUtil
import com.ixneren.onlinebookstore.bean.AuthorBean
import com.ixneren.onlinebookstore.view.AuthorDetailActivity
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

class StoreRecAuthorAdapter(val context: Context) : RecyclerView.Adapter<StoreRecAuthorAdapter.RecAuthorHolder>() {

    /**
     * Empty until setData, which stores the given list itself rather than a copy.
     */
    private var items: List<StoreRecAuthorItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecAuthorHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_store_home_recauthor_item, parent, false)
        return RecAuthorHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecAuthorHolder?, position: Int) {
        // A null holder is skipped without binding.
        holder?.show(items[position])
    }

    /**
     * Each call adds another decoration, and RecyclerView sums the offsets of all decorations, so
     * a second call on one view doubles every gap.
     */
    fun bind(targetRV: RecyclerView) {
        targetRV.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        targetRV.addItemDecoration(RecAuthorDecoration())
        targetRV.setAdapter(this)
    }

    fun setData(items: List<StoreRecAuthorItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    class RecAuthorHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var authorIV: SimpleDraweeView = itemView.findViewById(R.id.iv_author)
        var nameTV: TextView = itemView.findViewById(R.id.tv_name)

        fun show(item: StoreRecAuthorItem) {

            EliteFresco.get().sourceNet(item.dataBean.imgUrl)
                    .actualScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .asCircle(true)
                    .withBorder(ScreenUtil.dpToPx(0.5f),Color.parseColor("#DDDDDD"))
                    .build()
                    .intoTarget(authorIV)

            nameTV.text = item.dataBean.name

            // Set anew on each bind, replacing the previous item's listener, so a recycled view
            // opens the author it now shows.
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(itemView.context, AuthorDetailActivity::class.java)
                    // The detail screen has to read the bean under this same key.
                    intent.putExtra("authorbean",item.dataBean)
                    itemView.context.startActivity(intent)
                }
            })
        }
    }

    class RecAuthorDecoration : RecyclerView.ItemDecoration(){

        private val hGap = ScreenUtil.dpToPx(15f)
        private val vGap = ScreenUtil.dpToPx(1f)

        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            // A view with no adapter position yields -1 and a null parent yields null; position 0
            // or -1 gets a 1dp left offset, while position 3 gets 15dp.
            val position = parent?.getChildAdapterPosition(view);
            if (position != null && position > 0) {
                outRect?.left = hGap
            } else {
                outRect?.left = vGap
            }

            outRect?.top = vGap
            outRect?.bottom = vGap
        }


    }

}
