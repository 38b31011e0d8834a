package com.ixneren.microbookroom.foundation.view.carousel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One page of CarouselPanel: a full-size image that reports taps to the panel's event listener.
 * The image view is built on first use, and data set before that is shown once it exists.
 */
public class CarouselLazyView extends LazyView<SimpleDraweeView, CarouselData> {

    private CarouselPanel.EventListener eventListener;
    private int position = -1;
    private int defaultImgResId = -1;

    public CarouselLazyView(Context context, CarouselPanel.EventListener eventListener) {
        super(context);
        this.eventListener = eventListener;
    }

    /**
     * The data's own default image wins; the panel's default (-1 when unset) is the fallback.
     */
    public void setData(int position, CarouselData data, int defaultImgResId) {
        this.position = position;
        this.defaultImgResId = defaultImgResId;
        setData(data);
        // 视图已创建则立即刷新
        if (view != null) {
            bindData(view);
        }
    }

    @Override
    protected SimpleDraweeView inflateView() {
        SimpleDraweeView imageView = new SimpleDraweeView(context);
        imageView.setLayoutParams(new ViewPager.LayoutParams());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null && data != null) {
                    eventListener.onClick(position, data);
                }
            }
        });
        bindData(imageView);
        return imageView;
    }

    private void bindData(SimpleDraweeView imageView) {
        if (data == null) {
            return;
        }
        int resId = data.getDefResId() > 0 ? data.getDefResId() : defaultImgResId;
        EliteFresco.get()
                .sourceNet(data.getImagePath(), resId)
                .defaultResId(resId)
                .build()
                .intoTarget(imageView);
    }
}
