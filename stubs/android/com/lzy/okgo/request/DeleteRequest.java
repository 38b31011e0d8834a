/* Stand-in for OkGo 2.x DeleteRequest (com.lzy.okgo.request), written from this app's calls: an HTTP DELETE request. */
package com.lzy.okgo.request;

public class DeleteRequest extends BaseBodyRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }

    @Override
    protected boolean bodyRequired() {
        return false;
    }
}
