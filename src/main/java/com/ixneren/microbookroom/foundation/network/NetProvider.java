/*
 * Builds one shared OkHttp client and Retrofit instance and hands out API proxies from them. init
 * must run before get, and it sets up TLS from the platform trust store first, then the client
 * that uses it, then Retrofit on top of that client, so that order matters. All of this state is
 * static, and downloadClientBuilder reuses the same TLS setup.
 */
package com.ixneren.microbookroom.foundation.network;

import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.util.LogUtil;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetProvider {
    private static volatile NetProvider instance;
    /**
     * This is set only after both the client and Retrofit are built, and get throws while it is
     * false.
     */
    private static volatile boolean hasInit;
    // 默认 OkHttpClient
    private static OkHttpClient okhttpClient;
    private static X509TrustManager trustManager;
    private static SSLSocketFactory sslSocketFactory;
    private static Retrofit retrofit;


    private NetProvider() {
    }

    public static void init() {
        if (!hasInit) {
            initClient();
            initRetrofit();
            hasInit = true;
        }
    }

    public static NetProvider get() {
        if (!hasInit)
            throw new RuntimeException("NetProvider::get invoke init first");
        if (instance == null) {
            synchronized (NetProvider.class) {
                if (instance == null)
                    instance = new NetProvider();
            }
        }
        return instance;
    }

    private static void initClient() {
        if (trustManager == null) {
            try {
                // platform default trust store
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                // The first trust manager returned is taken and cast. If anything in this block
                // throws, the message is only logged and both TLS fields stay null.
                trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                TrustManager[] trustManagers = {trustManager};
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
                LogUtil.d(e.getMessage());
            }
        }

        if (okhttpClient == null) {
            // Each call passes through the logging interceptor before RequestInterceptor rewrites
            // the host and adds its header. Full bodies are logged only when EnvConfig.DEBUG is
            // set.
            okhttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .dns(new XDns(10, TimeUnit.SECONDS))
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(EnvConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                    .addInterceptor(new RequestInterceptor())
                    .build();
            // At most 30 requests run at once overall and 10 per host, and extra calls wait in the
            // dispatcher queue.
            okhttpClient.dispatcher().setMaxRequestsPerHost(10);
            okhttpClient.dispatcher().setMaxRequests(30);
        }
    }

    private static void initRetrofit() {
        if (retrofit == null) {
            // The base URL is MOCK_HOST, which RequestInterceptor replaces whenever a host query
            // parameter is given. The fastjson converter factory is added first, so Retrofit
            // consults it before Gson.
            retrofit = new Retrofit.Builder()
                    .baseUrl(RequestInterceptor.MOCK_HOST)
                    .client(okhttpClient)
                    .addConverterFactory(FastJsonConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
    }

    public <T> T createApi(Class<T> clz) {
        // If Retrofit was never built, this returns null instead of a proxy.
        if (null != retrofit)
            return retrofit.create(clz);
        return null;
    }

    /**
     * Returns a fresh builder with 30-second timeouts and the shared TLS setup. It has none of the
     * default client's interceptors or dispatcher limits.
     */
    public OkHttpClient.Builder downloadClientBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .dns(new XDns(30, TimeUnit.SECONDS))
                .sslSocketFactory(sslSocketFactory, trustManager);
    }
}
