/*
 * Queues downloads of online bookstore books and audio episodes, records them in the local
 * database, and reacts when each file transfer ends. A book request first runs an existence check
 * against the database row and the shared download manager's task. It then either fetches the book
 * details from the server and inserts a row plus a download task, or opens a trial book that is
 * already local in the reader. Audio episodes are queued through insertAudioIntoDB under a task
 * key made of the audio shId followed by the episode shId. Two inner listeners complete the flow:
 * on success they sync shelf data, notify callbacks and log analytics, and when the finished file
 * is missing they delete the rows that were created.
 */
package com.ixneren.microbookroom.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.bean.UrlInfo;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.BookUtils;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.StringUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.utils.UIUtils;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.BookDetailBean;
import com.ixneren.onlinebookstore.bean.BookDetailJson;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.ixneren.reader.AudioItemEvent;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;
import okserver.listener.DownloadListener;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

/**
 * @Description: 下载管理类，与在线书城进行交互，实现本地缓存的过程，同时处理UI交互。
 * <p>
 * 本类将支持多种业务层的请求，封装书籍和听书章节的缓存过程
 */
public class OnlineBookstoreDownload implements IDownload {

    /**
     * A single manager taken from DownloadService and shared with other callers; each path sets
     * its target folder right before adding tasks, so the folder in effect is whatever was set
     * last.
     */
    private DownloadManager downloadManager = DownloadService
            .getDownloadManager();
    /**
     * These three fields are overwritten by every download call and read later, asynchronously, by
     * the listeners, so a later call replaces the context and callbacks seen by tasks queued
     * earlier.
     */
    private Context context;
    private IAddNewBookTask addNewTask;
    private IAddNewListenTask addNewListenTask;

    /**
     * 下载书籍 根据书籍参数，进行下载管理
     * 对外开放的下载调用接口
     *
     * @param isTry 是否为试读书籍
     * @param bookKind 书籍类型，有的书籍类型为null
     * @param bean 书籍实体类
     */
    public void download(Boolean isTry, String bookKind, BookDetailBean bean,
                         IAddNewBookTask addNewTask, IAddNewListenTask addNewListenTask,
                         Context context) {
        // The fields are stored first because insertBookIntoDB and the listener it creates read
        // them.
        this.context = context;
        this.addNewTask = addNewTask;
        this.addNewListenTask = addNewListenTask;
        // Book files go to <SD card>/MicrobookRoom/Books/, set here so the task added in
        // insertBookIntoDB lands in that folder.
        downloadManager.setTargetFolder(ConstantUtil.getSDCardPath()
                + File.separator + "MicrobookRoom/Books" + File.separator);
        // A false answer leads to insert-and-queue; a true answer for a non-trial request ends
        // here, since the check has already shown its toast.
        if (!bookExistOnLocal(isTry, bean.getShId())) {
            insertBookIntoDB(isTry, bean, bookKind);
        } else if (isTry) {
            // 处理试读书籍如果正在下载，点击直接阅读
            //如果书籍已经下载好了，直接进行阅读
            BookInfoNew book;

            // The row is fetched by the bean's numeric id turned into text, while the existence
            // check above matched it by shId.
            book = DBUtils.getInstance().getBookInfobyBookId(bean.getId() + "");

            // The path from getBookDecPath is parsed into a Uri and passed to FBReader together
            // with the row.
            Uri fileUri = Uri.parse(book
                    .getBookDecPath(FBReaderApplication.getApplication()));
            FBReader.openBookActivity(UIUtils.getContext(), null, null,
                    fileUri, book);
        }
    }


    public void download(UrlInfo info, IAddNewBookTask addNewTask, IAddNewListenTask addNewListenTask, Context context, String bookKind) {
        this.context = context;
        this.addNewTask = addNewTask;
        this.addNewListenTask = addNewListenTask;
        // Type 1 is handed to CloudDownload and type 0 is handled here; any other value does
        // nothing.
        switch (info.getBookType()) {
            case 1:
                //听书：本地无书籍数据时获取书籍信息，否则获取章节列表
                // CloudDownload.download makes that choice itself and first hands over the context
                // and callbacks, which its chapter dialog and listeners need.
                new CloudDownload().download(info, addNewTask, addNewListenTask, context);
                break;
            case 0:
                downloadManager.setTargetFolder(ConstantUtil.getSDCardPath() + File.separator + "MicrobookRoom/Books" + File.separator);
                // A book that is not local is fetched through getBookDetail, which re-enters
                // download with isTry set to false, so a trial book that is not yet local is
                // inserted and queued like a regular download.
                if (!bookExistOnLocal(info)) {
                    getBookDetail(info);
                } else if (info.isTry()) {// 处理试读书籍如果正在下载，点击直接阅读
                    //如果书籍已经下载好了，直接进行阅读
                    BookInfoNew bookInfoNew = DBUtils.getInstance().getBookInfobyBookId(info.getBookId());
                    // Here the row is found by info.getBookId() and opened exactly as in the other
                    // overload.
                    Uri fileUri = Uri.parse(bookInfoNew.getBookDecPath(FBReaderApplication.getApplication()));
                    FBReader.openBookActivity(UIUtils.getContext(), null, null, fileUri, bookInfoNew);
                }
                break;
        }

    }



    /**
     * 判断书籍在本地是否存在 在书籍的下载任务队列
     * 这里的判断依据包括：
     * 1.先判断数据库中是否存在该书的相关信息
     * 2.再判断下载任务状态和书籍的下载状态
     * @param info
     * @return true 则存在为书籍，不执行下载操作
     *         false 则不存在，执行下载操作
     */
    private boolean bookExistOnLocal(UrlInfo info) {
        // An empty shId cannot be looked up, so it counts as not local and the caller goes on to
        // download.
        if (TextUtils.isEmpty(info.getShId())){
            return false;
        }
        BookInfoNew bookInfoNew = DBUtils.getInstance().getBookInfoByShId(info.getShId());
        DownloadInfo task = null;
        if (bookInfoNew == null) {
            return false;
        } else {
            //书籍已在数据库中，查找对应的下载任务
            if (bookInfoNew.getBookFrom() == 1) {
                // Rows with bookFrom 1 are looked up under the shId, the key insertBookIntoDB
                // queues tasks with; bookFrom 0, 2 or 3 are looked up by book id. Any other
                // bookFrom leaves task null, so only the stored book state decides.
                task = downloadManager.getDownloadInfo(info.getShId());
            } else if (bookInfoNew.getBookFrom() == 2 || bookInfoNew.getBookFrom() == 3 || bookInfoNew.getBookFrom() == 0) {
                task = downloadManager.getDownloadInfo(info.getBookId() + "");
            }

            // The tests run in order: a task in any state but 4 blocks a non-trial request; a task
            // in state 4, or a row whose book state is 4, blocks every request. Example: non-trial
            // with task state 2 returns true after a toast; trial with task state 2 and book state
            // 0 returns false.
            if (task != null && task.getState() != 4 && !info.isTry()) {
                if (!info.isTry()) {
                    ToastUtils.showToast("已加入下载列表，请下载其他的");
                }
                return true;
            } else if (bookInfoNew != null && task != null && task.getState() == 4) {
                if (!info.isTry()) {
                    ToastUtils.showToast("无需再次下载，请直接到书架查看");
                }
                return true;
            } else if (bookInfoNew != null && bookInfoNew.getBookState() == 4) {
                if (!info.isTry()) {
                    ToastUtils.showToast("无需再次下载，请直接到书架查看");
                }
                return true;
            }
        }
        // The row exists but no test matched, so the caller downloads the book again.
        return false;
    }

    /**
     * Makes the same decision as the UrlInfo overload, keyed only by shId, and sets a flag instead
     * of returning early.
     */
    private boolean bookExistOnLocal(Boolean isTry, String shId) {
        boolean isBookExist = false;
        if (TextUtils.isEmpty(shId)){
            return isBookExist;
        }
        BookInfoNew bookInfoNew = DBUtils.getInstance().getBookInfoByShId(shId);
        // This first lookup by the given shId is replaced below by a lookup under the row's stored
        // bookShId when bookFrom is 0 to 3; for other bookFrom values it stays in effect.
        DownloadInfo task = downloadManager.getDownloadInfo(shId);
        if (bookInfoNew == null) {
            isBookExist = false;
        } else {
            //书籍已在数据库中，查找对应的下载任务
            if (bookInfoNew.getBookFrom() == 1) {
                task = downloadManager.getDownloadInfo(bookInfoNew.getBookShId());
            } else if (bookInfoNew.getBookFrom() == 2 || bookInfoNew.getBookFrom() == 3 || bookInfoNew.getBookFrom() == 0) {
                task = downloadManager.getDownloadInfo(bookInfoNew.getBookShId() + "");
            }

            // The branch order and the toasts match the UrlInfo overload; only non-trial requests
            // see a toast.
            if (task != null && task.getState() != 4 && !isTry) {
                isBookExist = true;
                if (!isTry) {
                    ToastUtils.showToast("已加入下载列表，请下载其他的");
                }
            } else if (bookInfoNew != null && task != null && task.getState() == 4) {
                isBookExist = true;
                if (!isTry) {
                    ToastUtils.showToast("无需再次下载，请直接到书架查看");
                }
            } else if (bookInfoNew != null && bookInfoNew.getBookState() == 4) {
                isBookExist = true;
                if (!isTry) {
                    ToastUtils.showToast("无需再次下载，请直接到书架查看");
                }
            } else {
                isBookExist = false;
            }
        }
        return isBookExist;
    }

    /**
     * An unfinished task under shId plus episodeShId is reported before the database's success
     * flag is consulted, and each positive answer shows a toast.
     */
    private boolean listenBookExistOnLocal(UrlInfo info){
        boolean isChapterDownloadSuccess = DBUtils.getInstance().isChapterDownloadSuccessByShId(info.getShId(), info.getEpisodeShId());
        DownloadInfo task = downloadManager.getDownloadInfo(info.getShId()+info.getEpisodeShId());
        if (task != null && task.getState() != 4) {
            ToastUtils.showToast("已加入下载列表，请下载其他的");
            return true;
        }else if (isChapterDownloadSuccess){
            ToastUtils.showToast("无需再次下载，请直接到书架查看");
            return true;
        }
        return false;
    }


    public boolean listenBookExistOnLocal(String audioShId, EpisodesBean bean){
        // Downloaded state comes from the database by audio id and episode shId; either a task not
        // in state 4 or a downloaded episode counts as present.
        boolean isChapterDownloadSuccess = DBUtils.getInstance().isEpisodeDownloaded(bean.getAudioId()+"",bean.getShId());
        // The task is looked up under the audio shId followed by the episode shId, the key
        // insertAudioIntoDB queues it under. This check only answers; it shows no toast.
        DownloadInfo task = downloadManager.getDownloadInfo(audioShId+bean.getShId());
        if (task != null && task.getState() != 4) {
            return true;
        }else if (isChapterDownloadSuccess){
            return true;
        }
        return false;
    }

    /**
     * 获取书籍详情，成功后开始下载
     *
     * @param urlInfo
     */
    private void getBookDetail(UrlInfo urlInfo) {
        // A NetWorks object is built with WebParams.SERVER_URL and then discarded; the request
        // itself goes through the static getBookDetail call below.
        new NetWorks(WebParams.SERVER_URL);
        // The book id must parse as a long; Long.parseLong throws NumberFormatException before any
        // request is sent.
        NetWorks.getBookDetail(FBReaderApplication.token, Long.parseLong(urlInfo.getBookId()) , urlInfo.getShId(),
                new Observer<BookDetailJson>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // String.valueOf turns a null message into the text "null" instead of
                        // throwing.
                        ToastUtils.showToast(String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onNext(BookDetailJson jsonObj) {
                        if (jsonObj.getSuccess()) {
                            // Re-enters the public download with isTry false, the book kind from
                            // the URL info and the callbacks stored on this instance, so the
                            // existence check runs again against the fetched bean.
                            download(false, urlInfo.getBookKind(), jsonObj.getObject(), addNewTask, addNewListenTask, context);
                        } else {
                            ToastUtils.showToast(jsonObj.getErrorText());
                        }
                    }
                });
    }


    /**
     * 将对应书籍数据录入数据库，并进行缓存文件下载，下载完成后并在数据库该数据对应的本地缓存地址
     *
     * @param bean
     * @param bookKind
     */
    private void insertBookIntoDB(Boolean isTry, BookDetailBean bean,
                                  String bookKind) {
        // 将bean转化为可供数据库操作的BookInfo数据对象，并保存在数据库
        BookInfoNew book = new BookInfoNew();
        book.setBookId(bean.getId() + "");
        book.setBookType(0);
        book.setBookShId(bean.getShId());
        book.setReadNumPer(-1);
        book.setReadNum(-1);
        // One above the largest stored recent number, e.g. a maximum of 17 gives 18.
        book.setRecentNo(DBUtils.getInstance().getMaxRecentNo() + 1);
        // The row, which is also the listener tag, is marked non-trial, so BookDownloadListener
        // takes its non-trial branches for tasks queued here.
        book.setTry(false);
        book.setBookName(bean.getName());
        book.setAuthor(bean.getAuthor());
        book.setBookCoverPath(bean.getCoverImgUrl());
        book.setBookKind(bookKind);
        // bookFrom 1 makes the existence checks look the task up by shId, the same key used in
        // addTask below.
        book.setBookFrom(1);
        book.setBookState(0);
        book.setDownDate(StringUtils.date2String2(new Date()));
        //设置书籍缓存至本地之后的本地路径，供后续阅读进行文件调用
        String zipFileName = null;
        // Example: id 305 with kind "epub" gives the file name "305.epub". With an empty kind the
        // name stays null, and string concatenation puts the text "null" at the end of the book
        // path.
        if(!TextUtils.isEmpty(bookKind)) {
            zipFileName = book.getBookId() + "." + bookKind;
        }
        book.setBookPath(ConstantUtil.getSDCardPath() + File.separator
                + "MicrobookRoom/Books" + File.separator + zipFileName);

        // Nothing is queued if a row with this shId already exists; in that case only non-trial
        // callers get the toast.
        if (DBUtils.getInstance().getBookInfoByShId(book.getBookShId()) == null) {
            DBUtils.getInstance().addBook(book);
            DownloadListener downloadListener = new BookDownloadListener();
            downloadListener.setUserTag(book);
            ToastUtils.showToast(bean.getName() + "加入下载列表");
            // The task key is the bean's shId, the same key that BookDownloadListener removes on
            // failure; the row is added to the database before the task is queued.
            downloadManager.addTask(
                    zipFileName,
                    bean.getShId(),
                    book,
                    null,
                    downloadListener, 3);
            // The callback is notified only when a task was actually queued.
            if (addNewTask != null) {
                addNewTask.addNewBookTask();
            }
        } else {
            if (!isTry) {
                ToastUtils.showToast("已加入下载列表，请下载其他的");
            }
        }
    }

    /**
     * 将对应听书章节数据录入数据库，并进行缓存文件下载
     */
    public void insertAudioIntoDB(AudioDetailBean audioBean, EpisodesBean episodeBean, String mUrlPath) {
        // 将bean转化为可供数据库操作的BookInfo数据对象，并保存在数据库
        BookInfoNew book = new BookInfoNew();
        // bookType 1 matches the audio branch of the switch in download; bookFrom 1 matches book
        // rows from this class.
        book.setBookFrom(1);
        book.setBookId(audioBean.getId() + "");
        book.setBookShId(audioBean.getShId());
        book.setBookType(1);
        book.setBookName(audioBean.getName());
        book.setRecentNo(DBUtils.getInstance().getMaxRecentNo() + 1);
        book.setAuthor(audioBean.getAnnouncer());
        book.setBookCoverPath(audioBean.getCoverImgUrl());
        book.setDownDate(StringUtils.date2String2(new Date()));
        // A row is created once per audio id; later episodes of the same audio only refresh its
        // download date and recent number.
        if (DBUtils.getInstance().getBookInfobyBookId(book.getBookId()) == null) {
            DBUtils.getInstance().addBook(book);
        } else {
            DBUtils.getInstance().updateDownDate(book.getBookId(), book.getDownDate());
            DBUtils.getInstance().updateRecentNo(book.getBookId());
        }
        // A chapter row is added on every call; this method does not check whether the episode was
        // queued before.
        ChapterInfoNew chapterInfo = new ChapterInfoNew();
        chapterInfo.setDownloadUrl(mUrlPath);
        chapterInfo.setBookId(audioBean.getId() + "");
        chapterInfo.setChapterId(episodeBean.getId() + "");
        chapterInfo.setAudioShId(audioBean.getShId());
        chapterInfo.setAudioEpisodeShId(episodeBean.getShId());
        chapterInfo.setChapterName(episodeBean.getName());
        // Example: audio id 12 and episode id 7 give the file "12-7.mp3", used both for the
        // chapter path and as the task's file name.
        chapterInfo.setChapterPath(ConstantUtil.getChapterStoragePath(chapterInfo.getBookId(),chapterInfo.getBookId() + "-" + chapterInfo.getChapterId() + ".mp3"));
        DBUtils.getInstance().addChapterInfo(chapterInfo);
        // The shared manager is pointed at MicrobookRoom/Tings/<audio id> just before addTask,
        // because book downloads set it to the Books folder.
        downloadManager.setTargetFolder(ConstantUtil.getSDCardPath()
                + File.separator + "MicrobookRoom/Tings"+File.separator+audioBean.getId());
        DownloadListener downloadListener = new ListenDownloadListener();
        downloadListener.setUserTag(chapterInfo);
        ToastUtils.showToast(episodeBean.getName() + "加入下载列表");
        // The key is the audio shId followed by the episode shId, e.g. "a1" and "e9" give "a1e9";
        // listenBookExistOnLocal checks this key and ListenDownloadListener removes it on success.
        downloadManager.addTask(
                chapterInfo.getBookId() + "-" + chapterInfo.getChapterId() + ".mp3",
                audioBean.getShId()+episodeBean.getShId(),
                chapterInfo,
                null,
                downloadListener, 4);
        // Without a listen callback the shelf is refreshed through the event bus, using the
        // current number of books.
        if(addNewListenTask != null) {
            addNewListenTask.addNewListenTask();
        }else {
            sendMsg(DBUtils.getInstance().getAllBookList().size());
        }
    }

    /**
     * 刷新听书我的书架
     *
     * @param pos
     */
    private void sendMsg(int pos) {
        // Receivers of the "his_listen_shelf" channel get the Integer posted here.
        LiveEventBus.get().with("his_listen_shelf", Integer.class).post(pos);
    }

    // 在线书城不使用此接口
    @Override
    public void download(UrlInfo info, IAddNewBookTask addNewTask, IAddNewListenTask addNewListenTask, Context context) {
    }

    /**
     * 书籍下载过程的回调
     *
     */
    private class BookDownloadListener extends DownloadListener {

        @Override
        public void onFinish(DownloadInfo downloadInfo) {

            // The tag is the BookInfoNew attached in insertBookIntoDB; without it there is nothing
            // to open or clean up.
            if (getUserTag() == null)
                return;
            BookInfoNew book = (BookInfoNew) getUserTag();
            // A finish event alone is not taken as success: the file at the stored book path is
            // checked, and if it is missing the task, the type-0 row and the callback entry are
            // removed.
            if (BookUtils.isBookNull(book.getBookPath())) {
                if (!book.isTry()) {
                    ToastUtils.showToast(book.getBookName() + "未下载成功，请重新下载");
                }else {
                    ToastUtils.showToast(book.getBookName() + "资源获取失败，请重新尝试");
                }
                downloadManager.removeTask(book.getBookShId(), true);
                DBUtils.getInstance().deleteBookInfo(book.getBookId(), 0);
                if (addNewTask != null) {
                    addNewTask.deleteNewBookTask();
                }
                MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID,"fail");
                return;
            }

            // A trial book opens straight in the reader; otherwise the book is synced to the
            // shelf, the callback is notified and success is logged.
            if (book.isTry()) {// 试读书籍下载完成后直接打开阅读
                Uri fileUri = Uri.parse(book
                        .getBookDecPath(FBReaderApplication.getApplication()));
                FBReader.openBookActivity(UIUtils.getContext(), null, null,
                        fileUri, book);
            } else {
                ToastUtils.showToast(book.getBookName() + "下载完成");
                new PostBookShelfData().addBookShelfData(context,book.getBookId(),book.getBookKind(), book.getBookShId());
                if (addNewTask != null) {
                    addNewTask.addNewBookTask();
                }
                MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID,"success");
            }
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {

        }

        @Override
        public void onNetWorkError(DownloadInfo downloadInfo) {
            // Only a toast is shown; the task and the row stay as they are.
            ToastUtils.showToast("网络异常！");

        }


        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg,
                            Exception e) {
            if (getUserTag() == null)
                return;
            BookInfoNew book = (BookInfoNew) getUserTag();

            // Only non-trial downloads are rolled back, with the error text and a failure toast;
            // trial ones keep their task and row, and both kinds log a failure.
            if (!book.isTry()) {
                ToastUtils.showToast(book.getBookName() + errorMsg);
                downloadManager.removeTask(book.getBookShId(), true);
                DBUtils.getInstance().deleteBookInfo(book.getBookId(), 0);
                if (addNewTask != null) {
                    addNewTask.deleteNewBookTask();
                }
                ToastUtils.showToast(book.getBookName() + "下载失败");
            }
            MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID,"fail");
        }
    }

    private class ListenDownloadListener extends DownloadListener {

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            if (getUserTag() == null)
                return;
            // The tag is the ChapterInfoNew attached in insertAudioIntoDB.
            ChapterInfoNew chapter = (ChapterInfoNew) getUserTag();

            // A missing file drops this chapter row, and the type-1 book row goes too once the
            // book has no chapters left; a null chapter list keeps the book row.
            if (BookUtils.isBookNull(chapter.getChapterPath())) {
                ToastUtils.showToast(chapter.getChapterName() + "未下载成功，请重新下载");
                DBUtils.getInstance().deleteChapterById(chapter.getBookId(), chapter.getChapterId());
                List<ChapterInfoNew> chapterInfoNewList = DBUtils.getInstance().getAllChaptersByBookId(chapter.getBookId());
                if (chapterInfoNewList != null && chapterInfoNewList.size() == 0) {
                    //则将整本书删除
                    DBUtils.getInstance().deleteBookInfo(chapter.getBookId(), 1);
                }
                MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID,"fail");
                return;
            } else {
                LogUtils.e("onlinedown=====chapter",""+chapter.toString());
                // Chapter state 4 is written and the task under audioShId plus episodeShId is
                // removed, so later existence checks find no task and rely on the database.
                DBUtils.getInstance().updateChapterState(chapter.getBookId(), chapter.getChapterId(), 4);
                DBUtils.getInstance().updateRecentNo(chapter.getBookId());
                downloadManager.removeTask(chapter.getAudioShId()+chapter.getAudioEpisodeShId());
                ToastUtils.showToast(chapter.getChapterName() + "下载完成");
                AudioItemEvent.Builder builder = new AudioItemEvent.Builder().downloadData(chapter);
                // The event carries the finished chapter; the home screen is notified only if it
                // is the current activity.
                LiveEventBus.get().with("audioitemevent", AudioItemEvent.class).post(builder.build());
                new PostBookShelfData().addListenShelfData(chapter.getBookId(),chapter.getChapterId(),chapter.getAudioShId());
                if (FBReaderApplication.CURRENT_ACTIVITY != null) {
                    if (FBReaderApplication.CURRENT_ACTIVITY instanceof HomeNewActivity) {
                        ((HomeNewActivity) FBReaderApplication.CURRENT_ACTIVITY).notifyListenBook();
                    }
                }
                MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID,"success");
            }

        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {

        }

        @Override
        public void onNetWorkError(DownloadInfo downloadInfo) {
        }


        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg,
                            Exception e) {
            if (getUserTag() == null)
                return;
            ChapterInfoNew chapterInfoNew = (ChapterInfoNew) getUserTag();
            // Unlike the missing-file path, an error keeps the chapter row and task and only
            // reports the failure.
            ToastUtils.showToast(chapterInfoNew.getChapterName() + "下载失败");
            MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID,"fail");
        }

    }


}
