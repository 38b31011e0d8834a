/*
 * Adapts a BannerBean to the CarouselData interface, reading image path, link and name from the
 * wrapped bean on each call.
 */
package com.ixneren.onlinebookstore.bean;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.carousel.CarouselData;

public class HomeBannerData implements CarouselData {

    private BannerBean bannerBean;

    public HomeBannerData(BannerBean bannerBean) {
        this.bannerBean = bannerBean;
    }

    @Override
    public String getImagePath() {
        return bannerBean.getImgUrl();
    }

    public String getLinkUrl() {
        return bannerBean.getUrl();
    }

    public String getName() {
        return bannerBean.getName();
    }

    @Override
    public int getDefResId() {
        // Returns the same drawable for every banner, whatever the wrapped bean holds.
        return R.mipmap.ic_banner_default;
    }
}
