/*
 * Adapts a list of AbsItem entries to RecyclerView: each item's type picks the holder, and
 * binding, payload refresh, recycling and window attach/detach are passed on to AbsViewHolder.
 * Every adapter position goes through mapPosition before listData is read. A full bind stores the
 * position and item on the holder, initialises it once, then refreshes it.
 */
package com.ixneren.microbookroom.foundation.template.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 抽象列表Adapter
 * 根据列表项的ItemType确定所使用的ViewHolder, 并将绑定、刷新以及生命周期回调转交给相应的AbsViewHolder完成
 */

public abstract class AbsRecyclerViewAdapter<T extends AbsItem> extends RecyclerView.Adapter {
    protected Context context;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    protected List<T> listData;
    protected AbsItemViewListener itemViewListener;

    public AbsRecyclerViewAdapter(Context context, List<T> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getHolderByType(parent, viewType);
    }

    /**
     * 规范ItemView 的实现, 将该问题转移到相应的Holder中完成. 在Holder中声明所有的Item更新方法,并在该处由Holder
     * 接收相应的更新请求，以及ItemView的事件响应
     * */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AbsViewHolder) {
            AbsViewHolder viewHolder = (AbsViewHolder)holder;
            viewHolder.updateItem(position, listData.get(mapPosition(position)));
            // isInit is set by AbsViewHolder.initItemView, so views are set up on the first bind
            // only and a recycled holder goes straight to refresh.
            if (!viewHolder.isInit) {
                viewHolder.initItemView();
            }
            viewHolder.refreshItemView();
        }
    }

    /**
     *
     * 具有负载的局部刷新
     * */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof AbsViewHolder) {
            AbsViewHolder viewHolder = (AbsViewHolder) holder;
            // Null or empty payloads mean a full rebind, so the call falls through to the
            // two-argument bind; otherwise only the partial refresh runs, without updateItem.
            if (payloads==null || payloads.isEmpty()) {
                onBindViewHolder(holder, position);
                return;
            }
            viewHolder.refreshItemView(payloads);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof AbsViewHolder) {
            AbsViewHolder viewHolder = (AbsViewHolder) holder;
            viewHolder.onViewRecycled();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AbsViewHolder) {
            AbsViewHolder viewHolder = (AbsViewHolder) holder;
            viewHolder.onViewAttachedToWindow();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AbsViewHolder) {
            AbsViewHolder viewHolder = (AbsViewHolder) holder;
            viewHolder.onViewDetachedFromWindow();
        }
    }

    @Override
    public int getItemCount() {
        return listData!=null ? listData.size() : 0;
    }

    /**
     * ItemViewType 由列表项的ItemType决定
     * */
    @Override
    public int getItemViewType(int position) {
        // Uses the same mapPosition as binding, so the type comes from the same entry that will be
        // bound.
        return listData.get(mapPosition(position)).getItemType();
    }


    /**
     * viewType is the value from getItemViewType, that is, the item's getItemType.
     */
    protected abstract AbsViewHolder getHolderByType(ViewGroup parent, int viewType);

    /**
     * 将列表位置映射为数据位置, 子类可重写
     * */
    protected int mapPosition(int position) {
        // Identity by default: adapter position 3 reads listData.get(3).
        return position;
    }

    /**
     * 不提供加载Item动画
     * */
    protected View inflateItemView(int layoutResId, ViewGroup parent) {
        // attachToRoot is false since RecyclerView adds the view itself.
        return LayoutInflater.from(context).inflate(layoutResId, parent, false);
    }
}
