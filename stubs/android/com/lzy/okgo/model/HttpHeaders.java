/* Stand-in for OkGo 2.x HttpHeaders (com.lzy.okgo.model), written from this app's calls. Serializable
 * because okserver's DownloadRequest stores it. */
package com.lzy.okgo.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders implements Serializable {
    private static final long serialVersionUID = 1L;

    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    public void put(String key, String value) {
        if (key != null && value != null) headersMap.put(key, value);
    }

    public void put(HttpHeaders headers) {
        if (headers != null && headers.headersMap != null) headersMap.putAll(headers.headersMap);
    }

    public String remove(String key) {
        return headersMap.remove(key);
    }

    /** Adds every header to an OkHttp request builder (replacing same-named ones). */
    public void applyTo(okhttp3.Request.Builder builder) {
        for (Map.Entry<String, String> e : headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
    }

    @Override
    public String toString() {
        return "HttpHeaders" + headersMap;
    }
}
