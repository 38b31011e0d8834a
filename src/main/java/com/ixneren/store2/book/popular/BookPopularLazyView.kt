/*
 * Loads a paged list of popular books from StoreManager and shows it in a RecyclerView placed
 * inside a state layout, which sits under a pull-to-refresh layout. When the page is first
 * visible, loadData fetches page 1. Each result replaces or extends the shared items list and
 * updates curPage and totalPage. On completion or error, onLoadFinish marks the data as
 * initialized and calls refreshPage, which gives the items to the adapter, picks the content or
 * no-data state, and decides whether load-more stays available.
 */
package com.ixneren.store2.book.popular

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
import com.ixneren.onlinebookstore.bean.BookListJson
import com.ixneren.store2.StoreLazyView
import com.ixneren.store2.StoreManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class BookPopularLazyView(context: Context) : StoreLazyView(context) {

    var countTV: TextView? = null
    lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var stateLayout: CommonStateLayout

    private lateinit var recyclerView: RecyclerView

    /**
     * Items from every loaded page; a refresh clears it, a load-more appends to it, and
     * refreshPage hands it to the adapter.
     */
    private lateinit var items: MutableList<BookPopularItem>
    private lateinit var adapter: BookPopularAdapter

    private var totalCount: Int = 0
    private var totalPage = 1
    var curPage = 1
    /**
     * Page size for every request; loadData's parameter of the same name shadows it.
     */
    val pageSize = 20

    private lateinit var latestDisp: Disposable

    override fun getLayoutId() = R.layout.layout_store_home

    override fun initView() {
        refreshLayout = view.findViewById(R.id.layout_refresh)
        configRefreshLayout()

        stateLayout = view.findViewById(R.id.layout_state)
        configStateLayout()
    }

    private fun configRefreshLayout() {
        // Load-more stays off until refreshPage finds that more pages exist.
        refreshLayout.setEnableLoadMore(false)
        // Touches on the content are blocked while a refresh or load-more request is running.
        refreshLayout.setDisableContentWhenLoading(true)
        refreshLayout.setDisableContentWhenRefresh(true)
        refreshLayout.setHeaderHeight(50f)
        refreshLayout.setDragRate(0.6f)
        refreshLayout.setHeaderMaxDragRate(1.5f)

        // A refresh always requests page 1 and replaces the list; when offline it ends the refresh
        // at once so the header does not stay open.
        refreshLayout.setOnRefreshListener {
            if (NetWorkUtil.isAvailable(refreshLayout.context)) {
                loadData(true, 1, pageSize)
            } else {
                ToastUtil.show("网络不可用")
                refreshLayout.finishRefresh()
            }
        }

        // Load-more requests the page after the last one received and appends it.
        refreshLayout.setOnLoadMoreListener {
            if (NetWorkUtil.isAvailable(refreshLayout.context)) {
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
        recyclerView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        items = ArrayList()
        adapter = BookPopularAdapter(context)

        adapter.bind(recyclerView)

        stateLayout.setContentLayer(recyclerView)

        // Pull-to-refresh is only allowed once the list is scrolled back to the top
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView?, newState: Int) {
                // State 0 is the idle scroll state; canScrollVertically(-1) is false only when the
                // list is at its top.
                if (newState == 0)
                    refreshLayout.setEnableRefresh(!recyclerView.canScrollVertically(-1))
            }
        })
    }

    override fun onFirstVisible() {
        loadData(true, 1, pageSize)
    }

    override fun onLaterVisible() {
        showCount()
    }

    fun loadData(isRefresh: Boolean, page: Int, pageSize: Int) {
        // Success fills items, completion or error finishes the load, and the subscription is kept
        // in latestDisp.
        latestDisp = StoreManager.get().getPopularBook(page, pageSize)
                .subscribe(object : Consumer<BookListJson> {
                    override fun accept(json: BookListJson) {
                        totalCount = json.totalCount
                        // Rounds up, for example 45 books at 20 per page gives 2 full pages plus a
                        // remainder of 5, so 3 pages; 0 books gives 0 pages.
                        totalPage = totalCount / pageSize
                        if (totalCount % pageSize > 0) totalPage += 1

                        // The page number comes from the response, not from the requested page.
                        curPage = json.page
                        val books = json.list

                        val newItems = ArrayList<BookPopularItem>()

                        // The first book of the first page is shown as the highlighted item
                        books.forEachIndexed { i, bookBean ->
                            if (curPage == 1 && i == 0)
                                newItems.add(BookPopularStarItem(bookBean))
                            else
                                newItems.add(BookPopularItem(bookBean))
                        }

                        // The adapter only sees these changes later, when onLoadFinish calls
                        // refreshPage.
                        if (isRefresh) {
                            items.clear()
                            items.addAll(newItems)

                            showCount()
                        } else {
                            items.addAll(newItems)
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        ToastUtil.show("数据加载失败")
                        // On failure the load still finishes, so the indicators stop and the state
                        // layout leaves loading while the previous items stay.
                        onLoadFinish()
                    }
                }, object : Action {
                    override fun run() {
                        onLoadFinish()
                    }
                })
    }

    private fun onLoadFinish() {
        setDataInit(true)
        refreshPage()
    }

    override fun refreshPage() {
        // Without a view this only logs; before the first load finishes it shows the loading
        // state.
        if (isViewInit()) {
            if (isDataInit()) {
                adapter.setData(items)
                refreshLayout.finishRefresh()
                if (items.isNotEmpty())
                    stateLayout.onContent()
                else
                    stateLayout.onNoData()

                // For example, curPage 3 of 3, or any page when totalPage is 0, marks no more
                // data; otherwise load-more is enabled for the next page.
                if (curPage >= totalPage)
                    refreshLayout.finishLoadMoreWithNoMoreData()
                else {
                    refreshLayout.setEnableLoadMore(true)
                    refreshLayout.finishLoadMore()
                }
            } else {
                stateLayout.onLoading()
            }
        } else {
            LogUtil.d("page is not init yet")
        }
    }

    private fun showCount() {
    }

    override fun getPageSign() = "store_book_popular"
}
