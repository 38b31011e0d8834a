/*
 * A callback contract for refreshing a UI after a book is deleted or selected.
 */
package com.ixneren.microbookroom.fragment;

import com.ixneren.microbookroom.bean.BookInfoNew;

public interface IDeleteBookRefreshUI {
    void refreshUI(boolean isDelete, boolean isShow, BookInfoNew bookInfo);
    void getSelectedBookInfo(BookInfoNew bookInfo);
}
