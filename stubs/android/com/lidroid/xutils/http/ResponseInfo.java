/* Stand-in for xUtils 2 ResponseInfo (com.lidroid.xutils.http), written from this app's calls: the public
 * field result. */
package com.lidroid.xutils.http;

import okhttp3.Response;

public final class ResponseInfo<T> {
    public T result;

    public ResponseInfo(Response response, T result, boolean resultFormCache) {
        this.result = result;
    }
}
