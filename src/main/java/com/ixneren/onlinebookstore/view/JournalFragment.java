/*
 * Shows a journal web page whose address comes from the server. initData calls
 * NetWorks.getJournalUrl with the application token; a successful answer stores the address in
 * JOURNAL_URL_INDEX and loads it, and an error swaps the WebView for an error image.
 * Swipe-to-refresh runs initData again, tapping the error image reloads or refetches, and onResume
 * loads the stored address again. onResume and onPause report page start and end to MobclickAgent
 * analytics, and onDestroy tears the WebView down.
 */
package com.ixneren.onlinebookstore.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.BaseFragment;
import com.ixneren.onlinebookstore.bean.ObjectJsonResult;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;
import com.ixneren.widgets.TopSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class JournalFragment extends BaseFragment implements View.OnClickListener {

    private static final String mTag = JournalFragment.class.getSimpleName();
    private WebView mWebView;
    private String JOURNAL_URL_INDEX;
    private TopSwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView mWebErrorBg;

    public static JournalFragment newInstance(String param1) {
        JournalFragment fragment = new JournalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int initLayoutId() {
        return R.layout.fragment_journal;
    }

    @Override
    public void initView() {

        mWebView = (WebView) bindId(R.id.online_bookstore_webview);
        mWebErrorBg = (ImageView) bindId(R.id.online_bookstore_webbg);
        this.configWebView();
        mSwipeRefreshLayout = (TopSwipeRefreshLayout) bindId(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.skin_color_red);
        mSwipeRefreshLayout.setScrollUpChild(mWebView);
    }

    @Override
    public void initData() {
        new NetWorks(WebParams.SERVER_URL);
        NetWorks.getJournalUrl(FBReaderApplication.token,new Observer<ObjectJsonResult>() {
            @Override
            public void onCompleted() {
                // RxJava ends a stream with either onCompleted or onError, so the spinner stops on
                // both paths.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                mSwipeRefreshLayout.setRefreshing(false);
                LogUtils.e(mTag, "getJournalUrl failed: " + e);
                // Any error from the request shows the error image; tapping it leads to onClick.
                mWebErrorBg.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }

            @Override
            public void onNext(ObjectJsonResult objectJsonResult) {
                // Only a successful result carries an address; otherwise the server's error text
                // is toasted and the WebView keeps its current page.
                if(objectJsonResult.getSuccess()){
                    JOURNAL_URL_INDEX = objectJsonResult.getObject();
                    mWebView.loadUrl(JOURNAL_URL_INDEX);
                }else{
                    ToastUtils.showToast(objectJsonResult.getErrorText());
                }
            }
        });

    }

    @Override
    public void initListener() {
        mWebErrorBg.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is forced on for the fetch and turned off by the observer when the
                // stream ends.
                mSwipeRefreshLayout.setRefreshing(true);
                initData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(mTag, "onResume");
        // Loads the last received address on every resume, so returning to the fragment reloads
        // the page.
        mWebView.loadUrl(JOURNAL_URL_INDEX);
        MobclickAgent.onPageStart(mTag);
        MobclickAgent.onResume(getActivity());
    }

    private void configWebView() {

        WebSettings settings = mWebView.getSettings();
        // JavaScript, DOM storage and the database are switched on so the page's scripts can run
        // and keep data.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The application cache sits in a cache folder under the app's private files directory.
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + "/cache/";
        settings.setAppCachePath(cacheDirPath);
        // 1024 * 1024 * 30 caps the cache at 31,457,280 bytes, i.e. 30 MB.
        settings.setAppCacheMaxSize(1024 * 1024 * 30);

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // LOAD_DEFAULT uses cached copies while they are valid and the network otherwise.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.requestFocus();
        // With a WebViewClient set, followed links open inside this WebView rather than in an
        // outside browser.
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // False hands every key event to the WebView itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.e("mTag", "url--->" + url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.e("mTag", "url--->" + url);
        }

        /**
         * Page load errors take the same path as a failed fetch: the WebView is hidden behind the
         * error image.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.e(mTag, "加载失败：" + failingUrl);
            mWebErrorBg.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent first, since a WebView should be out of the view
        // tree when destroyed.
        ViewParent parent = mWebView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mWebView);
        }
        // Loading stops and JavaScript is turned off so nothing runs between here and destroy.
        mWebView.stopLoading();

        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearHistory();
        mWebView.removeAllViews();
        mWebView.destroy();
    }


    @Override
    public void onPause() {
        // Page end is reported before super.onPause, the mirror of onResume, which reports after
        // super.
        MobclickAgent.onPageEnd(mTag);
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.online_bookstore_webbg) {
            // Reload the current page, or fetch the URL again if none has been received yet, then
            // swap the error image back for the WebView.
            if (JOURNAL_URL_INDEX == null) {
                initData();
            } else {
                mWebView.reload();
            }
            mWebErrorBg.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

}
