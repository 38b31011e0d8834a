package com.ixneren.onlinebookstore.contract;

import com.ixneren.onlinebookstore.bean.AuthorBean;

import java.util.ArrayList;

public interface AuthorContract {
    //返回值都需要在此定义接口
    interface View{
        /**
         * AuthorPresenter passes the server's total count of authors as count.
         */
        void showAuthors(ArrayList<AuthorBean> list,int count);
    }
    interface Presenter{
        void getAuthors(int page,int pageSize);
    }
}
