/*
 * Shows the newest books as a paged list inside a state layout, fetched from StoreManager with
 * pull-to-refresh and load-more. initView wires the refresh layout and builds the RecyclerView,
 * and the first time the page becomes visible it requests page 1. loadData fills the shared items
 * list and paging counters. Once the request completes or fails, onLoadFinish marks the data
 * ready, and refreshPage pushes the items to the adapter, picks the content, empty or loading
 * state, and settles the refresh and load-more indicators.
 */
package com.ixneren.store2.book.latest

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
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
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.disposables.Disposable

class BookLatestLazyView(context: Context): StoreLazyView(context) {

    internal lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var stateLayout: CommonStateLayout

    private lateinit var items: MutableList<BookLatestItem>
    private lateinit var adapter: BookLatestAdapter
    private var latestDisp: Disposable? = null
    private lateinit var recyclerView: RecyclerView

    /**
     * Derived in loadData from the response; curPage comes from the server reply, not from the
     * page that was requested.
     */
    private var totalCount = 0
    private var totalPage = 1
    internal var curPage = 1
    internal val pageSize=20

    var countTV: TextView?=null


    override fun initView() {
        refreshLayout = view.findViewById(R.id.layout_refresh)
        configRefreshLayout()

        stateLayout = view.findViewById(R.id.layout_state)
        configStateLayout()
    }

    private fun configRefreshLayout() {
        // Load-more stays off until refreshPage sees that more pages remain.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setDisableContentWhenLoading(true)
        refreshLayout.setDisableContentWhenRefresh(true)
        refreshLayout.setHeaderHeight(50f)
        refreshLayout.setDisableContentWhenRefresh(true)
        refreshLayout.setDragRate(.6f)
        refreshLayout.setHeaderMaxDragRate(1.5f)

        refreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                if (NetWorkUtil.isAvailable(refreshLayout.context)) {
                    // A refresh always restarts at page 1 and replaces the list.
                    loadData(true, 1, pageSize)
                } else {
                    ToastUtil.show("网络不可用")
                    // Without finishing here the header would keep spinning, since no request runs
                    // to end it.
                    refreshLayout.finishRefresh()
                }
            }

        })

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                if (NetWorkUtil.isAvailable(refreshLayout.context)) {
                    // Asks for the page after the last one the server returned, and the results
                    // are appended.
                    loadData(false, curPage + 1, pageSize)
                } else {
                    ToastUtil.show("网络不可用")
                    refreshLayout.finishLoadMore()
                }
            }

        })
    }

    private fun configStateLayout() {
        recyclerView = RecyclerView(context)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)

        items = mutableListOf()
        adapter = BookLatestAdapter(context)
        adapter.bind(recyclerView)
        stateLayout.setContentLayer(recyclerView)

        // Pull-to-refresh is only allowed while the list is scrolled to the top
        recyclerView.addOnScrollListener( object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(rv: RecyclerView?, newState: Int) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(-1) is false only when the list is at its top, so
                    // refresh is enabled there and disabled elsewhere.
                    refreshLayout.setEnableRefresh(!recyclerView.canScrollVertically(-1))
                }
            }
        })
    }

    override fun onFirstVisible() {
        loadData(true, 1, pageSize)
    }

    override fun onLaterVisible() {
    }

    internal fun loadData(isRefresh: Boolean, page: Int, pageSize: Int) {
        latestDisp = StoreManager.get().getLatestBook(page, pageSize).subscribe(
            {

                totalCount = it.totalCount
                // Rounds up: 45 books with pageSize 20 give 45/20 = 2 with remainder 5, so 3
                // pages; 0 books give 0 pages.
                totalPage = totalCount / pageSize
                if (totalCount % pageSize > 0) {
                    totalPage++
                }

                curPage = it.page

                val ls = it.list
                val tmp = mutableListOf<BookLatestItem>()

                // The first book of the first page is shown as the highlighted item
                var position = 0
                ls.forEach {
                    // Only the first book of page 1 becomes a star item; every book on later pages
                    // is a plain item.
                    if (curPage == 1 && position == 0) {
                        tmp.add(BookLatestStarItem(it))
                    } else {
                        tmp.add(BookLatestItem(it))
                    }
                    position++
                }
                // A refresh replaces the list and updates the count label, while load-more
                // appends. Nothing is drawn yet; that waits for completion or error.
                if (isRefresh) {
                    items.clear()
                    items.addAll(tmp)
                    showCount()
                } else {
                    items.addAll(tmp)
                }
            },
            {
                // A failure also ends loading, so the page leaves its spinner and shows whatever
                // items already holds.
                ToastUtil.show("数据加载失败")
                onLoadFinish()
            },
            {
                onLoadFinish()
            }
        )
    }

    private fun onLoadFinish() {
        // Once set, refreshPage stops showing the loading state.
        setDataInit(true)
        refreshPage()
    }

    override fun refreshPage() {
        // Before initView the page only logs, and before the first load finishes it shows the
        // loading state.
        if(isViewInit()){
            if(isDataInit()){
                adapter.setData(items)
                refreshLayout.finishRefresh()
                if (!items.isEmpty()) {
                    stateLayout.onContent()
                } else {
                    stateLayout.onNoData()
                }

                // With curPage 3 and totalPage 3 the footer shows no more data; an empty result
                // gives totalPage 0 and takes this branch too.
                if (curPage >= totalPage) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout.setEnableLoadMore(true)
                    refreshLayout.finishLoadMore()
                }

            }else{
                stateLayout.onLoading()
            }
        }else{
            LogUtil.d("page is not init yet")
        }
    }

    private fun showCount() {
        countTV?.let {
            // Skipped when no count view is attached; otherwise it shows totalCount followed by a
            // unit suffix.
            it.text = "${totalCount}本"
        }
    }

    override fun getLayoutId() = R.layout.layout_store_home

    override fun getPageSign() = "store_book_LATEST"


}
