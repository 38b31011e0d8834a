/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from this app's calls:
 * the interface SmartRefreshLayout implements and the listeners receive; the app calls nothing through it. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
