/*
 * Declares the audio list screen's View, which takes a page of AudioBean items with a total, a
 * message or a stop-loading call, and the Presenter requests that AudioListPresenter implements.
 */
package com.ixneren.onlinebookstore.contract;

import com.ixneren.onlinebookstore.bean.AudioBean;

import java.util.ArrayList;

public interface AudioListContract {
    /**
     * 用来操作UI界面
     */
    interface View {
        void showAudioList(ArrayList<AudioBean> audioBeens,int total);

        void showMessage(String string);
        void stopLoad();
    }

    interface Presenter {
        /**
         * AudioListPresenter reads these two ints as page and page size, so (2, 20) asks for page
         * 2 of 20 items.
         */
        void getNewAudio(int type,int page);

        void getMoreAudio(String category, int type, int page);

        void getPopularityAudio(int type,int page);

        void getClassifyAudioList(long categoryId, long channelId, String key, int page, int pageSize);
    }
}
