/*
 * Lets the carousel panel keep indicators matched to page count and selection.
 */
package com.ixneren.microbookroom.foundation.view.carousel;

public interface IndicatorListener {
    //是否已经完成对齐
    boolean hasAligned();

    //动态调整指示器数量
    void alignIndicators(int size,int curPosition);

    //指示器角标变更
    void onSelected(int position);
}
