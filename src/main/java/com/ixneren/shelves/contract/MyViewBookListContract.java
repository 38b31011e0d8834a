/*
 * Contract for paging through viewing history: the presenter fetches records by start offset and
 * limit, and the view receives them with the total count or a message.
 */
package com.ixneren.shelves.contract;

import com.ixneren.shelves.bean.ViewHisBean;

import java.util.ArrayList;

public interface MyViewBookListContract {
    interface View{
        void showBookList(ArrayList<ViewHisBean> list, int total);
        void showMessage(String message);
    }

    interface Presenter{
        void getMyViewBookList(int start,int limit);
    }
}
