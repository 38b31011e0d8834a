/*
 * A bottom dialog for trying out the scanner. The scan button opens ScanActivity, and the result
 * comes back through ScanResultBus to onResult. onResult loads an http-prefixed result as a page,
 * or shows any other text as plain text in the WebView, and reveals the function row. That row can
 * reset to the scan button, copy the last result to the clipboard, or push a string into the page
 * through window.jsbridge.onEvent. The page calls back through ScanTestBridge, whose onCommand
 * shows a toast. Bus registration happens in initViews and is undone in onDismiss, which also
 * tears down the WebView.
 */
package com.ixneren.microbookroom.foundation.view.dialog.test;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.microbookroom.foundation.R;
import com.ixneren.microbookroom.foundation.scan.ScanActivity;
import com.ixneren.microbookroom.foundation.scan.ScanResultBus;
import com.ixneren.microbookroom.foundation.util.AppUtil;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;
import com.ixneren.microbookroom.foundation.util.ToastUtil;
import com.ixneren.microbookroom.foundation.view.dialog.BaseBottomDialog;
import com.ixneren.microbookroom.foundation.view.webview.BaseJSBridge;
import com.ixneren.microbookroom.foundation.view.webview.ProgressWebView;

import org.json.JSONObject;

public class ScanTestDialog extends BaseBottomDialog implements View.OnClickListener, ScanResultBus.Consumer {
    private FrameLayout rootLayout;
    private ProgressWebView webView;
    private LinearLayout functionLayout;
    private TextView scanTV, resetTV, copyTV, interactTV;

    /**
     * Last value passed to onResult, possibly empty or null; the copy button copies it.
     */
    private String scanResult;

    /**
     * Returns a new dialog on every call.
     */
    public static ScanTestDialog get() {
        return new ScanTestDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_scan_test;
    }

    @Override
    protected int getDialogHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars; four fifths of a 2400 px tall display gives 1920
        // px.
        ScreenUtil.getDisplay().getRealMetrics(metrics);
        return metrics.heightPixels * 4 / 5;
    }

    @Override
    protected void initViews(View rootView) {
        rootLayout = rootView.findViewById(R.id.layout_root);
        webView = rootView.findViewById(R.id.webview);
        // The bridge is installed here, before onResult can load any page.
        webView.setJSBridge(new ScanTestBridge());
        functionLayout = rootView.findViewById(R.id.layout_function);
        scanTV = rootView.findViewById(R.id.tv_scan);
        resetTV = rootView.findViewById(R.id.tv_reset);
        copyTV = rootView.findViewById(R.id.tv_copy);
        interactTV = rootView.findViewById(R.id.tv_interact);
        copyTV.setOnClickListener(this);
        scanTV.setOnClickListener(this);
        resetTV.setOnClickListener(this);
        interactTV.setOnClickListener(this);
        // Registered only after all views are found, because onResult uses scanTV, webView and
        // functionLayout; paired with unregister in onDismiss.
        ScanResultBus.register(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unregistering before destroying the WebView keeps later scan results from reaching a
        // destroyed view.
        ScanResultBus.unregister(this);
        if (rootLayout != null) {
            rootLayout.removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_scan) {
            ScanActivity.start(getActivity());
        } else if (id == R.id.tv_reset) {
            reset();
        } else if (id == R.id.tv_copy) {
            // The toast appears only when AppUtil.copy reports success.
            if (AppUtil.copy(scanResult)) {
                Toast.makeText(getActivity(), "扫码结果已复制到剪切板", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.tv_interact) {
            sendEvent("hello,this is from android");
        }
    }

    @Override
    public void onResult(String result) {
        scanResult = result;
        // TextUtils.isEmpty covers both null and "", and either one returns the dialog to the scan
        // button.
        if (TextUtils.isEmpty(result)) {
            reset();
        } else {
            // 加载url
            if (result.startsWith("http")) {
                webView.loadUrl(result);
            } else {
                webView.loadDataWithBaseURL("", result, "text/plain", "UTF-8", "");
            }
            scanTV.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            functionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void reset() {
        scanTV.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        functionLayout.setVisibility(View.GONE);
    }

    public void sendEvent(String data) {
        sendEvent(data, null);
    }

    private void sendEvent(final String data, final Runnable todo) {
        invokeJSFunction("onEvent", data, todo);
    }

    private void invokeJSFunction(final String func, final String data, final Runnable todo) {
        // Posting to the WebView puts evaluateJavascript on the view's UI thread, so sendEvent can
        // be called from another thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // JSONObject.quote turns the data into a quoted, escaped JS string literal, so
                // quotes or newlines cannot break the call; for hi the script ends in
                // onEvent("hi").
                webView.evaluateJavascript(
                        "javascript:window.jsbridge." + func + "(" + JSONObject.quote(data) + ")",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String result) {
                                LogUtil.d("执行结果：" + result);
                                // The optional follow-up runs only after the script has returned,
                                // with its result logged first.
                                if (todo != null) {
                                    todo.run();
                                }
                            }
                        });
            }
        });
    }

    private class ScanTestBridge implements BaseJSBridge {
        @Override
        @JavascriptInterface
        public void onJSReady() {

        }

        @JavascriptInterface
        public void onCommand(String data) {
            ToastUtil.show(data);
        }
    }
}
