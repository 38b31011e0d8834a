/*
 * Declares the hot audio View, which takes a list with a number or a stop-loading call, and
 * Presenter requests for hot audio in general and by day, week, month and total.
 */
package com.ixneren.onlinebookstore.contract;

import com.ixneren.onlinebookstore.bean.AudioBean;

import java.util.ArrayList;

public interface HotAudioContract {
    /**
     * 用来操作UI界面
     */
    interface View {
        void showHotAudio(ArrayList<AudioBean> audioBeans,int num);
        void stopLoad();
    }

    interface Presenter {
        /**
         * Here page comes before type, while the four period methods take only type and pageNum.
         */
        void getHotAudio(int page, int type,int pageNum);
        void getWeekHotAudio(int type,int pageNum);
        void getDayHotAudio(int type,int pageNum);
        void getMonthHotAudio(int type,int pageNum);
        void getTotalHotAudio(int type,int pageNum);
    }
}
