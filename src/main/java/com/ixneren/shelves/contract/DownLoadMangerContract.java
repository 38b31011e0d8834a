/*
 * Contract between the download-manager screen and its presenter. The presenter loads the
 * unfinished book and audio download lists and can start, pause, check or clear the tasks for the
 * given items. It reports back through the View callbacks.
 */
package com.ixneren.shelves.contract;

import com.ixneren.shelves.bean.AudioDownloadItem;
import com.ixneren.shelves.bean.BookDownloadItem;
import com.ixneren.shelves.bean.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public interface DownLoadMangerContract {
    interface View {
        void showMsg(String tips);

        void showBookList(ArrayList<BookDownloadItem> bookItemList);

        void showListenList(ArrayList<AudioDownloadItem> audioItemList);

        void stopAllTaskFinish();

        /**
         * In the shown presenter, the two finish callbacks fire right after the tasks are
         * restarted or paused, not when the downloads end.
         */
        void startAllTaskFinish();
    }

    interface DownLoadPresenter {
        void getBookDownLoadList();

        void getListenDownLoadList();

        void startAllDownloadTask(List<DownloadItem> dataList);

        void stopAllDownloadTask(List<DownloadItem> dataList);

        /**
         * Returns true as soon as any item's task is downloading or waiting.
         */
        boolean isAllDownloading(List<DownloadItem> dataList);

        void clearAllDownloadTask(List<DownloadItem> dataList);
    }
}
