/* Stand-in for OkGo 2.x HeadRequest (com.lzy.okgo.request), written from this app's calls: an HTTP HEAD request. */
package com.lzy.okgo.request;

import okhttp3.RequestBody;

public class HeadRequest extends BaseRequest<HeadRequest> {

    public HeadRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "HEAD";
    }

    @Override
    public RequestBody generateRequestBody() {
        return null;
    }
}
