/*
 * Reads cover, name, progress and shelf id from the bean behind a collection entry, which may be a
 * ViewHisBean or a ViewBookBean. Any other bean gives null, or 0 for progress. Progress is a
 * percentage. It is taken directly from a history bean, or for a book bean from its info text or
 * its page position.
 */
package com.ixneren.shelf2.collection;

import android.text.TextUtils;

import com.ixneren.shelves.bean.ViewBookBean;
import com.ixneren.shelves.bean.ViewHisBean;

public class BookCollectionItem extends CollectionItem {

    public BookCollectionItem(Object dataBean) {
        super(dataBean);
    }

    @Override
    public int getItemType() {
        return 513;
    }

    @Override
    public String getCoverUrl() {
        if (dataBean instanceof ViewHisBean) {
            return ((ViewHisBean) dataBean).getBookCoverPath();
        }
        if (dataBean instanceof com.ixneren.shelves.bean.ViewBookBean) {
            return ((com.ixneren.shelves.bean.ViewBookBean) dataBean).getCoverImgUrl();
        }
        return null;
    }

    @Override
    public String getName() {
        if (dataBean instanceof ViewHisBean) {
            return ((ViewHisBean) dataBean).getBookName();
        }
        if (dataBean instanceof com.ixneren.shelves.bean.ViewBookBean) {
            return ((com.ixneren.shelves.bean.ViewBookBean) dataBean).getName();
        }
        return null;
    }

    @Override
    public float getProgress() {
        // History beans skip the calculation and return getReadNumPer as is.
        if (dataBean instanceof ViewHisBean) {
            return ((ViewHisBean) dataBean).getReadNumPer();
        }

        float progress = 0;
        if (dataBean instanceof com.ixneren.shelves.bean.ViewBookBean) {
            ViewBookBean bookBean = (ViewBookBean) dataBean;

            // A non-empty info wins over the page fields. Text that is not a number makes
            // Float.parseFloat throw NumberFormatException.
            if (!TextUtils.isEmpty(bookBean.getInfo())) {
                ///阅读进度在info字段里
                progress = Float.parseFloat(bookBean.getInfo());
            } else {
                int index = bookBean.getIndex();
                int totalPage = bookBean.getTotalPage();

                // A zero or negative totalPage leaves progress at 0 and avoids dividing by zero;
                // e.g. index 45 of 300 pages gives 45 * 100 / 300 = 15.0.
                if (totalPage > 0)
                    progress = (float) index * 100 / totalPage;
            }

        }
        return progress;
    }

    @Override
    public String getShId() {
        if (dataBean instanceof ViewHisBean) {
            return ((ViewHisBean) dataBean).getBookShId();
        }
        if (dataBean instanceof com.ixneren.shelves.bean.ViewBookBean) {
            return ((com.ixneren.shelves.bean.ViewBookBean) dataBean).getShId();
        }
        return null;
    }

}
