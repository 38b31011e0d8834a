/* Stand-in for OkGo 2.x PostRequest (com.lzy.okgo.request), written from this app's calls: an HTTP POST request. */
package com.lzy.okgo.request;

public class PostRequest extends BaseBodyRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
