/*
 * Shape of a download strategy: one call takes the UrlInfo, both task listeners and a Context.
 */
package com.ixneren.microbookroom.download;

import android.content.Context;

import com.ixneren.microbookroom.bean.UrlInfo;

public interface IDownload {
    public void download(UrlInfo urlInfo, IAddNewBookTask addNewTask, IAddNewListenTask addNewListenTask,Context context);
}
