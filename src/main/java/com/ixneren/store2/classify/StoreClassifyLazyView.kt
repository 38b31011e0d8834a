/*
 * Hosts a book page and an audio page in a ViewPager, with two header labels acting as tabs.
 * initView looks up the views and wires label clicks to jump to page 0 or 1 without scrolling. It
 * also adds a page-change listener that records the position and restyles the labels. The pages
 * and adapter are created only in onFirstVisible, which needs initView to have set contentVP
 * first. onBook and onAudio animate the two labels in opposite directions, so the current page's
 * label ends enlarged and highlighted and the other ends shrunk.
 */
package com.ixneren.store2.classify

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
import com.ixneren.store2.classify.audio.AudioClassifyLazyView
import com.ixneren.store2.classify.book.BookClassifyLazyView

class StoreClassifyLazyView(context: Context) : StoreLazyView(context) {
    override fun getLayoutId(): Int {
        return R.layout.layout_store_classify
    }

    override fun getPageSign(): String {
        return "store_classify"
    }

    private lateinit var bookTV: TextView
    private lateinit var audioTV: TextView
    private lateinit var contentVP: ViewPager
    private lateinit var views: MutableList<StoreLazyView>
    private lateinit var pagerAdapter: StorePagerAdapter
    /**
     * Last page reported by onPageSelected; 0 means the book page and any other value the audio
     * page.
     */
    private var curPosition: Int = 0

    override fun initView() {
        bookTV = view.findViewById(R.id.tv_book) as TextView
        audioTV = view.findViewById(R.id.tv_audio) as TextView
        contentVP = view.findViewById(R.id.vp_content) as ViewPager
        bookTV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                contentVP.setCurrentItem(0, false)
            }
        })
        audioTV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                contentVP.setCurrentItem(1, false)
            }
        })
        contentVP.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                curPosition = position
                if (curPosition == 0) {
                    onBook()
                } else {
                    onAudio()
                }
            }
        })
    }

    override fun onFirstVisible() {
        LogUtil.d("onFirstVisible")
        // The page list and adapter are built here rather than in initView, so the child pages are
        // created only once this view first becomes visible.
        views = mutableListOf(BookClassifyLazyView(context), AudioClassifyLazyView(context))
        pagerAdapter = StorePagerAdapter(context, views)
        contentVP.setAdapter(pagerAdapter)
        pagerAdapter.notifyDataSetChanged()
        // ViewPager does not report onPageSelected for its initial page 0, so the book-page label
        // styling is applied directly here.
        onBook()
    }

    private fun onBook() {
        zoomOut(bookTV)
        zoomIn(audioTV)
    }

    private fun onAudio() {
        zoomOut(audioTV)
        zoomIn(bookTV)
    }

    /**
     * Sets the unselected text color and shrinks the text from 16sp to 14sp over 500 ms.
     */
    private fun zoomIn(targetTV: TextView) {
        targetTV.setTextColor(Color.parseColor("#BBBBBB"))
        val animator: ValueAnimator = ValueAnimator.ofFloat(16.0f, 14.0f)
        animator.interpolator = OvershootInterpolator()
        animator.duration = 500
        //估值器同时更新字体大小
        animator.setEvaluator(object : TypeEvaluator<Float> {
            // On each frame the animator passes in the interpolated fraction, and this evaluator
            // both returns the size and applies it in sp. OvershootInterpolator pushes the
            // fraction past 1 before settling: fraction 1.1 gives 16 + 1.1 × (14 − 16) = 13.8, so
            // the text briefly dips below 14.
            override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
                val currentValue: Float = startValue!! + fraction * (endValue!! - startValue)
                targetTV.setTextSize(currentValue)
                return currentValue
            }
        })
        animator.start()
    }

    /**
     * Mirror of zoomIn: it sets the selected text color and grows the text from 14sp to 16sp,
     * briefly going above 16 before settling.
     */
    private fun zoomOut(targetTV: TextView) {
        targetTV.setTextColor(Color.parseColor("#FF7375"))
        val animator: ValueAnimator = ValueAnimator.ofFloat(14.0f, 16.0f)
        animator.interpolator = OvershootInterpolator()
        animator.duration = 500
        //估值器同时更新字体大小
        animator.setEvaluator(object : TypeEvaluator<Float> {
            override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
                val currentValue: Float = startValue!! + fraction * (endValue!! - startValue)
                targetTV.setTextSize(currentValue)
                return currentValue
            }
        })
        animator.start()
    }
}
