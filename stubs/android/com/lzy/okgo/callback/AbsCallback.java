/* Stand-in for OkGo 2.x AbsCallback (com.lzy.okgo.callback), written from this app's calls: onBefore,
 * onSuccess(T, Call, Response), onError(Call, Response, Exception), upProgress. All methods except
 * onBefore are called on the main thread; convertSuccess runs on OkHttp's dispatcher thread. */
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Called on the calling thread right before the request is sent. */
    public void onBefore(BaseRequest request) {
    }

    /** Turns the successful response into the result. Runs on a background thread. */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** response is null when the call failed without an HTTP response. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** Always called last, after onSuccess or onError. */
    public void onAfter(T t, Exception e) {
    }

    /** Upload progress of a request body (sizes in bytes, speed in bytes per second). */
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
