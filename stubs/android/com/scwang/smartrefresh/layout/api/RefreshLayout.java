/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from this app's calls:
 * the interface SmartRefreshLayout implements and the listeners receive. Setters return the layout. */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    /** Header height in dp. */
    RefreshLayout setHeaderHeight(float dp);

    /** Shown pull distance / finger distance. */
    RefreshLayout setDragRate(float rate);

    /** Largest pull-down distance as a multiple of the header height. */
    RefreshLayout setHeaderMaxDragRate(float rate);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Content gets no touches while refreshing. */
    RefreshLayout setDisableContentWhenRefresh(boolean disable);

    /** Content gets no touches while loading more. */
    RefreshLayout setDisableContentWhenLoading(boolean disable);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    /** Ends loading and keeps load more off (footer says so) until setNoMoreData(false). */
    RefreshLayout finishLoadMoreWithNoMoreData();

    RefreshLayout setNoMoreData(boolean noMoreData);
}
