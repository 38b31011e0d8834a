/*
 * Per-row base holder driven by the adapter: updateItem stores the position and item, initItemView
 * runs once and sets isInit, then refreshItemView redraws. Payload refreshes and the recycle and
 * attach/detach hooks are empty by default for subclasses to fill.
 */
package com.ixneren.microbookroom.foundation.template.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 *
 * AbsViewHolder 与ItemType 建立映射, 作为ItemView显示和数据更新的代理
 *
 * initItemView: 初始化ItemView中的常驻项，例如各种子项和View的获取
 *
 * refreshItemView: 根据触发的更新请求, 对itemView进行局部或整体的更新
 *
 * */
public abstract class AbsViewHolder<T extends AbsItem, H extends AbsRecyclerViewAdapter> extends RecyclerView.ViewHolder {
    protected T hostItem;
    protected Context context;
    protected View itemView;
    protected int position;
    protected H hostAdapter;
    /**
     * Read by the adapter so initItemView runs only on the first bind; overrides of initItemView
     * must call super to set it.
     */
    protected boolean isInit = false;

    public AbsViewHolder(View itemView, H adapter) {
        super(itemView);
        context = itemView.getContext();
        this.itemView = itemView;
        this.hostAdapter = adapter;
    }

    protected void initItemView() {
        isInit = true;
    }

    protected void refreshItemView() {
    }

    protected void refreshItemView(List payloads) {
    }

    protected void updateItem(int position, T item) {
        this.position = position;
        this.hostItem = item;
    }

    protected void onViewRecycled() {

    }

    protected void onViewAttachedToWindow() {

    }

    protected void onViewDetachedFromWindow() {

    }
}
