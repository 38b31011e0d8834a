/*
 * Declares the book detail screen's View, for the detail bean, messages, chapter results and
 * collection state, and the Presenter for loading, downloading, collecting, uncollecting and
 * sharing a book.
 */
package com.ixneren.onlinebookstore.contract;

import com.ixneren.onlinebookstore.bean.BookDetailBean;
import com.ixneren.onlinebookstore.bean.ChapterBean;

import java.util.List;

public interface BookDetailContract {
    interface View{
        //展示书籍的详情
        void showBookDetail(BookDetailBean bean);
        void ShowMessage(String string);
        void ShowChapterResult(List<ChapterBean> list);
        void ShowCollection(Boolean isCollection);
    }

    //presenter层处理业务层
    interface Presenter{
        /**
         * Takes the book id as a long, while DownLoad takes it as a String.
         */
        void getBookDetail(long bookId,String key);
        void DownLoad(String bookId);

        void CollectionBook();

        void CancelCollectionBook();

        void shareBook();
    }
}
