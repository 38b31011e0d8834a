/*
 * Shows book categories in a three-column grid, where each cell shows a cover and a name and opens
 * MoreBookListActivity for its category. bind gives a RecyclerView the grid layout manager, the
 * spacing decoration and this adapter. setData swaps in a new list and redraws every cell.
 * ClassifyHolder loads the cover through EliteFresco, with a default image, and sets the click
 * handler each time it binds.
 */
package com.ixneren.store2.classify.book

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
import com.ixneren.onlinebookstore.view.MoreBookListActivity
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

/**
 * @description 分类页
 */
class BookClassifyAdapter(val context: Context): RecyclerView.Adapter<BookClassifyAdapter.ClassifyHolder>() {

    /**
     * Starts empty, so the count is 0 until setData is called.
     */
    private var items: List<BookClassifyItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ClassifyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_store_classify_item, parent, false)
        return ClassifyHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // The type comes from each item, but onCreateViewHolder inflates the same layout for every
        // type.
        return items[position].itemType
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ClassifyHolder?, position: Int) {
        holder?.show(items[position])
    }

    fun bind(targetRV: RecyclerView) {
        // Three columns here match the 3 used by ClassifyDecoration's row and column checks.
        targetRV.layoutManager = GridLayoutManager(context, 3)
        targetRV.addItemDecoration(ClassifyDecoration())
        targetRV.adapter = this
    }

    fun setData(items: List<BookClassifyItem>) {
        // Keeps the caller's list itself rather than a copy, so later changes to it appear only
        // after another notify.
        this.items = items
        notifyDataSetChanged()
    }

    class ClassifyHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        var classifyIV: SimpleDraweeView = itemView.findViewById(R.id.iv_classify)
        var classifyTV: TextView = itemView.findViewById(R.id.tv_classify)

        fun show(item: BookClassifyItem) {
            EliteFresco.get().sourceNet(item.dataBean.cover).actualScaleType(ScalingUtils.ScaleType.CENTER_INSIDE).defaultResId(R.mipmap.ic_default_cover).build().intoTarget(classifyIV)
            classifyTV.text = item.dataBean.name
            // The listener is reset on every bind, so a recycled cell opens the category of the
            // item it now shows.
            itemView.setOnClickListener {
                val context = itemView.context
                val intent = Intent(context, MoreBookListActivity::class.java)
                // The target screen reads the category name and id from the keys typeTitle and
                // categoryId.
                intent.putExtra("typeTitle", item.dataBean.name)
                intent.putExtra("categoryId", item.dataBean.id)
                itemView.context.startActivity(intent)
            }
        }
    }

    class ClassifyDecoration: RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            // The first row (positions 0 to 2) gets 10dp on top, the middle column (pos % 3 == 1)
            // gets 1dp on the left and right, and every cell gets 1dp at the bottom. For example,
            // position 4 gives 4 % 3 = 1, so it gets left, right and bottom spacing but no top.
            val pos = parent?.getChildAdapterPosition(view)
            if (pos != null && pos < 3)
                if (outRect != null) {
                    outRect.top = ScreenUtil.dpToPx(10f)
                }
            if (pos != null && pos % 3 == 1) {
                if (outRect != null) {
                    outRect.left = ScreenUtil.dpToPx(1f)
                }
                if (outRect != null) {
                    outRect.right = ScreenUtil.dpToPx(1f)
                }
            }
            if (outRect != null) {
                outRect.bottom = ScreenUtil.dpToPx(1f)
            }
        }
    }

}
