/*
 * Hosts a general web page that can share links, opens native book, audio and theme screens from
 * page script, and refuses downloads. start puts the URL and an optional title in the intent.
 * initData reads the URL back, adds type=Android and loads it, and getCustomTitle prefers the
 * passed title over the base one. initView attaches the script bridge and this activity as
 * download listener, after which the page reaches native code only through the bridge methods.
 */
package com.ixneren.reader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.view.webview.BaseJSBridge;
import com.ixneren.microbookroom.utils.ShareUtil;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * h5推广页/其它通用网页，支持分享
 */

public class H5WebActivity extends BaseWebActivity implements DownloadListener {

    /**
     * Intent extra keys, written by start and read by initData and getCustomTitle.
     */
    private static final String INIT_URL = "init_url";
    private static final String DEFAULT_TITLE = "default_title";

    public static void start(Context ctx, String url, String defTitle) {
        Intent intent = new Intent(ctx, H5WebActivity.class);
        intent.putExtra(DEFAULT_TITLE, defTitle);
        intent.putExtra(INIT_URL, url);
        ctx.startActivity(intent);
    }

    @Override
    public void initView() {
        super.initView();
        mContentView.setJSBridge(new H5WebJSBridge());
        mContentView.setDownloadListener(this);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra(INIT_URL)) {
            Uri uri = Uri.parse(getIntent().getStringExtra(INIT_URL));
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("type", "Android");
            mContentView.loadUrl(builder.toString());
        }
    }

    @Override
    public void initListener() {
    }

    /**
     * Every download request is answered only with a toast, so nothing is fetched.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        ToastUtils.showToast("抱歉，暂不支持下载");
    }

    @Override
    protected String getCustomTitle() {
        if (getIntent().hasExtra(DEFAULT_TITLE)) {
            return getIntent().getStringExtra(DEFAULT_TITLE);
        } else {
            return super.getCustomTitle();
        }
    }

    public class H5WebJSBridge implements BaseJSBridge {


        @JavascriptInterface
        @Override
        public void onJSReady() {
        }

        @JavascriptInterface
        public void exit() {
            finish();
        }

        @JavascriptInterface
        public void setPageTitle(final String title) {
            // Posted to the UI thread because the bridge call arrives on the WebView's background
            // thread and the title is a view.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeTitle(title);
                }
            });
        }

        @JavascriptInterface
        public void showBookDetail(String shid) {
            // The id from script is passed on unchecked as the "shId" extra.
            Intent intent = new Intent(H5WebActivity.this, BookDetailActivity.class);
            intent.putExtra("shId", shid);
            startActivity(intent);
        }

        @JavascriptInterface
        public void showAudioBookDetail(String audioshid) {
            Intent intent = new Intent(H5WebActivity.this, AudioDetailActivity.class);
            intent.putExtra("audioShId", audioshid);
            startActivity(intent);
        }

        /**
         * Expects JSON like {"type":"link","params":{"link","title","thumb","description"}}, with
         * the type matched case-insensitively. Any other type is ignored. Bad JSON or a missing
         * params object throws inside the try and is only logged, so the page gets no error back.
         */
        @JavascriptInterface
        public void share(String params) {
            LogUtil.d(params);
            try {
                JSONObject data = JSON.parseObject(params);
                String type = data.getString("type");
                if ("link".equalsIgnoreCase(type)) {
                    JSONObject object = data.getJSONObject("params");

                    String link = object.getString("link");
                    String title = object.getString("title");
                    String thumb = object.getString("thumb");
                    String desc = object.getString("description");
                    UMWeb web = new UMWeb(link);
                    web.setTitle(title);
                    web.setThumb(new UMImage(H5WebActivity.this, thumb));
                    web.setDescription(desc);
                    ShareUtil.StartShare(H5WebActivity.this, web);
                }
            } catch (Exception e) {
                LogUtil.d(e.getMessage());
            }
        }

        @JavascriptInterface
        public void showThemeBooks(String urlpar) {
            // The string from script goes to ThemeBookActivity unchanged.
            ThemeBookActivity.start(H5WebActivity.this, urlpar);
        }
    }

}
