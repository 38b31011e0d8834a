/*
 * Base for shelf list entries: each wraps a raw item, exposes an id, name, cover address and
 * progress, orders itself through compareTo, and carries a mutable selection flag.
 */
package com.ixneren.shelf2.common;

import com.ixneren.microbookroom.foundation.template.list.AbsItem;

public abstract class ShelfItem extends AbsItem implements Comparable<ShelfItem> {

    public ShelfItem(Object rawItem) {
        super(rawItem);
    }

    public boolean isSelected = false; // 是否被选中

    public abstract String getShId(); // 图书/听书内部唯一id

    public abstract String getName(); // 图书/听书的名称

    public abstract String getCoverUrl(); // 图书/听书的封面图片地址

    public abstract float getProgress(); // 图书/听书的阅读/收听进度
}
