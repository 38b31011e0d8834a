/*
 * Callbacks from shelf pages and rows; refresh and load-more receive the sending page's
 * getPageSign value.
 */
package com.ixneren.shelf2.common;

// 收藏/阅读记录/本地书架 的通用列表事件接口
public interface ShelfListener {
    void onRefresh(String pageSign);

    void onLoadMore(String pageSign);

    void onShelfItemClick(int position, ShelfItem item);

    void onShelfItemSelect(int position, ShelfItem item, boolean isSelected);
}
