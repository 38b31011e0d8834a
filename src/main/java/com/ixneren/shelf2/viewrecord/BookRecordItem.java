/*
 * Adapts either a ViewHisBean or a ViewBookBean to the record-item interface. Each getter checks
 * the bean's type and reads the matching field. Any other bean type gives null strings and zero
 * progress. The holder and the date ordering in RecordItem read items only through these getters.
 */
package com.ixneren.shelf2.viewrecord;

import android.text.TextUtils;

import com.ixneren.shelves.bean.ViewBookBean;
import com.ixneren.shelves.bean.ViewHisBean;

public class BookRecordItem extends RecordItem {
    public BookRecordItem(Object dataBean) {
        super(dataBean);
    }

    @Override
    public String getCoverUrl() {
        String coverUrl;
        if (dataBean instanceof ViewHisBean) {
            coverUrl = ((ViewHisBean) dataBean).getBookCoverPath();
        } else if (dataBean instanceof ViewBookBean) {
            coverUrl = ((ViewBookBean) dataBean).getCoverImgUrl();
        } else {
            coverUrl = null;
        }
        return coverUrl;
    }

    @Override
    public String getName() {
        String name;
        if (dataBean instanceof ViewHisBean) {
            name = ((ViewHisBean) dataBean).getBookName();
        } else if (dataBean instanceof ViewBookBean) {
            name = ((ViewBookBean) dataBean).getName();
        } else {
            name = null;
        }
        return name;
    }

    @Override
    public String getViewDate() {
        String date;
        if (dataBean instanceof ViewHisBean) {
            date = ((ViewHisBean) dataBean).getDate();
        } else if (dataBean instanceof ViewBookBean) {
            date = ((ViewBookBean) dataBean).getLastTime();
        } else {
            date = null;
        }
        return date;
    }

    /**
     * A ViewBookBean with a non-empty info string has that string parsed as the percentage itself,
     * so a non-numeric info throws NumberFormatException. Otherwise progress is index * 100 /
     * totalPage, so page 30 of 120 gives 25.0. The 100f keeps the division in floating point.
     */
    @Override
    public float getProgress() {
        float progress;

        if (dataBean instanceof ViewHisBean) {
            progress = ((ViewHisBean) dataBean).getReadNumPer();
        } else if (dataBean instanceof ViewBookBean) {
            ViewBookBean viewBookBean = (ViewBookBean) dataBean;
            if ( !TextUtils.isEmpty(viewBookBean.getInfo()) ) {
                progress = Float.parseFloat(viewBookBean.getInfo());
            } else {
                int index = viewBookBean.getIndex();
                int totalPage = viewBookBean.getTotalPage();
                // A non-positive page count returns 0 instead of dividing into an infinite or NaN
                // float.
                if (totalPage <=0 ) {
                    progress = 0;
                } else {
                    progress = index * 100f / totalPage;
                }
            }
        } else {
            progress = 0;
        }
        return progress;
    }

    @Override
    public String getShId() {
        String shId;
        if (dataBean instanceof ViewHisBean) {
            shId = ((ViewHisBean) dataBean).getBookShId();
        } else if (dataBean instanceof ViewBookBean) {
            shId = ((ViewBookBean) dataBean).getShId();
        } else {
            shId = null;
        }
        return shId;
    }

    /**
     * RecordItemAdapter turns every non-zero type, including this one and the audio subclass's,
     * into a RecordItemHolder.
     */
    @Override
    public int getItemType() {
        return 257;
    }
}
