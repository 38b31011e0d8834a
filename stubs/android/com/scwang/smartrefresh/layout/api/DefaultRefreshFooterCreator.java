/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from this app's calls:
 * SmartRefreshLayout.setDefaultRefreshFooterCreator(...) in Initializer. */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;
import android.support.annotation.NonNull;

public interface DefaultRefreshFooterCreator {
    @NonNull
    RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout);
}
