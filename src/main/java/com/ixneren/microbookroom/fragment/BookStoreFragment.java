/*
 * Hosts the online book store as a web page and turns some of its links into native actions.
 * onResume loads the page once per resume, and MyWebChromeClient and MyWebViewClient watch what
 * the page does. shouldOverrideUrlLoading is the hub: it hides or shows the title and bottom bars,
 * and it starts book or audio downloads. It also fetches banner activity details for sharing and
 * opens the host activity's login flow. Batch audio downloads chain network callbacks in order:
 * token, then optional book detail, then the episode list, then one download per episode. The
 * mActiveMsg field is shared state: a banner link creates it, getActiveMsg fills it in later, and
 * a share link reads it.
 */
package com.ixneren.microbookroom.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.bean.ActiveInfo;
import com.ixneren.microbookroom.bean.ActiveMsg;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.bean.CloudListenBookDetail;
import com.ixneren.microbookroom.bean.HandleOnLineDownload;
import com.ixneren.microbookroom.bean.OnlineAudioBookList;
import com.ixneren.microbookroom.bean.Token;
import com.ixneren.microbookroom.download.DownloadHandle;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.OnLineAudioDownload;
import com.ixneren.microbookroom.utils.ShareUtil;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;

/**
 * Implements View.OnClickListener for one view, the error background, which setListeners registers
 * and onClick handles.
 */
public class BookStoreFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in initViews and torn down in onDestroy, which detaches it from its parent and
     * destroys it.
     */
    public WebView mWebView;
    private ImageView mWebErrorBg;
    private Button titleButton;
    private RelativeLayout rl_book_store_title;
    /**
     * Holds the title button text from before the latest page title replaced it.
     */
    private String mPreviousTitle = "";
    private static final String mTag = "BookStoreFragment";
    private String name;
    /**
     * Created anew on each banner link; its title and content arrive later from getActiveMsg, and
     * a share link reads it.
     */
    private ActiveMsg mActiveMsg;
    /**
     * Obtained in onCreateView; the download checks look up entries by key, which is the shId for
     * books and audioShId plus episodeShId for audio episodes.
     */
    private DownloadManager downloadManager;

    public static BookStoreFragment newInstance(String type) {
        BookStoreFragment fragment = new BookStoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private int mCurrentWebView = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.e(mTag, "onCreateView");
        // initViews must run before setListeners, because setListeners uses mWebErrorBg, which
        // initViews looks up.
        View view = inflater.inflate(R.layout.fragment_book_store, container, false);
        initViews(view);
        downloadManager = DownloadManager.getInstance();
        setListeners();
        return view;
    }

    /**
     * Replaces the WebView's default JavaScript dialogs with native dialogs owned by the host
     * activity.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public boolean onJsAlert(WebView view, String url,
                                 String message, final JsResult result) {
            // Returning true tells the WebView the app owns the dialog, so result.confirm() must
            // be called or the page's alert() never returns; the dialog cannot be cancelled, so
            // the button is the only way out.
            AlertDialog.Builder alerDialog = new AlertDialog.Builder(BookStoreFragment.this.getActivity());
            alerDialog.setTitle(R.string.net_alert_title);
            alerDialog.setMessage(message);
            alerDialog.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            alerDialog.setCancelable(false);
            alerDialog.create();
            alerDialog.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BookStoreFragment.this.getActivity());
            builder.setTitle(BookStoreFragment.this.getString(R.string.net_alert_title));
            builder.setMessage(message);
            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            // The neutral button calls result.cancel(), so the page's confirm() returns false; OK
            // makes it return true.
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
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The prompt message is only shown as a toast; the WebView's default prompt handling
            // then decides the result.
            Toast.makeText(BookStoreFragment.this.getActivity(), message, Toast.LENGTH_SHORT).show();
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The FEATURE_PROGRESS bar runs from 0 to 10000, so WebView progress 0..100 is scaled by
            // 100. For example, 50 becomes 5000.
            BookStoreFragment.this.getActivity().getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
            // images are blocked until the page has fully loaded
            if (newProgress >= 100) {
                // Turns image loading back on; configWebView blocks network images so the text of
                // a page loads first.
                WebSettings settings = view.getSettings();
                settings.setBlockNetworkImage(false);
            }
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The old button text is saved before the new page title overwrites it.
            mPreviousTitle = titleButton.getText().toString();


            titleButton.setText(title);

        }
    }

    /**
     * Loads a page on every resume, so coming back to this fragment refreshes the store. The URL
     * in GloableParams.tempUrl is used once and cleared, so the next resume falls back to the
     * index page.
     */
    public void onResume() {
        super.onResume();
        LogUtils.e(mTag, "onResume");
        ((HomeNewActivity) this.getActivity()).notifyMessage();
        if (!TextUtils.isEmpty(GloableParams.tempUrl)) {
            LogUtils.e(mTag, "打开缓存URL-------》" + GloableParams.tempUrl);
            mWebView.loadUrl(GloableParams.tempUrl);
            GloableParams.tempUrl = "";
        } else {
            mWebView.loadUrl(WebParams.URL_INDEX);
        }
        // Starts the analytics page timing; onPause ends it with onPageEnd.
        MobclickAgent.onPageStart(mTag); //统计页面
        MobclickAgent.onResume(this.getActivity());
    }

    /**
     * Each time the fragment is shown again, the host is told to leave its history shelf fragment.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((HomeNewActivity) getActivity()).exitBookHisShelfFragment();
        }
    }

    /**
     * Reloads whatever page the WebView currently shows, rather than loading a stored URL.
     */
    public void loadPreUrl() {
        mWebView.reload();
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // Returning false lets the WebView handle all key events itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.e(mTag + "on_PageStarted", "url--->" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Any finished page that is not a reading page brings back the title bar and bottom
            // bar that shouldOverrideUrlLoading hid for "book/readBook" links.
            if (!url.contains("readBook")) {
                rl_book_store_title.setVisibility(View.VISIBLE);
                if (BookStoreFragment.this.getActivity() instanceof HomeNewActivity) {
                    ((HomeNewActivity) BookStoreFragment.this.getActivity()).readBookShowBottom();
                }
            }
            LogUtils.e(mTag + "_onPageFinished", "url--->" + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            LogUtils.e("ltt", "yun url=2" + link);
            if (link.contains("book/readBook")) {
                rl_book_store_title.setVisibility(View.GONE);
                if (BookStoreFragment.this.getActivity() instanceof HomeNewActivity) {
                    ((HomeNewActivity) BookStoreFragment.this.getActivity()).readBookHideBottom();
                }
            } else if (link.contains("batchDown/login?")) {
                LogUtils.e("ltt", "yun url=3" + link);
                // Keeps only the query after the marker, so for
                // "…batchDown/login?shId=S&chapterFrom=3&chapterTo=7&p=P&a=A" the query is
                // "shId=S&chapterFrom=3&chapterTo=7&p=P&a=A". ConstantUtil.getBookInfoMap then
                // splits it on "&".
                String query = link.substring(link.indexOf("batchDown/login?") + "batchDown/login?".length());
                HashMap<String, String> params = ConstantUtil.getBookInfoMap(query, "&");
                String shId = params.get("shId");
                String pStr = params.get("p");
                String aStr = params.get("a");
                int num1 = 0;
                int num2 = 0;
                // A missing or non-numeric chapterFrom or chapterTo makes Integer.parseInt throw
                // NumberFormatException, so the user sees the "wrong episode number" toast and
                // nothing downloads.
                try {
                    num1 = Integer.parseInt(params.get("chapterFrom"));
                    num2 = Integer.parseInt(params.get("chapterTo"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BookStoreFragment.this.getActivity(), "请输入正确的剧集数", Toast.LENGTH_LONG).show();
                    return true;
                }
                // The episodes are counted inclusively: chapterFrom=1 and chapterTo=40 pass,
                // chapterTo=41 is rejected, and so is a reversed range.
                if (num2 < num1) {
                    Toast.makeText(BookStoreFragment.this.getActivity(), "请输入正确的剧集数", Toast.LENGTH_LONG).show();
                    return true;
                }
                if (num2 - num1 + 1 > 40) {
                    ToastUtils.showToast("请输入小于40的剧集数量");
                    return true;
                }
                // For chapterFrom=3 and chapterTo=7 this asks for 5 episodes; the p and a values
                // are passed on as appId and account.
                downloadAudioBooks(shId, num1, num2, pStr, aStr);
                return true;
            } else if (link.contains("download/login")) {
                LogUtils.e("ltt", "yun url=3" + link);
                // A book link carries four "/"-separated values after "download/login/": shId,
                // bookKind, appId and account, as in "download/login/S/K/A/U". A shorter path is
                // swallowed without doing anything.
                if (link.contains("/book/")) {
                    int startIndex = link.indexOf("download/login/");
                    link = link.substring(startIndex + "download/login/".length());
                    String[] infos = link.split("/");
                    if (infos.length < 4) {
                        return true;
                    }

                    String shId = infos[0];
                    String bookKind = infos[1];
                    String appId = infos[2];
                    String account = infos[3];

                    BookInfoNew bookInfoByShId = DBUtils.getInstance().getBookInfoByShId(shId);
                    DownloadInfo downloadInfo = downloadManager.getDownloadInfo(shId);
                    // The checks run in order. An unfinished download for this shId means the book
                    // is already queued. A finished download with a stored book record, or a
                    // stored record whose state is FINISH, means the book is already on the shelf.
                    // Only when none of these holds does a new download start.
                    if (downloadInfo != null && downloadInfo.getState() != DownloadManager.FINISH) {
                        ToastUtils.showToast("已加入下载列表，请下载其他的");
                        return true;
                    } else if (bookInfoByShId != null && downloadInfo != null && downloadInfo.getState() == DownloadManager.FINISH) {
                        ToastUtils.showToast("无需再次下载，请直接到书架查看");
                        return true;
                    } else if (bookInfoByShId != null && bookInfoByShId.getBookState() == DownloadManager.FINISH) {
                        ToastUtils.showToast("无需再次下载，请直接到书架查看");
                        return true;
                    }
                    HandleOnLineDownload handleOnLineDownload = new HandleOnLineDownload();
                    handleOnLineDownload.shId = shId;
                    handleOnLineDownload.bookKind = bookKind;
                    handleOnLineDownload.account = account;
                    handleOnLineDownload.appId = appId;
                    String url = WebParams.ONLINESTORE_DOWNLOAD_URL_HEADER_BOOK;
                    // Hands the download to DownloadHandle with the book URL header and the
                    // shelf's book and listen fragments, so the shelf can react to it.
                    DownloadHandle.getInstance().handleDownload(url, false, "", BookShelfFragment.bookFragment, BookShelfFragment.listenFragment, BookStoreFragment.this.getActivity(), handleOnLineDownload);
                    return true;
                } else if (link.contains("/audio/")) {
                    int startIndex = link.indexOf("download/login/");
                    link = link.substring(startIndex + "download/login/".length());
                    String[] infos = link.split("/");
                    if (infos.length < 4) {
                        return true;
                    }

                    String audioShId = infos[0];
                    String episodeShId = infos[1];
                    String appId = infos[2];
                    String account = infos[3];

                    // An episode counts as present only if the database marks it as downloaded; a
                    // queued but unfinished download is caught by the download manager check
                    // below, which runs first.
                    boolean bookExsit = DBUtils.getInstance().isChapterDownloadSuccessByShId(audioShId, episodeShId);
                    DownloadInfo downloadInfo = downloadManager.getDownloadInfo(audioShId + episodeShId);

                    if (downloadInfo != null && downloadInfo.getState() != DownloadManager.FINISH) {
                        ToastUtils.showToast("已加入下载列表，请下载其他的");
                        return true;
                    } else if (bookExsit) {
                        ToastUtils.showToast("无需再次下载，请直接到书架查看");
                        return true;
                    }
                    OnLineAudioDownload downloader = new OnLineAudioDownload();
                    downloader.downloadAudioBook(BookStoreFragment.this.getActivity(), audioShId, episodeShId, appId, account);
                    return true;
                }
            } else if (link.contains("banner/show") && link.contains("?redirectUrl")) {
                String bannerPart = link.substring(link.indexOf("banner/show/") + "banner/show/".length());
                String otherParam = bannerPart.substring(bannerPart.indexOf("redirectUrl=") + "redirectUrl=".length(), bannerPart.length());
                // Only the target is known at this point; title and content are filled in later by
                // the getToken and getActiveMsg callbacks.
                mActiveMsg = new ActiveMsg();
                String target = otherParam.substring(otherParam.indexOf("sharedUrl=") + "sharedUrl=".length(), otherParam.length());
                mActiveMsg.setTarget(target);

                String id = bannerPart.substring(0, bannerPart.indexOf("?redirectUrl"));
                getToken(id);

            } else if (link.contains("shared?isLogin")) {
                // isLogin=0 sends the user to the host's login flow, tagged as coming from the
                // book store. Any other value shares the ActiveMsg built from the last banner
                // link.
                if (link.contains("isLogin=0")) {
                    ((HomeNewActivity) BookStoreFragment.this.getActivity()).FromTag = "bookstore";
                    ((HomeNewActivity) BookStoreFragment.this.getActivity()).txtUserOnclick();
                } else {
                    ShareUtil.getInstance();
                    ShareUtil.setShareContentActive(BookStoreFragment.this.getActivity(), mActiveMsg);
                    //分享
                }
                return true;
            } else if (link.contains("account/login")) {
                ((HomeNewActivity) BookStoreFragment.this.getActivity()).FromTag = "bookstore";
                ((HomeNewActivity) BookStoreFragment.this.getActivity()).txtUserOnclick();
                if (BookStoreFragment.this.getActivity() instanceof HomeNewActivity) {
                    ((HomeNewActivity) BookStoreFragment.this.getActivity()).readBookShowBottom();
                }
                //登陆
                return true;
            }
            return false;
        }

        /**
         * On a load failure the WebView is swapped for the error image; tapping the image reloads
         * the page through onClick.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.e(mTag, "加载失败：" + failingUrl);
            mWebErrorBg.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up JavaScript, form data, DOM storage and an app cache, then installs both clients.
     * Network images start out blocked and are turned back on when progress reaches 100 in
     * MyWebChromeClient.
     */
    private void configWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(true);
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + "/cache/";
        settings.setAppCachePath(cacheDirPath);
        // The app cache limit is 1024 * 1024 * 30 = 31,457,280 bytes, that is 30 MB, kept under
        // the app's private files directory in "/cache/".
        settings.setAppCacheMaxSize(1024 * 1024 * 30);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        // DOM Storage
        settings.setDomStorageEnabled(true);
        //设置缓存模式
        settings
                .setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.requestFocus();
        // Every navigation in the WebView from now on goes through MyWebViewClient, which is where
        // the store links are intercepted.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }

    private void initViews(View view) {
        rl_book_store_title = (RelativeLayout) view.findViewById(R.id.rl_book_store_title);
        titleButton = (Button) view.findViewById(R.id.web_title_btn);
        mWebView = (WebView) view.findViewById(R.id.online_bookstore_webview);
        mWebErrorBg = (ImageView) view.findViewById(R.id.online_bookstore_webbg);

        configWebView();
    }

    private void setListeners() {
        mWebErrorBg.setOnClickListener(this);
    }

    /**
     * First step of the banner flow: asks for a token and, on success, passes it with the banner
     * id to getActiveMsg. If the server reports no success, nothing more happens and no toast is
     * shown.
     */
    private void getToken(final String id) {
        OkGo.get(WebParams.GET_TOKEN).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.d(mTag, "getToken：" + s);
                Token token = JSONObject.parseObject(s, Token.class);
                if (token.success) {
                    String tokenStr = token.result.token;

                    getActiveMsg(tokenStr, id);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    /**
     * Requests the activity for bannerId with the token as a query parameter, and copies its name
     * and description into the mActiveMsg created by the banner link. A failed or empty reply only
     * shows a toast.
     */
    private void getActiveMsg(String token, String id) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("bannerId", id);
        OkGo.get(ConstantUtil.getURL(WebParams.GET_ACTIVE_MSG, map)).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                ActiveInfo activeInfo = JSONObject.parseObject(s, ActiveInfo.class);
                if (!activeInfo.success || activeInfo.object == null) {
                    ToastUtils.showToast("获取活动信息失败");
                    return;
                }
                ActiveInfo.ActiveInfoBean info = activeInfo.object;
                mActiveMsg.setTitle(info.name);
                mActiveMsg.setContent(info.describe);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.showToast("获取活动信息失败");
            }
        });
    }

    /**
     * Entry to the batch audio download. After getting a token, it checks whether the local
     * database already has the book. If not, getListenBookDetail adds it before the episode list
     * is fetched; otherwise it goes straight to getAudioList.
     */
    private void downloadAudioBooks(final String shId, final int start, final int end, final String appId, final String account) {
        OkGo.get(WebParams.GET_TOKEN).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Token token = JSONObject.parseObject(s, Token.class);
                if (token.success) {
                    String tokenStr = token.result.token;
                    BookInfoNew bookinfo = DBUtils.getInstance().getBookInfoByShId(shId);
                    if (bookinfo == null) {
                        getListenBookDetail(tokenStr, shId, start, end, appId, account);
                    } else {
                        getAudioList(tokenStr, shId, start, end, appId, account);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    /**
     * Fetches the audiobook detail and stores it as a local book with bookFrom 1 and bookType 1.
     * It then continues with getAudioList using the same token and range, so the book record
     * exists before its chapters are written.
     */
    private void getListenBookDetail(final String token, final String shId, final int start, final int end, final String appId, final String account) {

        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("audioShId", shId);
        OkGo.get(ConstantUtil.getURL(WebParams.CLOUD_AUDIO_DETAIL, map)).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                CloudListenBookDetail audioList = JSONObject.parseObject(s, CloudListenBookDetail.class);
                if (!audioList.success || audioList.object == null) {
                    ToastUtils.showToast("获取听书信息失败");
                    return;
                }

                CloudListenBookDetail.CloudListenBookBean bookBean = audioList.object;


                BookInfoNew bookinfo = new BookInfoNew();

                bookinfo.setBookFrom(1);
                bookinfo.setBookId(bookBean.id);
                bookinfo.setBookType(1);
                bookinfo.setBookName(bookBean.name);
                // The new book gets a recent number one above the stored maximum, so with a
                // maximum of 7 it gets 8.
                bookinfo.setRecentNo(DBUtils.getInstance().getMaxRecentNo() + 1L);
                bookinfo.setAuthor(bookBean.author);
                bookinfo.setBookCoverPath(bookBean.coverImgUrl);

                // If a book with this id is already stored, only its recent number is updated, so
                // the shelf never gets a duplicate record.
                BookInfoNew bookInfoNew = DBUtils.getInstance().getBookInfobyBookId(bookinfo.getBookId());
                if (bookInfoNew == null) {
                    DBUtils.getInstance().addBook(bookinfo);
                } else {
                    DBUtils.getInstance().updateRecentNo(bookBean.id);
                }

                getAudioList(token, shId, start, end, appId, account);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.showToast("获取图书信息失败");
            }
        });
    }

    /**
     * Fetches the requested episodes as one page and then works in two passes over them. The first
     * pass writes every episode's chapter record, and the second queues a download for each
     * episode not already queued or downloaded.
     */
    private void getAudioList(final String token, final String audioShId, final int start, final int end, final String appId, final String account) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("audioShId", audioShId);
        map.put("page", "1");
        // The range becomes one page with zero-based offset: episodes 3 to 7 give pageSize "5" and
        // offset "2".
        map.put("pageSize", "" + (end - start + 1));
        map.put("offset", "" + (start - 1));

        OkGo.get(ConstantUtil.getURL(WebParams.CLOUD_AUDIO_LIST, map)).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                OnlineAudioBookList audioList = JSONObject.parseObject(s, OnlineAudioBookList.class);
                // A failed or empty list reply returns quietly, without a toast.
                if (audioList == null || audioList.success == false || audioList.list == null) {
                    return;
                }
                List<OnlineAudioBookList.OnlineAudioListBean> beans = audioList.list;
                for (int i = 0; i < beans.size(); i++) {
                    OnlineAudioBookList.OnlineAudioListBean bean = beans.get(i);
                    ChapterInfoNew chapterInfoNew = DBUtils.getInstance().getChapterInfoNewByBookId(bean.audioId, bean.id);
                    ChapterInfoNew chapterInfoNew1 = new ChapterInfoNew();

                    chapterInfoNew1.setBookId(bean.audioId);
                    chapterInfoNew1.setChapterId(bean.id);
                    chapterInfoNew1.setAudioShId(audioShId);
                    chapterInfoNew1.setAudioEpisodeShId(bean.shId);
                    chapterInfoNew1.setChapterName(bean.name);
                    // The audio file path is "<bookId>-<chapterId>.mp3" inside the book's storage
                    // folder from ConstantUtil.getChapterStoragePath.
                    chapterInfoNew1.setChapterPath(ConstantUtil.getChapterStoragePath(chapterInfoNew1.getBookId(), chapterInfoNew1.getBookId() + "-" + chapterInfoNew1.getChapterId() + ".mp3"));
                    // keep the download state of an already stored chapter
                    if (chapterInfoNew != null) {
                        chapterInfoNew1.setChapterState(chapterInfoNew.getChapterState());
                    }
                    chapterInfoNew1.setAppId(appId);
                    chapterInfoNew1.setAccount(account);
                    chapterInfoNew1.setCmptCode("MOBILE");

                    DBUtils.getInstance().addChapterInfo(chapterInfoNew1);
                }
                // Downloads are queued only after all chapter records of the page have been
                // written. Each episode is checked by listenBookExistOnLocal, which shows a toast
                // for each skipped one.
                for (int i = 0; i < beans.size(); i++) {
                    OnlineAudioBookList.OnlineAudioListBean bean = beans.get(i);
                    boolean exit = listenBookExistOnLocal(audioShId, bean.shId);
                    if (exit == true) {
                        continue;
                    }
                    HandleOnLineDownload handleOnLineDownload = new HandleOnLineDownload();
                    handleOnLineDownload.id = bean.audioId;
                    handleOnLineDownload.episodeId = bean.id;
                    handleOnLineDownload.token = token;
                    handleOnLineDownload.shId = audioShId;
                    handleOnLineDownload.episodeShId = bean.shId;
                    handleOnLineDownload.isMore = true;
                    handleOnLineDownload.account = account;
                    handleOnLineDownload.appId = appId;
                    String url = WebParams.ONLINESTORE_DOWNLOAD_URL_HEADER_AUDIO;
                    DownloadHandle.getInstance().handleDownload(url, false, bean.name, BookShelfFragment.bookFragment, BookShelfFragment.listenFragment, BookStoreFragment.this.getActivity(), handleOnLineDownload);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtils.showToast("获取听书信息失败");
            }
        });
    }

    /**
     * Runs the same skip-or-queue pass as getAudioList on a new background thread, without setting
     * appId or account on the download request.
     */
    private void handleMoreDownload(final List<OnlineAudioBookList.OnlineAudioListBean> beans, int start, final String token, final String audioShId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < beans.size(); i++) {
                    OnlineAudioBookList.OnlineAudioListBean bean = beans.get(i);
                    boolean exit = listenBookExistOnLocal(audioShId, bean.shId);
                    if (exit == true) {
                        continue;
                    }
                    HandleOnLineDownload handleOnLineDownload = new HandleOnLineDownload();
                    handleOnLineDownload.id = bean.audioId;
                    handleOnLineDownload.episodeId = bean.id;
                    handleOnLineDownload.token = token;
                    handleOnLineDownload.shId = audioShId;
                    handleOnLineDownload.episodeShId = bean.shId;
                    handleOnLineDownload.isMore = true;
                    String url = WebParams.ONLINESTORE_DOWNLOAD_URL_HEADER_AUDIO;
                    DownloadHandle.getInstance().handleDownload(url, false, bean.name, BookShelfFragment.bookFragment, BookShelfFragment.listenFragment, BookStoreFragment.this.getActivity(), handleOnLineDownload);
                }
            }
        }).start();


    }

    /**
     * Returns true when the episode should not be downloaded: either a download under the key
     * id+episodeId exists and is unfinished, or the database marks the chapter as downloaded. The
     * toasts are posted through runOnUiThread, so callers may run off the main thread.
     */
    private boolean listenBookExistOnLocal(String id, String episodeId) {

        LogUtils.e("===boo==chapter", id + "   shId  " + episodeId);

        boolean bookExistLocal = DBUtils.getInstance().isChapterDownloadSuccessByShId(id, episodeId);
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(id + episodeId);
        if (downloadInfo != null && downloadInfo.getState() != DownloadManager.FINISH) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast("已加入下载列表，请下载其他的");
                }
            });
            return true;
        } else if (bookExistLocal) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast("无需再次下载，请直接到书架查看");
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Clears tempUrl so a later instance starts from the index page. The WebView is detached from
     * its parent and stopped before destroy() is called.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GloableParams.tempUrl = "";
        ViewParent parent = mWebView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mWebView);
        }
        mWebView.stopLoading();
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearHistory();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    /**
     * Ends the analytics page timing started in onResume before the fragment pauses.
     */
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mTag);
        MobclickAgent.onPause(this.getActivity());
        super.onPause();
    }

    /**
     * The only click source is the error image: it reloads the page and swaps the WebView back in,
     * undoing what onReceivedError did.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.online_bookstore_webbg:
                mWebView.reload();
                mWebErrorBg.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
