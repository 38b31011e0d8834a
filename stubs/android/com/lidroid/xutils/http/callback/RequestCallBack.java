/* Stand-in for xUtils 2 RequestCallBack (com.lidroid.xutils.http.callback), written from this app's calls:
 * onStart, onLoading, onSuccess, onFailure, onCancelled, the protected userTag field with get/setUserTag.
 * HttpUtils calls every method on the main thread. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    private static final int DEFAULT_RATE = 1000;
    private static final int MIN_RATE = 200;

    private int rate;
    protected Object userTag;

    public RequestCallBack() {
        this.rate = DEFAULT_RATE;
    }

    /** Minimum time between two onLoading calls, in milliseconds (at least 200). */
    public final int getRate() {
        return rate < MIN_RATE ? MIN_RATE : rate;
    }

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    /** total is -1 when the server does not say how long the body is. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
