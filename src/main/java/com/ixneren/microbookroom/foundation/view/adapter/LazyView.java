/*
 * Holds a context, an optional view and a data item for one pager page. The view is created
 * through inflateView only on the first provide call and cached afterwards. The pager adapter
 * calls the empty lifecycle hooks, which subclasses override, and matches pages by identity
 * through equals(LazyView).
 */
package com.ixneren.microbookroom.foundation.view.adapter;

import android.content.Context;
import android.view.View;

public abstract class LazyView<V extends View, D> {

    protected Context context;
    protected V view;
    protected D data;

    public LazyView(Context context, V view, D data) {
        this.context = context;
        this.view = view;
        this.data = data;
    }

    public LazyView(Context context, D data) {
        this(context, null, data);
    }

    public LazyView(Context context) {
        this(context, null);
    }

    protected V inflateView() {
        return null;
    }

    protected void onVisibleHint(boolean visible) {
    }

    protected void onInstantiate() {
    }

    protected void onDestroy() {
    }

    protected V provide() {
        if (view == null) {
            view = inflateView();
        }
        return view;
    }

    /**
     * Compares by reference, not by content.
     */
    protected boolean dataEquals(D data) {
        return this.data == data;
    }

    protected void setView(V view) {
        this.view = view;
    }

    protected void setData(D data) {
        this.data = data;
    }

    protected boolean equals(LazyView otherInfo) {
        return this == otherInfo;
    }

}
