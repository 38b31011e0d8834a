package com.ixneren.microbookroom.foundation.view.carousel;

/**
 * One image shown by CarouselPanel or BannerPanel.
 */
public interface CarouselData {

    // 图片地址（网络地址）
    String getImagePath();

    // 默认占位图资源id
    int getDefResId();
}
