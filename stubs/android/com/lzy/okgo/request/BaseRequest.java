/* Stand-in for OkGo 2.x BaseRequest (com.lzy.okgo.request), written from this app's calls (tag, cacheKey,
 * cacheMode, addUrlParams, execute(callback)) and from what okserver's downloader needs (getBaseUrl, getHeaders,
 * getParams, getCall). Real HTTP through OkHttp 3.14.9; async calls are enqueued on OkHttp's
 * dispatcher and callbacks are delivered on the main thread. No response cache: every CacheMode means
 * "network only". */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Each builder call changes this request and returns it. getCall turns the url, text params,
 * headers and tag into a new OkHttp call, and execute enqueues that call and posts the callback's
 * results to the main thread.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    protected String baseUrl;
    protected Object tag;
    /**
     * Nothing in this stub sets these timeouts or the client, so they stay 0 and null unless a
     * subclass sets them; OkGo's BaseRequest has readTimeOut, writeTimeOut and connTimeOut setters
     * for them.
     */
    protected long readTimeOut;
    protected long writeTimeOut;
    protected long connectTimeout;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;
    protected String cacheKey;
    protected long cacheTime = -1;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();
    protected OkHttpClient client;
    protected AbsCallback mCallback;

    public BaseRequest(String url) {
        this.baseUrl = url;
        OkGo go = OkGo.getInstance();
        if (go.getCommonHeaders() != null) headers.put(go.getCommonHeaders());
        if (go.getCommonParams() != null) params.put(go.getCommonParams());
    }

    /** Upper-case HTTP method name, e.g. "GET". */
    public abstract String getMethod();

    /** The body to send, or null for none. */
    public abstract RequestBody generateRequestBody();

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R removeHeader(String key) {
        headers.remove(key);
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R addUrlParams(String key, List<String> values) {
        params.putUrlParams(key, values);
        return (R) this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public HttpParams getParams() {
        return params;
    }

    /** The url with the text params appended as a query string. */
    protected String createUrlWithParams(String base, Map<String, List<String>> urlParams) {
        HttpUrl parsed = HttpUrl.parse(base);
        if (parsed == null) throw new IllegalArgumentException("Bad url: " + base);
        HttpUrl.Builder b = parsed.newBuilder();
        if (urlParams != null) {
            for (Map.Entry<String, List<String>> e : urlParams.entrySet()) {
                for (String v : e.getValue()) b.addQueryParameter(e.getKey(), v);
            }
        }
        return b.build().toString();
    }

    /** Builds the OkHttp request: url, method, body, headers and tag. */
    public Request generateRequest(RequestBody body) {
        Request.Builder b = new Request.Builder();
        headers.applyTo(b);
        b.url(requestUrl());
        b.method(getMethod(), body);
        if (tag != null) b.tag(tag);
        return b.build();
    }

    /** The address actually requested; body requests may override it. */
    protected String requestUrl() {
        return createUrlWithParams(baseUrl, params.urlParamsMap);
    }

    /** Wraps the body so that the callback's upProgress is told about upload progress. */
    protected RequestBody wrapRequestBody(RequestBody body) {
        if (body == null || mCallback == null) return body;
        return new ProgressRequestBody(body, mCallback, OkGo.getInstance().getDelivery());
    }

    protected OkHttpClient effectiveClient() {
        OkHttpClient c = client != null ? client : OkGo.getInstance().getOkHttpClient();
        if (readTimeOut <= 0 && writeTimeOut <= 0 && connectTimeout <= 0) return c;
        OkHttpClient.Builder b = c.newBuilder();
        if (readTimeOut > 0) b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        if (writeTimeOut > 0) b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        if (connectTimeout > 0) b.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        return b.build();
    }

    /** A new, not yet executed OkHttp call for this request. */
    public Call getCall() {
        Request request = generateRequest(wrapRequestBody(generateRequestBody()));
        return effectiveClient().newCall(request);
    }

    /**
     * Sends the request on OkHttp's dispatcher. onBefore runs now on the calling thread; onSuccess or
     * onError and then onAfter run on the main thread. Calls cancelled through OkGo.cancelTag report nothing.
     */
    public <T> void execute(AbsCallback<T> callback) {
        this.mCallback = callback;
        final AbsCallback<T> cb = callback;
        final android.os.Handler main = OkGo.getInstance().getDelivery();
        if (cb != null) cb.onBefore(this);
        final Call call;
        try {
            call = getCall();
        } catch (final RuntimeException e) {
            if (cb != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(null, null, e);
                        cb.onAfter(null, e);
                    }
                });
            }
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call c, final IOException e) {
                if (cb == null || c.isCanceled()) return;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(c, null, e);
                        cb.onAfter(null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call c, final Response response) {
                if (cb == null) {
                    response.close();
                    return;
                }
                if (!response.isSuccessful()) {
                    response.close();
                    if (c.isCanceled()) return;
                    final Exception e = new IllegalStateException("HTTP " + response.code() + " " + response.message());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onError(c, response, e);
                            cb.onAfter(null, e);
                        }
                    });
                    return;
                }
                try {
                    final T result = cb.convertSuccess(response);
                    response.close();
                    if (c.isCanceled()) return;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess(result, c, response);
                            cb.onAfter(result, null);
                        }
                    });
                } catch (final Exception e) {
                    response.close();
                    if (c.isCanceled()) return;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onError(c, response, e);
                            cb.onAfter(null, e);
                        }
                    });
                }
            }
        });
    }
}
