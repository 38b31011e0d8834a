/*
 * Declares the search screen's View, which shows search history, book and audio results each with
 * a count, or a plain string. It also declares the Presenter that runs searches and reads or
 * clears the history.
 */
package com.ixneren.onlinebookstore.contract;

import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.bean.SearchHisBean;

import java.util.ArrayList;
import java.util.List;

public interface HomeSearchContract {
    //返回值都需要在此定义接口
    interface View{
        void showSearchResult();

        void showSearchHistory(List<SearchHisBean> list);

        void showSearchBook(ArrayList<BookBean> list,int count);

        void showSearchAudio(ArrayList<AudioBean> list,int count);

        void show(String s);
    }
    interface Presenter{
        /**
         * All three search methods take page, pageSize, searchType and searchKey in this same
         * order.
         */
        void getSearchResult(int page,int pageSize,String searchType,String searchKey);
        void getSearchHistory();
        void deleteSearchHistory();
        void getSearchBook(int page,int pageSize,String searchType,String searchKey);
        void getSearchAudio(int page,int pageSize,String searchType,String searchKey);
    }
}
