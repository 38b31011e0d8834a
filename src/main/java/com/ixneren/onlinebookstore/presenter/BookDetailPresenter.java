/*
 * Drives a book detail screen: getBookDetail fetches the book from the server, stores it in
 * mBookBean, starts a chapter-list request and hands the book to the view. Sharing, collecting,
 * downloading and the local-existence checks all read mBookBean, so they depend on a successful
 * getBookDetail having run first. The download and existence checks combine the book's local
 * database record with the download manager's entry, whose lookup key depends on the record's
 * source value. openLocalBook starts either the PDF viewer or the FBReader activity after a short
 * delay and records a viewing-history entry.
 */
package com.ixneren.onlinebookstore.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.download.OnlineBookstoreDownload;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.mupdf.MuPDFActivity;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.FileUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ShareUtil;
import com.ixneren.microbookroom.utils.StringUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.utils.UIUtils;
import com.ixneren.onlinebookstore.bean.BookDetailBean;
import com.ixneren.onlinebookstore.bean.BookDetailJson;
import com.ixneren.onlinebookstore.bean.ChapterBean;
import com.ixneren.onlinebookstore.bean.ChapterJsonResult;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.onlinebookstore.contract.BookDetailContract;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;
import com.ixneren.shelves.bean.ViewHisBean;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.Date;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class BookDetailPresenter implements BookDetailContract.Presenter {
    /**
     * Receives every result and message; it is called from the network callbacks below.
     */
    BookDetailContract.View iBookDetailView;

    /**
     * Book from the last successful detail response; null until then, and read by every other
     * action in this class.
     */
    BookDetailBean mBookBean;

    /**
     * Download manager singleton, queried by key to find an existing download for this book.
     */
    private DownloadManager downloadManager;

    /**
     * Passed to the download helper and used to resolve a book's local path in openLocalBook.
     */
    Context mContext;

    public BookDetailPresenter(BookDetailContract.View iBookDetailView, Context context) {
        this.iBookDetailView = iBookDetailView;
        this.mContext = context;
        downloadManager = DownloadManager.getInstance();
    }

    @Override
    public void getBookDetail(long id, String shId) {

        // The constructed instance is discarded; constructing it with the server URL before the
        // static request is a pattern every request in these presenters follows.
        new NetWorks(WebParams.SERVER_URL);
        NetWorks.getBookDetail(FBReaderApplication.token, id, shId , new Observer<BookDetailJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Falls back to toString when the throwable has no message, so the view never
                // receives a null string.
                iBookDetailView.ShowMessage(e.getMessage() != null ? e.getMessage() : e.toString());
            }

            @Override
            public void onNext(BookDetailJson bookDetailJson) {
                // An unsuccessful response is dropped: mBookBean keeps its previous value and the
                // view is not updated.
                if (bookDetailJson.getSuccess()) {
                    mBookBean = bookDetailJson.getObject();
                    // The chapter request reads mBookBean's id and shId, so the field must be
                    // assigned before this call.
                    getChapterList();
                    iBookDetailView.showBookDetail(bookDetailJson.getObject());
                }

            }
        });
    }

    @Override
    public void shareBook() {
        // Sharing needs a name, a nonzero id, a non-empty cover URL and a non-empty shId; if any
        // is missing, a toast is shown and nothing is shared.
        if (mBookBean == null || mBookBean.getName() == null || mBookBean.getId() == 0 || mBookBean.getCoverImgUrl() == null ||
                mBookBean.getCoverImgUrl().equals("") || mBookBean.getShId() == null || mBookBean.getShId().equals("")) {
            ToastUtils.showToast("资源不完整");
            return;
        }
        BookInfoNew bookInfo = new BookInfoNew();
        bookInfo.setBookName(mBookBean.getName());
        // The numeric id is stored as its decimal string; for example, id 42 becomes "42".
        bookInfo.setBookId(mBookBean.getId()+"");
        bookInfo.setBookShId(mBookBean.getShId());
        bookInfo.setBookFrom(0);
        bookInfo.setBookType(0);
        bookInfo.setBookCoverPath(mBookBean.getCoverImgUrl());
        bookInfo.setBookKind(mBookBean.getBookResourceVo().getDefaultType());
        // The view object itself is passed as the Context for sharing.
        ShareUtil.setShareContent((Context)iBookDetailView, bookInfo);
    }

    @Override
    public void CollectionBook() {
        new NetWorks(WebParams.SERVER_URL);
        // Collection is keyed by shId. On success the view is told the book is collected;
        // otherwise the server's error text is shown.
        NetWorks.putCoolectionBook(FBReaderApplication.token, mBookBean.getShId(), new Observer<JsonResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iBookDetailView.ShowMessage("收藏失败");
            }

            @Override
            public void onNext(JsonResult jsonResult) {
                if (jsonResult.getSuccess()) {
                    iBookDetailView.ShowCollection(true);
                } else {
                    iBookDetailView.ShowMessage(jsonResult.getErrorText());
                }
            }
        });
    }

    @Override
    public void CancelCollectionBook() {
        new NetWorks(WebParams.SERVER_URL);
        NetWorks.deleteCoolectionBook(FBReaderApplication.token, mBookBean.getShId(), new Observer<JsonResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Network errors show a fixed message, while server-side failures in onNext show
                // the server's own error text.
                iBookDetailView.ShowMessage("取消收藏失败");
            }

            @Override
            public void onNext(JsonResult jsonResult) {
                if (jsonResult.getSuccess()) {
                    iBookDetailView.ShowCollection(false);
                } else {
                    iBookDetailView.ShowMessage(jsonResult.getErrorText());
                }
            }
        });
    }

    @Override
    public void DownLoad(String type) {
        // Only the strings PDF, EPUB and TXT are checked against the book's resource flags; any
        // other type skips these checks and still reaches the download call.
        if (type.equals("PDF") && !mBookBean.getBookResourceVo().getHasPdfResource()) {
            ToastUtils.showToast("文件不存在！");
            return;
        } else if(type.equals("EPUB") && !mBookBean.getBookResourceVo().getHasEpubResource()) {
            ToastUtils.showToast("文件不存在！");
            return;
        } else if (type.equals("TXT") && !mBookBean.getBookResourceVo().getHasTxtResource()) {
            ToastUtils.showToast("文件不存在！");
            return;
        }
        // The download-manager key depends on the record's source value: 1 looks up by shId; 0, 2
        // and 3 look up by the numeric id as a string; any other value leaves bookProgressInfo
        // null.
        BookInfoNew bookInfoByShId = DBUtils.getInstance().getBookInfoByShId(mBookBean.getShId());
        if(bookInfoByShId!=null){
            DownloadInfo bookProgressInfo = null;
            if (bookInfoByShId.getBookFrom() == 1) {
                bookProgressInfo = downloadManager.getDownloadInfo(mBookBean.getShId());
            } else if (bookInfoByShId.getBookFrom() == 2
                    || bookInfoByShId.getBookFrom() == 3
                    || bookInfoByShId.getBookFrom() == 0) {
                bookProgressInfo = downloadManager.getDownloadInfo(mBookBean.getId() + "");
            }
            // Each check shows a toast and returns before the download call below. Only the first
            // matching toast is shown.
            if (bookProgressInfo != null && bookProgressInfo.getState() != 4) {
                ToastUtils.showToast("已加入下载列表，请下载其他的");
                return;
            }
            if (bookInfoByShId != null && bookProgressInfo != null && bookProgressInfo.getState() == 4) {
                ToastUtils.showToast("无需再次下载，请直接到书架查看");
                return;
            }
            // Even when there is no download-manager entry, a local record whose own state is 4
            // blocks a new download.
            if (bookInfoByShId != null && bookInfoByShId.getBookState() == 4) {
                ToastUtils.showToast("无需再次下载，请直接到书架查看");
                return;
            }

        }
        // Reached when there is no local record, or when neither the download entry nor the record
        // blocks the download.
        new OnlineBookstoreDownload().download(false, type, mBookBean, null, null ,mContext);
    }

    private void sendMsg() {
        // The channel name and the Integer type must match the subscriber's registration for the
        // post to be delivered.
        LiveEventBus.get().with("update_down_shelf", Integer.class).post(0);
    }

    /**
     * Returns true when a local record exists for this book's shId and either its download entry
     * or the record itself has state 4; it uses the same key choice as DownLoad.
     */
    public boolean isExist() {
        BookInfoNew bookInfoByShId = DBUtils.getInstance().getBookInfoByShId(mBookBean.getShId());
        if (bookInfoByShId == null) {
            return false;
        } else {
            DownloadInfo bookProgressInfo = null;
            if (bookInfoByShId.getBookFrom() == 1) {
                bookProgressInfo = downloadManager.getDownloadInfo(mBookBean.getShId());
            } else if (bookInfoByShId.getBookFrom() == 2
                    || bookInfoByShId.getBookFrom() == 3
                    || bookInfoByShId.getBookFrom() == 0) {
                bookProgressInfo = downloadManager.getDownloadInfo(mBookBean.getId() + "");
            }
            if (bookInfoByShId != null && bookProgressInfo != null && bookProgressInfo.getState() == 4) {
                return true;
            }
            if (bookInfoByShId != null && bookInfoByShId.getBookState() == 4) {

                return true;
            }
            return false;
        }
    }

    private void getChapterList() {
        new NetWorks(WebParams.SERVER_URL);
        // Requests page 1 with a page size of 10000, so the chapter list arrives in a single page.
        NetWorks.getBookChapterList(FBReaderApplication.token, 1, 10000, mBookBean.getId(), mBookBean.getShId(), new Observer<ChapterJsonResult>() {
            @Override
            public void onCompleted() {

            }

            // Chapter errors are ignored, and the view gets no chapter callback.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ChapterJsonResult chapterJsonResult) {
                if (chapterJsonResult.getSuccess()) {
                    // The result map's bookContents entry is turned back into JSON text with
                    // toString and parsed by fastjson into ChapterBean objects.
                    List<ChapterBean> chapterList = JSONArray.parseArray(chapterJsonResult.getResult().get("bookContents").toString(), ChapterBean.class);
                    iBookDetailView.ShowChapterResult(chapterList);
                }
            }
        });
    }


    /**
     * Same check as isExist, but the local record is looked up by the loaded book's numeric id
     * instead of its shId.
     */
    public boolean isLocalBook(String bookId) {
        BookInfoNew bookInfobyBookId = DBUtils.getInstance().getBookInfobyBookId(mBookBean.getId() + "");
        if (bookInfobyBookId == null) {
            return false;
        } else {
            DownloadInfo bookProgressInfo = null;
            if (bookInfobyBookId.getBookFrom() == 1) {
                bookProgressInfo = downloadManager.getDownloadInfo(mBookBean.getShId());
            } else if (bookInfobyBookId.getBookFrom() == 2
                    || bookInfobyBookId.getBookFrom() == 3
                    || bookInfobyBookId.getBookFrom() == 0) {
                bookProgressInfo = downloadManager.getDownloadInfo(mBookBean.getId() + "");
            }
            if (bookInfobyBookId != null && bookProgressInfo != null && bookProgressInfo.getState() == 4) {
                return true;
            }
            if (bookInfobyBookId != null && bookInfobyBookId.getBookState() == 4) {

                return true;
            }
            return false;
        }
    }

    /**
     * The path from getBookDecPath must be non-null and must exist on disk; otherwise nothing
     * opens and no history entry is written.
     */
    public void openLocalBook(BookInfoNew bookInfo) {
        final BookInfoNew bookInfo1 = bookInfo;
        String dstPath = bookInfo.getBookDecPath(mContext);
        LogUtils.e("dstPath", dstPath);
        if (dstPath == null) {
            return;
        }
        if (!FileUtils.isExit(dstPath)) {
            ToastUtils.showToast("文件丢失");
            return;
        }
        LogUtils.e("--打开书籍bookInfo--", bookInfo + "");
        // A Handler created with no arguments runs on the current thread's looper; the reader
        // opens after 800 ms (1000 - 200), and the path is fetched again inside the runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String currentPath = bookInfo1.getBookDecPath(mContext);
                LogUtils.e("dstPath", currentPath);
                if (currentPath == null) {
                    return;
                }
                // Only the two spellings .pdf and .PDF go to MuPDFActivity; anything else, such as
                // .Pdf or .epub, goes to FBReader.
                if (currentPath.endsWith(".pdf") || currentPath.endsWith(".PDF")) {
                    Uri uri = Uri.parse(currentPath);
                    if (uri != null) {
                        Intent intent = new Intent(UIUtils.getContext(), MuPDFActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        // The full book record travels to the viewer under the mBookInfo extra.
                        intent.putExtra("mBookInfo", bookInfo1);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UIUtils.getContext().startActivity(intent);
                    }
                } else {
                    Uri uri = Uri.parse(currentPath);
                    // FBReader failures are caught and turned into a toast instead of propagating.
                    try {
                        FBReader.openBookActivity(UIUtils.getContext(), null, null, uri, bookInfo1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast("文件打开失败！");
                    }
                }
            }
        }, 1000 - 200);
        // History is written right away, before the delayed reader opens, for every book id except
        // this one excluded id.
        if (!bookInfo.getBookId().equals("134827")) {
            ViewHisBean viewBean = new ViewHisBean();
            viewBean.setBookName(bookInfo.getBookName());
            viewBean.setBookCoverPath(bookInfo.getBookCoverPath());
            viewBean.setBookShId(bookInfo.getBookShId());
            viewBean.setLocalFlag(0);
            viewBean.setReadNumPer(1);
            viewBean.setResourceType("BOOK");
            viewBean.setBookId(bookInfo.getBookId());
            // Records the moment the book was opened, formatted by StringUtils.date2String2.
            viewBean.setDate(StringUtils.date2String2(new Date()));
            DBUtils.getInstance().addViewHis(viewBean);
        }
    }
}
