/*
 * Runs reader-card login inside a web page and reads the result from the page's navigation. Every
 * URL the page tries to load goes to handleUrl. When a URL carries readers=mobile and a token
 * parameter, the token is Base64-decoded and parsed as a login result. A successful login either
 * goes on to mobile binding or is completed through UserInfoManager, and then the screen closes;
 * any other URL loads normally.
 */
package com.ixneren.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.foundation.view.webview.ProgressWebView;
import com.ixneren.microbookroom.utils.Base64Util;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.reader.BaseWebActivity;

/**
 * 读者证登录
 */
public class RdCardLoginActivity extends BaseWebActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, RdCardLoginActivity.class));
    }

    @Override
    public void initData() {
        mContentView.loadUrl(WebParams.RDCARD_HOME_URL);
    }

    @Override
    public void initListener() {
        // Both overloads of each WebView callback are implemented, so older and newer platform
        // versions route URLs the same way. Interception returns null, so requests load normally.
        mContentView.setWebViewClientListener(new ProgressWebView.WebViewClientListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                return handleUrl(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return handleUrl(url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return null;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
    }

    /**
     * Returns true, which stops the WebView loading, only when a token was found and the parsed
     * login succeeded. The query is split by hand: for ...?readers=mobile&token=abc, the text
     * after '?' splits into readers=mobile and token=abc, and abc is decoded. Any parse or decode
     * exception is logged and the URL loads normally.
     */
    private boolean handleUrl(String url) {
        try {
            if (TextUtils.equals("mobile", Uri.parse(url).getQueryParameter("readers"))
                    && url.indexOf("?") > 0) {
                String paramsStr = url.split("\\?")[1];
                String[] params = paramsStr.split("&");
                int count = params.length;
                for (int i = 0; i < count; i++) {
                    if (params[i].startsWith("token=")) {
                        String decodeStr = params[i].replace("token=", "");
                        return handleLoginResult(new String(Base64Util.decode(decodeStr)));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.d("onHandle", e.getMessage());
        }
        return false;
    }

    /**
     * Marks the user as a reader-card login. When sxft is set and the account has no mobile
     * number, the raw result string goes to BindMobileActivity; otherwise the login is stored.
     * Either way this screen finishes. A failed parse shows a toast and returns false, so the
     * WebView goes on loading.
     */
    private boolean handleLoginResult(String loginResult) {
        LoginResult result = UserInfoManager.get().parseLoginResult(loginResult);
        if (result != null && result.success) {
            UserInfo userInfo = result.result;
            userInfo.isRdCard = true;
            UserInfo.UserDetail detail = userInfo.account;

            //需要绑定手机号
            if (userInfo.sxft && (detail.accoAccess == null || TextUtils.isEmpty(detail.accoAccess.mobile))) {
                ToastUtils.showToast("请绑定手机号");
                BindMobileActivity.tokenBind(this, loginResult);
            } else {
                ToastUtils.showToast("登录成功");
                UserInfoManager.get().loginSuccess(userInfo);
            }
            finish();
            return true;
        } else {
            ToastUtils.showToast("登录失败");
            return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reader_login;
    }

    @Override
    protected String getCustomTitle() {
        return "读者证登录";
    }
}
