/*
 * Declares the hot book View, which takes a list with a number or a stop-loading call, and
 * Presenter requests for hot books in general and by day, week, month and total.
 */
package com.ixneren.onlinebookstore.contract;

import com.ixneren.onlinebookstore.bean.BookBean;

import java.util.ArrayList;

public interface HotBookContract {
    /**
     * 用来操作UI界面
     */
    interface View {
        void showHotBook(ArrayList<BookBean> bookBeen,int num);
        void stopLoad();
    }

    interface Presenter {
        /**
         * Here page comes before type, while the four period methods take only type and pageNum.
         */
        void getHotBook(int page, int type,int pageNum);

        void getWeekHotBook(int type,int pageNum);

        void getDayHotBook(int type,int pageNum);

        void getMonthHotBook(int type,int pageNum);

        void getTotalHotBook(int type,int pageNum);
    }
}
