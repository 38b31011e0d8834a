/*
 * Shows the book classification list as a pull-to-refresh page whose data loads only when the page
 * is first shown. initView looks up the refresh and state layouts and creates a RecyclerView as
 * the state layout's content layer. onFirstVisible and each pull-to-refresh call loadData, whose
 * subscription fills the shared items list. On error or completion, onLoadFinish marks the data as
 * loaded and refreshPage hands items to the adapter and picks the content or empty view.
 */
package com.ixneren.store2.classify.book

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.util.LogUtil
import com.ixneren.microbookroom.foundation.util.NetWorkUtil
import com.ixneren.microbookroom.foundation.util.ToastUtil
import com.ixneren.microbookroom.foundation.view.widget.CommonStateLayout
import com.ixneren.store2.StoreLazyView
import com.ixneren.store2.StoreManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class BookClassifyLazyView(context: Context) : StoreLazyView(context) {

    /**
     * Assigned in initView, so reading it before the view is built throws.
     */
    lateinit var refreshLayout: SmartRefreshLayout

    private lateinit var stateLayout: CommonStateLayout

    private lateinit var recyclerView: RecyclerView

    /**
     * Shared list: loadData's success callback writes it, refreshPage passes it to the adapter; it
     * is created in configStateLayout, so both need initView to have run.
     */
    private lateinit var items: MutableList<BookClassifyItem>
    private lateinit var adapter: BookClassifyAdapter

    override fun getLayoutId(): Int {
        return R.layout.layout_store_home
    }

    override fun getPageSign(): String {
        return "store_audio_latest"
    }

    override fun initView() {
        // refreshLayout is assigned before configStateLayout runs because the scroll listener
        // installed there calls it.
        refreshLayout = view.findViewById(R.id.layout_refresh)
        configRefreshLayout()
        stateLayout = view.findViewById(R.id.layout_state)
        configStateLayout()
    }

    private fun configRefreshLayout() {
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setDisableContentWhenLoading(true)
        refreshLayout.setDisableContentWhenRefresh(true)
        refreshLayout.setHeaderHeight(50f)
        refreshLayout.setDisableContentWhenRefresh(true)
        refreshLayout.setDragRate(0.6f)
        refreshLayout.setHeaderMaxDragRate(1.5f)
        refreshLayout.setOnRefreshListener {
            // With no network, loadData is skipped, so finishRefresh must be called here or the
            // header would keep spinning.
            if (NetWorkUtil.isAvailable(refreshLayout.context)) {
                loadData()
            } else {
                ToastUtil.show("网络不可用")
                refreshLayout.finishRefresh()
            }
        }
    }

    private fun configStateLayout() {
        recyclerView = RecyclerView(this@BookClassifyLazyView.context).apply {
            overScrollMode = View.OVER_SCROLL_NEVER
            layoutManager = LinearLayoutManager(this@BookClassifyLazyView.context)
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        items = ArrayList()
        adapter = BookClassifyAdapter(context = context).apply {
            bind(this@BookClassifyLazyView.recyclerView)
        }

        stateLayout.setContentLayer(recyclerView)

        // Only allow pull-to-refresh when the list is scrolled to the top
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView?, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(-1) is true while there is content above. At the top it
                    // returns false, so refresh is enabled; scrolled down, it is disabled. This is
                    // only checked once scrolling stops.
                    refreshLayout.setEnableRefresh(!recyclerView.canScrollVertically(-1))
                }
            }
        })
    }


    /**==============================数据加载 Start===================================*/
    override fun onFirstVisible() {
        loadData()
    }

    private var latestDisp: Disposable? = null
    fun loadData() {
        latestDisp = StoreManager.get().getBookClassify()
                .subscribe(Consumer {
                            // Each classify in it.list is wrapped in a BookClassifyItem and
                            // replaces items wholesale, so an empty response clears the page;
                            // nothing is redrawn until the error or completion callback runs.
                            val list = it.list.map { classify -> BookClassifyItem(classify) }
                            items.clear()
                            items.addAll(list)
                        }, Consumer {
                    // Failure still ends the load: data is marked as loaded, so the page leaves
                    // the loading view and shows whatever items hold, or the no-data view.
                    ToastUtil.show("数据加载失败")
                    onLoadFinish()
                }, Action {
                    onLoadFinish()
                })
    }


    /**==================================UI刷新 Start====================================*/

    private fun onLoadFinish() {
        // Must precede refreshPage, which otherwise keeps showing the loading view.
        setDataInit(true)
        refreshPage()
    }

    override fun refreshPage() {
        if (isViewInit()) {
            if (isDataInit()) {
                // The adapter receives the same items list instance, not a snapshot.
                adapter.setData(items)
                refreshLayout.finishRefresh()
                if (items.isEmpty()) stateLayout.onNoData() else stateLayout.onContent()
            } else {
                stateLayout.onLoading()
            }
        } else {
            LogUtil.d("page is not init yet")
        }
    }
}
