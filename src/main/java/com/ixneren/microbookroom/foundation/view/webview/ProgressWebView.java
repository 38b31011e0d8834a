/*
 * WebView that applies fixed settings once at construction, optionally shows a thin
 * RectProgressBar child driven by the chrome client's progress, and forwards page-finish,
 * URL-override and request-interception callbacks to a WebViewClientListener. init reads
 * attributes, builds the bar, applies settings and then installs the clients from the overridable
 * loadWebChromeClient and loadWebViewClient. The installed clients read mWebViewClientListener on
 * every callback, so a listener can be set, replaced or cleared at any time. Each overloaded
 * callback passes to the listener only on one side of an API-level cut, so a listener should
 * implement both forms of each pair.
 */
package com.ixneren.microbookroom.foundation.view.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.R;
import com.ixneren.microbookroom.foundation.util.NetWorkUtil;
import com.ixneren.microbookroom.foundation.view.widget.RectProgressBar;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class ProgressWebView extends WebView {
    /**
     * When false, no bar is created and updateProgress and hideProgress return at once; the
     * withProgress XML attribute can turn it off.
     */
    private boolean mWithProgress = true;
    private RectProgressBar mProgressBar;

    /**
     * Read by the installed WebViewClient on each callback; null leaves every callback with the
     * default WebViewClient handling.
     */
    private WebViewClientListener mWebViewClientListener;
    private ChromeClientListener mChromeClientListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Attributes are read first because mWithProgress decides whether the bar is built, and the
     * clients are installed last, once the bar they drive exists.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressWebView);
            mWithProgress = ta.getBoolean(R.styleable.ProgressWebView_withProgress, mWithProgress);
            ta.recycle();
        }

        if (mWithProgress) {
            mProgressBar = new RectProgressBar(context);
            // 2 dp converted to pixels; RectProgressBar otherwise fills its whole content height,
            // so this height is what keeps it a thin strip across the full width.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(2));
            mProgressBar.setLayoutParams(params);
            mProgressBar.setForegroundColor(Color.parseColor("#FF7375"));
            addView(mProgressBar);
        }

        WebSettings settings = getSettings();

        // Chosen once from network availability: no cache while online, cached copies first while
        // offline; it is not re-evaluated if connectivity changes later.
        if (NetWorkUtil.isAvailable(context)) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);

        settings.setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setLoadsImagesAutomatically(true);

        settings.setDefaultTextEncodingName("utf-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //Storage
        settings.setDomStorageEnabled(true);

        setHorizontalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Static call, so the EnvConfig.DEBUG choice applies to every WebView in the process,
            // not just this one.
            WebView.setWebContentsDebuggingEnabled(EnvConfig.DEBUG);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        // A subclass overriding these factories replaces the progress and listener handling they
        // provide.
        setWebChromeClient(loadWebChromeClient());
        setWebViewClient(loadWebViewClient());
    }

    /**
     * Forwards to mWebViewClientListener and hides the bar when a page finishes or a load or SSL
     * error is reported.
     */
    protected WebViewClient loadWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (mWebViewClientListener != null) {
                    mWebViewClientListener.onPageFinished(webView, url);
                }

                super.onPageFinished(webView, url);
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (null != mWebViewClientListener) {
                    // Listener consulted only below N. Example: on API 23 a true from the listener
                    // stops the load; on API 26 this check is skipped and the request overload
                    // below decides instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && mWebViewClientListener.shouldOverrideUrlLoading(webView, url)) {
                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (null != mWebViewClientListener) {
                    // Consulted only on N and above; if the listener returns false, super falls
                    // through to the String overload, which skips the listener there, so each
                    // navigation asks it once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            && mWebViewClientListener.shouldOverrideUrlLoading(view, request)) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (null != mWebViewClientListener) {
                    // String form reaches the listener only below Lollipop; a null response lets
                    // the WebView fetch the resource itself.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        WebResourceResponse response = mWebViewClientListener.shouldInterceptRequest(view, url);
                        if (response != null) {
                            return response;
                        }
                    }
                }

                return super.shouldInterceptRequest(view, url);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (null != mWebViewClientListener) {
                    // Request form from Lollipop up; with the check above, each resource load asks
                    // the listener once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        WebResourceResponse response = mWebViewClientListener.shouldInterceptRequest(view, request);
                        if (response != null) {
                            return response;
                        }
                    }
                }
                return super.shouldInterceptRequest(view, request);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload is called from API 23, for subresource failures as well as the
                // main page, so a failed image also hides the bar.
                hideProgress();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                hideProgress();
            }
        };

    }

    /**
     * Of its overrides only onProgressChanged adds behaviour, feeding the bar; the rest keep the
     * defaults.
     */
    protected WebChromeClient loadWebChromeClient() {
        return new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

            @Override
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgress(newProgress);
            }
        };
    }

    /**
     * Progress runs 0 to 100. Example: 40 shows the bar filled to 40 percent, 100 sets it GONE,
     * and a later 10 for the next page makes it visible again.
     */
    private void updateProgress(int newProgress) {
        if (!mWithProgress) {
            return;
        }

        if (mProgressBar != null) {
            mProgressBar.setProgress(newProgress);
            mProgressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
        }
    }

    /**
     * Used by the finish and error callbacks so the bar disappears even when the last progress
     * report stayed below 100.
     */
    private void hideProgress() {
        if (!mWithProgress) {
            return;
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(GONE);
        }
    }

    public void setJSBridge(BaseJSBridge jsBridge) {
        if (jsBridge != null) {
            addJavascriptInterface(jsBridge, "platform");
        }
    }

    public void setWebViewClientListener(WebViewClientListener webViewClientListener) {
        mWebViewClientListener = webViewClientListener;
    }

    public void setChromeClientListener(ChromeClientListener clientClientListener) {
        mChromeClientListener = clientClientListener;
    }

    public void clearClientListeners() {
        mWebViewClientListener = null;
        mChromeClientListener = null;
    }

    /**
     * A non-null response or a true return takes over the request; null or false leaves it to the
     * WebView.
     */
    public interface WebViewClientListener {
        void onPageFinished(WebView webView, String url);

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

        WebResourceResponse shouldInterceptRequest(WebView view, String url);

        @TargetApi(Build.VERSION_CODES.N)
        boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    public interface ChromeClientListener {

    }

}
