/* Stand-in for OkGo 2.x PutRequest (com.lzy.okgo.request), written from this app's calls: an HTTP PUT request. */
package com.lzy.okgo.request;

public class PutRequest extends BaseBodyRequest<PutRequest> {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}
