/* Stand-in for OkGo 2.x (com.lzy.okgo), written from this app's calls: OkGo.get/post(url) and the other
 * method factories, getInstance() with a few config members. Real HTTP through OkHttp 3.14.9. */
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.HeadRequest;
import com.lzy.okgo.request.OptionsRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    public static final int DEFAULT_MILLISECONDS = 60000;

    private static volatile OkGo instance;

    private volatile OkHttpClient okHttpClient;
    private Handler delivery;
    private Context context;
    private String debugTag;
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

    public static void init(Application app) {
        getInstance().context = app;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PutRequest put(String url) {
        return new PutRequest(url);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }

    public static OptionsRequest options(String url) {
        return new OptionsRequest(url);
    }

    public static HeadRequest head(String url) {
        return new HeadRequest(url);
    }

    public Context getContext() {
        return context;
    }

    /** Only remembers the tag; requests are not logged. */
    public OkGo debug(String tag) {
        this.debugTag = tag;
        return this;
    }

    public OkGo debug(String tag, boolean isPrintException) {
        return debug(tag);
    }

    public String getDebugTag() {
        return debugTag;
    }

    public synchronized Handler getDelivery() {
        if (delivery == null) delivery = new Handler(Looper.getMainLooper());
        return delivery;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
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

    public OkGo addCommonHeaders(HttpHeaders headers) {
        if (commonHeaders == null) commonHeaders = new HttpHeaders();
        commonHeaders.put(headers);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public OkGo addCommonParams(HttpParams params) {
        if (commonParams == null) commonParams = new HttpParams();
        commonParams.put(params);
        return this;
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

    public void cancelAll() {
        getOkHttpClient().dispatcher().cancelAll();
    }
}
