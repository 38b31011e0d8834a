/* Stand-in for FlowLayout's TagAdapter (com.zhy.view.flowlayout), written from this app's calls:
 * new TagAdapter<T>(List<T>) { View getView(FlowLayout parent, int position, T t) }, given to
 * TagFlowLayout.setAdapter. */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {

    private final List<T> data;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
