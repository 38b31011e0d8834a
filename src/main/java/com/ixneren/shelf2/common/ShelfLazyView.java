/*
 * Base for lazily built shelf pager pages. inflateView builds the layout, wires pull-to-refresh
 * and load-more to a ShelfListener tagged with getPageSign, then renders. setData replaces and
 * sorts the items and renders again. refreshPage ends both refresh animations, refreshes the
 * adapter, and picks the loading, empty or content state from isViewInit, isDataInit and the item
 * list. Batch mode locks the refresh gestures and is passed on to the item adapter.
 */
package com.ixneren.shelf2.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ShelfLazyView extends LazyView<View, List<ShelfItem>> {
    protected boolean isViewInit = false; // 视图是否初始化
    protected boolean isDataInit = false; // 数据是否初始化

    protected SmartRefreshLayout refreshLayout; // 下拉上拉组件
    protected ShelfStateLayout stateLayout; // 状态控件
    protected RecyclerView recyclerView; // 列表组件
    protected GridLayoutManager layoutManager; // 列表布局
    protected ShelfItemAdapter itemAdapter; // 列表适配器

    protected List<ShelfItem> items;
    protected boolean isNoMore = false; // 是否处于无更多

    protected ShelfListener shelfListener; // 回调接口

    /**
     * Passed to every listener callback, so one ShelfListener can tell which page sent it.
     */
    protected abstract String getPageSign(); // 页面标识符

    public ShelfLazyView(Context context) {
        this(context, null);
    }

    public ShelfLazyView(Context context, ShelfListener shelfListener) {
        super(context);
        this.shelfListener = shelfListener;
    }

    @Override
    protected View inflateView() {
        view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);

        refreshLayout = view.findViewById(R.id.layout_refresh);
        configRefreshLayout();

        stateLayout = view.findViewById(R.id.layout_state);
        configStateLayout();

        // Set before refreshPage so the render actually happens; itemAdapter must already be
        // assigned by then, because refreshPage calls it.
        isViewInit = true;

        refreshPage();

        return view;
    }

    protected int getLayoutId() {
        return R.layout.layout_shelf_pager;
    }

    // 配置 SmartRefreshLayout
    protected void configRefreshLayout() {
        refreshLayout.setHeaderHeight(50);
        // The subclass's enableLoadMore is read once here; setBatched evaluates it again later.
        refreshLayout.setEnableLoadMore(enableLoadMore());
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setDragRate(0.6f);//显示下拉高度/手指真实下拉高度=阻尼效果
        refreshLayout.setHeaderMaxDragRate(1.5f);//最大显示下拉高度/Header标准高度
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                if (shelfListener != null) {
                    shelfListener.onRefresh(getPageSign());
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                if (shelfListener != null) {
                    shelfListener.onLoadMore(getPageSign());
                }
            }
        });
    }

    protected void configStateLayout() {

    }

    // 刷新页面
    protected void refreshPage() {
        if (isViewInit) {
            itemAdapter.notifyDataSetChanged(); // 刷新列表

            refreshLayout.finishRefresh(); // 关闭下拉刷新动画

            // With isNoMore set, the footer shows the no-more state; otherwise the no-more flag is
            // cleared so load-more works again after new data arrives.
            if (isNoMore) {
                refreshLayout.finishLoadMoreWithNoMoreData(); // 直接关闭上拉刷新动画
            } else {
                refreshLayout.setNoMoreData(false); // 重置上拉加载
                refreshLayout.finishLoadMore(); // 关闭上拉加载动画
            }

            // Example: before any setData the list is null and isDataInit is false, so the loading
            // state shows; setData with an empty list then switches to the empty state.
            if (items == null || items.isEmpty()) {
                if (isDataInit) {
                    stateLayout.onNoData(); // 空页面
                } else {
                    stateLayout.onLoading(); // 加载中页面
                }
            } else {
                stateLayout.onContent(); // 显示列表
            }
        } else {
            LogUtil.d("page is not init yet");
        }
    }

    @Override
    public void setData(List<ShelfItem> data) {
        // Set even for null data, so a null result after an empty list still ends in the empty
        // state rather than loading.
        isDataInit = true;

        // Null data keeps the previous items. Otherwise the list is replaced, not
        // appended.
        if (data != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.clear();
            items.addAll(data);
            // Orders the items by ShelfItem.compareTo, which each subclass defines.
            Collections.sort(items);
        }

        refreshPage();
    }

    // 是否支持自动上拉加载
    protected boolean enableLoadMore() {
        return false;
    }

    public void setBatched(boolean isBatched) {
        if (isViewInit) {
            refreshLayout.setEnableRefresh(!isBatched);
            // Example: with enableLoadMore true, entering batch mode gives false here and leaving
            // it gives true again.
            refreshLayout.setEnableLoadMore(enableLoadMore() && !isBatched);
            // The adapter also clears all selections and posts the select-all event.
            itemAdapter.setBatched(isBatched);
        } else {
            LogUtil.d("page is not init yet");
        }
    }

    public void setSelectedAll(boolean isSelectedAll) {
        if (itemAdapter != null) {
            itemAdapter.setSelectedAll(isSelectedAll);
        }
    }

    public void setNoMore(boolean isNoMore) {
        // Only stored; it takes effect on the next refreshPage, for instance through setData.
        this.isNoMore = isNoMore;
    }
}
