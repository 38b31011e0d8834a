/*
 * Manages book and audio-chapter downloads by turning a scanned code or stored record into a
 * download URL, recording the item in the local database, running it through the xUtils HTTP
 * client and keeping the in-memory queue in step with the database. A scan enters at download,
 * which sends it to downloadFromLocal, handlerUrl or downloadFromYunWithNet; these lead to
 * downloadFromYun, then to getBookInfo for unknown books or straight to addDownload.
 * ManagerCallBack then mirrors each transfer's state and progress into the item and the database,
 * and clears the item on success or failure. downloadInfoList holds active items, and
 * mDownloadTags holds the keys that stop the same book or chapter from being queued twice.
 * setActivityContext must be called before any method that shows a toast or dialog, because those
 * read mActivityContext; the home screen is told of changes only when the current activity is a
 * HomeActivity.
 */
package com.ixneren.microbookroom.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixneren.microbookroom.DataBaseAdapter;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeActivity;
import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.bean.Chapter;
import com.ixneren.microbookroom.bean.DownloadInfo;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.UIUtils;
import com.ixneren.microbookroom.utils.WebParams;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.FBReaderApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {
    private static final String mTag = "DownloadManager";

    /**
     * Database wrapper that holds book and chapter rows with their state, downloaded size and
     * paths; every state change below is written through it.
     */
    private DataBaseAdapter db;
    /**
     * Shared HTTP client for both the detail requests and the file downloads; its request pool is
     * sized in the constructor.
     */
    private HttpUtils httpUtils;
    /**
     * Items that are queued, running or not yet finished: a BookInfo for a whole book, or a
     * Chapter for an audio chapter. Items leave the list on success, on failure or through
     * removeDownload.
     */
    private List<DownloadInfo> downloadInfoList;
    private Context mActivityContext; //页面上下文
    /**
     * Duplicate guard holding a key per pending item: bookId for a book, bookId followed by
     * chapterId for a chapter. A key is added before work starts and must be removed on every path
     * that ends that work, or the same item can never be queued again.
     */
    private ArrayList<String> mDownloadTags;

    /**
     * The state converter is registered first so that later database reads and writes of
     * HttpHandler.State columns go through it as integers. The list is always null at this point,
     * so the stored unfinished downloads are always loaded.
     */
    public DownloadManager(Context context) {
        ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, new HttpHandlerStateConverter());
        db = new DataBaseAdapter(context);
        httpUtils = new HttpUtils();
        httpUtils.configRequestThreadPoolSize(8);
        if (downloadInfoList == null) {
            initDownloadData();
        }
    }

    /**
     * Rebuilds the queue from the database: a type 0 book is queued as itself, and any other type
     * is queued as its chapters. The restored items carry no handler until they are resumed, so
     * their state stays the one stored. Only the book's own tag is recorded, even when chapters
     * are queued.
     */
    private void initDownloadData() {
        downloadInfoList = new ArrayList<DownloadInfo>();
        mDownloadTags = new ArrayList<String>();
        List<BookInfo> allDownloadInfos = db.getAllNotDownloadBookInfo();
        for (BookInfo bookItem : allDownloadInfos) {
            if (bookItem.getBookType() == 0) {
                downloadInfoList.add(bookItem);
            } else {
                List<Chapter> chapters = bookItem.getChapters();
                downloadInfoList.addAll(chapters);
            }
            mDownloadTags.add(bookItem.getTag());
        }
    }

    public int getDownloadInfoListCount() {
        return downloadInfoList.size();
    }

    public DownloadInfo getDownloadInfo(int index) {
        return downloadInfoList.get(index);
    }

    /**
     * Returns the live list rather than a copy, so callers see, and can disturb, the manager's own
     * queue.
     */
    public List<DownloadInfo> getDownloadList() {
        return downloadInfoList;
    }

    /**
     * Collects the queued items whose bookId matches, ignoring case. Each match is cast to
     * Chapter, so the id must belong to a book whose queued items are chapters; for a type 0 book
     * the cast throws.
     */
    public List<Chapter> getChapterByBookId(String bookId) {
        List<Chapter> childChapters = new ArrayList<Chapter>();
        for (DownloadInfo item : downloadInfoList) {
            if (item.getBookId().equalsIgnoreCase(bookId)) {
                childChapters.add((Chapter) item);
            }
        }
        return childChapters;
    }

    /**
     * Entry point for a book that is not yet in the queue: the book's details are fetched first,
     * and the download is started from the reply.
     */
    public void addNewDownloadFromYun(BookInfo bookInfo, Chapter chapter, RequestCallBack<File> callBack) {
        getBookInfo(bookInfo, chapter, callBack);
    }

    /**
     * With no chapter, the book itself is downloaded. With a chapter, the home screen is told
     * about the parent book only when isExist is false, and then the chapter is downloaded. flag
     * becomes isAddDownloader, so false restarts a transfer without adding the item to the queue
     * again.
     */
    public void addDownloadFromLocal(String server_url, BookInfo bookInfo, Chapter chapter, RequestCallBack<File>
            callBack, boolean isExist, boolean flag) {
        if (chapter == null) {
            // 添加最外层的bookinfo
            addDownload(bookInfo, callBack, flag);
        } else {
            // 说明chapter不为空添加内层的chapter
            if (!isExist) {
                addDownloadInfo(bookInfo); //书籍尚不存在时通知首页添加
            }
            addDownload(chapter, callBack, flag);
        }
    }

    /**
     * Builds the cloud path bookId/0 for a book, or bookId/chapterId for a chapter, and passes it
     * through the cloud URL parser with no bundle, so it is never treated as a trial read. Both
     * LAN failure dialogs use this as their fallback.
     */
    public void downloadLocalBookFromYun(DownloadInfo downloadInfo) {
        String downloadUrl;
        if (downloadInfo instanceof BookInfo) {
            downloadUrl = WebParams.DOWNLOAD_FROMYUN_URL + downloadInfo.getBookId() + File.separator + "0";
        } else {
            Chapter chapter = (Chapter) downloadInfo;
            downloadUrl = WebParams.DOWNLOAD_FROMYUN_URL + chapter.getBookId() + File.separator + chapter.getChapterId();
        }
        downloadFromYun(downloadUrl, null);
    }

    /**
     * 根据返回的URL用于生成BookInfo，保存数据库，加入下载列表
     *
     * @param downloadInfo 信息要保存
     * @param requestCallBack  完成之后的回调
     */
    private void getBookInfo(BookInfo downloadInfo, Chapter chapter, RequestCallBack<File> requestCallBack) {
        // The detail request always sends the fixed security header, whatever cookie the item
        // carries.
        RequestParams params = new RequestParams();
        params.addHeader("security", "SECURITY_TOKEN_PLACEHOLDER");
        httpUtils.send(HttpRequest.HttpMethod.GET, downloadInfo.getBookInfoUrl(), params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                //非试读时提示正在获取图书信息
                if (!downloadInfo.isTry()) {
                    // A trial read skips this notice and is opened as soon as it finishes
                    // downloading.
                    Toast.makeText(mActivityContext, "正在获取图书信息,请稍候……", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                // Any network failure removes the book row that downloadFromYun added and releases
                // the tag, so a later scan can start again. The tag is the chapter's for a chapter
                // request and the book's otherwise.
                Toast.makeText(mActivityContext, "图书信息获取失败，请重试！", Toast.LENGTH_SHORT).show();
                String tag;
                if (chapter != null) {
                    tag = chapter.getTag();
                } else {
                    tag = downloadInfo.getTag();
                }
                db.deleteBookInfo(downloadInfo.getBookId(), 0);
                mDownloadTags.remove(tag);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The JSON fills in the name, cover, author and, for type 0, the file path. Only
                // these four columns are written back to the row.
                boolean flag = setBookInfoFromJson(downloadInfo, responseInfo.result);
                if (flag) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("bookName", downloadInfo.getBookName());
                    contentValues.put("bookPath", downloadInfo.getBookPath());
                    contentValues.put("bookcoverpath", downloadInfo.getBookCoverUrl());
                    contentValues.put("author", downloadInfo.getAuthor());
                    db.updateBook(downloadInfo.getBookId(), contentValues);

                    // A whole book starts downloading at once. For a chapter, the home screen
                    // first gets the parent book, then the chapter gets the book's cover and is
                    // queued.
                    if (chapter == null) {
                        addDownload(downloadInfo, requestCallBack, true);
                    } else {
                        addDownloadInfo(downloadInfo);
                        chapter.setBookCoverUrl(downloadInfo.getBookCoverUrl());
                        addDownload(chapter, requestCallBack, true);
                    }
                } else {
                    // On a rejected or unreadable reply the same cleanup runs as on a network
                    // failure: the tag is released and the row is deleted.
                    if (chapter == null) {
                        mDownloadTags.remove(downloadInfo.getTag());
                    } else {
                        mDownloadTags.remove(chapter.getTag());
                    }
                    db.deleteBookInfo(downloadInfo.getBookId(), 0);
                }
            }
        });
    }

    /**
     * 创建下载任务
     *
     * @param downloadInfo    要下载的任务
     * @param callBack        回调
     * @param isAddDownloader 是否添加到下载队列
     */
    public void addDownload(DownloadInfo downloadInfo, RequestCallBack<File> callBack, boolean isAddDownloader) {

        // A fresh queue entry, other than a trial read, deletes any file already at the target
        // path. Even though resume is enabled, the transfer therefore starts from zero; resume
        // calls pass false and keep the partial file.
        if (isAddDownloader && !downloadInfo.isTry()) {
            Toast.makeText(mActivityContext, "已加入下载队列", Toast.LENGTH_SHORT).show();
            //下载前先删除文件
            if (!TextUtils.isEmpty(downloadInfo.getBookPath())) {
                ConstantUtil.deleteFileOrFolder(new File(downloadInfo.getBookPath()));
            }
        }
        // 发送请求并且添加到下载队列;
        RequestParams params = new RequestParams();
        // Header choice: a non-empty cookie other than the session marker is sent as a cookie, the
        // marker itself is replaced by the security header, and a null or empty value sends
        // neither. resumeDownload uses this by setting or clearing the field.
        String cookieInfo = downloadInfo.getCookieInfo();
        if (cookieInfo != null && !cookieInfo.isEmpty()) {
            if (!cookieInfo.equals("SESSION_CHUPING")) {
                params.addHeader("cookie", cookieInfo);
            } else {
                params.addHeader("security", "SECURITY_TOKEN_PLACEHOLDER");
            }
        }

        // The two flags are xUtils' autoResume=true, which continues from the existing file
        // length, and autoRename=false, which keeps the given path. ManagerCallBack wraps the
        // caller's callback so that state and progress are persisted before the caller hears of
        // them.
        HttpHandler<File> resumeHandler = httpUtils.download(downloadInfo.getDownloadUrl(), downloadInfo.getBookPath(), params, true, false,
                new ManagerCallBack(downloadInfo, callBack));
        // The handler is stored on the item because stop, remove and backup all reach the transfer
        // through it. The state is copied at once so the UI reflects the new request before the
        // first callback arrives.
        downloadInfo.setHandler(resumeHandler); //设置downloadifo的handler
        downloadInfo.setState(resumeHandler.getState());
        if (isAddDownloader) {
            downloadInfoList.add(downloadInfo); //	添加下载任务到downloadInfoList;
            // A whole book is handed to the home screen, while a chapter is written to the
            // database and the home screen's chapter count is refreshed. A book's own row is added
            // earlier, in downloadFromYun or downloadFromLocal.
            if (downloadInfo instanceof BookInfo) {
                addDownloadInfo((BookInfo) downloadInfo);
            } else {
                db.addChapterInfo((Chapter) downloadInfo);
                setChapterNumberChanged(downloadInfo);
            }
        }
    }

    /**
     * 首页向"下载列表添加"当前的bookinfo
     *
     * @param bookInfo
     */
    private void addDownloadInfo(BookInfo bookInfo) {
        // Only a live HomeActivity receives the update; on any other screen the update is simply
        // dropped, and the home screen has to rebuild from the database.
        if (FBReaderApplication.CURRENT_ACTIVITY != null &&
                (FBReaderApplication.CURRENT_ACTIVITY instanceof HomeActivity)) {
            ((HomeActivity) FBReaderApplication.CURRENT_ACTIVITY).addDownloadInfo(bookInfo);
        }
    }

    private void setChapterNumberChanged(DownloadInfo downloadInfo) {
        if (FBReaderApplication.CURRENT_ACTIVITY != null && (FBReaderApplication.CURRENT_ACTIVITY instanceof HomeActivity)) {
            ((HomeActivity) FBReaderApplication.CURRENT_ACTIVITY).onChapterNumberChanged(downloadInfo);
        }
    }


    /**
     * 继续下载
     *
     * @param downloadInfo
     * @param requestCallBack
     */
    public void resumeDownload(final DownloadInfo downloadInfo, final RequestCallBack<File> requestCallBack) {
        // The state is set to WAITING before the network check, so a missing connection returns
        // with the item still marked WAITING.
        downloadInfo.setState(HttpHandler.State.WAITING);
        final String url = downloadInfo.getDownloadUrl();
        // The cookie is reset to the session marker so that addDownload sends the security header
        // on cloud restarts. The LAN branch below clears it again.
        downloadInfo.setCookieInfo("SESSION_CHUPING"); //重置downloadInfo中的cookieInfo;
        final Integer connType = ConstantUtil.getActiveNetworkType(mActivityContext);
        if (connType == null) {
            Toast.makeText(mActivityContext, mActivityContext.getString(R.string.net_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }

        //移动网络
        SweetAlertDialog.OnSweetClickListener confirmLisner = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                addDownload(downloadInfo, requestCallBack, false);
                sweetAlertDialog.dismiss();
            }
        };
        SweetAlertDialog.OnSweetClickListener cannelLisner = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                Toast.makeText(mActivityContext, mActivityContext.getString(R.string.download_cancel), Toast.LENGTH_SHORT).show();
                sweetAlertDialog.dismiss();
            }
        };

        // Addresses starting 10., 172. or 192.168. are treated as LAN servers and restart with no
        // header. isExist true keeps the home screen from adding the book a second time, and flag
        // false keeps the item from being queued twice.
        if (url.startsWith("http://10.") || url.startsWith("http://172.") || url.startsWith("http://192.168.")) {
            downloadInfo.setCookieInfo("");
            if (downloadInfo instanceof BookInfo) {
                addDownloadFromLocal(downloadInfo.getDownloadUrl(), (BookInfo) downloadInfo, null, requestCallBack, true, false);
            } else {
                addDownloadFromLocal(downloadInfo.getDownloadUrl(), null, (Chapter) downloadInfo, requestCallBack, true, false);
            }
        } else if (connType == 0) { //移动网络数据
            if (ConstantUtil.getPreference(mActivityContext, "download_type_mobile")) { //允许非wifi情况下载
                addDownload(downloadInfo, requestCallBack, false);
            } else {
                showWifiSetDialog(confirmLisner, cannelLisner);
            }
        } else if (1 == connType) { // wifi
            addDownload(downloadInfo, requestCallBack, false);
        }
    }

    /**
     * Restarts a chapter with resume on and no request parameters, so no cookie or security header
     * is sent, and the chapter is not added to the queue.
     */
    public void resumeDownloadFromYun(Chapter chapter, RequestCallBack<File> requestCallBack) {
        HttpHandler<File> resumeHandler = httpUtils.download(chapter.getDownloadUrl(), chapter.getBookPath(), true, false,
                new ManagerCallBack(chapter, requestCallBack));
        chapter.setHandler(resumeHandler); //设置downloadifo的handler
        chapter.setState(resumeHandler.getState());
    }

    /**
     * remove
     *
     * @param bookInfo
     */
    public void removeDownload(BookInfo bookInfo) {

        // Every queued item of the book, whether the book itself or its chapters, has its transfer
        // cancelled and leaves the list. The iterator's remove is used so the list can be changed
        // during the loop.
        List<String> removedTags = new ArrayList<String>();
        for (Iterator<DownloadInfo> iterator = downloadInfoList.iterator(); iterator.hasNext(); ) {
            DownloadInfo item = iterator.next();
            if (item.getBookId().equalsIgnoreCase(bookInfo.getBookId())) {
                removedTags.add(item.getTag());
                HttpHandler<File> handler = item.getHandler();
                if (handler != null && !handler.isCancelled()) {
                    handler.cancel();
                }
                iterator.remove();
            }
        }
        Iterator<String> downloadTagIterator = mDownloadTags.iterator();
        while (downloadTagIterator.hasNext()) {
            String tag = downloadTagIterator.next();
            // Tags are bookId or bookId+chapterId, so the book's own tag and the tags of its
            // removed items are dropped.
            if (tag.equalsIgnoreCase(bookInfo.getBookId()) || removedTags.contains(tag)) {
                downloadTagIterator.remove();
            }
        }
    }

    /**
     * stop
     *
     * @param downloadInfo
     * @throws com.lidroid.xutils.exception.DbException
     */
    public void stopDownload(DownloadInfo downloadInfo) throws DbException {
        // The handler may be null for items restored at startup; the state is still forced to
        // CANCELLED and stored, so after a restart the item shows as stopped.
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        downloadInfo.setState(HttpHandler.State.CANCELLED);
        updateState(downloadInfo); //更改数据库状态
    }

    /**
     * stop all
     */
    public void stopAllDownload() {
        // Shows a network-error notice and stops every item. A live handler is cancelled and its
        // own state is stored; an item with no live handler is marked CANCELLED. Nothing is
        // removed from the list.
        if (downloadInfoList.size() > 0) {
            Toast.makeText(mActivityContext, "网络异常，请检查网络设置！", Toast.LENGTH_SHORT).show();
            for (DownloadInfo downloadInfo : downloadInfoList) {

                HttpHandler<File> handler = downloadInfo.getHandler();
                if (handler != null && !handler.isCancelled()) {
                    handler.cancel();
                } else {
                    downloadInfo.setState(HttpHandler.State.CANCELLED);
                }
                updateState(downloadInfo);
            }
        }

    }

    /**
     * Writes each running item's current handler state to the database; items that were never
     * started keep their stored state.
     */
    public void backupDownloadInfoList() throws DbException {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
                updateState(downloadInfo);
            }
        }
    }


    /**
     * Synchronized check-and-add on the tag list. It returns true only when the tag was new, which
     * callers use to refuse a second request for the same item; a null tag is always refused.
     */
    public synchronized boolean addDownloadTag(String tag) {
        if (tag != null && !mDownloadTags.contains(tag)) {
            return mDownloadTags.add(tag);
        }
        return false;
    }

    /**
     * 修改downloadinfo状态
     *
     * @param downloadInfo
     */
    private void updateState(DownloadInfo downloadInfo) {
        // Book rows are keyed by bookId, and chapter rows by bookId and chapterId. The state is
        // stored as the integer from value(), matching the converter below.
        if (downloadInfo instanceof BookInfo) {
            db.updateBookState(downloadInfo.getBookId(), downloadInfo.getState().value());
        } else {
            db.updateChapterState(downloadInfo.getBookId(), ((Chapter) downloadInfo).getChapterId(), downloadInfo.getState().value());
        }
    }

    /**
     * Lets the xUtils database layer store HttpHandler.State as an INTEGER column and read it
     * back, either from a cursor column or from a string value.
     */
    private class HttpHandlerStateConverter implements ColumnConverter<HttpHandler.State> {

        @Override
        public HttpHandler.State getFieldValue(Cursor cursor, int index) {
            return HttpHandler.State.valueOf(cursor.getInt(index));
        }

        @Override
        public HttpHandler.State getFieldValue(String fieldStringValue) {
            // A null string gives a null state, and any other string is parsed through the enum's
            // own valueOf.
            return fieldStringValue == null ? null : HttpHandler.State.valueOf(fieldStringValue);
        }

        @Override
        public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
            return fieldValue.value();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }

    /**
     * Wraps the caller's download callback: each event first copies the handler's state into the
     * item and writes it to the database, then passes the event on, if a caller callback was
     * given. On success or failure it also updates the queue and tags.
     */
    public class ManagerCallBack extends RequestCallBack<File> {
        private RequestCallBack<File> baseCallBack; //外部传入的RequestCallBack
        private DownloadInfo downloadInfo;

        public RequestCallBack<File> getBaseCallBack() {
            return baseCallBack;
        }

        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
            this.downloadInfo = downloadInfo;
        }

        @Override
        public Object getUserTag() {
            // The user tag is kept on the wrapped callback, so it is null when no caller callback
            // was given.
            return baseCallBack == null ? null : baseCallBack.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (baseCallBack != null) baseCallBack.setUserTag(userTag);
        }

        @Override
        public void onStart() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            updateState(downloadInfo);
            if (baseCallBack != null) baseCallBack.onStart();
        }

        /**
         * Stores the bytes received so far, in the book or chapter row matching the item, for
         * progress to be shown after a restart.
         */
        private void updateDownloadSize(DownloadInfo downloadInfo) {
            if (downloadInfo instanceof BookInfo) {
                db.updateBookDownloadsize(downloadInfo.getBookId(), downloadInfo.getDownloadSize());
            } else {
                db.updateChapterDownloadsize(downloadInfo.getBookId(), ((Chapter) downloadInfo).getChapterId(), downloadInfo.getDownloadSize());
            }
        }

        @Override
        public void onCancelled() {
            // A cancel only records the handler's state; the item stays queued so it can be
            // resumed.
            Log.e("dltrace", "onCancelled");
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            updateState(downloadInfo);
            if (baseCallBack != null) baseCallBack.onCancelled();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            // Each progress event updates both total and current sizes in memory, then the state
            // and downloaded size in the database, before the caller's progress handler runs.
            downloadInfo.setFileSize(total);
            downloadInfo.setDownloadSize(current);
            updateState(downloadInfo);
            updateDownloadSize(downloadInfo);
            if (baseCallBack != null) baseCallBack.onLoading(total, current, isUploading);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            if (!downloadInfo.isTry()) {
                Toast.makeText(mActivityContext, "下载成功", Toast.LENGTH_SHORT).show();
            }
            // A finished item leaves the queue and releases its tag first, so it can be queued
            // again once its file is deleted. Its final state is then persisted.
            mDownloadTags.remove(downloadInfo.getTag());
            downloadInfoList.remove(downloadInfo);
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            updateState(downloadInfo); //更新数据库状态

            if (baseCallBack != null) baseCallBack.onSuccess(responseInfo);

            // A finished chapter changes the book's downloaded count on the home screen.
            if (downloadInfo instanceof Chapter) {
                setChapterNumberChanged(downloadInfo);
            }

            //试读的书籍下载完成后直接打开阅读
            if (downloadInfo.isTry()) {
                // Only a whole book opened as a trial is launched in the reader here, from its
                // decoded path; trial chapters are not opened.
                if (downloadInfo instanceof BookInfo) {
                    Uri uri = Uri.parse(((BookInfo) downloadInfo).getBookDecPath(getActivityContext()));
                    FBReader.openBookActivity(UIUtils.getContext(), null, null, uri, (BookInfo) downloadInfo);
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Log.e("dltrace", "load failed error msg--->" + msg);
            // A failed item is removed entirely: it leaves the queue and the tags, its database
            // row is deleted, and its partial file is deleted. The home screen chapter count is
            // refreshed for a chapter.
            mDownloadTags.remove(downloadInfo.getTag());
            downloadInfoList.remove(downloadInfo);
            if (downloadInfo instanceof BookInfo) {
                db.deleteBookInfo(downloadInfo.getBookId(), 0);
            } else {
                db.deleteChapterById(((Chapter) downloadInfo).getChapterId());
                setChapterNumberChanged(downloadInfo);
            }
            ConstantUtil.deleteFileOrFolder(new File(downloadInfo.getBookPath()));

            HttpHandler<File> handler = downloadInfo.getHandler();
            String alertInfo = "下载失败";
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) baseCallBack.onFailure(error, msg);

            // A Not Found reply always ends in the plain failure notice. For other messages, a LAN
            // URL leads to a dialog instead: a server error dialog when the device is on the LAN
            // book-server network, or a connection failure dialog when it is not. Both offer the
            // cloud as a fallback.
            if (msg.equalsIgnoreCase("Not Found")) {
                alertInfo = "下载失败";
            } else {
                if (downloadInfo.getDownloadUrl().startsWith("http://10.") ||
                        downloadInfo.getDownloadUrl().startsWith("http://172.") ||
                        downloadInfo.getDownloadUrl().startsWith("http://192.168.")) {

                    if (ConstantUtil.isWeishufang(mActivityContext)) {
                        showWsfErrorDialog(downloadInfo);
                    } else {
                        showConnectWsfFailDialog(downloadInfo);
                    }
                    return;
                }
            }

            Toast.makeText(mActivityContext, alertInfo, Toast.LENGTH_LONG).show();
        }
    }


    // 以下方法为下载路径解析
    private void showConnectWsfFailDialog(final DownloadInfo downloadInfo) {
        // Confirm opens the system wifi settings, with request code 2 for the current activity's
        // result; cancel retries the item from the cloud.
        SweetAlertDialog.OnSweetClickListener confirmLis = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                FBReaderApplication.CURRENT_ACTIVITY.startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 2);
                sweetAlertDialog.dismiss();
            }
        };
        SweetAlertDialog.OnSweetClickListener cannelLis = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                downloadLocalBookFromYun(downloadInfo);
                sweetAlertDialog.dismiss();
            }
        };
        ConstantUtil.showMyAlertDialog(mActivityContext, mActivityContext.getString(R.string.net_alert_title), mActivityContext.getString(R.string.connect_lan_fail), mActivityContext.getString(R.string.setup_wifi), mActivityContext.getString(R.string.download_from_yun), confirmLis, cannelLis, true);
    }


    private void showWsfErrorDialog(final DownloadInfo downloadInfo) {
        // Confirm only closes the dialog, so retrying later is left to the user; cancel retries
        // the item from the cloud.
        SweetAlertDialog.OnSweetClickListener confirmLis = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        };
        SweetAlertDialog.OnSweetClickListener cannelLis = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                downloadLocalBookFromYun(downloadInfo);
                sweetAlertDialog.dismiss();
            }
        };
        ConstantUtil.showMyAlertDialog(mActivityContext, mActivityContext.getString(R.string.net_alert_title), mActivityContext.getString(R.string.weishufang_error), mActivityContext.getString(R.string.try_again_later), mActivityContext
                .getString(R.string.download_from_yun), confirmLis, cannelLis, true);
    }

    /**
     * Parses a cloud download URL into book type, bookId, chapterId, a download URL and a details
     * URL, then starts the typed download. The bundle only supplies the trial flag.
     */
    private void downloadFromYun(final String downloadUrl, Bundle bundle) {
        int bookType = 0;
        String bookId = "";
        String chapterId = "";
        String bookInfoUrl = "";
        String downloadUrl1 = downloadUrl;
        boolean isTry = false;


        if (bundle != null) {
            isTry = bundle.getBoolean("isTry", false);
        }

        // For the cloud short form, the last two path segments are taken. For a path ending in
        // 123/0, bookId is 123, and a last segment of 0 or 2 means a book. For 123/7 the type is 1
        // and chapterId is 7, giving the audio download and details URLs.
        if (downloadUrl.startsWith("http://cloud.bookstore.example/")) {
            // 形如 .../download/{bookId}/{类型或章节id}
            String[] contentArray = downloadUrl.split("/");
            int indexGetChapterId = contentArray.length - 1;
            String typeKey = contentArray[indexGetChapterId];
            bookId = contentArray[indexGetChapterId - 1];
            if (typeKey.equals("0") || typeKey.equals("2")) {
                bookType = 0;
                downloadUrl1 = String.format("http://www.bookstore.example/interface/abookshelf/book/%s/download", bookId);
                bookInfoUrl = String.format("http://www.bookstore.example/interface/abookshelf/book/%s/detail", bookId);
            } else {
                bookType = 1;
                chapterId = typeKey;
                downloadUrl1 = String.format("http://www.bookstore.example/interface/abookshelf/audio/%s/download/%s", bookId, chapterId);
                bookInfoUrl = String.format("http://www.bookstore.example/interface/abookshelf/audio/%s/detail", bookId);
            }
            Log.e("dltrace", "url==" + downloadUrl1);
        } else {
            // For the interface form, bookId is the text between book/ and /download; for example
            // book/42/download gives 42. The details URL swaps every occurrence of download for
            // detail, and the URL itself is kept as the download URL.
            if (downloadUrl.contains("bookstore.example/interface/abookshelf/book/")) {
                bookType = 0;
                bookId = downloadUrl.substring(downloadUrl.indexOf("book/") + 5, downloadUrl.indexOf("/download"));
                bookInfoUrl = downloadUrl.replace("download", "detail");
            } else if (downloadUrl.contains("bookstore.example/interface/abookshelf/audio/")) {
                // For audio, bookId sits between audio/ and /download, chapterId is the last
                // segment, and the details URL is everything before the first download followed by
                // detail.
                bookType = 1;
                bookId = downloadUrl.substring(downloadUrl.indexOf("audio/") + 6, downloadUrl.indexOf("/download"));
                chapterId = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                int downloadIndex = downloadUrl.indexOf("download");
                if (downloadIndex > 0) {
                    String rootUrl = downloadUrl.substring(0, downloadIndex);
                    bookInfoUrl = rootUrl + "detail";
                }

            } else {
                Toast.makeText(mActivityContext, mActivityContext.getString(R.string.invalid_zxing), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Every cloud request starts with the session marker as its cookie, so addDownload sends
        // the security header.
        downloadFromYun(bookType, bookId, downloadUrl1, chapterId, bookInfoUrl, "SESSION_CHUPING", isTry);
    }

    /**
     * Checks the network before a cloud download. With no connection it shows a notice, and a
     * trial read skips the mobile data prompt. On mobile data the user must confirm, on wifi it
     * proceeds, and any other network type does nothing.
     */
    private void downloadFromYunWithNet(final String downloadUrl, final Bundle bundle) {
        Integer connType = ConstantUtil.getActiveNetworkType(mActivityContext);
        if (connType == null) {
            Toast.makeText(mActivityContext, mActivityContext.getString(R.string.net_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }

        //试读时直接下载，不做网络类型提示
        if (bundle != null && bundle.getBoolean("isTry", false)) {
            downloadFromYun(downloadUrl, bundle);
            return;
        }

        if (connType == 0) { //移动网络
            SweetAlertDialog.OnSweetClickListener confirmLis = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    downloadFromYun(downloadUrl, bundle);
                    sweetAlertDialog.dismiss();
                }
            };
            SweetAlertDialog.OnSweetClickListener cannelLis = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    Toast.makeText(mActivityContext, mActivityContext.getString(R.string.download_cancel), Toast.LENGTH_SHORT).show();
                    sweetAlertDialog.dismiss();
                }
            };
            showWifiSetDialog(confirmLis, cannelLis);
        } else if (1 == connType) {
            downloadFromYun(downloadUrl, bundle);
        }
    }

    /**
     * 根据扫一扫的结果选择下载方式：局域网地址走本地下载，社交广场链接先转换再下载，其余走云端下载
     *
     * @param scanResult 扫一扫的结果
     */
    public void download(String scanResult, Bundle bundle) {
        // Every scan is logged as an analytics event before it is sent on.
        MobclickAgent.onEvent(mActivityContext, ConstantUtil.UMDOWNLOAD_EVENTID);
        if (scanResult.startsWith("download.aspx?") || scanResult.startsWith("http://169.254.") || scanResult.startsWith("http://127.0.0.1")) {
            downloadFromLocal(scanResult, false);
        } else if (scanResult.startsWith("http://10.") || scanResult.startsWith("http://172.") || scanResult.startsWith("http://192.168.")) {
            downloadFromLocal(scanResult, true);
        } else if (scanResult.contains("//app.bookstore.example/")) {
            // A rewrite that fails returns an empty string. That string reaches the cloud parser,
            // which rejects it as invalid, after the mobile data prompt if there is one.
            String url = handlerUrl(scanResult);
            download(url, bundle);
        } else {
            downloadFromYunWithNet(scanResult, bundle);
        }
    }

    /**
     * 弹出wifi和流量继续下载
     *
     * @param confirmLis
     * @param cannelLis
     */
    private void showWifiSetDialog(SweetAlertDialog.OnSweetClickListener confirmLis, SweetAlertDialog.OnSweetClickListener cannelLis) {
        ConstantUtil.showMyAlertDialog(mActivityContext, mActivityContext.getString(R.string.net_alert_title), mActivityContext.getString(R.string.GPRS_alert), mActivityContext.getString(R.string.continue_download),
                mActivityContext
                        .getString(R.string.dlg_button_cancel), confirmLis, cannelLis, true);
    }

    private void downloadFromYun(int bookType, String bookId, String downloadUrl, String chapterId, String bookInfoUrl, String cookieInfo, boolean isTry) {
        // Both ids become parts of file paths and database keys, so an empty id, a dot name or any
        // slash is rejected. An empty chapterId is allowed for books.
        if (!isPlainName(bookId) || (chapterId != null && !chapterId.isEmpty() && !isPlainName(chapterId))) {
            Toast.makeText(mActivityContext, mActivityContext.getString(R.string.get_bookinfo_error), Toast.LENGTH_SHORT).show();
            return;
        }
        BookInfo bookInfo = db.getBookInfobyBookId(bookId);
        // A book's chapterId is empty, so its tag is just bookId; chapter 7 of book 12 gives tag
        // 127.
        String tag = bookId + chapterId;
        if (!addDownloadTag(tag)) {
            Toast.makeText(mActivityContext, "已加入下载列表，请下载其他的", Toast.LENGTH_SHORT).show();
            return;
        }

        // For a book already in the database, the tag is released in both branches. A finished
        // file means no download: a trial opens the reader, and any other request shows a notice.
        // An unfinished book gets no new transfer here.
        if (bookType == 0) {
            if (bookInfo != null) {
                if ( ConstantUtil.isBookFileExist(bookInfo, null) && bookInfo.getState() == HttpHandler.State.SUCCESS) {
                    mDownloadTags.remove(tag);
                    if (isTry) { //点击试读才直接阅读，否则不需要下载
                        //在线解析阅读
                        Uri uri = Uri.parse(bookInfo.getBookDecPath(getActivityContext()));
                        FBReader.openBookActivity(UIUtils.getContext(), null, null, uri, bookInfo);
                    } else {
                        Toast.makeText(mActivityContext, mActivityContext.getString(R.string.no_need_download), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mDownloadTags.remove(tag);
                }
            } else {
                // A new book is given a row straight away with readNumPer -1, and its details are
                // fetched before the file is queued. If the fetch fails, that row is deleted
                // again.
                bookInfo = new BookInfo();
                bookInfo.setTag(tag);
                bookInfo.setBookId(bookId);
                bookInfo.setBookType(bookType);
                bookInfo.setDownloadUrl(downloadUrl);
                bookInfo.setBookInfoUrl(bookInfoUrl);
                bookInfo.setCookieInfo(cookieInfo);
                bookInfo.setReadNumPer(-1);
                bookInfo.setTry(isTry);

                db.addBook(bookInfo);
                addNewDownloadFromYun(bookInfo, null, null);
            }
        } else if (1 == bookType) {
            // For a known audio book, a chapter already stored only releases the tag. A new
            // chapter is saved to a path built as bookId-chapterId.mp3 and queued directly, with
            // no details request.
            if (bookInfo != null) {
                Chapter chapter = db.getChapterInfoById(bookId, chapterId);
                if (chapter != null) {
                    if (ConstantUtil.isBookFileExist(bookInfo, chapter) && chapter.getState() == HttpHandler.State.SUCCESS) {
                        mDownloadTags.remove(tag);
                        Toast.makeText(mActivityContext, mActivityContext.getString(R.string.no_need_download), Toast.LENGTH_SHORT).show();
                    } else {
                        mDownloadTags.remove(tag);
                    }
                } else {
                    chapter = new Chapter();
                    chapter.setTag(tag);
                    chapter.setBookId(bookId);
                    chapter.setChapterId(chapterId);
                    chapter.setDownloadUrl(downloadUrl);
                    chapter.setCookieInfo(cookieInfo);
                    String bookPath = ConstantUtil.getChapterStoragePath(bookId, bookId + "-" + chapterId + ".mp3");
                    chapter.setBookPath(bookPath);
                    addDownload(chapter, null, true);
                }
            } else {
                // For an unknown audio book, a bare book row is stored and its details are fetched
                // first. The prepared chapter, with no caller callback, is queued once they
                // arrive.
                bookInfo = new BookInfo();
                bookInfo.setBookId(bookId);
                bookInfo.setBookType(bookType);
                bookInfo.setBookInfoUrl(bookInfoUrl);

                Chapter chapter = new Chapter();
                chapter.setTag(tag);
                chapter.setBookId(bookId);
                chapter.setChapterId(chapterId);
                chapter.setDownloadUrl(downloadUrl);
                chapter.setCookieInfo(cookieInfo);
                String bookPath = ConstantUtil.getChapterStoragePath(bookId, bookId + "-" + chapterId + ".mp3");
                chapter.setBookPath(bookPath);

                db.addBook(bookInfo);
                addNewDownloadFromYun(bookInfo, chapter, null);
            }
        }
    }

    private void downloadFromLocal(String scanResult, boolean isExternalIP) {
        // The query after download.aspx? is split on & into fields: id, booktype, ext and name.
        // Without that marker only an error notice is shown.
        int downloadIndex = scanResult.indexOf("download.aspx?");
        String downloadUrl = "";
        if (downloadIndex < 0) {
            Toast.makeText(mActivityContext, mActivityContext.getString(R.string.get_bookinfo_error), Toast.LENGTH_SHORT).show();
        } else {
            String bookInfoStr = scanResult.substring(downloadIndex + "download.aspx?".length());
            HashMap<String, String> bookInfoMap = ConstantUtil.getBookInfoMap(bookInfoStr, "&");
            String bookId = bookInfoMap.get("id");
            if (!isPlainName(bookId)) {
                Toast.makeText(mActivityContext, mActivityContext.getString(R.string.get_bookinfo_error), Toast.LENGTH_SHORT).show();
                return;
            }
            int bookType;
            try {
                // A missing or non-numeric booktype makes valueOf throw NumberFormatException, so
                // the scan is rejected.
                bookType = Integer.valueOf(bookInfoMap.get("booktype"));
            } catch (NumberFormatException e) {
                Toast.makeText(mActivityContext, mActivityContext.getString(R.string.get_bookinfo_error), Toast.LENGTH_SHORT).show();
                return;
            }
            String ext = "";
            // Non-LAN addresses are converted to the cloud path form. Types 0 and 2 use
            // bookId/type, and type 1 takes the chapter from ext without its extension, so 7.mp3
            // gives 7. Any other type leaves the URL empty, which the cloud parser rejects.
            if (!isExternalIP) {
                if (bookType == 0 || bookType == 2) {
                    //小云下载
                    downloadUrl = WebParams.DOWNLOAD_FROMYUN_URL + bookId + File.separator + bookType;
                } else if (bookType == 1) {
                    ext = bookInfoMap.get("ext");
                    if (ext == null || ext.lastIndexOf(".") < 0) {
                        Toast.makeText(mActivityContext, mActivityContext.getString(R.string.get_bookinfo_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String chapterId = ext.substring(0, ext.lastIndexOf("."));
                    downloadUrl = WebParams.DOWNLOAD_FROMYUN_URL + bookId + File.separator + chapterId;
                }
                downloadFromYunWithNet(downloadUrl, null);
            } else {

                // The server root is everything before the slash that precedes download.aspx?.
                // Cover, audio and book files are all fetched from fixed folders under it.
                String url_server = scanResult.substring(0, downloadIndex - 1);
                String bookName = bookInfoMap.get("name");
                String bookCoverName = bookId + ".jpg";
                String bookCoverUrl = url_server + "/resources_local/cover/" + bookCoverName;
                BookInfo bookInfo = db.getBookInfobyBookId(bookId);
                String tag = "";
                if (1 == bookType) {
                    ext = bookInfoMap.get("ext");
                    // ext must be a plain file name here and must contain a dot, since the
                    // chapterId is the part before its last dot.
                    if (!isPlainName(ext)) {
                        Toast.makeText(mActivityContext, mActivityContext.getString(R.string.get_bookinfo_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String chapterId = ext.substring(0, ext.lastIndexOf("."));
                    tag = bookId + chapterId;
                    // The tag is reserved before any database checks. Every later branch that
                    // returns early or queues nothing removes it again.
                    if (!addDownloadTag(tag)) {
                        Toast.makeText(mActivityContext, "已加入下载列表，请下载其他的", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String bookPath = ConstantUtil.getChapterStoragePath(bookId, ext);
                    downloadUrl = url_server + "/resources_local/tings/" + bookId + "/" + ext;
                    if (bookInfo != null) {
                        Chapter chapter = db.getChapterInfoById(bookId, chapterId);
                        if (chapter != null) {
                            // A finished chapter file means no download. An unfinished chapter
                            // that is already stored only releases its tag.
                            if (ConstantUtil.isBookFileExist(bookInfo, chapter) && chapter.getState() == HttpHandler.State.SUCCESS) {
                                mDownloadTags.remove(tag);
                                Toast.makeText(mActivityContext, mActivityContext.getString(R.string.no_need_download), Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            } else {
                                mDownloadTags.remove(tag);
                            }
                        } else {
                            chapter = new Chapter();
                            chapter.setTag(tag);
                            chapter.setBookId(bookId);
                            chapter.setChapterId(chapterId);
                            chapter.setBookPath(bookPath);
                            chapter.setDownloadUrl(downloadUrl);
                            addDownloadFromLocal(url_server, bookInfo, chapter, null, true, true);
                        }
                    } else {
                        // An unknown audio book gets a row with the scanned name and the server's
                        // cover. isExist false then makes addDownloadFromLocal add the book to the
                        // home screen before its chapter is queued.
                        bookInfo = new BookInfo();
                        bookInfo.setBookId(bookId);
                        bookInfo.setBookType(bookType);
                        bookInfo.setBookName(bookName);
                        bookInfo.setBookCoverUrl(bookCoverUrl);
                        Chapter chapter = new Chapter();
                        chapter.setTag(tag);
                        chapter.setBookId(bookId);
                        chapter.setBookPath(bookPath);
                        chapter.setChapterId(chapterId);
                        chapter.setDownloadUrl(downloadUrl);
                        chapter.setBookCoverUrl(bookCoverUrl);
                        db.addBook(bookInfo);
                        addDownloadFromLocal(url_server, bookInfo, chapter, null, false, true);
                    }
                } else {
                    // Books and comics use bookId alone as the tag.
                    tag = bookId;
                    if (!addDownloadTag(tag)) {
                        Toast.makeText(mActivityContext, "已加入下载列表，请下载其他的", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (bookInfo != null) {
                        if (ConstantUtil.isBookFileExist(bookInfo, null) && bookInfo.getState() == HttpHandler.State.SUCCESS) {
                            mDownloadTags.remove(tag);
                            Toast.makeText(mActivityContext, mActivityContext.getString(R.string.no_need_download), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        } else {
                            mDownloadTags.remove(tag);
                        }
                    } else {
                        // The local file is named bookId.ext under the Books folder. Type 0 comes
                        // from the books folder and any other type from the comics folder. The
                        // book is queued directly with no details request.
                        ext = bookInfoMap.get("ext");
                        if (!isPlainName(ext)) {
                            mDownloadTags.remove(tag);
                            Toast.makeText(mActivityContext, mActivityContext.getString(R.string.get_bookinfo_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String bookName1 = bookId + "." + ext;
                        String bookPath = ConstantUtil.getSDCardPath() + File.separator + "MicrobookRoom/Books" + File.separator +
                                bookName1;
                        if (bookType == 0) {
                            downloadUrl = url_server + "/resources_local/books/" + bookName1;
                        } else {
                            downloadUrl = url_server + "/resources_local/manhua/" + bookName1;
                        }
                        bookInfo = new BookInfo();
                        bookInfo.setTag(tag);
                        bookInfo.setBookId(bookId);
                        bookInfo.setBookType(bookType);
                        bookInfo.setBookCoverUrl(bookCoverUrl);
                        bookInfo.setBookName(bookName);
                        bookInfo.setBookPath(bookPath);
                        bookInfo.setDownloadUrl(downloadUrl);
                        db.addBook(bookInfo);
                        addDownloadFromLocal(url_server, bookInfo, null, null, false, true);
                    }
                }
                // Marks the book as unread. For a new book this happens after its row is already
                // stored, so it affects only the in-memory copy.
                bookInfo.setReadNumPer(-1);
            }
        }
    }

    public Context getActivityContext() {
        return mActivityContext;
    }

    public void setActivityContext(Context mActivityContext) {
        this.mActivityContext = mActivityContext;
    }

    /**
     * Accepts a single path component only: null, empty, a dot name, or any forward or back slash
     * is refused. All ids and file names from scans or the server pass through here before they
     * are joined into paths.
     */
    private static boolean isPlainName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Rewrites a share link's query fields, split on &, into a URL that download understands. It
     * returns an empty string when the link cannot be used.
     */
    private String handlerUrl(String scanResult) {
        int downloadIndex = scanResult.indexOf("index?");
        String content = "";
        if (downloadIndex <= 0) {
            Toast.makeText(mActivityContext, "获取书籍信息失败！", Toast.LENGTH_SHORT).show();
        } else {
            String bookInfoStr = scanResult.substring(downloadIndex + "index?".length());
            HashMap<String, String> bookInfoMap = ConstantUtil.getBookInfoMap(bookInfoStr, "&");
            String bookId = bookInfoMap.get("id");
            int bookType;
            try {
                bookType = Integer.parseInt(bookInfoMap.get("t"));
            } catch (NumberFormatException e) {
                Toast.makeText(mActivityContext, "获取书籍信息失败！", Toast.LENGTH_SHORT).show();
                return content;
            }
            String ip = bookInfoMap.get("ip");
            String bookName = bookInfoMap.get("n");
            String bookExt = bookInfoMap.get("e");
            int bookFrom = 1;
            String bookFromStr = bookInfoMap.get("f");
            if (bookFromStr != null) {
                // The f field picks the source and defaults to 1; a non-numeric value throws
                // NumberFormatException here, since only t is guarded.
                bookFrom = Integer.parseInt(bookInfoMap.get("f"));
            }
            // When ip is present the link becomes a LAN download.aspx URL on that host at the
            // fixed port, carrying the id, type, ext and name fields.
            if (ip != null && !ip.isEmpty()) {
                content = "http://" + ip + ":55555/download.aspx?id=" + bookId + "&booktype=" + bookType + "&ext=" + bookExt + "&name=" + bookName;
            } else {
                // Without ip, types 0 and 2 go to the cloud short form with 0 when f is 1, and to
                // the regional interface URL otherwise. Other types need e, and .mp3 is stripped
                // to get the chapter, so 7.mp3 becomes 7.
                if (bookType == 0 || bookType == 2) {
                    //小云下载
                    if (bookFrom == 1) {
                        content = "http://cloud.bookstore.example/download/" + bookId + File.separator + "0";
                    } else {
                        content = "http://region.bookstore.example/interface/abookshelf/book/" + bookId + "/download";
                    }
                } else {
                    if (bookExt == null) {
                        Toast.makeText(mActivityContext, "获取书籍信息失败！", Toast.LENGTH_SHORT).show();
                        return content;
                    }
                    String chapterId = bookExt.replace(".mp3", "");
                    content = "http://cloud.bookstore.example/download/" + bookId + File.separator + chapterId;
                }
            }
        }
        return content;
    }

    /**
     * 解析json填充bookinfo
     *
     * @param downloadInfo
     * @param result
     */
    private boolean setBookInfoFromJson(BookInfo downloadInfo, String result) {
        // Returns true only when success is true and every field needed for the book type is
        // present. A missing field or bad JSON throws JSONException, which is caught and gives
        // false.
        boolean flag = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                boolean isOk = jsonObject.getBoolean("success");
                if (isOk) {
                    JSONObject obj = jsonObject.getJSONObject("object");
                    String bookName, bookCoverUrl, author;
                    // Type 0 replies use name, author, picPathAddress and fileName, and the book's
                    // path is set under the Books folder from fileName. Other types use bookName,
                    // authorName and imgUrlAddress, and keep the chapter paths already set.
                    if (downloadInfo.getBookType() == 0) {
                        bookName = obj.getString("name");
                        author = obj.getString("author");
                        bookCoverUrl = obj.getString("picPathAddress");
                        //在线解析的直接填充地址在这里
                        String fileName = obj.getString("fileName");
                        // The server's fileName becomes part of the path on storage, so anything
                        // that is not a single plain name fails the whole reply.
                        if (!isPlainName(fileName)) {
                            Toast.makeText(mActivityContext, "图书信息获取失败，请重试！", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        String bookPath = ConstantUtil.getSDCardPath() + File.separator + "MicrobookRoom/Books" + File
                                .separator + fileName;
                        downloadInfo.setBookPath(bookPath);
                    } else {
                        bookName = obj.getString("bookName");
                        author = obj.getString("authorName");
                        bookCoverUrl = obj.getString("imgUrlAddress");
                    }
                    downloadInfo.setBookName(bookName);
                    downloadInfo.setBookCoverUrl(bookCoverUrl);
                    downloadInfo.setAuthor(author);
                    flag = true;
                } else {
                    Toast.makeText(mActivityContext, "图书信息获取失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }
}
