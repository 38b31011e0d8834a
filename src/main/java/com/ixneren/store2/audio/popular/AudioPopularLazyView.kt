/*
 * Shows a paged list of popular audio entries inside a refresh layout, and loads page 1 the first
 * time the view becomes visible. Pull-to-refresh and load-more both go through loadData, which
 * subscribes to StoreManager's popular-audio request, recomputes the page counts and fills the
 * shared items list. When the request completes or fails, onLoadFinish marks the data as
 * initialised. refreshPage then pushes items to the adapter, picks the content or empty state and
 * decides whether more pages remain.
 */
package com.ixneren.store2.audio.popular

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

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

class AudioPopularLazyView(context: Context) : StoreLazyView(context) {
    private var totalCount = 0
    private var totalPage = 1
    var curPage = 1
    val pageSize = 20
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: AudioPopularAdapter
    private lateinit var items: MutableList<AudioPopularItem>
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var stateLayout: CommonStateLayout
    /**
     * Holds the subscription of the most recently started load.
     */
    private var latestDisp: Disposable? = null
    var countTV: TextView? = null

    override fun initView() {
        refreshLayout = view.findViewById(R.id.layout_refresh)
        configRefreshLayout()
        stateLayout = view.findViewById(R.id.layout_state)
        configStateLayout()
    }

    private fun configRefreshLayout() {
        // Load-more stays off until refreshPage finds that a further page exists.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setDisableContentWhenLoading(true)
        refreshLayout.setDisableContentWhenRefresh(true)
        refreshLayout.setHeaderHeight(50f)
        refreshLayout.setDragRate(0.6f)
        refreshLayout.setHeaderMaxDragRate(1.5f)
        refreshLayout.setOnRefreshListener { refresh ->
            if (NetWorkUtil.isAvailable(refreshLayout.context)) {
                // A refresh always restarts from page 1, and its result replaces the current
                // items.
                loadData(true, 1, pageSize)
            } else {
                ToastUtil.show("网络不可用")
                refreshLayout.finishRefresh()
            }
        }
        refreshLayout.setOnLoadMoreListener { refresh ->
            if (NetWorkUtil.isAvailable(refreshLayout.context)) {
                // Requests the page after the last one received, and its result is appended.
                loadData(false, curPage + 1, pageSize)
            } else {
                ToastUtil.show("网络不可用")
                refreshLayout.finishLoadMore()
            }
        }
    }

    private fun configStateLayout() {
        recyclerView = RecyclerView(context)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        items = ArrayList()
        adapter = AudioPopularAdapter(context)
        adapter.bind(recyclerView)
        stateLayout.setContentLayer(recyclerView)
        // Pull-to-refresh is only allowed while the list is scrolled to the top
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView?, newState: Int) {
                // State 0 is idle, so the check runs only after scrolling stops;
                // canScrollVertically(-1) is false exactly when the list is at its top.
                if (newState == 0) {
                    refreshLayout.setEnableRefresh(!recyclerView.canScrollVertically(-1))
                }
            }
        })
    }

    override fun onFirstVisible() {
        loadData(true, 1, pageSize)
    }

    override fun onLaterVisible() {
        showCount()
    }

    internal fun loadData(isRefresh: Boolean, page: Int, pageSize: Int) {
        latestDisp = StoreManager.get().getPopularAudio(page, pageSize).subscribe(Consumer {
            totalCount = it.totalCount
            // Ceiling division: totalCount 45 with pageSize 20 gives 45/20 = 2, and the remainder
            // 5 raises it to 3; totalCount 0 gives 0 pages.
            totalPage = totalCount / pageSize
            if (totalCount % pageSize > 0) totalPage++
            curPage = it.page
            val audios = it.list
            val audioItems = arrayListOf<AudioPopularItem>()
            // The first entry of the first page is shown as the highlighted item
            audios.forEachIndexed { index, audio ->
                if (curPage == 1 && index == 0) {
                    audioItems.add(AudioPopularStarItem(audio))
                } else {
                    audioItems.add(AudioPopularItem(audio))
                }
            }

            if (isRefresh) {
                // Clearing first keeps a refresh from duplicating rows that earlier pages already
                // loaded.
                items.clear()
                items.addAll(audioItems)
                showCount()
            } else {
                items.addAll(audioItems)
            }
        }, Consumer {
            ToastUtil.show("数据加载失败")
            // The error path also calls onLoadFinish, so the refresh or load-more indicator stops
            // and the state layout leaves loading.
            onLoadFinish()
        }, Action {
            // On success, the UI is updated only here, after the list has been filled in onNext.
            onLoadFinish()
        })
    }

    private fun onLoadFinish() {
        // The flag must be set before refreshPage, or refreshPage would show the loading state
        // again.
        setDataInit(true)
        refreshPage()
    }

    override fun refreshPage() {
        if (isViewInit()) {
            if (isDataInit()) {
                // The adapter receives the whole accumulated list, not just the latest page.
                adapter.setData(items)
                refreshLayout.finishRefresh()
                if (items.isNotEmpty()) stateLayout.onContent()
                else stateLayout.onNoData()
                // With totalPage 3, reaching curPage 3 shows the no-more-data footer; with zero
                // results, 1 >= 0 also ends paging.
                if (curPage >= totalPage) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout.setEnableLoadMore(true)
                    refreshLayout.finishLoadMore()
                }
            } else {
                // The view exists but no load has finished yet.
                stateLayout.onLoading()
            }
        } else {
            LogUtil.d("page is not init yet")
        }
    }

    private fun showCount() {}

    override fun getPageSign(): String {
        return "store_audio_popular"
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_store_home
    }

}
