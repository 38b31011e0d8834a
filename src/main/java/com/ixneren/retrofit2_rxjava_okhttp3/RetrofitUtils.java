/*
 * Builds Retrofit instances for subclasses. Each getRetrofit call makes a new Retrofit for the
 * given base URL; every instance shares the OkHttp3Utils client, decodes with fastjson and adapts
 * calls to RxJava.
 */
package com.ixneren.retrofit2_rxjava_okhttp3;

import com.ixneren.microbookroom.foundation.network.FastJsonConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Describe:NetWorks、ShelvesNetWorks 的基类，按服务器地址构建 Retrofit（OkHttp3Utils 的客户端，fastjson 解析，RxJava 回调）
 */
public abstract class RetrofitUtils {

    /**
     * Retrofit rejects a baseUrl whose path does not end in '/'.
     */
    protected static Retrofit getRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttp3Utils.getOkHttpClient())
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
