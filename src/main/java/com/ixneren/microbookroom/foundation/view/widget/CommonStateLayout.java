/*
 * StateLayout that supplies its own loading, no-data and no-network layouts and fills each layer's
 * icon and tip from a CommonStateConfig. Default config values are set in init, which runs inside
 * the StateLayout constructor before onLoading inflates the first layer. Each create method lets
 * the superclass inflate the layer and then, if the layer and config exist, loads the icon through
 * EliteFresco and sets the tip text. Layers are created once, on first use, so setConfig only
 * affects layers not yet created, and the loading layer already exists by then.
 */
package com.ixneren.microbookroom.foundation.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixneren.microbookroom.foundation.R;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class CommonStateLayout extends StateLayout {

    private CommonStateConfig config;

    public CommonStateLayout(Context context) {
        this(context, null);
    }

    public CommonStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called by the StateLayout constructor, so it runs before this class's constructor body;
     * config has no field initializer, so the object assigned here is kept. It must be set before
     * super.init, whose onLoading builds the loading layer from it.
     */
    protected void init(Context context) {
        config = new CommonStateConfig();
        config.loadingRes = R.mipmap.ic_loading;
        config.loadingTip = "请稍后~";
        config.noDataRes = R.mipmap.ic_common_state_exception;
        config.noDataTip = "暂无数据~";
        config.noNetRes = R.mipmap.ic_common_state_exception;
        config.noNetTip = "网络异常~";
        super.init(context);
    }

    protected void createLoadingLayer() {
        super.createLoadingLayer();
        if (loadingLayer != null && config != null ) {
            SimpleDraweeView loadingIV = loadingLayer.findViewById(R.id.iv_loading);
            TextView loadingTitleTv = loadingLayer.findViewById(R.id.tv_loading);

            // A -1 resource or a missing view keeps whatever the layout itself shows, and an empty
            // tip likewise leaves the layout's text.
            if (loadingIV != null && config.loadingRes != -1) {
                EliteFresco.get().sourceRes(config.loadingRes)
                        .actualScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                        .build()
                        .intoTarget(loadingIV);
            }

            if (loadingTitleTv != null && !TextUtils.isEmpty(config.loadingTip)) {
                loadingTitleTv.setText(config.loadingTip);
            }

        }
    }

    protected void createNoDadaLayer() {
        super.createNoDadaLayer();
        if (noDataLayer != null && config != null) {
            SimpleDraweeView iconIV = noDataLayer.findViewById(R.id.iv_nodata);
            TextView titleTv = noDataLayer.findViewById(R.id.tv_nodata);

            if (iconIV != null && config.noDataRes != -1) {
                EliteFresco.get().sourceRes(config.noDataRes)
                        .actualScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                        .build()
                        .intoTarget(iconIV);
            }

            if (titleTv != null && !TextUtils.isEmpty(config.noDataTip)) {
                titleTv.setText(config.noDataTip);
            }
        }
    }

    protected void createNoNetLayer() {
        super.createNoNetLayer();
        if (noNetLayer != null && config != null) {
            SimpleDraweeView iconIV = noNetLayer.findViewById(R.id.iv_nonet);
            TextView titleTv = noNetLayer.findViewById(R.id.tv_nonet);

            if (iconIV != null && config.noNetRes != -1) {
                // Unlike the other two layers, the no-network icon is scaled with CENTER_CROP.
                EliteFresco.get().sourceRes(config.noNetRes)
                        .actualScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .build()
                        .intoTarget(iconIV);
            }

            if (titleTv != null && !TextUtils.isEmpty(config.noNetTip)) {
                titleTv.setText(config.noNetTip);
            }
        }
    }

    @Override
    protected int loadingLayoutId() {
        return R.layout.layout_common_state_loading;
    }

    @Override
    protected int noDataLayoutId() {
        return R.layout.layout_common_state_nodata;
    }

    /**
     * No-net has its own layout holding iv_nonet and tv_nonet, the ids createNoNetLayer looks up.
     */
    @Override
    protected int noNetLayoutId() {
        return R.layout.layout_common_state_nonet;
    }

    /**
     * Takes effect only for layers created after this call; null leaves new layers exactly as
     * their layouts define them.
     */
    public void setConfig(CommonStateConfig config) {
        this.config = config;
    }
}
