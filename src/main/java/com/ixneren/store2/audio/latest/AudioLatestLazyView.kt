/*
 * Shows a paged list of the latest audio entries, fetched through StoreManager, inside a
 * pull-to-refresh layout with loading, content and empty states. Refresh reloads page 1 and
 * replaces the list, while load-more asks for the page after curPage and appends to it; both first
 * check the network. loadData only fills items and the paging fields, and the screen is redrawn
 * later in refreshPage, reached through onLoadFinish when the request completes or fails.
 * Load-more starts disabled and is switched on by refreshPage only while pages remain.
 */
package com.ixneren.store2.audio.latest

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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

class AudioLatestLazyView(context: Context) : StoreLazyView(context) {

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var stateLayout: CommonStateLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var items: MutableList<AudioLatestItem>
    private lateinit var adapter: AudioLatestAdapter

    /**
     * Holds the subscription of the latest request; each loadData call overwrites it.
     */
    private var latestDisp: Disposable? = null

    /**
     * Set from the page number in the response, not from the page that was requested.
     */
    private var curPage = 1
    private var totalPage = 1
    private val pageSize = 20
    private var totalCount: Int = 0

    /**
     * Optional label assigned from outside; it gets the total count text after each refresh load.
     */
    var countTV: TextView? = null

    override fun getPageSign(): String {
        return "store_audio_latest"
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_store_home
    }

    override fun initView() {
        refreshLayout = view.findViewById(R.id.layout_refresh)
        configRefreshLayout()

        stateLayout = view.findViewById(R.id.layout_state)
        configStateLayout()
    }

    private fun configRefreshLayout() {
        // Stays off until refreshPage finds that more pages remain after the current one.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setDisableContentWhenLoading(true)
        refreshLayout.setDisableContentWhenRefresh(true)
        refreshLayout.setHeaderHeight(50f)
        refreshLayout.setDisableContentWhenRefresh(true)
        refreshLayout.setDragRate(0.6f)
        refreshLayout.setHeaderMaxDragRate(1.5f)
        refreshLayout.setOnRefreshListener {
            if (NetWorkUtil.isAvailable(refreshLayout.context)) {
                loadData(true, 1, pageSize)
            } else {
                ToastUtil.show("网络不可用")
                refreshLayout.finishRefresh()
            }
        }
        refreshLayout.setOnLoadMoreListener {
            if (NetWorkUtil.isAvailable(refreshLayout.context)) {
                // Asks for the page after the last one the server reported; on success the new
                // items are appended.
                loadData(false, curPage + 1, pageSize)
            } else {
                ToastUtil.show("网络不可用")
                refreshLayout.finishLoadMore()
            }
        }
    }

    private fun configStateLayout() {
        recyclerView = RecyclerView(context)
        recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        items = ArrayList()
        adapter = AudioLatestAdapter(context)

        adapter.bind(recyclerView)

        // With the RecyclerView as the content layer, onContent and onNoData switch between the
        // list and the empty state.
        stateLayout.setContentLayer(recyclerView)

        // Pull-to-refresh is only allowed while the list is scrolled to the top
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView?, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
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

    /**
     * Fills the shared items and paging fields from the response, but leaves the adapter
     * untouched; the screen only changes when onLoadFinish runs on completion or on error.
     */
    internal fun loadData(isRefresh: Boolean, page: Int, pageSize: Int) {
        latestDisp = StoreManager.get().getLatestAudio(page, pageSize).subscribe({
            this.totalCount = it.`object`
            // Rounds up: totalCount 45 with pageSize 20 gives 45 / 20 = 2, remainder 5, so
            // totalPage becomes 3.
            totalPage = totalCount / pageSize
            if (totalCount % pageSize > 0) {
                totalPage++
            }
            curPage = it.page
            val list = it.list
            val datas = mutableListOf<AudioLatestItem>()
            list.forEachIndexed { index, audio ->
                // The first entry of the first page is shown as the highlighted item
                if (curPage == 1 && index == 0) {
                    datas.add(AudioLatestStarItem(audio))
                } else {
                    datas.add(AudioLatestItem(audio))
                }
            }
            if (isRefresh) {
                items.clear()
                items.addAll(datas)
                // The count label is only updated on refresh loads, since appending a page does
                // not change the total.
                showCount()
            } else {
                items.addAll(datas)
            }
        }, {
            ToastUtil.show("数据加载失败")
            onLoadFinish()
        }, {
            onLoadFinish()
        })
    }

    private fun onLoadFinish() {
        // Marking data as loaded makes refreshPage show the content or empty state instead of the
        // loading state.
        setDataInit(true)
        refreshPage()
    }

    override fun refreshPage() {
        if (isViewInit()) {
            if (isDataInit()) {
                adapter.setData(items)
                refreshLayout.finishRefresh()
                if (items.isNotEmpty()) {
                    stateLayout.onContent()
                } else {
                    stateLayout.onNoData()
                }
                // With totalCount 0, totalPage is also 0, so even page 1 marks the list as having
                // no more data.
                if (curPage >= totalPage) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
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
        countTV?.text = "${totalCount}集"
    }

}
