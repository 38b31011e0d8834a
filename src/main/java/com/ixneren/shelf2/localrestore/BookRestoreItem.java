/*
 * Exposes a wrapped BookShelfBean to the restore grid. Cover URL, name and shelf id are read from
 * the bean, and each is null when the wrapped object is anything else. Progress is always 0 and
 * the view type is 1025.
 */
package com.ixneren.shelf2.localrestore;

import com.ixneren.shelves.bean.BookShelfBean;

public class BookRestoreItem extends RestoreItem {
    public BookRestoreItem(Object dataBean) {
        super(dataBean);
    }

    @Override
    public String getCoverUrl() {
        if (dataBean instanceof BookShelfBean){
            return ((BookShelfBean)dataBean).getCoverImgUrl();
        }else {
            return null;
        }
    }

    @Override
    public String getName() {
        if (dataBean instanceof BookShelfBean){
            return ((BookShelfBean)dataBean).getName();
        }else {
            return null;
        }
    }

    @Override
    public float getProgress() {
        return 0;
    }

    @Override
    public String getShId() {
        if (dataBean instanceof BookShelfBean){
            return ((BookShelfBean)dataBean).getShId();
        }else {
            return null;
        }
    }

    @Override
    public int getItemType() {
        return 1025;
    }
}
