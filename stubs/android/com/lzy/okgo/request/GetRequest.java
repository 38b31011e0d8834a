/* Stand-in for OkGo 2.x GetRequest (com.lzy.okgo.request), written from this app's calls: an HTTP GET request. */
package com.lzy.okgo.request;

import okhttp3.RequestBody;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public RequestBody generateRequestBody() {
        return null;
    }
}
