/*
 * Wraps a BannerBean as a StoreItem whose list item type is fixed at 257.
 */
package com.ixneren.store2.home.banner

import com.ixneren.onlinebookstore.bean.BannerBean
import com.ixneren.store2.StoreItem

class StoreBannerItem(banner: BannerBean) : StoreItem<BannerBean>(banner) {

    override fun getItemType(): Int {
        return 257
    }
}
