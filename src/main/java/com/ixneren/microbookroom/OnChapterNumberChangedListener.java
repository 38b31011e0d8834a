/*
 * Single-method callback that hands listeners the DownloadInfo whose downloaded chapter count
 * changed.
 */
package com.ixneren.microbookroom;

import com.ixneren.microbookroom.bean.DownloadInfo;

/**
 * 章节下载数量变化的回调（download.DownloadManager 通知首页、书架和适配器刷新）。
 */
public interface OnChapterNumberChangedListener {
    void onChapterNumberChanged(DownloadInfo downloadInfo);
}
