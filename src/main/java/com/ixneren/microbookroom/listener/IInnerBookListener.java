package com.ixneren.microbookroom.listener;

import android.view.View;

import com.ixneren.microbookroom.bean.BookInfoNew;

/**
 * isSelected passes the book with its position, so the listener need not look it up itself.
 */
public interface IInnerBookListener {

    /**
     * 响应item点击事件
     * @param position item的下标
     */
    void onItemClickListener(View view, int position);

    /**
     * 响应item长按事件
     * @param position item的下标
     */
    void onLongClickListener(View view, int position);

    /**
     * 选择/取消选择item
     * @param position item的下标
     * @param book item对应的bookInfoNew
     */
    void isSelected(int position, BookInfoNew book);
}
