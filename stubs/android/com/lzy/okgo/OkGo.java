/* Stand-in for OkGo 2.x (com.lzy.okgo), written from this app's calls: OkGo.get/post(url), getInstance() with
 * a few members the requests use. Real HTTP through OkHttp 3.14.9. */
package com.lzy.okgo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Keeps one process-wide instance whose OkHttpClient is built on first use and shared by every
 * request. Unlike OkGo, this stub has no init or setters, so context, common headers and common
 * params stay null and requests get no shared headers or params.
 */
public class OkGo {
    public static final int DEFAULT_MILLISECONDS = 60000;

    private static volatile OkGo instance;

    private volatile OkHttpClient okHttpClient;
    private Handler delivery;
    private Context context;
    private HttpHeaders commonHeaders;
    private HttpParams commonParams;

    private OkGo() {
    }

    public static OkGo getInstance() {
        if (instance == null) {
            synchronized (OkGo.class) {
                if (instance == null) instance = new OkGo();
            }
        }
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public Context getContext() {
        return context;
    }

    public synchronized Handler getDelivery() {
        if (delivery == null) delivery = new Handler(Looper.getMainLooper());
        return delivery;
    }

    public OkHttpClient getOkHttpClient() {
        OkHttpClient c = okHttpClient;
        if (c == null) {
            synchronized (this) {
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                            .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                            .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                            .build();
                }
                c = okHttpClient;
            }
        }
        return c;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public HttpParams getCommonParams() {
        return commonParams;
    }

    /** Cancels queued and running calls whose request tag equals the given tag. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        OkHttpClient c = getOkHttpClient();
        for (Call call : c.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : c.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
