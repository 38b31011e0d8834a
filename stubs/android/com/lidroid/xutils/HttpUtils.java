/* Stand-in for xUtils 2 HttpUtils (com.lidroid.xutils), written from this app's calls: new HttpUtils(),
 * configRequestThreadPoolSize, send(method, url, params, callBack) and download(...) overloads.
 * Real HTTP through OkHttp 3.14.9: each request runs as an HttpHandler on this instance's worker pool
 * (default 3 threads) and reports to its RequestCallBack on the main thread. No HTTP cache is kept. */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {
    public static final int DEFAULT_CONN_TIMEOUT = 15000;
    private static final int DEFAULT_POOL_SIZE = 3;
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    /**
     * Each HttpUtils holds its own worker pool here, so configRequestThreadPoolSize limits only
     * this instance's requests, unlike xUtils 2, where the executor is static and shared by every
     * HttpUtils.
     */
    private final ThreadPoolExecutor executor;
    private int connTimeout;
    private int soTimeout;
    private String userAgent;
    private OkHttpClient client;

    public HttpUtils() {
        this(DEFAULT_CONN_TIMEOUT, null);
    }

    public HttpUtils(int connTimeout, String userAgent) {
        this.connTimeout = connTimeout;
        this.soTimeout = connTimeout;
        this.userAgent = userAgent;
        final AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "HttpUtils #" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        executor.allowCoreThreadTimeOut(true);
    }

    private synchronized OkHttpClient client() {
        if (client == null) {
            client = BASE_CLIENT.newBuilder()
                    .connectTimeout(connTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(soTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(soTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    /** At most this many requests of this HttpUtils run at once; the rest wait (state WAITING). */
    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        int size = threadPoolSize < 1 ? 1 : threadPoolSize;
        synchronized (executor) {
            if (size > executor.getMaximumPoolSize()) {
                executor.setMaximumPoolSize(size);
                executor.setCorePoolSize(size);
            } else {
                executor.setCorePoolSize(size);
                executor.setMaximumPoolSize(size);
            }
        }
        return this;
    }

    // ----- send: the result is the response body as a String -----

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        return start(method, url, params, null, false, false, callBack);
    }

    // ----- download: the result is the target File -----

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        return download(HttpRequest.HttpMethod.GET, url, target, null, autoResume, autoRename, callback);
    }

    public HttpHandler<File> download(String url, String target, RequestParams params, boolean autoResume,
                                      boolean autoRename, RequestCallBack<File> callback) {
        return download(HttpRequest.HttpMethod.GET, url, target, params, autoResume, autoRename, callback);
    }

    /**
     * Downloads url into target. With autoResume and an existing target file, asks for the rest with a
     * Range header and appends when the server answers 206 (otherwise the file is rewritten from the start).
     * With autoRename the finished file is renamed to the Content-Disposition file name, if any.
     */
    public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target,
                                      RequestParams params, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        if (target == null) throw new IllegalArgumentException("target may not be null");
        return start(method, url, params, target, autoResume, autoRename, callback);
    }

    private <T> HttpHandler<T> start(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
                                     boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        if (url == null) throw new IllegalArgumentException("url may not be null");
        Request request = buildRequest(method == null ? HttpRequest.HttpMethod.GET : method, url, params);
        // The request is sent once with no retry, unlike xUtils 2, which retries a failed request
        // through its retry handler before calling onFailure.
        HttpHandler<T> handler = new HttpHandler<T>(client(), request, target, autoResume, autoRename, callBack);
        executor.execute(handler);
        return handler;
    }

    private static boolean mayHaveBody(HttpRequest.HttpMethod m) {
        return m == HttpRequest.HttpMethod.POST || m == HttpRequest.HttpMethod.PUT
                || m == HttpRequest.HttpMethod.DELETE || m == HttpRequest.HttpMethod.OPTIONS;
    }

    private static boolean needsBody(HttpRequest.HttpMethod m) {
        return m == HttpRequest.HttpMethod.POST || m == HttpRequest.HttpMethod.PUT;
    }

    private Request buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) throw new IllegalArgumentException("Bad url: " + url);
        HttpUrl.Builder ub = parsed.newBuilder();
        Request.Builder rb = new Request.Builder();
        if (userAgent != null) rb.header("User-Agent", userAgent);
        RequestBody body = null;
        if (params != null) {
            for (RequestParams.NameValue nv : params.getQueryStringParams()) {
                ub.addQueryParameter(nv.name, nv.value);
            }
            for (RequestParams.Header h : params.getHeaders()) {
                if (h.overwrite) rb.header(h.name, h.value);
                else rb.addHeader(h.name, h.value);
            }
            boolean hasBody = !params.getBodyParams().isEmpty() || !params.getFileParams().isEmpty();
            if (hasBody && mayHaveBody(method)) {
                if (!params.getFileParams().isEmpty()) {
                    MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    for (RequestParams.NameValue nv : params.getBodyParams()) mb.addFormDataPart(nv.name, nv.value);
                    for (RequestParams.FileParam fp : params.getFileParams()) {
                        mb.addFormDataPart(fp.name, fp.fileName,
                                RequestBody.create(MediaType.parse(fp.mimeType), fp.file));
                    }
                    body = mb.build();
                } else {
                    FormBody.Builder fb = new FormBody.Builder();
                    for (RequestParams.NameValue nv : params.getBodyParams()) fb.add(nv.name, nv.value);
                    body = fb.build();
                }
            } else if (hasBody) {
                // Methods without a body (GET, HEAD, ...) carry the text body params in the query string.
                for (RequestParams.NameValue nv : params.getBodyParams()) ub.addQueryParameter(nv.name, nv.value);
            }
        }
        if (body == null && needsBody(method)) body = new FormBody.Builder().build();
        rb.url(ub.build());
        rb.method(method.toString(), body);
        return rb.build();
    }
}
