/*
 * Shows the store home feed as a pull-to-refresh list of mixed StoreItem entries. The adapter is
 * built around the shared items list, so loadData only rewrites that list and refreshPage tells
 * the adapter to redraw it and chooses the content, empty or loading view. The first time the page
 * is shown it registers event-bus observers and loads. A pull-to-refresh, or a "login_success" or
 * "offline_success" event, reloads later. Visibility changes are passed on to the adapter.
 */
package com.ixneren.store2.home

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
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
import com.ixneren.store2.StoreItem
import com.ixneren.store2.StoreLazyView
import com.ixneren.store2.StoreManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.disposables.Disposable

class StoreHomeLazyView(context: Context) : StoreLazyView(context) {
    lateinit var refreshLayout: SmartRefreshLayout

    private lateinit var stateLayout: CommonStateLayout

    private lateinit var recyclerView: RecyclerView

    private lateinit var itemAdapter: StoreItemAdapter
    /**
     * Same list instance the adapter was given in configStateLayout, so it must be changed in
     * place, never reassigned.
     */
    private lateinit var items: MutableList<StoreItem<*>>

    override fun getLayoutId(): Int {
        return R.layout.layout_store_home
    }

    override fun getPageSign(): String {
        return "store_home"
    }

    override fun initView() {
        // refreshLayout is assigned before configStateLayout so the scroll listener installed
        // there can use it.
        refreshLayout = view.findViewById(R.id.layout_refresh)
        configRefreshLayout()
        stateLayout = view.findViewById(R.id.layout_state)
        configStateLayout()
    }

    private fun configRefreshLayout() {
        refreshLayout.setHeaderHeight(50f)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setDisableContentWhenRefresh(true)
        refreshLayout.setDragRate(0.6f)
        refreshLayout.setHeaderMaxDragRate(1.5f)
        refreshLayout.setOnRefreshListener {
            // When offline, the refresh is ended at once because no load will finish it.
            if (NetWorkUtil.isAvailable(refreshLayout.context)) {
                loadData()
            } else {
                ToastUtil.show("网络不可用")
                refreshLayout.finishRefresh()
            }
        }
    }

    private fun configStateLayout() {
        recyclerView = RecyclerView(this@StoreHomeLazyView.context).apply {
            overScrollMode = View.OVER_SCROLL_NEVER
            layoutManager = LinearLayoutManager(this@StoreHomeLazyView.context)
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        items = ArrayList()
        // The adapter keeps a reference to items, which is why refreshPage only needs
        // notifyDataSetChanged.
        itemAdapter = StoreItemAdapter(context, items)
        recyclerView.adapter = itemAdapter

        stateLayout.setContentLayer(recyclerView)

        // Only allow pull-to-refresh when the list is scrolled to the top
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView?, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // At the top, canScrollVertically(-1) is false, which enables refresh; any
                    // scrolled position disables it. This is checked only when scrolling goes
                    // idle.
                    refreshLayout.setEnableRefresh(!recyclerView.canScrollVertically(-1))
                }
            }
        })
    }

    override fun onVisibleHint(isVisibleToUser: Boolean) {
        super.onVisibleHint(isVisibleToUser)
        // Every visibility change, shown or hidden, is passed on to the adapter after the base
        // class handles it.
        itemAdapter.onVisible(isVisibleToUser)
    }

    /**==============================数据加载 Start===================================*/
    override fun onFirstVisible() {
        LogUtil.d("onFirstVisible")
        // Observers are registered before the first load, so a login event arriving during that
        // load triggers a reload.
        observeSth()
        loadData()
    }

    private var homeDisp: Disposable? = null
    fun loadData() {
        // Any load still running is disposed first, so overlapping reloads from a pull, login or
        // offline event cannot both write items.
        homeDisp?.dispose()
        homeDisp = StoreManager.get().getHomeInfo()
                .subscribe({
                    // An empty response keeps the previous items, so a refresh that returns
                    // nothing does not blank a page already showing content.
                    if (it.isNotEmpty()) {
                        items.clear()
                        items.addAll(it)
                    }
                }, {
                    ToastUtil.show("数据加载失败")
                    // Errors also end the load, leaving the page on previous content or the
                    // no-data view instead of the loading view.
                    onLoadFinish()
                }, {
                    onLoadFinish()
                })
    }

    /**==================================UI刷新 Start====================================*/

    private fun onLoadFinish() {
        // Must come first: refreshPage shows the loading view until data is marked as loaded.
        setDataInit(true)
        refreshPage()
    }

    override fun refreshPage() {
        if (isViewInit()) {
            if (isDataInit()) {
                itemAdapter.notifyDataSetChanged()
                refreshLayout.finishRefresh()
                // The view is chosen from the list's current size. Example: a first load that
                // returns nothing leaves items empty, so the no-data view is shown.
                if (items.isEmpty()) stateLayout.onNoData() else stateLayout.onContent()
            } else {
                stateLayout.onLoading()
            }
        } else {
            LogUtil.d("page is not init yet")
        }
    }

    /**=================================功能 Start===============================================*/
    private lateinit var loginObserver: Observer<String>
    private lateinit var logoutObserver: Observer<String>

    // Reload the home page whenever the user logs in or goes offline
    private fun observeSth() {
        loginObserver = Observer { loadData() }
        logoutObserver = Observer { loadData() }
        // Bound to the hosting activity: these events call loadData even while the page is hidden,
        // and the observers go when the activity is destroyed.
        LiveEventBus.get().with("login_success", String::class.java).observe(context as LifecycleOwner, loginObserver)
        // Both casts require the page's context to be a LifecycleOwner, or a ClassCastException is
        // thrown here.
        LiveEventBus.get().with("offline_success", String::class.java).observe(context as LifecycleOwner, logoutObserver)
    }

}
