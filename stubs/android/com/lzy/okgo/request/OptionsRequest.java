/* Stand-in for OkGo 2.x OptionsRequest (com.lzy.okgo.request), written from this app's calls: an HTTP OPTIONS request. */
package com.lzy.okgo.request;

public class OptionsRequest extends BaseBodyRequest<OptionsRequest> {

    public OptionsRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "OPTIONS";
    }

    @Override
    protected boolean bodyRequired() {
        return false;
    }
}
