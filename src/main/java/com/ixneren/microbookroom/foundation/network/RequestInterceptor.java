/*
 * Rewrites every outgoing request before it is sent. When a "host" query parameter is present, it
 * replaces the MOCK_HOST text in the URL and is then removed. Every request also gets a "security"
 * header.
 */
package com.ixneren.microbookroom.foundation.network;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {
    public static final String MOCK_HOST = "http://api.bookshelf.example";
    private static final String HOST_KEY = "host";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request = replaceHost(request);
        return chain.proceed(request);
    }

    private Request replaceHost(Request request) {
        HttpUrl httpUrl = request.url();
        String url = httpUrl.toString();
        String host = httpUrl.queryParameter(HOST_KEY);
        if (!TextUtils.isEmpty(host)) {
            String hostReplace = url.toString().replace(MOCK_HOST, host);
            url = HttpUrl.parse(hostReplace).newBuilder().removeAllQueryParameters(HOST_KEY).toString();
        }
        request = request.newBuilder().addHeader("security", "YOUR_SECURITY_TOKEN").url(url).build();
        return request;
    }
}
