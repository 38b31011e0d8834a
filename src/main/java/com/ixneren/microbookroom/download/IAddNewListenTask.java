/*
 * Single-call listener for adding a listen task, passed on by DownloadHandle.
 */
package com.ixneren.microbookroom.download;

public interface IAddNewListenTask {
    public void addNewListenTask();
}
