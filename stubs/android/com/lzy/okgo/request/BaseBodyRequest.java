/* Part of the OkGo 2.x stand-in (com.lzy.okgo.request), written from this app's calls: requests that carry a
 * body (POST, PUT, DELETE, OPTIONS). The body is, in order of preference: a raw body set by upString/upJson/
 * upBytes/upFile/upRequestBody (then the text params go into the query string), a multipart body when file
 * params exist or isMultipart(true), otherwise a form body of the text params. */
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class BaseBodyRequest<R extends BaseBodyRequest> extends BaseRequest<R> {
    public static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    protected RequestBody requestBody;
    protected boolean isMultipart;

    public BaseBodyRequest(String url) {
        super(url);
    }

    public R isMultipart(boolean multipart) {
        this.isMultipart = multipart;
        return (R) this;
    }

    public R params(String key, File file) {
        params.put(key, file);
        return (R) this;
    }

    public R params(String key, File file, String fileName) {
        params.put(key, file, fileName, null);
        return (R) this;
    }

    public R addFileParams(String key, List<File> files) {
        params.putFileParams(key, files);
        return (R) this;
    }

    public R upRequestBody(RequestBody body) {
        this.requestBody = body;
        return (R) this;
    }

    public R upString(String string) {
        this.requestBody = RequestBody.create(MEDIA_TYPE_PLAIN, string);
        return (R) this;
    }

    public R upString(String string, MediaType mediaType) {
        this.requestBody = RequestBody.create(mediaType, string);
        return (R) this;
    }

    public R upJson(String json) {
        this.requestBody = RequestBody.create(MEDIA_TYPE_JSON, json);
        return (R) this;
    }

    public R upJson(org.json.JSONObject json) {
        return upJson(json.toString());
    }

    public R upJson(org.json.JSONArray json) {
        return upJson(json.toString());
    }

    public R upBytes(byte[] bytes) {
        this.requestBody = RequestBody.create(MEDIA_TYPE_STREAM, bytes);
        return (R) this;
    }

    public R upFile(File file) {
        this.requestBody = RequestBody.create(MEDIA_TYPE_STREAM, file);
        return (R) this;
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
