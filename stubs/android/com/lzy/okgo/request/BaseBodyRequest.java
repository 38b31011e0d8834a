/* Part of the OkGo 2.x stand-in (com.lzy.okgo.request), written from this app's calls: requests that carry a
 * body (POST, PUT, DELETE, OPTIONS). The body is a multipart body when file params exist, otherwise a form body
 * of the text params. */
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class BaseBodyRequest<R extends BaseBodyRequest> extends BaseRequest<R> {
    protected RequestBody requestBody;
    protected boolean isMultipart;

    public BaseBodyRequest(String url) {
        super(url);
    }

    /** Whether an empty request may go out without a body (OkHttp requires one for POST/PUT). */
    protected boolean bodyRequired() {
        return true;
    }

    @Override
    protected String requestUrl() {
        if (requestBody != null) return createUrlWithParams(baseUrl, params.urlParamsMap);
        return createUrlWithParams(baseUrl, null);
    }

    @Override
    public RequestBody generateRequestBody() {
        if (requestBody != null) return requestBody;
        if (isMultipart || !params.fileParamsMap.isEmpty()) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String v : e.getValue()) mb.addFormDataPart(e.getKey(), v);
            }
            for (Map.Entry<String, List<HttpParams.FileWrapper>> e : params.fileParamsMap.entrySet()) {
                for (HttpParams.FileWrapper f : e.getValue()) {
                    RequestBody fileBody = RequestBody.create(MediaType.parse(f.contentType), f.file);
                    mb.addFormDataPart(e.getKey(), f.fileName, fileBody);
                }
            }
            if (params.isEmpty()) mb.addFormDataPart("", "");
            return mb.build();
        }
        if (params.urlParamsMap.isEmpty() && !bodyRequired()) return null;
        FormBody.Builder fb = new FormBody.Builder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String v : e.getValue()) fb.add(e.getKey(), v);
        }
        return fb.build();
    }
}
