/*
 * Hosts a WebView that shows the user-center page and turns some link navigations from that page
 * into native download work. MyWebViewClient.shouldOverrideUrlLoading sorts each URL. A batch
 * audio request goes from downloadAudioBooks to a token request, then through getListenBookDetail
 * when the book has no database row, and then to getAudioList, which stores chapter rows and
 * queues each episode that is not local with DownloadHandle. A single audio request goes from
 * downloadAudioBook to getAudioName and then to DownloadHandle, and a book request goes straight
 * to DownloadHandle. Before anything is queued, the download manager's entry and the database are
 * checked, so items that are in progress or finished are refused with a toast. downloadManager is
 * set in onCreateView, before onResume loads the page that produces these links.
 */
package com.ixneren.microbookroom.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.AudioInfo;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.bean.CloudListenBookDetail;
import com.ixneren.microbookroom.bean.HandleOnLineDownload;
import com.ixneren.microbookroom.bean.OnlineAudioBookList;
import com.ixneren.microbookroom.bean.Token;
import com.ixneren.microbookroom.download.DownloadHandle;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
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

public class UserFragment extends Fragment implements View.OnClickListener {
    public WebView mWebView;
    private static final String TAG = "UserFragment";
    private String name;
    private Button titleButton;
    private ImageView mWebErrorBg;
    /**
     * Holds the title button's text from just before the latest page title replaced it.
     */
    private String mPreviousTitle = "";
    /**
     * Shared download manager singleton, assigned in onCreateView and read by the URL handler and
     * by listenBookExistOnLocal.
     */
    private DownloadManager downloadManager;

    /**
     * Stores the given string in the arguments bundle under the key "context".
     */
    public static UserFragment newInstance(String context) {
        UserFragment fragment = new UserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("context", context);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching (attachToRoot false), because the fragment manager attaches
        // the view that is returned.
        View view = inflater.inflate(R.layout.activity_yun, container, false);
        // Looks up the views and configures the WebView, installing both clients before any page
        // is loaded.
        initViews(view);
        // Assigned before the view is returned; the first page load happens only in onResume, so
        // URL handling always finds the manager set.
        downloadManager = DownloadManager.getInstance();
        setListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes what onReceivedError sets, so each return to the foreground retries the user page
        // with the WebView visible again.
        mWebErrorBg.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl("http://mobile.bookapp.example/app/6RvYd/user/center");//加载个人页面数据
        // The analytics page start is paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("UserFragment"); //统计页面
        MobclickAgent.onResume(getActivity());
    }

    /**
     * Reloads the user page after clearing the cache, including disk files. The cache mode set in
     * configWebView prefers cached content over the network, so without this a stale copy could be
     * shown.
     */
    public void loadUserUrl(){
        mWebView.clearCache(true);
        mWebView.loadUrl("http://mobile.bookapp.example/app/6RvYd/user/center");//加载个人页面数据
    }

    /**
     * 配置 WebView
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"JavascriptInterface", "NewApi", "SetJavaScriptEnabled"})
    private void configWebView() {
        WebSettings settings = mWebView.getSettings();
        // 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        settings.setJavaScriptEnabled(true);
        // WebView放大屏幕功能设置
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // 保存密码
        settings.setSavePassword(true);
        // 保存表单数据
        settings.setSaveFormData(true);
        mWebView.requestFocus();
        // 启动缓存
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // From here on, link navigations go through MyWebViewClient.shouldOverrideUrlLoading and
        // JavaScript dialogs go through MyWebChromeClient.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }


    /**
     * 初始化
     * @param view
     */
    private void initViews(View view) {
        // The views come from the inflated layout; configWebView needs mWebView, so it must run
        // after these lookups.
        titleButton = (Button) view.findViewById(R.id.web_title_btn);
        mWebView = (WebView) view.findViewById(R.id.online_bookstore_webview);
        mWebErrorBg = (ImageView) view.findViewById(R.id.online_bookstore_webbg);
        configWebView();
    }

    private void setListeners() {
    }

    /**
     * h5传给客户端批量下载音频
     * @param shId
     * @param chapterTo
     * @param chapterFrom
     */
    private void downloadAudioBooks(final String shId, final int chapterFrom,final int chapterTo) {
        // Every batch starts with a fresh token; the token is then passed along the whole
        // getListenBookDetail and getAudioList chain.
        OkGo.get("http://www.bookapp.example/interface/abookshelf/token/getToken")
                .execute(new StringCallback() {//获取token
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Token myToken = JSONObject.parseObject(s, Token.class);
                        // If the token response reports failure, the batch stops with no toast; a
                        // toast appears only when the request itself errors.
                        if (myToken.success) {
                            final String token = myToken.result.token;
                            BookInfoNew bookInfoNew = DBUtils.getInstance().getBookInfoByShId(shId);//是否在数据库
                            // With no local book row, the book details are fetched and saved
                            // first, and getAudioList follows from there. Otherwise the chapter
                            // list is requested at once.
                            if (bookInfoNew == null) {
                                getListenBookDetail(token, shId, chapterFrom, chapterTo);
                            } else {
                                getAudioList(token, shId, chapterFrom, chapterTo);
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
     * 获取听书余荣的详情
     * @param token
     * @param shId
     * @param chapterFrom
     * @param chapterTo
     */
    private void getListenBookDetail(final String token, final String shId,final int chapterFrom,final int chapterTo) {
        // Token and audioShId are handed with the detail endpoint to ConstantUtil.getURL to form
        // the request URL.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("audioShId", shId);
        String url = ConstantUtil.getURL("https://caos.bookapp.example/openapi/audio/detail", map);//根据接口获取听书详情
        OkGo.get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        CloudListenBookDetail cloudListenBookDetail = JSONObject.parseObject(s, CloudListenBookDetail.class);
                        // The book is built only when the response reports success and carries an
                        // object; otherwise only a toast is shown.
                        if (cloudListenBookDetail.success && cloudListenBookDetail.object != null) {
                            CloudListenBookDetail.CloudListenBookBean cloudListenBookBean = cloudListenBookDetail.object;
                            BookInfoNew bookInfo = new BookInfoNew();
                            // bookFrom and bookType are both fixed at 1 for books created through
                            // this path.
                            bookInfo.setBookFrom(1);
                            bookInfo.setBookId(cloudListenBookBean.id);
                            bookInfo.setBookType(1);
                            bookInfo.setBookName(cloudListenBookBean.name);
                            // Takes one above the largest recent number stored, so a database
                            // maximum of 7 gives this book 8.
                            bookInfo.setRecentNo(DBUtils.getInstance().getMaxRecentNo() + 1);
                            bookInfo.setAuthor(cloudListenBookBean.author);
                            bookInfo.setBookCoverPath(cloudListenBookBean.coverImgUrl);
                            //add database
                            if (DBUtils.getInstance().getBookInfobyBookId(bookInfo.getBookId()) == null) {
                                DBUtils.getInstance().addBook(bookInfo);
                            } else {
                                DBUtils.getInstance().updateRecentNo(cloudListenBookBean.id);
                            }

                            // Chapters are requested only after the book row has been added or
                            // updated.
                            getAudioList(token, shId, chapterFrom, chapterTo);

                        } else {
                            ToastUtils.showToast("获取听书信息失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.showToast("获取图书信息失败");
                    }
                });
    }

    /**
     * 获取听书列表
     * @param token
     * @param audioShId
     * @param start
     * @param end
     */
    private void getAudioList(final String token, final String audioShId,final int start,final int end) {
        // The 1-based range becomes page parameters: chapters 3 to 10 give audioCount 8, so the
        // request asks for page 1 with pageSize 8 and offset 2. The URL handler has already
        // limited the count to between 1 and 40.
        int audioCount = end - start + 1;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("audioShId", audioShId);
        map.put("page", "1");
        map.put("pageSize", audioCount + "");
        map.put("offset", (start - 1) + "");
        String url = ConstantUtil.getURL("https://caos.bookapp.example/openapi/audio/episode/list", map);//听书列表
        OkGo.get(url).execute(new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                OnlineAudioBookList audioBookList = JSONObject.parseObject(s, OnlineAudioBookList.class);
                // Nothing is stored or queued unless the parsed response exists, reports success
                // and has a list.
                if (audioBookList != null && audioBookList.success && audioBookList.list != null) {
                    List<OnlineAudioBookList.OnlineAudioListBean> listBeen = audioBookList.list;
                    //add database start - end
                    for (int i = 0; i < listBeen.size(); i++) {
                        OnlineAudioBookList.OnlineAudioListBean listBean = listBeen.get(i);
                        // Looks up any stored chapter first so that its state can be copied onto
                        // the replacement row; a new chapter gets no explicit state.
                        ChapterInfoNew chapterInfoNew = DBUtils.getInstance().getChapterInfoNewByBookId(listBean.audioId, listBean.id);
                        ChapterInfoNew chapter = new ChapterInfoNew();
                        chapter.setBookId(listBean.audioId);
                        chapter.setChapterId(listBean.id);
                        chapter.setAudioShId(audioShId);
                        chapter.setAudioEpisodeShId(listBean.shId);
                        chapter.setChapterName(listBean.name);
                        // The file name joins bookId and chapterId, so book 12, chapter 5 gives
                        // "12-5.mp3" inside the storage path ConstantUtil.getChapterStoragePath
                        // returns for book 12.
                        chapter.setChapterPath(ConstantUtil.getChapterStoragePath(chapter.getBookId(), chapter.getBookId() + "-" + chapter.getChapterId() + ".mp3"));
                        if (chapterInfoNew != null) {
                            chapter.setChapterState(chapterInfoNew.getChapterState());
                        }
                        // Called for every listed episode, whether it was already stored or not.
                        DBUtils.getInstance().addChapterInfo(chapter);

                    }
                //判断是否已经不存在于数据库
                    for (int i = 0; i < listBeen.size(); i++) {
                        OnlineAudioBookList.OnlineAudioListBean listBean = listBeen.get(i);
                            boolean flag = listenBookExistOnLocal(audioShId, listBean.shId);
                            if (!flag) {
                                HandleOnLineDownload handleOnLineDownload = new HandleOnLineDownload();
                                handleOnLineDownload.id = listBean.audioId;
                                handleOnLineDownload.episodeId = listBean.id;
                                handleOnLineDownload.token = token;
                                handleOnLineDownload.shId = audioShId;
                                handleOnLineDownload.episodeShId = listBean.shId;
                                // isMore marks the request as part of a batch; the single-episode
                                // path in getAudioName leaves it unset.
                                handleOnLineDownload.isMore = true;
                                String url = "https://resources.bookapp.example/v3/audio";
                                // Each episode is handed to DownloadHandle with the audio resource
                                // endpoint, its name, both shelf fragments and the activity.
                                DownloadHandle.getInstance().handleDownload(url, false, listBean.name, BookShelfFragment.bookFragment,
                                        BookShelfFragment.listenFragment, getActivity(),handleOnLineDownload);
                            }
                    }

                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtils.showToast("获取听书列表失败");
            }
        });
    }

    /**
     * Runs the same queue-if-not-local loop as getAudioList on a new thread, starting at index
     * start - 1; start 3 begins at the third list element and runs to the end of the list.
     */
    private void handleMoreDownload(final List<OnlineAudioBookList.OnlineAudioListBean> listBeen,final int start,final String token,final String audioShId) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = start - 1; i < listBeen.size(); i++) {
                    OnlineAudioBookList.OnlineAudioListBean listBean = listBeen.get(i);
                    boolean flag = listenBookExistOnLocal(audioShId, listBean.shId);
                    if (!flag) {
                        HandleOnLineDownload handleOnLineDownload = new HandleOnLineDownload();
                        handleOnLineDownload.id = listBean.audioId;
                        handleOnLineDownload.episodeId = listBean.id;
                        handleOnLineDownload.token = token;
                        handleOnLineDownload.shId = audioShId;
                        handleOnLineDownload.episodeShId = listBean.shId;
                        handleOnLineDownload.isMore = true;
                        String url = "https://resources.bookapp.example/v3/audio";
                        DownloadHandle.getInstance().handleDownload(url, false, listBean.name, BookShelfFragment.bookFragment,
                                BookShelfFragment.listenFragment, getActivity(),handleOnLineDownload);
                    }
                }
            }
        }
        ).start();
    }

    /**
     * Returns true when an episode must not be queued again: either a download entry exists and is
     * not in state 4, or the database reports the chapter as downloaded. The entry key joins the
     * two ids, so "a1" and "e9" are looked up as "a1e9".
     */
    private boolean listenBookExistOnLocal(String shId, String episodeShId) {
        boolean flag = false;
        boolean isChapterSuccess = DBUtils.getInstance().isChapterDownloadSuccessByShId(shId, episodeShId);
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(shId + episodeShId);
        // A toast needs a Looper on the calling thread, so this records whether the caller has
        // none, as with the thread started by handleMoreDownload.
        boolean needLooper = Looper.myLooper() == null;
        // 状态 4 表示下载完成
        if (downloadInfo != null && downloadInfo.getState() != 4) {
            flag = true;
            if (needLooper) Looper.prepare();
            ToastUtils.showToast("已加入下载列表，请下载其他的");
            if (needLooper) Looper.loop();
        } else if (isChapterSuccess) {
            flag = true;
            if (needLooper) Looper.prepare();
            ToastUtils.showToast("无需再次下载，请直接到书架查看");
            if (needLooper) Looper.loop();
        }
        return flag;
    }




    /**
     * h5传给客户端下载音频
     * @param episodeShId
     * @param audioShid
     */
    private void downloadAudioBook(final String audioShid, final String episodeShId) {
        // Single-episode downloads also start with a token request; a response that reports
        // failure stops here with no toast.
        OkGo.get("http://www.bookapp.example/interface/abookshelf/token/getToken")//获取token
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Token myToken = JSONObject.parseObject(s, Token.class);
                        if (myToken.success) {
                            final String token = myToken.result.token;
                            getAudioName(token,audioShid,episodeShId);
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
     * 获取听书名
     * @param token
     * @param audioShid
     * @param episodeShId
     */
    private void getAudioName(final String token,final String audioShid, final String episodeShId) {
        // The episode detail request names both the audio and the episode, together with the
        // token.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("audioShId", audioShid);
        map.put("audioEpisodeShId", episodeShId);
        String url = ConstantUtil.getURL("https://caos.bookapp.example/openapi/audio/episode/detail", map);//获取听书名字
        OkGo.get(url).execute(new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                AudioInfo audioInfo = JSONObject.parseObject(s, AudioInfo.class);
                // The episode detail supplies the display name plus audioId and id, which become
                // the download record's id and episodeId.
                if (audioInfo != null && audioInfo.success && audioInfo.object != null) {
                    String name = audioInfo.object.name;
                    // Unlike the batch path, no chapter row is written here and isMore is not set.
                    HandleOnLineDownload handleOnLineDownload = new HandleOnLineDownload();
                    handleOnLineDownload.id = audioInfo.object.audioId;
                    handleOnLineDownload.episodeId = audioInfo.object.id;
                    handleOnLineDownload.token = token;
                    handleOnLineDownload.shId = audioShid;
                    handleOnLineDownload.episodeShId = episodeShId;
                    String url = "https://resources.bookapp.example/v3/audio";
                    DownloadHandle.getInstance().handleDownload(url, false, name, BookShelfFragment.bookFragment,
                            BookShelfFragment.listenFragment, getActivity(),handleOnLineDownload);
                } else {
                    ToastUtils.showToast("获取听书名字失败");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtils.showToast("获取听书名字失败");
            }
        });
    }


    @Override
    public void onClick(View v) {
        v.getId();

    }

    /**
     * 内部类：MyWebChromeClient
     */
    class MyWebChromeClient extends WebChromeClient {

        // Alert Dialog
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true means the app handles the alert, so the page's script stays blocked
            // until result.confirm is called. The dialog is not cancelable, so the OK button is
            // the only way to close it and release the script.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.net_alert_title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.okay,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            result.confirm();
                        }
                    });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }

        // 弹出确认提示
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // OK resolves the page's confirm as accepted and the neutral cancel button resolves it
            // as rejected; with cancelling turned off, the dialog can only be closed by one of
            // these buttons.
            AlertDialog.Builder b = new AlertDialog.Builder(
                    getActivity());
            b.setTitle(getString(R.string.net_alert_title));
            b.setMessage(message);
            b.setPositiveButton(R.string.okay,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            b.setNeutralButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            b.setCancelable(false);
            b.create();
            b.show();
            return true;
        }

        // 获取提示信息
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {

            // Shows the prompt text as a toast and then leaves the prompt itself to the default
            // WebChromeClient handling.
            Toast.makeText(getActivity(), message,
                    Toast.LENGTH_SHORT).show();
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, final int newProgress) {
            // Scales WebView progress from 0 to 100 to the window progress range of 0 to 10000, so
            // 50 percent becomes 5000.
            getActivity().getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                    newProgress * 100);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Saves the current button text before the new page title overwrites it.
            mPreviousTitle = titleButton.getText().toString();
            titleButton.setText(title);
        }
    }

    /**
     * 内部类：MyWebViewClient
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * 拦截页面的打开事件，通过url参数来解析页面
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A return of true tells the WebView not to load the URL, and false lets it load.
            // Branches are tested in order, so a URL that contains both "readBook" and "download"
            // is handled only as readBook, which keeps returnTag false.
            boolean returnTag = false;
            LogUtils.e(TAG, "--url = " + url);
            if (url.contains("readBook")) {
            } else if (url.contains("batchDown?")) {
                // The query text after "batchDown?" is split on "&" into a map by
                // ConstantUtil.getBookInfoMap.
                int index = url.indexOf("batchDown?");
                HashMap<String,String> audioInfoMap =
                        ConstantUtil.getBookInfoMap(url.substring(index + "batchDown?".length()), "&");
                String shId = audioInfoMap.get("shId");
                int chapterFrom;
                int chapterTo;
                // A missing or non-numeric chapterFrom or chapterTo makes parseInt throw, so the
                // user sees a toast and the URL is consumed.
                try {
                    chapterFrom = Integer.parseInt(audioInfoMap.get("chapterFrom"));
                    chapterTo = Integer.parseInt(audioInfoMap.get("chapterTo"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "请输入正确的剧集数", Toast.LENGTH_LONG).show();
                    return true;
                }

                // From 5 to 12 gives 8 and is accepted; 12 to 5 gives -6 and is rejected; any
                // count above 40 is rejected. Every batch outcome consumes the URL.
                int chapterCount = chapterTo - chapterFrom + 1;
                if (chapterCount < 1) {
                    Toast.makeText(getActivity(), "请输入正确的剧集数", Toast.LENGTH_LONG).show();
                    returnTag = true;
                } else if (chapterCount > 40) {
                    ToastUtils.showToast("请输入小于40的剧集数量");
                    returnTag = true;
                } else {
                    downloadAudioBooks(shId, chapterFrom,chapterTo);
                    returnTag = true;
                }
            } else if (url.contains("download")){
                // "/book/" is tested before "/audio/". A download URL that matches neither keeps
                // returnTag false and loads normally.
                if (url.contains("/book/")) {
                    // The path after "download/" is split on "/", so "download/X/Y" gives shId X
                    // and bookKind Y.
                    int index = url.indexOf("download/");
                    String handleUrl = url.substring(index + "download/".length());
                    String[] params = handleUrl.split("/");
                    String shId = params[0];
                    String bookKind = params[1];
                    BookInfoNew bookInfo = DBUtils.getInstance().getBookInfoByShId(shId);
                    // Book entries are keyed by shId alone, while audio entries are keyed by
                    // audioShId joined with episodeShId.
                    DownloadInfo downloadInfo = downloadManager.getDownloadInfo(shId);
                    // An unfinished entry refuses first. A finished entry with a book row, or a
                    // book row in state 4, refuses as already on the shelf. A finished entry with
                    // no book row falls through to a new download.
                    if (downloadInfo != null && downloadInfo.getState() != 4) {
                        ToastUtils.showToast("已加入下载列表，请下载其他的");
                        returnTag = true;
                    } else if (bookInfo != null && (downloadInfo != null && downloadInfo.getState() == 4)) {
                        ToastUtils.showToast("无需再次下载，请直接到书架查看");
                        returnTag = true;
                    } else if (bookInfo != null && bookInfo.getBookState() == 4) {
                        ToastUtils.showToast("无需再次下载，请直接到书架查看");
                        returnTag = true;
                    } else {
                        HandleOnLineDownload handleOnLineDownload = new HandleOnLineDownload();
                        handleOnLineDownload.shId = shId;
                        handleOnLineDownload.bookKind = bookKind;
                        // Only shId and bookKind are set for books, and the name passed is empty.
                        String url1 = "https://resources.bookapp.example/v3/book";
                        DownloadHandle.getInstance().handleDownload(url1, false, "", BookShelfFragment.bookFragment, BookShelfFragment.listenFragment,
                                getActivity(), handleOnLineDownload);
                        returnTag = true;

                    }

                } else if (url.contains("/audio/")){
                    int index = url.indexOf("download/");
                    String handleUrl = url.substring(index + "download/".length());
                    String[] params = handleUrl.split("/");
                    String audioShId = params[0];
                    String episodeShId = params[1];
                    // Applies the same two checks as listenBookExistOnLocal, written inline here
                    // without the Looper handling.
                    boolean isChapterSuccess = DBUtils.getInstance().isChapterDownloadSuccessByShId(audioShId,episodeShId);
                    DownloadInfo downloadInfo = downloadManager.getDownloadInfo(audioShId + episodeShId);
                    if (downloadInfo != null && downloadInfo.getState() != 4) {
                        ToastUtils.showToast("已加入下载列表，请下载其他的");
                        returnTag = true;
                    } else if (isChapterSuccess) {
                        ToastUtils.showToast("无需再次下载，请直接到书架查看");
                        returnTag = true;
                    } else {
                        // Queues through the token and episode-detail requests. Every audio
                        // outcome consumes the URL.
                        downloadAudioBook(audioShId, episodeShId);
                        returnTag = true;
                    }
                }
            } else if (url.contains("user/center")){
                // Clears the cache before reloading so that the cache-first mode does not serve an
                // old user page.
                mWebView.clearCache(true);
                mWebView.loadUrl("http://mobile.bookapp.example/app/6RvYd/user/center");//加载个人页面数据
            }
            return returnTag;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the WebView is hidden behind the error image; onResume reverses this
            // and reloads.
            mWebErrorBg.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started.
        MobclickAgent.onPageEnd("UserFragment");
        MobclickAgent.onPause(getActivity());
    }
}
