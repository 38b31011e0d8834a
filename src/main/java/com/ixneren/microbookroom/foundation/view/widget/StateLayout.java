/*
 * FrameLayout that shows at most one of its four state layers (loading, content, no data, no
 * network) at a time. Each on-method hides the current layer, builds its own layer on first use
 * from the matching layout id unless a view was set beforehand, adds it as a child if it has no
 * parent, and makes it the visible current layer. Layers stay children after first use and are
 * switched by visibility, so each is inflated at most once. The constructor calls init, which
 * enters the loading state, so subclasses must be able to build their loading layer from inside
 * the constructor.
 */
package com.ixneren.microbookroom.foundation.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class StateLayout extends FrameLayout {

    // 加载中状态布局
    protected View loadingLayer;
    // 正常内容布局状态
    protected View contentLayer;
    // 无数据状态布局
    protected View noDataLayer;
    // 无网络异常布局
    protected View noNetLayer;

    // 当前布局
    protected View curLayer;

    protected LayoutInflater inflater;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Overridable; runs inside the constructor, before any subclass constructor body or field
     * initializers.
     */
    protected void init(Context context) {
        inflater = LayoutInflater.from(context);
        onLoading();
    }

    //==================================================================//
    // 状态切换处理

    public void onLoading() {
        hideCurLayer();
        // 创建Loading状态布局
        if (loadingLayer == null) {
            // With no layout id and no view from setLoadingLayer the layer stays null: the
            // previous layer is still hidden and curLayer becomes null, so nothing is shown.
            if (loadingLayoutId() != -1) {
                createLoadingLayer();
            }
        }
        // 添加到容器内
        if (loadingLayer != null && loadingLayer.getParent() == null) {
            addView(loadingLayer);
        }

        curLayer = loadingLayer;
        showCurLayer();
    }

    public void onContent() {
        hideCurLayer();
        // 创建内容布局
        if (contentLayer == null) {
            // contentLayoutId returns -1 here, so the content layer exists only if a subclass
            // gives an id or setContentLayer supplies a view.
            if (contentLayoutId() != -1) {
                createContentLayer();
            }
        }
        // 添加到容器内
        if (contentLayer != null && contentLayer.getParent() == null) {
            addView(contentLayer);
        }

        curLayer = contentLayer;
        showCurLayer();
    }

    public void onNoData() {
        hideCurLayer();
        // 创建NODATA状态布局
        if (noDataLayer == null) {
            if (noDataLayoutId() != -1) {
                createNoDadaLayer();
            }
        }
        // 添加到容器内
        if (noDataLayer != null && noDataLayer.getParent() == null) {
            addView(noDataLayer);
        }

        curLayer = noDataLayer;
        showCurLayer();
    }

    public void onNoNet() {
        hideCurLayer();
        // 创建NONET状态布局
        if (noNetLayer == null) {
            if (noNetLayoutId() != -1) {
                createNoNetLayer();
            }
        }
        // 添加到容器内
        if (noNetLayer != null && noNetLayer.getParent() == null) {
            addView(noNetLayer);
        }

        curLayer = noNetLayer;
        showCurLayer();
    }

    //==================================================================//
    // 工具方法

    protected void hideCurLayer() {
        if (curLayer != null) {
            // GONE rather than INVISIBLE, so hidden layers take no space when measured.
            curLayer.setVisibility(GONE);
        }
    }

    protected void showCurLayer() {
        if (curLayer != null) {
            curLayer.setVisibility(VISIBLE);
        }
    }

    //===========================================================//
    // 状态布局创建方法

    // 创建loading布局
    protected void createLoadingLayer() {
        // Inflated with a null parent, so layout attributes on the layout's root are not applied;
        // addView later gives it this FrameLayout's default parameters.
        loadingLayer = inflater.inflate(loadingLayoutId(), null, false);
    }

    // 创建内容布局
    protected void createContentLayer() {
        contentLayer = inflater.inflate(contentLayoutId(), null, false);
    }

    // 创建无数据状态布局
    protected void createNoDadaLayer() {
        noDataLayer = inflater.inflate(noDataLayoutId(), null, false);
    }

    // 创建无网络布局
    protected void createNoNetLayer() {
        noNetLayer = inflater.inflate(noNetLayoutId(), null, false);
    }

    //==========================================================//
    // 布局设置方法
    public void setLoadingLayer(View loadingLayer) {
        // A view set here is added on the next matching on-method; a layer it replaces stays a
        // child, and if that layer is current it stays visible until the next switch.
        this.loadingLayer = loadingLayer;
    }

    public void setContentLayer(View contentLayer) {
        this.contentLayer = contentLayer;
    }

    public void setNoDataLayer(View noDataLayer) {
        this.noDataLayer = noDataLayer;
    }

    public void setNoNetLayer(View noNetLayer) {
        this.noNetLayer = noNetLayer;
    }

    //===========================================================//
    // 状态布局资源方法

    protected int contentLayoutId() {
        return -1;
    }

    // 加载中状态布局资源ID
    protected int loadingLayoutId() {
        return -1;
    }

    // 无数据状态布局资源ID
    protected int noDataLayoutId() {
        return -1;
    }

    // 无网络状态布局资源ID
    protected int noNetLayoutId() {
        return -1;
    }
}
