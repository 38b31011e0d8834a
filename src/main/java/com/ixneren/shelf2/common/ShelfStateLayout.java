/*
 * State view with loading, empty and no-network layers, whose image and tip can come from an
 * optional Config. Each create method lets the base StateLayout build the layer from its layout
 * id, then loads the image through EliteFresco with CENTER_INSIDE scaling and sets the tip text.
 * The empty and no-network states share one layout and its view ids.
 */
package com.ixneren.shelf2.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.microbookroom.foundation.view.widget.StateLayout;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ShelfStateLayout extends StateLayout {

    /**
     * Null until setConfig is called; while it is null, every layer uses the default image and the
     * layout's own text.
     */
    private Config config;

    public ShelfStateLayout(Context context) {
        this(context, null);
    }

    public ShelfStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int loadingLayoutId() {
        return R.layout.layout_shelf_loading;
    }

    @Override
    protected int noDataLayoutId() {
        return R.layout.layout_shefl_exception;
    }

    @Override
    protected int noNetLayoutId() {
        return R.layout.layout_shefl_exception;
    }

    @Override
    protected void createLoadingLayer() {
        super.createLoadingLayer();

        // The views are looked up only when the base call has left a layer.
        if (loadingLayer != null) {
            SimpleDraweeView iv = loadingLayer.findViewById(R.id.iv_loading);
            TextView tv = loadingLayer.findViewById(R.id.tv_loading);

            String loadingTip = null;
            int loadingRes = -1;

            if (config != null) {
                loadingRes = config.loadingRes;
                loadingTip = config.loadingTip;
            }

            // A resource of -1 means none was configured and picks the default image; for example,
            // a fresh Config keeps loadingRes at -1, so the default loading image shows.
            EliteFresco.get()
                    .sourceRes(loadingRes == -1 ? R.mipmap.ic_loading : loadingRes).actualScaleType(ScalingUtils.ScaleType.CENTER_INSIDE).build()
                    .intoTarget(iv);

            // A null or empty tip leaves whatever text the layout defines.
            if (!TextUtils.isEmpty(loadingTip)) {
                tv.setText(loadingTip);
            }
        }
    }

    @Override
    protected void createNoDadaLayer() {
        super.createNoDadaLayer();

        if (noDataLayer != null) {
            SimpleDraweeView iv = noDataLayer.findViewById(R.id.iv_exception);
            TextView tv = noDataLayer.findViewById(R.id.tv_exception);

            String loadingTip = null;
            int loadingRes = -1;

            if (config != null) {
                loadingRes = config.noDataRes;
                loadingTip = config.noDataTip;
            }

            // Same -1 rule as the loading layer, with its own default empty-state image.
            EliteFresco.get()
                    .sourceRes(loadingRes == -1 ? R.mipmap.ic_empty : loadingRes).actualScaleType(ScalingUtils.ScaleType.CENTER_INSIDE).build()
                    .intoTarget(iv);

            if (!TextUtils.isEmpty(loadingTip)) {
                tv.setText(loadingTip);
            }
        }
    }

    @Override
    protected void createNoNetLayer() {
        super.createNoNetLayer();

        if (noNetLayer != null) {
            SimpleDraweeView iv = noNetLayer.findViewById(R.id.iv_exception);
            TextView tv = noNetLayer.findViewById(R.id.tv_exception);

            String loadingTip = null;
            int loadingRes = -1;

            if (config != null) {
                loadingRes = config.noNetRes;
                loadingTip = config.noNetTip;
            }

            EliteFresco.get()
                    .sourceRes(loadingRes == -1 ? R.mipmap.pic1 : loadingRes).actualScaleType(ScalingUtils.ScaleType.CENTER_INSIDE).build()
                    .intoTarget(iv);

            if (!TextUtils.isEmpty(loadingTip)) {
                tv.setText(loadingTip);
            }
        }
    }

    /**
     * Only stores the reference; its values are read when a create method builds a layer.
     */
    public void setConfig(Config config) {
        this.config = config;
    }

    public static class Config {
        /**
         * -1 means the default image is used for that state, and tips left null keep the layout's
         * text.
         */
        public int loadingRes = -1;
        public String loadingTip;
        public int noDataRes = -1;
        public String noDataTip;
        public int noNetRes = -1;
        public String noNetTip;
    }
}
