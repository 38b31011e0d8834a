/*
 * Shows two tabs over a pager, one for the latest audio list and one for the popular list, and
 * builds both lists only when the view first becomes visible. initView looks up the views, makes
 * each tab label jump straight to its page and listens for page changes to animate the labels.
 * onFirstVisible then creates both child views, hands each the same countTV and installs the
 * adapter. initView must run before onFirstVisible, because the latter reads the lateinit
 * contentVP and countTV. The selected tab's label grows and takes one color, and the other label
 * shrinks and takes a second color.
 */
package com.ixneren.store2.audio

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.support.v4.view.ViewPager
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView

import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.util.LogUtil
import com.ixneren.store2.StoreLazyView
import com.ixneren.store2.StorePagerAdapter
import com.ixneren.store2.audio.latest.AudioLatestLazyView
import com.ixneren.store2.audio.popular.AudioPopularLazyView

class StoreAudioLazyView(context: Context) : StoreLazyView(context) {
    /**
     * Index of the page last reported by onPageSelected; it starts at 0 to match the first page.
     */
    private var curPosition: Int = 0
    /**
     * Filled only in onFirstVisible: index 0 is the latest view and index 1 the popular view,
     * matching the indexes used by the tab clicks and onPageSelected.
     */
    private lateinit var views: MutableList<StoreLazyView>
    private lateinit var latestTV: TextView
    private lateinit var popularTV: TextView
    private lateinit var countTV: TextView
    private lateinit var contentVP: ViewPager
    private lateinit var pagerAdapter: StorePagerAdapter
    override fun getPageSign(): String {
        return "store_audio"
    }
    override fun initView() {
        latestTV = view.findViewById(R.id.tv_latest)
        popularTV = view.findViewById(R.id.tv_popular)
        countTV = view.findViewById(R.id.tv_count)
        contentVP = view.findViewById(R.id.vp_content)
        latestTV.setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Passing false switches pages without a smooth scroll. The label animation comes
                // from onPageSelected when the page actually changes, so clicking the tab that is
                // already selected replays nothing.
                contentVP.setCurrentItem(0,false)
            }
        })
        popularTV.setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                contentVP.setCurrentItem(1,false)
            }
        })
        contentVP.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                curPosition = position
                // Any index other than 0 counts as popular; with two pages that means only index
                // 1.
                if (curPosition == 0) {
                    onLatest()
                } else {
                    onPopular()
                }
            }

        })
    }

    override fun onFirstVisible() {
        LogUtil.d("onFirstVisible")
        // Both children get this layout's countTV, so they share one count label instead of each
        // having its own.
        var latestView = AudioLatestLazyView(context)
        latestView.countTV = countTV
        var popularView = AudioPopularLazyView(context)
        popularView.countTV = countTV
        views = mutableListOf(latestView, popularView)
        pagerAdapter = StorePagerAdapter(context,views)
        contentVP.setAdapter(pagerAdapter)
        // Called after setAdapter so the pager reads the two views just placed in the list.
        pagerAdapter.notifyDataSetChanged()
        // 第一次进入应该通过选中状态来选择，因为initView中的选择事件不会触发
        onLatest()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_store_audio
    }

    /**
     * 最新
     */
    private fun onLatest() {
        zoomOut(latestTV)
        zoomIn(popularTV)
    }

    /**
     * 最热
     */
    private fun onPopular() {
        zoomOut(popularTV)
        zoomIn(latestTV)
    }

    /**
     * 缩进动画
     * @param targetTV
     */
    private fun zoomIn(targetTV: TextView) {
        // Shrinks a label from 16 to 14 and gives it the #BBBBBB color.
        targetTV.setTextColor(Color.parseColor("#BBBBBB"))
        // The custom evaluator applies the size itself on every frame, so no update listener is
        // needed. For example, a fraction of 0.5 gives 16 + 0.5 * (14 - 16) = 15.
        var animator = ValueAnimator.ofFloat(16f,14f)
        // OvershootInterpolator pushes the fraction past 1 near the end, so a fraction of 1.1
        // gives 13.8 and the text briefly drops below 14 before it settles.
        animator.setInterpolator(OvershootInterpolator())
        animator.setDuration(500)
        animator.setEvaluator(object : TypeEvaluator<Float> {
            override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
                val fValue = startValue!! + fraction * (endValue!! - startValue)
                // The one-argument setTextSize treats the value as sp.
                targetTV.setTextSize(fValue)
                return fValue
            }
        })
        animator.start()
    }

    /**
     * 弹出动画
     * @param targetTV
     */
    private fun zoomOut(targetTV: TextView) {
        // Mirrors zoomIn: the label gets the #FF7375 color and grows from 14 to 16, briefly
        // passing 16 because of the overshoot.
        targetTV.setTextColor(Color.parseColor("#FF7375"))
        var animator = ValueAnimator.ofFloat(14f,16f)
        animator.setInterpolator(OvershootInterpolator())
        animator.setDuration(500)
        animator.setEvaluator(object : TypeEvaluator<Float> {
            override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
                val fValue = startValue!! + fraction * (endValue!! - startValue)
                targetTV.setTextSize(fValue)
                return fValue
            }
        })
        animator.start()
    }
}
