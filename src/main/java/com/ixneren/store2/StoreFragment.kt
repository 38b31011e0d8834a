/*
 * Hosts the bookstore tab: a header with search, scan and an organisation title, a row of
 * indicator tabs, and a ViewPager of five lazily built pages. initViews binds the views, wires the
 * clicks, and registers for scan results and login events. onFirstVisible runs later and creates
 * the indicators and pages, so the adapters and lists stay unset until then. Indicator and pager
 * are linked by position in both directions, so the page list must stay in the same order as the
 * indicator items.
 */
package com.ixneren.store2

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixneren.login.UserInfoManager
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.download.DownloadHandle
import com.ixneren.microbookroom.foundation.scan.ScanActivity
import com.ixneren.microbookroom.foundation.scan.ScanResultBus
import com.ixneren.microbookroom.foundation.util.ScreenUtil
import com.ixneren.microbookroom.foundation.view.fragment.BaseLazyFragment
import com.ixneren.onlinebookstore.view.SearchActivity
import com.ixneren.store2.audio.StoreAudioLazyView
import com.ixneren.store2.book.StoreBookLazyView
import com.ixneren.store2.classify.StoreClassifyLazyView
import com.ixneren.store2.home.StoreHomeLazyView
import com.ixneren.store2.indicator.StoreIndicatorAdapter
import com.ixneren.store2.indicator.StoreIndicatorItem
import com.ixneren.store2.indicator.StoreIndicatorListener
import com.ixneren.store2.journal.StoreJournalLazyView
import com.jeremyliao.liveeventbus.LiveEventBus

class StoreFragment : BaseLazyFragment(), StoreIndicatorListener, ScanResultBus.Consumer {
    private lateinit var headerLayout: LinearLayout
    private lateinit var searchIV: ImageView
    private lateinit var scanIV: ImageView
    private lateinit var titleTV: TextView
    private lateinit var indicatorRV: RecyclerView
    private lateinit var contentVP: ViewPager

    private lateinit var indicatorAdapter: StoreIndicatorAdapter
    private lateinit var indicators: MutableList<StoreIndicatorItem>

    private lateinit var pagerAdapter: StorePagerAdapter
    private lateinit var views: MutableList<StoreLazyView>


    override fun getLayoutId(): Int {
        return R.layout.layout_store_fragment
    }

    override fun initViews(rootView: View?) {
        super.initViews(rootView)

        headerLayout = rootView!!.findViewById(R.id.layout_header)
        var params = headerLayout.layoutParams as LinearLayout.LayoutParams
        // Pushes the header down by the status bar height so it is not drawn under the status bar.
        params.topMargin = ScreenUtil.getStatusBarHeight()
        headerLayout.layoutParams =  params

        searchIV = headerLayout.findViewById(R.id.iv_search)
        scanIV = headerLayout.findViewById(R.id.iv_scan)
        titleTV = headerLayout.findViewById(R.id.tv_title)

        indicatorRV = rootView!!.findViewById(R.id.rv_indicator)
        contentVP = rootView!!.findViewById(R.id.vp_content)

        searchIV.setOnClickListener {
            var intent: Intent = Intent(activity, SearchActivity::class.java)
            activity!!.startActivity(intent)
        }

        scanIV.setOnClickListener {
            ScanActivity.start(activity)
        }

        // Paired with unregister in onDestroy; scanned codes arrive in onResult.
        ScanResultBus.register(this)

        observeSth()
    }

    override fun onFirstVisible() {
        indicators = StoreIndicatorItem.provide()
        indicatorAdapter = StoreIndicatorAdapter(activity!!, indicators)
        indicatorAdapter.indicatorListener = this
        // One grid column per indicator puts all tabs in a single row, e.g. five items give five
        // columns.
        indicatorRV.layoutManager = GridLayoutManager(activity, indicators.size)
        indicatorRV.adapter = indicatorAdapter
        indicatorAdapter!!.notifyDataSetChanged()

        views = mutableListOf(
                StoreHomeLazyView(activity!!),
                StoreBookLazyView(activity!!),
                StoreAudioLazyView(activity!!),
                StoreJournalLazyView(activity!!),
                StoreClassifyLazyView(activity!!)
        )
        pagerAdapter = StorePagerAdapter(activity!!, views)
        // Keeps two pages on each side of the current one alive. From page 0, pages 1 and 2 stay
        // built while pages 3 and 4 may be dropped.
        contentVP!!.offscreenPageLimit = 2
        contentVP!!.adapter = pagerAdapter
        pagerAdapter.notifyDataSetChanged()
        // Swipes move the tab highlight to the selected page.
        contentVP!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                indicatorAdapter!!.setCurrentItem(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // ViewPager does not report selection of its initial page, so tab 0 is highlighted by
        // hand.
        indicatorAdapter!!.setCurrentItem(0)

        setTitle()
    }

    override fun onIndicatorItemClick(position: Int) {
        // Jumps without animation. When the page changes, onPageSelected still fires and sets the
        // same tab again.
        contentVP!!.setCurrentItem(position, false)
    }

    override fun onResult(result: String?) {
        // The scanned string goes straight to the download handler as its first argument, together
        // with the calling activity.
        DownloadHandle.getInstance().handleDownload(result, false,"",null,null,activity,null)
    }

    override fun onDestroy() {
        super.onDestroy()

        ScanResultBus.unregister(this)
    }

    /**
     * Observing with the fragment as lifecycle owner ties both subscriptions to its lifecycle.
     * Either event refreshes the organisation title.
     */
    private fun observeSth() {
        LiveEventBus.get().with("login_success", String::class.java).observe(this, Observer<String> {
            setTitle()
        })

        LiveEventBus.get().with("offline_success", String::class.java).observe(this, Observer<String> {
            setTitle()
        })
    }

    private fun setTitle() {
        // Reads the current user at call time, so the title reflects a login or offline switch
        // when the events above call it.
        var userInfo = UserInfoManager.get()
        titleTV.text = userInfo.userOrg
    }
}
