/* Stand-in for OkGo 2.x StringCallback (com.lzy.okgo.callback), written from this app's calls: the body is
 * read as a String (charset from Content-Type, else UTF-8). */
package com.lzy.okgo.callback;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertSuccess(Response response) throws Exception {
        ResponseBody body = response.body();
        if (body == null) return "";
        return body.string();
    }
}
