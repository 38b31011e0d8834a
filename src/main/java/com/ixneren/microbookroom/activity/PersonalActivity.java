/*
 * Hosts a WebView that opens either the library home page or the user-center page, picked by the
 * "webView" intent extra, and turns certain link clicks into audio downloads.
 * shouldOverrideUrlLoading parses intercepted URLs. Some are sent straight to DownloadHandle;
 * others first fetch real download addresses or episode lists over OkGo, using the local episode
 * database when it already holds the book. The field name carries a title from the single-episode
 * lookup to the WebView's download listener. Load errors swap the page for an error image, the
 * back key walks web history before returning to HomeActivity, and JavaScript dialogs and page
 * titles are shown in native widgets.
 */
package com.ixneren.microbookroom.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.AudioDownloadInfo;
import com.ixneren.microbookroom.bean.AudioEpisode;
import com.ixneren.microbookroom.bean.AudioEpisodeNew;
import com.ixneren.microbookroom.download.DownloadHandle;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * 个人中心界面
 */

public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PersonalActivity";

    public android.webkit.WebView mWebView;

    private ImageView mWebErrorBg;
    /**
     * Title shown before the latest onReceivedTitle overwrote the button; the back key restores
     * it, so only one level of title history is kept.
     */
    private String mPreviousTitle = "";

    /**
     * 1 selects the home page in onCreate; any other value selects the user-center page.
     */
    private int mCurrentWebView = 1;

    private Button titleButton;

    /**
     * Set by the single-episode audio lookup just before the resolved address is loaded, then read
     * by downloadListener and the chapter-play branch; it stays null until that lookup has
     * succeeded once.
     */
    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun);

        initViews();
        setListeners();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to 1, the home page.
            mCurrentWebView = intent.getIntExtra("webView",1);
        }
        if (1 == mCurrentWebView) {
            switchFun("http://mobile.library.example/app/6RvYd");
        } else {
            switchFun("http://mobile.library.example/app/6RvYd/user/center");
        }
    }

    @Override
    public int getMenuTag() {
        // Reads the intent extra again rather than mCurrentWebView, with the same default of 1, so
        // both agree unless the intent is replaced.
        return getIntent().getIntExtra("webView", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PersonalActivity");
        MobclickAgent.onResume(this);
        // Publishes this activity as the app-wide current activity each time it comes to the
        // foreground.
        FBReaderApplication.CURRENT_ACTIVITY = this;
    }

    /**
     * Runs when the WebView itself starts a download, for example after the audio lookup loads a
     * resolved download address, and forwards the URL with the title last stored in name.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
           DownloadHandle.getInstance().handleDownload(url,false,name,null,null,PersonalActivity.this,null);
        }
    };

    private void configWebView() {
        // Settings must be applied before the first loadUrl, which is why initViews calls this
        // before onCreate loads a page.
        WebSettings settings = mWebView.getSettings();
        // 打开js支持
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);

        mWebView.requestFocus();

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The custom clients replace default link handling and JavaScript dialogs; without them
        // intercepted download URLs would load as plain pages.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }

    private void initViews() {
        titleButton = (Button) findViewById(R.id.web_title_btn);
        mWebView = (android.webkit.WebView) findViewById(R.id.online_bookstore_webview);
        mWebErrorBg = (ImageView) findViewById(R.id.online_bookstore_webbg);

        // configWebView needs mWebView, so it runs only after the views are looked up.
        configWebView();
    }

    private void setListeners() {
        mWebView.setDownloadListener(downloadListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String url = intent.getStringExtra("personal_url");
        // Only http or https URLs from the "personal_url" extra are loaded; anything else leaves
        // the current page in place.
        if (url != null && URLUtil.isNetworkUrl(url)) {
            mWebView.loadUrl(url);
        }

        super.onNewIntent(intent);
    }

    /**
     * 获取下载音频书籍的下载地址
     */
    private void getAudioBookDownloadUrl(List<AudioEpisodeNew> listBean, String bookId) {
        // Posts every episode id as a repeated "episodeIds[]" query parameter, then queues each
        // returned entry with DownloadHandle under its own name. The local name shadows the field,
        // so the field is not changed here. Nothing is queued when success is false.
        String url = "http://api.library.example/interface/abookshelf/audio/" + bookId + "/downloadurl";
        List<String> list = new ArrayList<>();
        for (AudioEpisodeNew  bean : listBean) {
            list.add(bean.getEpisodeId());
        }
        OkGo.post(url)
                .addUrlParams("episodeIds[]",list)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        AudioDownloadInfo info = JSONObject.parseObject(s, AudioDownloadInfo.class);
                        if (info.success) {
                            List<AudioDownloadInfo.AudioDownloadBean> audioDownloadBean = info.list;
                            for (AudioDownloadInfo.AudioDownloadBean bean : audioDownloadBean) {
                                String downLoadurl = bean.downloadUrl;
                                String name = bean.name;
                            DownloadHandle.getInstance().handleDownload(downLoadurl,false,name,null,null, PersonalActivity.this,null);
                            }
                        }
                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, whether it goes back in web history or leaves for
        // HomeActivity; other keys get the default handling.
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    // Restores only the single title saved by onReceivedTitle, so after several
                    // back steps the button can show an older title than the page.
                    titleButton.setText(mPreviousTitle);
                } else {
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    // Finishing after starting HomeActivity keeps this page from staying on the
                    // back stack.
                    finish();
                }
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * 切换功能界面
     */
    private void switchFun(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PersonalActivity");
        MobclickAgent.onPause(this);
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(final android.webkit.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new page load undoes the error state set by onReceivedError, so a retry brings the
            // WebView back.
            if (mWebView.getVisibility() != View.VISIBLE) {
                mWebErrorBg.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final android.webkit.WebView view, String url) {
            boolean returnTag = false;
            LogUtils.e(TAG, "--url = "+url);
            // Every URL with this prefix returns true, so the WebView never loads it; only those
            // ending in "cid=" start a download.
            if (url.startsWith("http://wsf.audiohub.example/index.php/book/chapter/bid=")) {//wsf播放音频
                if (url.endsWith("cid=")) {
                    url = url.replace("http://wsf.audiohub.example/index.php/book/chapter/bid=", "");
                    String bookId = url.substring(0, url.indexOf("/"));
                    // The login flag begins 9 characters after the first slash and ends before the
                    // last one; a remainder such as "42/isLogin=1/cid=" gives bookId "42" and flag
                    // 1, which sets ISLOGIN to true.
                    int isLogin = Integer.parseInt(url.substring(url.indexOf("/") + 9, url.lastIndexOf("/")));
                    FBReaderApplication.ISLOGIN = isLogin == 1;
                    String url1 = "http://api.library.example/interface/abookshelf/book/" + bookId + "/downloadurl";
                    Bundle data = new Bundle();
                    data.putBoolean("isTry", true);
                    // This is the one call here that passes true as the second argument, and it
                    // uses the book-level download endpoint with the title in the name field.
                    DownloadHandle.getInstance().handleDownload(url1,true,name,null,null, PersonalActivity.this, null);
                }
                return true;
            } else if (url.contains("download")) {
                returnTag = true;
                HashMap<String, String> header = new HashMap<>();
                header.put("security", "SECURITY_HEADER_PLACEHOLDER");
                mWebErrorBg.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                if (url.contains("library.example/interface/abookshelf/audio/")) {
                    // For ".../audio/42/download/7" bookId is "42", the text between "audio/" and
                    // "/download", and chapterId is "7", the text after the last slash.
                    String bookId = url.substring(url.indexOf("audio/") + 6, url.indexOf("/download"));
                    final String chapterId = url.substring(url.lastIndexOf("/") + 1);
                    String surl = "http://api.library.example/interface/abookshelf/audio/" + bookId + "/downloadurl/" + chapterId;
                    OkGo.get(surl)
                            .tag(this)
                            .cacheKey("cacheKey")
                            .cacheMode(CacheMode.DEFAULT)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    AudioDownloadInfo info = JSONObject.parseObject(s, AudioDownloadInfo.class);
                                    // Only the first entry is used; the resolved address is loaded
                                    // into the WebView with the header, and downloadListener then
                                    // receives it together with the name stored here.
                                    if (info.success && !info.list.isEmpty()) {
                                        name = info.list.get(0).name;
                                        view.loadUrl(info.list.get(0).downloadUrl,header);
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    Toast.makeText(PersonalActivity.this, "网络请求失败,请重试", Toast.LENGTH_LONG).show();
                                }
                            });
                }else if(url.contains("downloadurl")){
                    DownloadHandle.getInstance().handleDownload(url,false,null,null,null, PersonalActivity.this,null);
                } else {
                    // Appends "url" so a link ending in "/download" becomes one ending in
                    // "/downloadurl", the form the previous branch passes as is.
                    url = url+"url";
                    DownloadHandle.getInstance().handleDownload(url,false,null,null,null, PersonalActivity.this,null);
                }
            }
            // Checked after the "download" branch, and returnTag is not changed here, so a "down="
            // URL that lacks "download" is still loaded by the WebView as well.
            if (url.endsWith("down=")) {
                int index = url.indexOf("bid=");
                if (index > 0) {
                    String tempUrl = url.substring(index);
                    // From "bid=42/from=3/to=5/id=42/down=" the text between the first and last
                    // slash is "from=3/to=5/id=42", which splits into three "key=value" params.
                    tempUrl = tempUrl.substring(tempUrl.indexOf('/') + 1, tempUrl.lastIndexOf('/'));
                    String[] params = tempUrl.split("/");
                    int chapterFrom;

                    int chapterTo;
                    String realUrl = "http://wsf.audiohub.example/down.php?" + params[0] + "&" + params[1] + "&" + params[2];
                    try {
                        // The number after "=" is taken from the first two params; "from=3" and
                        // "to=5" give chapterFrom 2 and chapterTo 5. Text that is not a number
                        // shows a toast and stops here.
                        chapterFrom = Integer.parseInt(params[0].substring(params[0].indexOf("=") + 1)) - 1;
                        chapterTo = Integer.parseInt(params[1].substring(params[1].indexOf("=") + 1));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(PersonalActivity.this,"请输入正确的剧集数",Toast.LENGTH_LONG).show();
                        return true;
                    }
                    // The book id is the value of the third param, "42" in the example above.
                    String bookId = params[2].substring(params[2].indexOf("=") + 1);
                    LogUtils.e("---截取信息-",chapterFrom+","+chapterTo+","+bookId);

                    // When the database already holds episodes for the book, the download
                    // addresses are requested at once; otherwise the episode list is fetched
                    // first.
                    boolean episodeExistByBookId = DBUtils.getInstance().isEpisodeExistByBookId(bookId);
                    if (episodeExistByBookId) {
                        List<AudioEpisodeNew> listBean = DBUtils.getInstance().getEpisodeInfoByBookId(bookId,chapterFrom,chapterTo);
                        getAudioBookDownloadUrl(listBean,bookId);
                    } else {
                        String url1 = "http://api.library.example/interface/abookshelf/audio/" + bookId + "/episodes";
                        OkGo.get(url1)
                                .tag(this)
                                .cacheKey("cacheKey")
                                .cacheMode(CacheMode.DEFAULT)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        AudioEpisode episode = JSONObject.parseObject(s, AudioEpisode.class);
                                        if (episode != null && episode.success) {
                                            // The lookup uses the id returned by the server rather
                                            // than the parsed bookId; if it finds nothing, the
                                            // fetched episodes are stored and the range is queried
                                            // again.
                                            List<AudioEpisodeNew> listBean = DBUtils.getInstance().getEpisodeInfoByBookId(episode.object.id + "", chapterFrom, chapterTo);
                                            if (listBean == null || listBean.isEmpty()) {
                                                DBUtils.getInstance().addChapterInfo(episode);
                                                listBean = DBUtils.getInstance().getEpisodeInfoByBookId(episode.object.id + "", chapterFrom, chapterTo);
                                            }
                                                LogUtils.e("----获取到数据",listBean.toString());
                                                getAudioBookDownloadUrl(listBean,"" + episode.object.id);
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        super.onError(call, response, e);
                                        Toast.makeText(PersonalActivity.this, "网络请求失败,请重试", Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                }
            }
                LogUtils.i(TAG, "正在打开******************>" + url);
            return returnTag;
        }


        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            // Hides the WebView behind the error image; onPageStarted restores it on the next
            // load.
            mWebErrorBg.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message, final JsResult result) {
            // Returning true tells the WebView the alert is handled here; the dialog cannot be
            // cancelled, so result.confirm() is reached only through the OK button and the page
            // stays blocked until then.
            AlertDialog.Builder builder = new AlertDialog.Builder(PersonalActivity.this);
            builder.setTitle(R.string.net_alert_title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();

            return true;
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView view, String url, String message, final JsResult result) {
            // OK confirms and the neutral cancel button cancels, so the page's confirm() call gets
            // true or false; back-key cancelling is disabled so one of the two is always chosen.
            AlertDialog.Builder builder = new AlertDialog.Builder(PersonalActivity.this);
            builder.setTitle(getString(R.string.net_alert_title));
            builder.setMessage(message);
            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();

            return true;
        }

        @Override
        public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Shows the prompt text as a toast and then leaves the prompt to WebChromeClient's
            // default handling.
            Toast.makeText(PersonalActivity.this, message, Toast.LENGTH_SHORT).show();
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            // WebView progress runs from 0 to 100 while the window progress feature uses 0 to
            // 10000, so it is scaled by 100; 50 becomes 5000.
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Saves the current button text before replacing it, so the back key can put it back.
            mPreviousTitle = titleButton.getText().toString();

            titleButton.setText(title);
        }
    }

}
