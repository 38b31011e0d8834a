/*
 * Receives a download unit's progress, its errors as code and message, and completion with a new
 * state.
 */
package com.ixneren.microbookroom.foundation.downloader;

interface RunnableCallback {


    public void onRunnableProgress(final int progress);

    public void onRunnableError(final int errCode, final String errMsg);

    public void onRunnableComplete(int newState);

}
