/* Stand-in for xUtils 2 ResponseInfo (com.lidroid.xutils.http), written from this app's calls: the public
 * field result, plus the status line and headers of the OkHttp response. */
package com.lidroid.xutils.http;

import okhttp3.Headers;
import okhttp3.Response;

public final class ResponseInfo<T> {
    public T result;
    public final boolean resultFormCache;
    public final int statusCode;
    public final String reasonPhrase;
    public final String contentType;
    public final long contentLength;
    private final Headers headers;

    public ResponseInfo(Response response, T result, boolean resultFormCache) {
        this.result = result;
        this.resultFormCache = resultFormCache;
        if (response != null) {
            statusCode = response.code();
            reasonPhrase = response.message();
            headers = response.headers();
            contentType = response.header("Content-Type");
            String len = response.header("Content-Length");
            long l = -1;
            try {
                if (len != null) l = Long.parseLong(len.trim());
            } catch (NumberFormatException ignored) {
            }
            contentLength = l;
        } else {
            statusCode = 0;
            reasonPhrase = null;
            headers = null;
            contentType = null;
            contentLength = -1;
        }
    }

    /** The first value of the named response header, or null. */
    public String getFirstHeader(String name) {
        return headers == null ? null : headers.get(name);
    }

    public Headers getAllHeaders() {
        return headers;
    }
}
