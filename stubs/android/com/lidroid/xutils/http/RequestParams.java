/* Stand-in for xUtils 2 RequestParams (com.lidroid.xutils.http), written from this app's calls: addHeader; the
 * query-string and body params (text and files) HttpUtils reads stay empty. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Only addHeader fills anything in this stub; xUtils' own RequestParams also has methods that add
 * query-string, body and file params.
 */
public class RequestParams {
    private final List<Header> headers = new ArrayList<>();
    private final List<NameValue> queryStringParams = new ArrayList<>();
    private final List<NameValue> bodyParams = new ArrayList<>();
    private final List<FileParam> fileParams = new ArrayList<>();

    public RequestParams() {
    }

    /** Adds a header (a second header of the same name is sent too). */
    public void addHeader(String name, String value) {
        if (name != null && value != null) headers.add(new Header(name, value, false));
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public List<NameValue> getQueryStringParams() {
        return queryStringParams;
    }

    public List<NameValue> getBodyParams() {
        return bodyParams;
    }

    public List<FileParam> getFileParams() {
        return fileParams;
    }

    public static final class Header {
        public final String name;
        public final String value;
        public final boolean overwrite;

        Header(String name, String value, boolean overwrite) {
            this.name = name;
            this.value = value;
            this.overwrite = overwrite;
        }
    }

    public static final class NameValue {
        public final String name;
        public final String value;

        NameValue(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static final class FileParam {
        public final String name;
        public final File file;
        public final String fileName;
        public final String mimeType;

        FileParam(String name, File file, String fileName, String mimeType) {
            this.name = name;
            this.file = file;
            this.fileName = fileName;
            this.mimeType = mimeType;
        }
    }
}
