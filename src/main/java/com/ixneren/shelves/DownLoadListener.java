/*
 * Two argument-free callbacks, onRefreshBottom and onRefresh, that implementers answer when asked
 * to refresh.
 */
package com.ixneren.shelves;

public interface DownLoadListener {
    void onRefreshBottom();
    void onRefresh();
}
