/* Stand-in for OkGo 2.x CacheMode (com.lzy.okgo.cache), written from this app's calls. This stand-in keeps
 * no response cache: every mode behaves as a plain network request. */
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT,
    NO_CACHE,
    REQUEST_FAILED_READ_CACHE,
    IF_NONE_CACHE_REQUEST,
    FIRST_CACHE_THEN_REQUEST
}
