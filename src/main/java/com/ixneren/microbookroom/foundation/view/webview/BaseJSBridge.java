/*
 * Interface whose onJSReady method is exposed to page JavaScript through @JavascriptInterface.
 */
package com.ixneren.microbookroom.foundation.view.webview;

import android.webkit.JavascriptInterface;

public interface BaseJSBridge {
    @JavascriptInterface
    void onJSReady();
}
