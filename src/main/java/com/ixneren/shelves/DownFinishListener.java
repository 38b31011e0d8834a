/*
 * Callback contract with four hooks that receive a download's info plus a path and flag, a book
 * id, an error text, or nothing.
 */
package com.ixneren.shelves;

import okserver.download.DownloadInfo;

public interface DownFinishListener {
    void onFinish(DownloadInfo downloadInfo, String path,int flag);
    void onClear(DownloadInfo downloadInfo, String bookid);
    void onError(DownloadInfo downloadInfo, String error);
    void onRefreshBottom();
}
