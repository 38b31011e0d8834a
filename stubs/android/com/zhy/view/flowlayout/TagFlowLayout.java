/* Stand-in for TagFlowLayout (com.zhy.view.flowlayout), written from this app's calls: setAdapter(TagAdapter),
 * setOnTagClickListener(TagFlowLayout.OnTagClickListener). A FlowLayout whose children are the adapter's views;
 * clicking one calls onTagClick(view, position, this). */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * setAdapter replaces all children with the adapter's non-null views, each first detached from any
 * old parent. Clicking one passes that view, its position and this layout to the listener, and the
 * returned boolean is ignored.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        rebuildTags();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void rebuildTags() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        TagAdapter a = adapter;
        for (int i = 0; i < a.getCount(); i++) {
            final View tag = a.getView(this, i, a.getItem(i));
            if (tag == null) {
                continue;
            }
            if (tag.getParent() instanceof ViewGroup) {
                ((ViewGroup) tag.getParent()).removeView(tag);
            }
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tag, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }
}
