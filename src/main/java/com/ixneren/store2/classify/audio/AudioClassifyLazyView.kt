/*
 * Shows audio categories in a pull-to-refresh list, with a state layer that switches between
 * loading, content and no-data views. initView finds the refresh and state layouts and builds a
 * RecyclerView in code as the state layer's content. The first time the page becomes visible, and
 * on each pull while the network is up, loadData fetches categories from StoreManager and maps
 * them into items. When the stream completes or fails, onLoadFinish marks the data as initialized,
 * and refreshPage gives items to the adapter and picks the state to show.
 */
package com.ixneren.store2.classify.audio

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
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

class AudioClassifyLazyView(context: Context): StoreLazyView(context) {

    internal lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var stateLayout: CommonStateLayout
    /**
     * Created once in configStateLayout and then cleared and refilled in place by loadData, so
     * refreshPage always passes this same list to the adapter.
     */
    private lateinit var items: MutableList<AudioClassifyItem>
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: AudioClassifyAdapter
    /**
     * Holds only the latest subscription, because each loadData call overwrites it.
     */
    private lateinit var latestDisp: Disposable

    override fun getPageSign(): String = "store_audio_latest"

    override fun getLayoutId(): Int =  R.layout.layout_store_home

    override fun initView() {
        // Each config method uses the field assigned just before it, so each findViewById has to
        // run first.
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
        // Without network the refresh is ended at once so the header does not keep spinning; with
        // network, refreshPage ends it after the load finishes.
        refreshLayout.setOnRefreshListener {
            if (NetWorkUtil.isAvailable(refreshLayout.context)){
                loadData()
            } else {
                ToastUtil.show("网络不可用")
                refreshLayout.finishRefresh()
            }
        }
    }

    private fun configStateLayout() {
        recyclerView = RecyclerView(context)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Assigned here, before onFirstVisible can call loadData, which clears this list.
        items = mutableListOf()
        adapter = AudioClassifyAdapter(context)
        adapter.bind(recyclerView)
        stateLayout.setContentLayer(recyclerView)
        // Once scrolling stops, pull-to-refresh is enabled only at the top:
        // canScrollVertically(-1) is false when nothing lies above, and true after scrolling down,
        // which disables refresh.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView?, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshLayout.setEnableRefresh(!recyclerView.canScrollVertically(-1))
                }
            }
        })
    }

    override fun onFirstVisible() {
        loadData()
    }

    internal fun loadData() {
        // onNext replaces the items, so a response with 4 beans leaves exactly 4 AudioClassifyItem
        // entries. On error, items keep what the last load left, and the page still leaves the
        // loading state.
        latestDisp = StoreManager.get().getAudioClassify().subscribe({
            val listBeans = it.list
            val tempList = mutableListOf<AudioClassifyItem>()
            for (bean in listBeans) {
                tempList.add(AudioClassifyItem(bean))
            }
            // The new list is built first and swapped in afterwards.
            items.clear()
            items.addAll(tempList)
        }, {
            ToastUtil.show("数据加载失败")
            onLoadFinish()
        }, {
            onLoadFinish()
        })
    }

    private fun onLoadFinish() {
        // Marking the data as initialized makes refreshPage show content or no-data instead of
        // loading.
        setDataInit(true)
        refreshPage()
    }

    override fun refreshPage() {
        // Before the view is initialized this only logs; before the data is initialized it shows
        // the loading state.
        if (isViewInit()) {
            if (isDataInit()) {
                 adapter.setData(items)
                 refreshLayout.finishRefresh()
                 if (items.isNotEmpty()) {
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
}
