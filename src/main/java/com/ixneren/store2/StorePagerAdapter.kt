/*
 * Feeds a list of lazily loaded store views to the shared dynamic pager.
 */
package com.ixneren.store2

import android.content.Context
import com.ixneren.microbookroom.foundation.view.adapter.DynamicPagerAdapter

class StorePagerAdapter(context: Context, views: MutableList<StoreLazyView>):
    DynamicPagerAdapter<StoreLazyView>(context,views)
