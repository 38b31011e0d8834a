/*
 * Shows audio categories in a three-column grid, where each cell has a cover image and a name, and
 * tapping a cell opens ClassifyAudioListActivity for that category. bind installs the grid layout,
 * the spacing decoration and this adapter on a RecyclerView. setData swaps in a new list and
 * redraws. The holder fills each cell from the item's ClassifyBean. The decoration's spacing rules
 * rely on the span count of 3 set in bind.
 */
package com.ixneren.store2.classify.audio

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
import com.ixneren.onlinebookstore.view.ClassifyAudioListActivity
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

class AudioClassifyAdapter(val context: Context) : RecyclerView.Adapter<AudioClassifyAdapter.ClassifyHolder>() {
    /**
     * Starts empty, so the adapter reports zero items until setData is called; setData keeps the
     * caller's list by reference.
     */
    private var items: List<AudioClassifyItem> = mutableListOf()

    class ClassifyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var classifyIV: SimpleDraweeView
        var classifyTV: TextView

        init {
            classifyIV = itemView.findViewById(R.id.iv_classify) as SimpleDraweeView
            classifyTV = itemView.findViewById(R.id.tv_classify) as TextView
        }

        fun show(item: AudioClassifyItem) {
            val fresco: EliteFresco = EliteFresco.get()
            fresco.sourceNet(item.dataBean.cover)
                    .actualScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    .defaultResId(R.mipmap.ic_default_cover)
                    .build().intoTarget(classifyIV)
            classifyTV.setText(item.dataBean.name)
            // The listener is reassigned on every bind, so a recycled cell opens the category it
            // currently shows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    var context: Context = itemView.getContext()
                    var intent: Intent = Intent(context, ClassifyAudioListActivity::class.java)
                    intent.putExtra("typeTitle", item.dataBean.name)
                    intent.putExtra("categoryId", item.dataBean.id)
                    intent.putExtra("parentId", item.dataBean.parentId)
                    itemView.getContext().startActivity(intent)
                }
            })
        }
    }

    class ClassifyDecoration : RecyclerView.ItemDecoration() {
        /**
         * Positions 0–2 (the first row) get a 10dp top gap, the middle column (position % 3 == 1)
         * gets 1dp on both sides, and every cell gets a 1dp bottom gap. For example, position 4
         * gives 4 % 3 = 1, so it gets 1dp left and right, 1dp bottom and no top gap.
         */
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            var integer = parent?.getChildAdapterPosition(view)
            if (integer != null && integer < 3 && outRect != null) {
                outRect.top = ScreenUtil.dpToPx(10f)
            }
            if (integer != null && integer % 3 == 1) {
                outRect?.left = ScreenUtil.dpToPx(1f)
                outRect?.right = ScreenUtil.dpToPx(1f)
            }
            outRect?.bottom = ScreenUtil.dpToPx(1f)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ClassifyHolder {
        var view: View = LayoutInflater.from(context).inflate(R.layout.layout_store_classify_item, parent, false)
        return ClassifyHolder(view)
    }

    /**
     * The type comes from the item, but onCreateViewHolder ignores viewType, so every cell uses
     * the same layout and holder.
     */
    override fun getItemViewType(position: Int): Int {
        return items.get(position).getItemType()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ClassifyHolder?, position: Int) {
        holder?.show(items.get(position))
    }

    fun bind(targetRV: RecyclerView) {
        targetRV.setLayoutManager(GridLayoutManager(context, 3))
        targetRV.addItemDecoration(ClassifyDecoration())
        targetRV.setAdapter(this)
    }

    fun setData(items: List<AudioClassifyItem>) {
        this.items = items
        notifyDataSetChanged()
    }
}
