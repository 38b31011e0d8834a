/*
 * Contract for deleting downloaded books: the presenter receives the BookInfoNew records to
 * delete, and the view is told whether the deletion succeeded or was cancelled.
 */
package com.ixneren.shelves.contract;

import com.ixneren.microbookroom.bean.BookInfoNew;

import java.util.List;

public interface MyDownBookListContract {

    interface View {
        void deleteSuccess();

        void deleteCancel();
    }

    interface Presenter {
        void deleteBookList(List<BookInfoNew> list);
    }
}
