/*
 * Callbacks through which a download reports its progress, keyed by task id: queued, started,
 * connected, progressing, completed, paused or failed.
 */
package com.ixneren.microbookroom.foundation.downloader;

public interface DldListener {
    void onPending(int id);

    void onStart(int id);

    void onConnect(int id);

    void onProgress(int id, long completed, long total);

    void onComplete(int id, long size);

    void onPause(int id, long completed, long total);

    void onError(int id, String error);
}
