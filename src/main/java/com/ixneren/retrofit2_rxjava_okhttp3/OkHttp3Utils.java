/*
 * Creates one OkHttpClient on first request and hands it back on every call, with a disk cache,
 * fixed timeouts, body logging in debug builds and an interceptor. That interceptor adds a
 * security header and can redirect a request: when the URL carries a host query parameter, the
 * text MOCK_HOST in the URL is replaced by its value and the parameter is stripped.
 */
package com.ixneren.retrofit2_rxjava_okhttp3;

import android.text.TextUtils;

import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.WebParams;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * Describe:封装请求的实体类
 */
public class OkHttp3Utils {

    /**
     * okhttp初始化
     */
    private static OkHttpClient mOkHttpClient;

    // 动态修改请求Host
    public static final String MOCK_HOST = WebParams.SERVER_URL;
    /**
     * Name of the query parameter a caller adds to a request URL to redirect it; the interceptor
     * removes it before sending.
     */
    public static final String HOST_KEY = "host";
    /**
     * Resolved when the class loads, so the application returned by
     * FBReaderApplication.getApplication() must already exist the first time this class is used.
     */
    private static File cacheDirectory = new File(FBReaderApplication.getApplication().getApplicationContext().getCacheDir().getAbsolutePath(), "MyCache");
    /**
     * Cache limit of 10 * 1024 * 1024 = 10,485,760 bytes, kept in the MyCache folder under the app
     * cache directory.
     */
    private static Cache cache = new Cache(cacheDirectory, 10 * 1024 * 1024);
    public static OkHttpClient getOkHttpClient(){
        // 动态 HOST 实现原理( SERVER_URL 需与HOST 一致)
        Interceptor mHostInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                HttpUrl httpUrl = request.url();

                // 获取 HOST参数值从 URL
                String host = httpUrl.queryParameter(HOST_KEY);

                // 原始Url
                String oldUrl = httpUrl.toString();
                String newUrl = oldUrl;
                // A URL carrying host=H has every occurrence of MOCK_HOST replaced by H and the
                // host parameter removed; without the parameter the URL is left as it was.
                if(!TextUtils.isEmpty(host)){
                    // 构建新的 url
                    newUrl = oldUrl.replace(MOCK_HOST, host);
                    // 必须清除旧的参数
                    newUrl = HttpUrl.parse(newUrl).newBuilder().removeAllQueryParameters(HOST_KEY).toString();
                }
                request = request.newBuilder()
                        .addHeader("security", "SECURITY_KEY_PLACEHOLDER")
                        .url(newUrl).build();
                return chain.proceed(request);
            }
        };
        // The client is built only on the first call. Its logging interceptor is added first, so
        // it sees each request before the header and URL change.
        if(mOkHttpClient==null){
            mOkHttpClient=new OkHttpClient.Builder()
                    .addInterceptor(new HttpLoggingInterceptor().
                            setLevel( EnvConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                    .addInterceptor(mHostInterceptor)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS) // write timeout must be in the range: [0,2147483647]
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cache(cache)
                    .build();


        }
        return mOkHttpClient;
    }
}
