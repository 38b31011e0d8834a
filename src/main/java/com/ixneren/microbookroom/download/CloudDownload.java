/*
 * Turns a UrlInfo into queued downloads in the shared DownloadManager. download() stores the
 * context and the two listener callbacks in fields, then branches on bookType. Ebooks are checked
 * against the local database and download list, then their server detail is fetched, a BookInfoNew
 * row is stored and one file task is added. Audio books chain detail, then the episode list, then
 * a chapter-picker dialog, then one download-URL request and task per chosen chapter. The two
 * inner listener classes finish each task by updating the database, the shelf and the callbacks.
 */
package com.ixneren.microbookroom.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixneren.microbookroom.MyTingBookListDialog;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.bean.UrlInfo;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.BookUtils;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.SingleToast;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.utils.UIUtils;
import com.ixneren.onlinebookstore.Log;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.AudioDetailJson;
import com.ixneren.onlinebookstore.bean.BookDetailJson;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.ixneren.onlinebookstore.bean.EpisodesListJson;
import com.ixneren.onlinebookstore.bean.ObjectJsonResult;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;
import okserver.listener.DownloadListener;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class CloudDownload implements IDownload {
    private IAddNewBookTask addNewTask;//电子书下载任务监听
    private IAddNewListenTask addNewListenTask;//听书下载监听
    /**
     * Set only by download(); the toasts, the dialog and the analytics calls in the async
     * callbacks all read it, so it is null until download() has run.
     */
    private Context context;
    /**
     * One manager is shared by every task, and its target folder is global state: each path
     * overwrites it right before addTask, so the folder that applies is whichever was set last.
     */
    private DownloadManager downloadManager;


    public CloudDownload() {
        downloadManager = DownloadService.getDownloadManager();
    }

    @Override
    public void download(UrlInfo info, IAddNewBookTask addNewBookTask, IAddNewListenTask addNewListenTask, Context context) {
        this.context = context;
        this.addNewTask = addNewBookTask;
        this.addNewListenTask = addNewListenTask;
        getNewToken(info);
    }

    private void getNewToken(UrlInfo info) {
        // Any bookType other than 0 or 1 falls through the switch with no request and no message.
        switch (info.getBookType()) {
            case 0://电子书
                downloadManager.setTargetFolder(ConstantUtil.getSDCardPath()+File.separator+"MicrobookRoom/Books"+File.separator);
                if (!bookExistOnLocal(info)) {
                    getNewBookDetail(info, FBReaderApplication.token);
                }
                break;
            case 1://听书
                // When the audio book is already stored, the detail request is skipped and the
                // episode list is fetched with the stored record.
                BookInfoNew bookInfo = DBUtils.getInstance().getBookInfobyBookId(info.getBookId());
                if (bookInfo == null) {
                    getNewListenBookInfo(info, FBReaderApplication.token);
                } else {
                    getNewListenBookList(info, bookInfo, FBReaderApplication.token);
                }
                break;
        }
    }


    /**
     * 判断是否已下载完成或在下载列表中
     * 如果存在则提示并返回true
     */
    private boolean bookExistOnLocal(UrlInfo info) {   //判断本地是否有此图书

        // Looks up by shId. With no stored row the method returns false, so an unknown book always
        // goes on to download.
        BookInfoNew bookInfo = DBUtils.getInstance().getBookInfoByShId(info.getShId());
        DownloadInfo downloadInfo = null;

        if (bookInfo != null) {
            // The task key depends on bookFrom: 1 keys by shId, while 0, 2 and 3 key by bookId,
            // which matches the key addTask uses in getNewBookDetail. Other values leave
            // downloadInfo null.
            if (bookInfo.getBookFrom() == 1) {
                downloadInfo = downloadManager.getDownloadInfo(info.getShId());
            } else if (bookInfo.getBookFrom() == 2 || bookInfo.getBookFrom() == 3||bookInfo.getBookFrom() == 0) {
                downloadInfo = downloadManager.getDownloadInfo(bookInfo.getBookId() + "");
            }

            // 下载状态4表示已完成
            if (downloadInfo != null && downloadInfo.getState() != 4) {
                ToastUtils.showToast("已加入下载列表，请下载其他的");
                return true;

            } else if (bookInfo != null && downloadInfo != null && downloadInfo.getState() == 4) {
                ToastUtils.showToast("无需再次下载，请直接到书架查看");
                return true;
            } else if (bookInfo != null && bookInfo.getBookState() == 4) {
                ToastUtils.showToast("无需再次下载，请直接到书架查看");
                return true;
            } else {
                // False lets getNewToken fetch the detail again and re-queue the book.
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 获取电子书最新的详细信息
     *
     * @param urlInfo
     * @param token
     */
    private void getNewBookDetail(final UrlInfo urlInfo, final String token) {
        try {
            NetWorks mnetWorks = new NetWorks(WebParams.SERVER_URL);
            // Long.parseLong runs before the request is sent, so a non-numeric bookId lands in the
            // NumberFormatException catch and no network call is made.
            mnetWorks.getBookDetail(FBReaderApplication.token, Long.parseLong(urlInfo.getBookId()), urlInfo.getShId(), new Observer<BookDetailJson>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showToast("获取图书信息失败");
                }

                @Override
                public void onNext(BookDetailJson bookDetailJson) {
                    if (bookDetailJson.getSuccess()) {
                        BookInfoNew bookInfoNew = new BookInfoNew();

                        bookInfoNew.setBookFrom(2);
                        bookInfoNew.setAppId(urlInfo.getAppId());
                        bookInfoNew.setAccount(urlInfo.getAccount());
                        bookInfoNew.setCmptCode(urlInfo.getCmptCode());
                        bookInfoNew.setBookId(bookDetailJson.getObject().getId()+"");
                        bookInfoNew.setBookType(urlInfo.getBookType());
                        bookInfoNew.setBookShId(bookDetailJson.getObject().getShId());
                        bookInfoNew.setReadNumPer(-1);
                        bookInfoNew.setReadNum(-1);
                        // One more than the current maximum, so the new book gets the highest
                        // recent number.
                        bookInfoNew.setRecentNo(DBUtils.getInstance().getMaxRecentNo()+1L);
                        bookInfoNew.setTry(false);
                        bookInfoNew.setBookName(bookDetailJson.getObject().getName());
                        bookInfoNew.setAuthor(bookDetailJson.getObject().getAuthor());
                        bookInfoNew.setBookCoverPath(bookDetailJson.getObject().getCoverImgUrl());

                        bookInfoNew.setBookKind(bookDetailJson.getObject().getBookResourceVo().getDefaultType());
                        bookInfoNew.setBookState(0);

                        String fileName = null;
                        // Example: id 77 with default type "epub" gives fileName "77.epub", path
                        // <sdcard>/MicrobookRoom/Books/77.epub and task key "77".
                        if (!TextUtils.isEmpty(bookDetailJson.getObject().getBookResourceVo().getDefaultType())) {
                            fileName = bookDetailJson.getObject().getId()
                                    + "." + bookDetailJson.getObject().getBookResourceVo().getDefaultType();
                        }

                        bookInfoNew.setBookPath(ConstantUtil.getSDCardPath()+File.separator+"MicrobookRoom/Books"+File.separator + fileName);
                        // Skips the insert when a row with this bookId already exists, so a
                        // re-download does not duplicate the shelf entry.
                        if(DBUtils.getInstance().getBookInfobyBookId(bookInfoNew.getBookId())==null){
                            DBUtils.getInstance().addBook(bookInfoNew);
                        }

                        DownloadListener downloadListener = new BookDownloadListener();
                        // The record rides on the listener as its user tag; BookDownloadListener
                        // casts it back to BookInfoNew on error and finish.
                        downloadListener.setUserTag(bookInfoNew);

                        if (addNewTask != null) {//添加数据源
                            addNewTask.addNewBookTask();
                        }
                        SingleToast.showToast(bookInfoNew.getBookName() + "加入下载列表", context);
                        // Set again right before addTask because an audio download may have moved
                        // the shared folder since getNewToken ran.
                        downloadManager.setTargetFolder(ConstantUtil.getSDCardPath()+File.separator+"MicrobookRoom/Books"+File.separator);
                        // The key is the plain bookId string. bookExistOnLocal and
                        // BookDownloadListener.removeTask use that same key to find this task.
                        downloadManager.addTask(fileName, bookDetailJson.getObject().getId() + "", bookInfoNew, null, downloadListener,1);

                    } else {
                        ToastUtils.showToast("获取图书信息失败");
                    }
                }
            });
        }catch (NumberFormatException e){
            ToastUtils.showToast("资源格式错误！");
            Log.e("",e.getMessage().toString());
        }
    }


    /**
     * 获取听书信息
     *
     * @param urlInfo
     * @param token
     */
    public void getNewListenBookInfo(final UrlInfo urlInfo, final String token) {
        try{
            NetWorks mnetWorks = new NetWorks(WebParams.SERVER_URL);
            // On success this stores or refreshes the book row, then chains to
            // getNewListenBookList with that record.
            mnetWorks.getAudioDetail(FBReaderApplication.token, urlInfo.getShId(), new Observer<AudioDetailJson>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showToast("获取听书信息失败");
                }

                @Override
                public void onNext(AudioDetailJson audioDetailJson) {
                    if (audioDetailJson.getSuccess()) {
                        AudioDetailBean audioDetailBean = audioDetailJson.getObject();

                        BookInfoNew bookInfo = new BookInfoNew();

                        bookInfo.setBookFrom(2);
                        bookInfo.setBookId(urlInfo.getBookId());
                        bookInfo.setBookType(1);
                        bookInfo.setBookName(audioDetailBean.getName());
                        bookInfo.setRecentNo(DBUtils.getInstance().getMaxRecentNo() + 1L);
                        bookInfo.setAuthor(audioDetailBean.getAnnouncer());
                        bookInfo.setBookCoverPath(audioDetailBean.getCoverImgUrl());
                        bookInfo.setBookShId(urlInfo.getShId());
                        bookInfo.setAppId(urlInfo.getAppId());
                        bookInfo.setAccount(urlInfo.getAccount());
                        bookInfo.setCmptCode(urlInfo.getCmptCode());

                        // Inserts the row on a first visit; otherwise only bumps its recent
                        // number, so the existing row is not replaced.
                        if (DBUtils.getInstance().getBookInfobyBookId(bookInfo.getBookId()) == null) {
                            DBUtils.getInstance().addBook(bookInfo);
                        } else {
                            DBUtils.getInstance().updateRecentNo(urlInfo.getBookId());//书架排序
                        }

                        // The episode request runs only after the book row exists, so
                        // cancelSelected in the dialog can later find and delete it.
                        getNewListenBookList(urlInfo, bookInfo, token);

                    } else {
                        ToastUtils.showToast("获取听书信息失败");
                    }
                }
            });
        }catch (NumberFormatException e){
            ToastUtils.showToast("资源格式错误！");
            Log.e("",e.getMessage().toString());
        }
    }

    /**
     * 获取听书章节列表信息
     *
     * @param urlInfo
     * @param token
     */
    public void getNewListenBookList(final UrlInfo urlInfo, final BookInfoNew bookInfo, final String token) {
        try{
            NetWorks mnetWorks = new NetWorks(WebParams.SERVER_URL);
            mnetWorks.getEpisodesList(FBReaderApplication.token, urlInfo.getShId(), 1, 1000, new Observer<EpisodesListJson>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showToast("获取听书列表失败");
                }

                @Override
                public void onNext(EpisodesListJson episodesListJson) {

                    if (episodesListJson.getSuccess()) {
                        List<EpisodesBean> episodesBeanList = episodesListJson.getList();
                        // A null list ends the flow with no dialog and no message.
                        if (episodesBeanList != null) {
                            DBUtils.getInstance().updateRecentNo(bookInfo.getBookId());
                            if (addNewListenTask != null) {
                                addNewListenTask.addNewListenTask();
                            }
                            List<ChapterInfoNew> chapterInfoNewList = new ArrayList<>();
                            // Each episode becomes an unsaved ChapterInfoNew carrying the
                            // request's account fields and both shIds; the later URL request needs
                            // both shIds.
                            for (int i = 0; i < episodesBeanList.size(); i++) {
                                EpisodesBean episodesBean = episodesBeanList.get(i);
                                ChapterInfoNew chapterInfoNew = new ChapterInfoNew();

                                chapterInfoNew.setAppId(urlInfo.getAppId());
                                chapterInfoNew.setAccount(urlInfo.getAccount());
                                chapterInfoNew.setCmptCode(urlInfo.getCmptCode());
                                chapterInfoNew.setChapterId(episodesBean.getId()+"");
                                chapterInfoNew.setBookId(urlInfo.getBookId());
                                chapterInfoNew.setChapterName(episodesBean.getName());
                                chapterInfoNew.setAudioShId(urlInfo.getShId());
                                chapterInfoNew.setAudioEpisodeShId(episodesBean.getShId());

                                chapterInfoNewList.add(chapterInfoNew);
                            }
                            // Chapters are written to the database only after the user confirms
                            // them and their URL arrives, not here.
                            showListenBookDialog(chapterInfoNewList, bookInfo);

                        }
                    } else {
                        ToastUtils.showToast("获取听书列表失败");
                    }
                }
            });
        }catch (NumberFormatException e){
            ToastUtils.showToast("资源格式错误！");
            Log.e("",e.getMessage().toString());
        }
    }

    /**
     * 弹窗显示章节
     *
     * @param list
     */
    private void showListenBookDialog(List<ChapterInfoNew> list, final BookInfoNew bookInfo) {

        MyTingBookListDialog dialog = new MyTingBookListDialog(context, R.style.myalterstyle) {
            //音频下载监听
            @Override
            public void confirmChapters(List<ChapterInfoNew> chapterInfoList) {

                // An empty selection keeps the dialog open with a prompt.
                if (chapterInfoList.size() > 0) {

                    // One request per chapter. They complete independently and in any order, and
                    // one chapter's failure does not stop the others.
                    for (final ChapterInfoNew chapterInfoNew : chapterInfoList) {
                        NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
                        netWorks.getEpisodesDownUrl(FBReaderApplication.token, chapterInfoNew.getAudioShId(), chapterInfoNew.getAudioEpisodeShId(), new Observer<ObjectJsonResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.showToast(String.valueOf(e.getMessage()));
                            }

                            @Override
                            public void onNext(ObjectJsonResult objectJsonResult) {
                                if (objectJsonResult.getSuccess()) {
                                    chapterInfoNew.setDownloadUrl(objectJsonResult.getObject());
                                    DownloadListener downloadListener = new ListenDownloadListener();
                                    downloadListener.setUserTag(chapterInfoNew);

                                    // Each book gets its own subfolder under Tings. The folder is
                                    // set immediately before addTask because other tasks change
                                    // the shared folder.
                                    downloadManager.setTargetFolder(ConstantUtil.getSDCardPath()+File.separator+"MicrobookRoom/Tings"+File.separator+chapterInfoNew.getBookId());
                                    SingleToast.showToast(bookInfo.getBookName() + "加入下载列表", context);
                                    // Example: bookId "12" with chapterId "345" gives file
                                    // "12-345.mp3" and task key "12345"; ListenDownloadListener
                                    // removes the task by the same concatenated key.
                                    downloadManager.addTask(chapterInfoNew.getBookId() + "-" + chapterInfoNew.getChapterId() + ".mp3", chapterInfoNew.getBookId() + chapterInfoNew.getChapterId(), chapterInfoNew, null, downloadListener,2);
                                    // The chapter row is saved only after its task is queued, so a
                                    // chapter whose URL request fails is never stored.
                                    DBUtils.getInstance().addChapterInfo(chapterInfoNew);
                                } else {
                                    ToastUtils.showToast(objectJsonResult.getErrorText());
                                }
                            }
                        });
                    }

                    // This runs before any of the URL requests above have answered, so the
                    // listener is notified before those tasks exist.
                    if (addNewListenTask != null) {
                        addNewListenTask.addNewListenTask();
                    }

                    this.dismiss();
                } else {
                    ToastUtils.showToast("请选择要下载的章节!");
                }

            }

            @Override
            public void cancelSelected(BookInfoNew bookInfo) {

                // 没有已选章节时删除该书
                if (DBUtils.getInstance().getAllChaptersByBookId(bookInfo.getBookId()).size() <= 0) {
                    DBUtils.getInstance().deleteBookInfo(bookInfo.getBookId(),1);

                    if (addNewListenTask != null) {
                        addNewListenTask.addNewListenTask();
                    }

                }

                this.dismiss();
            }
        };

        dialog.initData(list,bookInfo);
        // Not cancelable, so the back key cannot close the dialog and skip the cleanup in
        // cancelSelected.
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Handles one ebook task. Its user tag is the BookInfoNew built in getNewBookDetail.
     */
    private class BookDownloadListener extends DownloadListener {

        @Override
        public void onNetWorkError(DownloadInfo downloadInfo) {
            ToastUtils.showToast("网络异常！");
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
        }

        @Override
        public void onError(DownloadInfo downloadInfo,String errorMsg,Exception e){
            // With no tag there is no record to clean up, so the callback does nothing.
            if (getUserTag() == null) return;

            BookInfoNew bookInfoNew = (BookInfoNew) getUserTag();
            // Only a non-trial book is rolled back here; for a trial book the error produces no
            // toast and no cleanup.
            if (!bookInfoNew.isTry()) {
                ToastUtils.showToast(bookInfoNew.getBookName()+errorMsg);
                //删除下载列表中的数据
                downloadManager.removeTask(bookInfoNew.getBookId(), true);
                // Removes the book row as well as the task, so a later download starts from
                // scratch instead of hitting bookExistOnLocal.
                DBUtils.getInstance().deleteBookInfo(bookInfoNew.getBookId(),0);
                if (addNewTask != null) {//更新数据源
                    addNewTask.deleteNewBookTask();
                }
                ToastUtils.showToast(bookInfoNew.getBookName() + "下载失败");
                MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID, "fail");
            }


        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            if (getUserTag() == null)
                return;

            BookInfoNew bookInfoNew = (BookInfoNew) getUserTag();
            // A finished task whose file is missing is treated as a failure and rolled back the
            // same way as onError, for trial and non-trial books alike.
            if (BookUtils.isBookNull(bookInfoNew.getBookPath())) {//判断文件是否存在
                if (!bookInfoNew.isTry()) {
                    ToastUtils.showToast(bookInfoNew.getBookName() + "未下载成功，请重新下载");
                } else {
                    ToastUtils.showToast(bookInfoNew.getBookName() + "资源获取失败，请重新尝试");
                }

                downloadManager.removeTask(bookInfoNew.getBookId(), true);
                DBUtils.getInstance().deleteBookInfo(bookInfoNew.getBookId(),0);
                if (addNewTask != null) {
                    addNewTask.deleteNewBookTask();
                }
                MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID, "fail");

            } else {
                // A trial book is opened at once in the reader; it gets no shelf update and no
                // success event.
                if (bookInfoNew.isTry()) {
                    Uri fileUri = Uri.parse(bookInfoNew.getBookDecPath(FBReaderApplication.getApplication()));
                    FBReader.openBookActivity(UIUtils.getContext(), null, null, fileUri, bookInfoNew);
                } else {

                    // The finished task stays in the manager, which is how bookExistOnLocal later
                    // sees state 4 for this book.
                    DBUtils.getInstance().updateRecentNo(bookInfoNew.getBookId());

                    ToastUtils.showToast(bookInfoNew.getBookName() + "下载完成");
                    // Reports the book to the server shelf using its id, kind and shId.
                    new PostBookShelfData().addBookShelfData(context, bookInfoNew.getBookId(), bookInfoNew.getBookKind(), bookInfoNew.getBookShId());//下载成功后提交书架

                    if (addNewTask != null) {
                        addNewTask.addNewBookTask();
                    }
                    MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID, "success");

                }
            }

        }
    }


    /**
     * Handles one chapter task. Its user tag is the ChapterInfoNew queued from the dialog.
     */
    class ListenDownloadListener extends DownloadListener {

        @Override
        public void onNetWorkError(DownloadInfo downloadInfo) {
            ToastUtils.showToast("网络异常！");
        }


        @Override
        public void onProgress(DownloadInfo downloadInfo) {
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if (getUserTag() == null)
                return;

            ChapterInfoNew chapterInfoNew = (ChapterInfoNew) getUserTag();
            // On error only the message and the analytics event are sent; the chapter row and the
            // queued task are left in place.
            ToastUtils.showToast(chapterInfoNew.getChapterName() + "下载失败");
            MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID, "fail");
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            if (getUserTag() == null)
                return;

            ChapterInfoNew chapterInfoNew = (ChapterInfoNew) getUserTag();

            // A missing file removes the chapter row, and the book row too if it was the last
            // chapter, so no empty audio book is left behind.
            if (BookUtils.isBookNull(chapterInfoNew.getChapterPath())) {//判断文件是否存在
                ToastUtils.showToast(chapterInfoNew.getChapterName() + "未下载成功，请重新下载");
                DBUtils.getInstance().deleteChapterById(chapterInfoNew.getBookId(), chapterInfoNew.getChapterId());
                List<ChapterInfoNew> chapterInfoNewList = DBUtils.getInstance().getAllChaptersByBookId(chapterInfoNew.getBookId());
                if (chapterInfoNewList != null && chapterInfoNewList.size() == 0) {
                    DBUtils.getInstance().deleteBookInfo(chapterInfoNew.getBookId(),1);
                }
                // Uses the same bookId + chapterId key as addTask, so the failed task leaves the
                // list.
                downloadManager.removeTask(chapterInfoNew.getBookId() + chapterInfoNew.getChapterId());

                if (addNewListenTask != null) {
                    addNewListenTask.addNewListenTask();
                }

                MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID, "fail");

            } else {

                // Marks the stored chapter row with state 4 before the task is dropped.
                DBUtils.getInstance().updateChapterState(chapterInfoNew.getBookId(), chapterInfoNew.getChapterId(), 4);
                DBUtils.getInstance().updateRecentNo(chapterInfoNew.getBookId());

                ToastUtils.showToast(chapterInfoNew.getChapterName() + "下载完成");
                //添加bookshelf数据
                new PostBookShelfData().addListenShelfData(chapterInfoNew.getBookId(),chapterInfoNew.getChapterId(),chapterInfoNew.getAudioShId());//下载成功后提交书架

                // Unlike ebook tasks, a finished chapter task is removed from the manager, so the
                // chapter's downloaded state is kept only in its database row.
                downloadManager.removeTask(chapterInfoNew.getBookId() + chapterInfoNew.getChapterId());
                if (addNewListenTask != null) {
                    addNewListenTask.addNewListenTask();
                }
                MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID, "success");

            }
        }
    }
}
