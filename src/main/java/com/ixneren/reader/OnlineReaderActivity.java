/*
 * Shows a book inside the shared web activity, starting at the reader's saved position and
 * reporting page changes to the server. initData reads the book extras and calls readProgress,
 * which fetches saved progress, picks the index for the book type and hands it to read. read
 * requests the content through ReaderBizManager, loads it into the web view and uploads the
 * starting page once. Page turns from script upload progress, a login broadcast restarts
 * readProgress, and URL interception handles the exit and login links. The three subscriptions are
 * kept in fields so onDestroy can cancel them.
 */
package com.ixneren.reader;

import android.annotation.TargetApi;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixneren.login.LoginActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;
import com.ixneren.microbookroom.foundation.view.webview.BaseJSBridge;
import com.ixneren.microbookroom.foundation.view.webview.ProgressWebView;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import rx.Subscriber;
import rx.Subscription;

public class OnlineReaderActivity extends BaseWebActivity {

    private static final String SHID = "shid";
    private static final String BOOKID = "bookid";
    private static final String BOOKTYPE = "booktype";

    private String mShId;
    private long mBookId;
    private String mBookType;

    private Subscription mReadSub;
    private Subscription mProgressUploadSub;
    private Subscription mReadProgressSub;

    /**
     * Set after the first load so that a later read, such as the one a login triggers, does not
     * upload the start page again.
     */
    private boolean mFirstUpload = false;

    /**
     * Volatile because handleUrl writes it from WebView callbacks while uploadReadProgress may
     * read it on the script bridge thread. Once true, uploads stop.
     */
    private volatile boolean mExitFlag = false;

    /**
     * bookType should be "TXT", "PDF" or "EPUB", matching the case-sensitive checks in initData
     * and readProgress.
     */
    public static void start(Context ctx, String shId, long bookId, String bookType) {
        Intent intent = new Intent();
        intent.putExtra(SHID, shId);
        intent.putExtra(BOOKID, bookId);
        intent.putExtra(BOOKTYPE, bookType);
        intent.setClass(ctx, OnlineReaderActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected boolean controlWebBack() {
        return false;
    }

    @Override
    protected boolean showHeader() {
        return false;
    }

    /**
     * Current page, set by read to the starting page and by pageTurn from script.
     */
    private long curPage = 1;

    public class OnlineReaderJSBridge implements BaseJSBridge {
        @JavascriptInterface
        @Override
        public void onJSReady() {
        }

        /**
         * Called by page script on the bridge thread. Each turn stores the page and uploads it,
         * with the int widened to long.
         */
        @JavascriptInterface
        public void pageTurn(int page) {
            curPage = page;
            uploadReadProgress(page);
        }
    }

    @Override
    public void initView() {
        super.initView();
        mContentView.setJSBridge(new OnlineReaderJSBridge());
        //为系统状态栏留出顶部空间
        mRootLayout.setPadding(0, ScreenUtil.getStatusBarHeight(), 0, 0);
    }

    @Override
    public void initData() {
        mShId = getIntent().getStringExtra(SHID);
        // -1 when the extra is missing.
        mBookId = getIntent().getLongExtra(BOOKID, -1);
        mBookType = getIntent().getStringExtra(BOOKTYPE);
        // Only PDF books get pinch and built-in zoom, and the match is case-sensitive.
        if (TextUtils.equals("PDF", mBookType)) {
            WebSettings settings = mContentView.getSettings();
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
        }
        readProgress();
    }

    @Override
    public void initListener() {
        // Both overloads route to handleUrl so pre-N and N+ WebViews behave alike. Returning true
        // stops the WebView from loading that URL.
        mContentView.setWebViewClientListener(new ProgressWebView.WebViewClientListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return handleUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                // Returning null lets the WebView load every resource itself.
                return null;
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return null;
            }
        });
        // Registered here so that a login made through handleUrl's login screen reloads the book.
        observeSth();
    }


    /**
     * A URL with a non-empty onlinereadback query parameter closes the reader and blocks further
     * uploads, and any other URL clears that block. Example: "...?onlinereadback=1" exits, while
     * "...?onlinereadback=" does not. A login redirect is intercepted only while logged out; a
     * logged-in user loads it normally. getQueryParameter throws on opaque URIs such as
     * "mailto:x", and that exception is only logged before false is returned.
     */
    private boolean handleUrl(String url) {
        try {
            //退出阅读器
            if (!TextUtils.isEmpty(Uri.parse(url).getQueryParameter("onlinereadback"))) {
                mExitFlag = true;
                finish();
                return true;
            } else {
                mExitFlag = false;
            }
            if (url.contains("login?redirectUrl") && !UserInfoManager.get().isLogin()) {
                LoginActivity.start(OnlineReaderActivity.this);
                return true;
            }
        } catch (Exception e) {
            LogUtils.d("shouldInterceptRequest", e.getMessage());
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each subscription is cancelled only if it was created and is still active, so callbacks
        // do not touch the destroyed activity.
        if (mReadSub != null && !mReadSub.isUnsubscribed()) {
            mReadSub.unsubscribe();
        }
        if (mProgressUploadSub != null && !mProgressUploadSub.isUnsubscribed()) {
            mProgressUploadSub.unsubscribe();
        }
        if (mReadProgressSub != null && !mReadProgressSub.isUnsubscribed()) {
            mReadProgressSub.unsubscribe();
        }
        // Posts an empty string on "read_back" so observers elsewhere learn the reader closed.
        LiveEventBus.get().with("read_back").post("");
    }


    private void readProgress() {
        // The progress dialog is dismissed by read's subscriber, not here.
        showDialg();
        mReadProgressSub = ReaderBizManager.get().readProgress(mShId)
                .subscribe(new Subscriber<ReadProgressResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed progress request still opens the book, with 0 passed to read.
                        read(0);
                    }

                    @Override
                    public void onNext(ReadProgressResult result) {
                        // On success the index for the book's type is used. With a null result or
                        // success false, 0 is used instead.
                        if (result != null && result.success) {
                            if (TextUtils.equals("TXT", mBookType)) {
                                read(result.object.TXT.index);
                            } else if (TextUtils.equals("PDF", mBookType)) {
                                read(result.object.PDF.index);
                            } else if (TextUtils.equals("EPUB", mBookType)) {
                                read(result.object.EPUB.index);
                            }
                        } else {
                            read(0);
                        }
                    }
                });
    }

    private void read(long page) {
        // Only a logged-in user's negative page is raised to 1. For example, -1 becomes 1 when
        // logged in but stays -1 when logged out, and 0 is kept either way.
        final long realPage = (UserInfoManager.get().isLogin() && page < 0) ? 1 : page;
        curPage = realPage;
        mReadSub = ReaderBizManager.get().readBook(mShId, mBookId, mBookType, realPage)
                .subscribe(new Subscriber<Pair<String, String>>() {
                    @Override
                    public void onCompleted() {
                        // The dialog shown by readProgress is dismissed on completion and on
                        // error.
                        disMissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        disMissDialog();
                        ToastUtils.showToast("在线阅读失败：请检查网络");
                    }

                    @Override
                    public void onNext(Pair<String, String> pair) {
                        String html = pair.first;
                        String baseUrl = pair.second;
                        // Clearing the history means back navigation in the web view cannot return
                        // to content loaded earlier.
                        mContentView.clearHistory();
                        mContentView.loadUrl(html);
                        // The first successful load reports its starting page.
                        if (!mFirstUpload) {
                            uploadReadProgress(realPage);
                            mFirstUpload = true;
                        }
                    }
                });
    }

    private void observeSth() {
        // Observing with this activity as lifecycle owner removes the observer when the activity
        // is destroyed. Each login fetches progress again and reloads.
        LiveEventBus.get().with("login_success", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                readProgress();
            }
        });
    }


    /***
     * 上报当前阅读进度
     */
    private synchronized void uploadReadProgress(final long pageNo) {
        // Synchronized because both the bridge thread (pageTurn) and the main thread (read) call
        // it. Each call replaces mProgressUploadSub, so onDestroy cancels only the latest upload,
        // and upload errors are ignored.
        if (mExitFlag) return;
        mProgressUploadSub = ReaderBizManager.get().uploadBookProgress(mShId, mBookType, pageNo)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        LogUtils.d("上报成功", String.valueOf(pageNo));
                    }
                });
    }
}
