/*
 * Hosts the "latest" and "popular" book pages in a ViewPager, with two tab labels above them that
 * restyle themselves to show the current page. initView finds the views and wires the tab clicks
 * and the page listener. onFirstVisible then builds the two child pages, hands them the shared
 * count label and attaches the adapter. Every page change, whether from a swipe or a tab click,
 * goes through onPageSelected to onLatest or onPopular. Those play a size-and-color animation on
 * both labels.
 */
package com.ixneren.store2.book

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.support.v4.view.ViewPager
import android.widget.TextView

import android.view.animation.OvershootInterpolator
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.util.LogUtil
import com.ixneren.store2.StoreLazyView
import com.ixneren.store2.StorePagerAdapter
import com.ixneren.store2.book.latest.BookLatestLazyView
import com.ixneren.store2.book.popular.BookPopularLazyView

class StoreBookLazyView(context: Context) : StoreLazyView(context) {


    private lateinit var latestTV: TextView
    private lateinit var popularTV: TextView
    private lateinit var countTV: TextView
    private lateinit var contentVP: ViewPager
    private lateinit var pagerAdapter: StorePagerAdapter

    /**
     * Holds the two child pages in pager order, latest then popular; being lateinit, it cannot be
     * read before onFirstVisible assigns it.
     */
    private lateinit var views: MutableList<StoreLazyView>
    /**
     * Last page index reported by onPageSelected; only 0 is treated specially.
     */
    private var curPosition = 0

    override fun getLayoutId() = R.layout.layout_store_book

    override fun initView() {
        latestTV = view.findViewById(R.id.tv_latest)
        popularTV = view.findViewById(R.id.tv_popular)
        countTV = view.findViewById(R.id.tv_count)
        contentVP = view.findViewById(R.id.vp_content)

        // Tabs jump without a smooth scroll; the resulting page change still reaches
        // onPageSelected, which does the restyling.
        latestTV.setOnClickListener { contentVP.setCurrentItem(0, false) }
        popularTV.setOnClickListener { contentVP.setCurrentItem(1, false) }

        contentVP.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                curPosition = position

                // Index 0 is the latest page, and any other index counts as popular.
                if (curPosition == 0) {
                    onLatest()
                } else {
                    onPopular()
                }
            }

        })
    }

    override fun getPageSign(): String {
        return "store_book"
    }

    override fun onFirstVisible() {

        LogUtil.d("onFirstVisible")
        val bookLatestLazyView = BookLatestLazyView(context)
        // Both child pages get the same count TextView, so whichever one writes last sets what it
        // shows.
        bookLatestLazyView.countTV = countTV

        val bookPopularLazyView = BookPopularLazyView(context)
        bookPopularLazyView.countTV = countTV

        views = mutableListOf(bookLatestLazyView, bookPopularLazyView)

        pagerAdapter = StorePagerAdapter(context, views)
        contentVP.adapter = pagerAdapter
        pagerAdapter.notifyDataSetChanged()

        // The first page is shown without a page change, so onPageSelected is not called for it;
        // the tabs are styled here directly.
        onLatest()
    }

    private fun onLatest() {
        zoomOut(latestTV)
        zoomIn(popularTV)
    }

    private fun onPopular() {
        zoomOut(popularTV)
        zoomIn(latestTV)
    }

    /**
     * Dims the label and shrinks it from 16 to 14 sp; zoomOut below does the opposite with the
     * highlight color.
     */
    private fun zoomIn(targetTV: TextView) {
        targetTV.setTextColor(Color.parseColor("#BBBBBB"))
        val zoomInAnim = ValueAnimator.ofFloat(16f, 14f)
        zoomInAnim.interpolator = OvershootInterpolator()
        zoomInAnim.duration = 500
        zoomInAnim.setEvaluator(object : TypeEvaluator<Float> {
            override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
                // The evaluator drives the text size itself on each frame. OvershootInterpolator
                // pushes the fraction past 1 for a moment, so in zoomOut a fraction of 1.1 gives
                // 14 + 1.1 × 2 = 16.2 sp before it settles on 16.
                targetTV.textSize = startValue!! + fraction * (endValue!! - startValue)
                return startValue + fraction * (endValue - startValue)
            }
        })
        zoomInAnim.start()
    }

    private fun zoomOut(targetTV: TextView) {
        targetTV.setTextColor(Color.parseColor("#FF7375"))
        val zoomOutAnim = ValueAnimator.ofFloat(14f, 16f)
        zoomOutAnim.interpolator = OvershootInterpolator()
        zoomOutAnim.duration = 500
        zoomOutAnim.setEvaluator(object : TypeEvaluator<Float> {
            override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
                targetTV.textSize = startValue!! + fraction * (endValue!! - startValue)
                return startValue + fraction * (endValue - startValue)
            }

        })
        zoomOutAnim.start()
    }
}
