/*
 * Wraps one list entry's data bean; subclasses report the item type that picks its layout and
 * holder.
 */
package com.ixneren.microbookroom.foundation.template.list;

public abstract class AbsItem<T> {
    public T dataBean;

    public AbsItem() {
        this(null);
    }
    public AbsItem(T dataBean) {
        this.dataBean = dataBean;
    }

    /**
     * 每个Item都应该有自己独立的布局, itemType 代表相应的布局, 由ViewHolder确认类型
     * */
    public abstract int getItemType();
}
