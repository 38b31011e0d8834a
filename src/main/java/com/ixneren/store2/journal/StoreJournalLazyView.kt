/*
 * Shows a journal web page inside a lazily built store view, under a pull-to-refresh layout and a
 * state layout that switches between loading, content and no-data layers. The first time the page
 * becomes visible, and on each pull with a network, loadJournal asks StoreManager for the journal
 * URL. When that request errors or completes, onLoadFinish marks the data as loaded and
 * refreshPage stops the spinner and either loads the URL or shows no data.
 */
package com.ixneren.store2.journal

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.util.LogUtil
import com.ixneren.microbookroom.foundation.util.NetWorkUtil
import com.ixneren.microbookroom.foundation.util.ToastUtil
import com.ixneren.microbookroom.foundation.view.webview.ProgressWebView
import com.ixneren.microbookroom.foundation.view.widget.CommonStateLayout
import com.ixneren.store2.StoreLazyView
import com.ixneren.store2.StoreManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.disposables.Disposable

class StoreJournalLazyView(context: Context) : StoreLazyView(context) {

    internal lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var stateLayout: CommonStateLayout
    private lateinit var webview: ProgressWebView
    /**
     * Kept so that a new load can cancel the request still running.
     */
    private var journalDisp: Disposable? = null

    /**
     * Stays null until a response reports success; a response without success keeps the earlier
     * value.
     */
    private var journalUrl: String? = null

    override fun initView() {
        refreshLayout = view.findViewById(R.id.layout_refresh)
        configRefreshLayout()
        stateLayout = view.findViewById(R.id.layout_state)
        configStateLayout()
    }

    private fun configRefreshLayout() {
        refreshLayout.setHeaderHeight(50F)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setDisableContentWhenRefresh(true)
        refreshLayout.setDragRate(0.6F)
        refreshLayout.setHeaderMaxDragRate(1.5F)
        refreshLayout.setOnRefreshListener {
            if (NetWorkUtil.isAvailable(refreshLayout.context)) {
                loadJournal()
            } else {
                ToastUtil.show("网络不可用")
                // With no network, no load will reach onLoadFinish, so the spinner is stopped
                // here.
                refreshLayout.finishRefresh()
            }
        }
    }

    private fun configStateLayout() {
        // The web view is built in code and set as the state layout's content layer, which is what
        // onContent shows.
        webview = ProgressWebView(context)
        webview.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        stateLayout.setContentLayer(webview)
    }


    override fun onFirstVisible() {
        LogUtil.d("onFirstVisible")
        loadJournal()
    }

    internal fun loadJournal() {
        // Cancelling the old subscription keeps only one request alive, so repeated pulls do not
        // race.
        journalDisp?.dispose()
        journalDisp = StoreManager.get().getJournalUrl()
                .subscribe({
                    if (it.success) {
                        journalUrl = it.`object`
                    }
                }, {
                    ToastUtil.show("数据加载失败")
                    onLoadFinish()
                }, {
                    onLoadFinish()
                })
    }

    private fun onLoadFinish() {
        setDataInit(true)
        refreshPage()
    }

    override fun refreshPage() {
        if (isViewInit()) {
            // Until onLoadFinish sets the data flag, only the loading layer is shown.
            if (isDataInit()) {
                refreshLayout.finishRefresh()
                if (journalUrl != null) {
                    webview.loadUrl(journalUrl)
                    stateLayout.onContent()
                } else {
                    stateLayout.onNoData()
                }
            } else {
                stateLayout.onLoading()
            }
        } else {
            LogUtil.d("page is not init yet")
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.layout_store_home
    }

    override fun getPageSign(): String {
        return "store_journal"
    }

}
