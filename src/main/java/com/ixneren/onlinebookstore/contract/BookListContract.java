/*
 * Declares the book list screen's View, which shows a page of BookBean items with a total, a
 * message or a stop-loading call, and the Presenter queries for new, recommended, hot, category,
 * author and prize lists.
 */
package com.ixneren.onlinebookstore.contract;

import com.ixneren.onlinebookstore.bean.BookBean;

import java.util.ArrayList;

public interface BookListContract {
    /**
     * 用来操作UI界面
     */
    interface View {
        void showBookList(ArrayList<BookBean> bookBeens,int total);

        void showMessage(String string);

        void stopLoad();
    }

    interface Presenter {
        void getNewBook(int page, int pageSize);

        void getRecommendBook(int page,int pageSize);

        void getHotBook(int page,int pageSize);

        //更多接口
        void getMoreBook(String category,int page,int pageSize);
        /**
         * authorId is a boxed Long and prizeId a String, so the two kinds of id are passed in
         * different forms.
         */
        void getAuthorBook(Long authorId, int page, int pageSize);

        void getPrizeBook(String  prizeId, int page, int pageSize);
    }
}
