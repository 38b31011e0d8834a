/*
 * Starts book downloads from a server on the local network, for either a text book or an audio
 * book, depending on the book type in the UrlInfo. For a text book, it checks the local database
 * and download manager for an existing copy or task, fetches the book's details as JSON, saves a
 * BookInfoNew row and queues one file download. For an audio book, it fetches the chapter list,
 * saves the book row and shows a dialog; each confirmed chapter becomes its own download task and
 * database row. ListenDownloadListener then updates or removes those rows when a chapter finishes.
 * The context and both task callbacks are kept in fields, so the asynchronous callbacks use
 * whatever the latest download call stored.
 */
package com.ixneren.microbookroom.download;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.MyTingBookListDialog;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.bean.LocalBookDetail;
import com.ixneren.microbookroom.bean.LocalListenBookDetail;
import com.ixneren.microbookroom.bean.UrlInfo;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.utils.BookUtils;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.SingleToast;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;
import okserver.listener.DownloadListener;

/**
 * Receives the context and refresh callbacks on each download call rather than in the constructor,
 * so one instance can serve several requests.
 */
public class LocalDownload implements IDownload {

    /**
     * Notified after a text book task is queued so the caller can refresh its list; may be null.
     */
    private IAddNewBookTask addNewTask;
    /**
     * Shared manager from DownloadService; its target folder is global state that each path resets
     * before adding a task.
     */
    private DownloadManager downloadManager;
    private Context context;
    /**
     * Notified whenever audio book rows or tasks change (added, cancelled, finished, failed); may
     * be null.
     */
    private IAddNewListenTask addNewListenTask;

    public LocalDownload() {
        downloadManager = DownloadService.getDownloadManager();
    }

    /**
     * Overwrites the shared fields and then dispatches on book type: 0 and 6 take the text path, 1
     * and 7 take the audio path, and 2, 3 and any other type do nothing.
     */
    @Override
    public void download(UrlInfo info, IAddNewBookTask addNewTask, IAddNewListenTask addNewListenTask, Context context) {
        this.context = context;
        this.addNewTask = addNewTask;
        this.addNewListenTask=addNewListenTask;
        switch (info.getBookType()) {
            case 0:
            case 6:
                // Sets the book folder here and again before addTask, because the audio path can
                // change the shared folder while the detail request is in flight.
                downloadManager.setTargetFolder(ConstantUtil.getSDCardPath() + File.separator + "MicrobookRoom/Books" + File.separator);
                // The detail request is only sent when bookExistOnLocal returns false; that method
                // has already shown a toast otherwise.
                if (!bookExistOnLocal(info)) {//书籍尚未下载或加入下载列表
                    String getBookUrl = getLocalBookInfoUrl(info);
                    LogUtil.d("图书详情地址：", getBookUrl);
                    getBookDetailsInfo(getBookUrl, info);
                }
                break;
            case 1:
            case 7://听书
                // The audio path makes no existence check; already downloaded chapters are
                // filtered out after the chapter list arrives.
                String getBooklUrl = getLocalBookInfoUrl(info);
                getListenBookDetail(getBooklUrl, info);
                break;
            case 2:
                break;
            case 3:
                break;

        }
    }


    /**
     * Returns true, after showing a toast, when the book is already queued or already downloaded.
     * A book with no database row is always reported as absent. The task tag depends on the book's
     * source: source 1 uses the ShId, sources 0, 2 and 3 use the book id as a string, and any
     * other source leaves the task lookup null.
     */
    private boolean bookExistOnLocal(UrlInfo info) {
        DownloadInfo di = null;
        BookInfoNew bin = DBUtils.getInstance().getBookInfobyBookId(info.getBookId());
        if (bin == null) {
            return false;
        }
        if (bin.getBookFrom() == 1) {//使用ShId查找下载任务
            di = downloadManager.getDownloadInfo(bin.getBookShId());
        } else if (bin.getBookFrom() == 2 || bin.getBookFrom() == 3|| bin.getBookFrom() == 0) {
            di = downloadManager.getDownloadInfo(bin.getBookId() + "");
        }
        // A task in any state other than 4 counts as still queued. State 4 is the value onFinish
        // writes for a completed chapter, and here it means the book is already on the shelf.
        if (di != null && di.getState() != 4) {
            ToastUtils.showToast("已加入下载列表，请下载其他的");
            return true;
        }  else if (bin != null && di != null && di.getState() == 4) {
            ToastUtils.showToast("无需再次下载，请直接到书架查看");
            return true;
        } else if (bin != null&&bin.getBookState() == 4) {
            ToastUtils.showToast("无需再次下载，请直接到书架查看");
            return true;
        }
        return false;
    }

    /**
     * Builds the detail URL for port 55555 from the book id and type. The result is an empty
     * string when the IP is empty or not in one of the three listed private address prefixes.
     */
    private String getLocalBookInfoUrl(UrlInfo info) {
        /**
         * 本地服务器图书信息网址
         * http://<ip>:55555/web/bookinfo.aspx?id=?&t=?
         * id:图书ID
         * t： 图书类型
         */
        String bookInfoUrl = "";
        String ipAdrss = info.getIp();
        if (!TextUtils.isEmpty(ipAdrss)) {
            if (ipAdrss.startsWith("10.") || ipAdrss.startsWith("172.") || ipAdrss.startsWith("192.168.")) {
                bookInfoUrl = "http://" + ipAdrss + ":55555/web/bookinfo.aspx?id=" + info.getBookId() + "&t=" + info.getBookType();
            }
        }
        return bookInfoUrl;
    }


    /**
     * Runs asynchronously. The database insert, task creation and callback all happen in
     * onSuccess, after the caller has returned.
     */
    private void getBookDetailsInfo(final String getBooklUrl, final UrlInfo info) {
        OkGo.get(getBooklUrl).execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                ToastUtils.showToast("正在获取图书信息,请稍候……");
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    LogUtil.d("返回信息", s);
                    LocalBookDetail localBookDetail = JSONObject.parseObject(s, LocalBookDetail.class);
                    // A parse failure throws JSONException and is caught below. A null result or
                    // success=false shows the same failure toast.
                    if (localBookDetail != null && localBookDetail.success) {
                        LocalBookDetail.LocalBookInfo localBookInfo = localBookDetail.object;
                        BookInfoNew chs = new BookInfoNew();
                        // Marks the row as coming from source 3 with an empty ShId, so
                        // bookExistOnLocal later finds its task by the book id string, which
                        // matches the tag passed to addTask below.
                        chs.setBookFrom(3);
                        chs.setBookId(info.getBookId());
                        chs.setBookType(0);
                        chs.setReadNumPer(-1);
                        chs.setReadNum(-1);
                        // One above the current maximum recent number, which places the new book
                        // first in recent order.
                        chs.setRecentNo(DBUtils.getInstance().getMaxRecentNo() + 1);
                        chs.setTry(false);
                        chs.setBookName(localBookInfo.getName());
                        chs.setAuthor(localBookInfo.getAuthor());
                        chs.setBookCoverPath(localBookInfo.getPicPathAddress());
                        chs.setDownloadUrl(localBookInfo.getBookUrl());
                        chs.setDownloadUrl(getBooklUrl);
                        chs.setBookState(0);
                        chs.setBookShId("");
                        String fileName = null;
                        // The file name is the part of the book URL after the last '/'. The kind
                        // is everything after the first '.' of that name, so "novel.txt" gives
                        // "txt" and "a.b.epub" gives "b.epub".
                        if (!TextUtils.isEmpty(localBookInfo.getBookUrl())) {
                            fileName = localBookInfo.getBookUrl().substring(localBookInfo.getBookUrl().lastIndexOf('/') + 1);
                            chs.setBookKind(fileName.substring(fileName.indexOf('.') + 1));
                        }
                        String path = ConstantUtil.getSDCardPath() + File.separator + "MicrobookRoom/Books" + File.separator + fileName;
                        chs.setBookPath(path);
                        // Inserts the row only if none exists for this id, so a retry does not
                        // create a duplicate.
                        if (DBUtils.getInstance().getBookInfobyBookId(chs.getBookId()) == null) {
                            DBUtils.getInstance().addBook(chs);
                        }
                        GetRequest localgetRequest = OkGo.get(localBookInfo.getBookUrl());
                        SingleToast.showToast(localBookInfo.getName() + "加入下载列表", context);
                        downloadManager.setTargetFolder(ConstantUtil.getSDCardPath() + File.separator + "MicrobookRoom/Books" + File.separator);
                        // Tags the task with the book id and stores the BookInfoNew as its data;
                        // no listener is attached to text book tasks.
                        downloadManager.addTask(fileName, info.getBookId(), chs, localgetRequest, null, 5);
                        if (addNewTask != null) {
                            addNewTask.addNewBookTask();
                        }
                    } else {
                        ToastUtils.showToast("获取图书信息失败");
                    }
                } catch (JSONException e) {
                    ToastUtils.showToast("获取图书信息失败");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.showToast("网络连接失败");
            }
        });
    }


    /*
     * 获取听书的信息
     * */
    private void getListenBookDetail(final String url, final UrlInfo info) {
        OkGo.get(url).execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                ToastUtils.showToast("正在获取图书信息,请稍候……");

            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A parse error returns early with a toast. The checks below then handle a null
                // result or success=false.
                LocalListenBookDetail localListenBookDetail;
                try {
                    localListenBookDetail = JSONObject.parseObject(s, LocalListenBookDetail.class);
                } catch (JSONException e) {
                    ToastUtils.showToast("获取听书信息失败");
                    return;
                }
                if (localListenBookDetail != null && localListenBookDetail.success) {
                    LocalListenBookDetail.LocalListenBookBean localListenBookBean = localListenBookDetail.object;
                    // Each entry becomes one chapter, keyed by its audio file address.
                    List<LocalListenBookDetail.LocalListenBookBean.ListBean> listBeen = localListenBookBean.list;
                    BookInfoNew chs = new BookInfoNew();
                    chs.setBookFrom(3);
                    chs.setBookId(info.getBookId());
                    chs.setBookType(1);
                    chs.setBookName(localListenBookBean.bookName);
                    chs.setAuthor(localListenBookBean.authorName);
                    chs.setRecentNo(DBUtils.getInstance().getMaxRecentNo() + 1);
                    chs.setBookCoverPath(localListenBookBean.imgUrlAddress);
                    chs.setBookShId("");
                    // An existing book only has its recent number raised. A new row is inserted
                    // before the dialog, so cancelSelected can remove it again.
                    if (DBUtils.getInstance().getBookInfobyBookId(chs.getBookId()) == null) {
                        DBUtils.getInstance().addBook(chs);
                    } else {
                        DBUtils.getInstance().updateRecentNo(info.getBookId());
                    }
                    if (addNewListenTask != null) {
                        addNewListenTask.addNewListenTask();
                    }
                    // Chapters already stored for this book; they are used to tell which server
                    // chapters are new.
                    List<ChapterInfoNew> localChapters = DBUtils.getInstance().getAllChaptersByBookId(chs.getBookId());
                    //待下载的章节集合
                    List<ChapterInfoNew> undownloadChapters = new ArrayList<>();
                    //所有的章节集合
                    List<ChapterInfoNew> allChapters=new ArrayList<>();
                    // Every chapter from the server goes into both lists; only undownloadChapters
                    // is filtered afterwards.
                    for (int i = 0; i < listBeen.size(); i++) {
                        //参考地址：http://203.0.113.20:82/audio/22/22890/148940810253284.mp3
                        String downloadUrl = listBeen.get(i).audioFileEnAddrCode;
                        ChapterInfoNew chapterInfoNew = new ChapterInfoNew();
                        // The chapter id is the book id followed by the file name without its
                        // extension, so "148940810253284.mp3" adds "148940810253284". The file
                        // name needs an extension.
                        chapterInfoNew.setChapterId(info.getBookId() + downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1, downloadUrl.lastIndexOf('.')));
                        chapterInfoNew.setBookId(info.getBookId() );
                        chapterInfoNew.setDownloadUrl(downloadUrl);
                        undownloadChapters.add(chapterInfoNew);
                        allChapters.add(chapterInfoNew);
                    }
                    //将已下载的章节从网络获取的章节集合中删除
                    undownloadChapters.removeAll(localChapters);
                    // The filtered list only decides whether to show the dialog, and the dialog
                    // receives the full chapter list. With three server chapters and three stored
                    // equal ones, the size is 0 and only the toast appears.
                    if (undownloadChapters.size() > 0) {
                        showListenBookDialog(allChapters,chs);
                    } else {
                        ToastUtils.showToast("没有需要下载的章节，请下载其他书籍。");
                    }
                } else {
                    ToastUtils.showToast("获取听书信息失败");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.showToast("网络连接失败");
            }
        });
    }

    /**
     * The dialog is not cancelable, so it closes only through confirmChapters or cancelSelected,
     * and both of those call dismiss.
     */
    private void showListenBookDialog(List<ChapterInfoNew> allChapters,final BookInfoNew bookInfoNew) {
        MyTingBookListDialog myTingBookListDialog = new MyTingBookListDialog(context, R.style.myalterstyle) {
            @Override
            public void confirmChapters(List<ChapterInfoNew> obj) {
                // An empty selection keeps the dialog open with a prompt.
                if (obj.size() > 0) {
                    for (ChapterInfoNew chapterInfoNew : obj) {
                        GetRequest getRequest = OkGo.get(chapterInfoNew.getDownloadUrl());
                        DownloadListener downloadListener = new ListenDownloadListener();
                        downloadListener.setUserTag(chapterInfoNew);
                        // The folder is per book, under Tings, and is set before every addTask
                        // because the manager is shared with the text path.
                        downloadManager.setTargetFolder(ConstantUtil.getSDCardPath() + File.separator + "MicrobookRoom/Tings" + File.separator + chapterInfoNew.getBookId());
                        SingleToast.showToast(bookInfoNew.getBookName() + "加入下载列表", context);
                        // The task tag is book id plus chapter id, and the file name puts a '-'
                        // between them. With book id 22 and chapter id "22148940810253284", the
                        // tag is "2222148940810253284" and the file is "22-22148940810253284.mp3".
                        // ListenDownloadListener removes the task by that same tag.
                        downloadManager.addTask(chapterInfoNew.getBookId() + "-" + chapterInfoNew.getChapterId() + ".mp3", chapterInfoNew.getBookId() + chapterInfoNew.getChapterId(), chapterInfoNew, getRequest, downloadListener, 6);
                        // Chapter rows are saved when a chapter is queued; onFinish deletes the
                        // row again if the file did not download.
                        DBUtils.getInstance().addChapterInfo(chapterInfoNew);
                    }
                    if (addNewListenTask != null) {
                        addNewListenTask.addNewListenTask();
                    }
                    dismiss();
                } else {
                    ToastUtils.showToast("请选择要下载的章节!");
                }
            }

            @Override
            public void cancelSelected(BookInfoNew bin) {
                // Deletes the book only when it has no chapters stored, which clears a row
                // inserted just before the dialog while keeping books that already have chapters.
                if (DBUtils.getInstance().getAllChaptersByBookId(bin.getBookId()).size() <= 0) {
                    DBUtils.getInstance().deleteBookInfo(bin.getBookId(), bin.getBookType());
                    if (addNewListenTask != null) {
                        addNewListenTask.addNewListenTask();
                    }
                }
                dismiss();
            }
        };
        myTingBookListDialog.initData(allChapters,bookInfoNew);
        myTingBookListDialog.setCancelable(false);
        myTingBookListDialog.show();
    }

    /**
     * Each instance carries one ChapterInfoNew as its user tag, set before the task is added.
     * Every callback returns early when the tag is missing.
     */
    private class ListenDownloadListener extends DownloadListener {

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
        }


        @Override
        public void onNetWorkError(DownloadInfo downloadInfo) {
            ToastUtils.showToast("网络异常！");
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            if (getUserTag() == null) {
                return;
            }
            ChapterInfoNew chapterInfoNew = (ChapterInfoNew) getUserTag();
            // Treated as a failed download when BookUtils.isBookNull returns true for the
            // chapter's path.
            if (BookUtils.isBookNull(chapterInfoNew.getChapterPath())) {
                ToastUtils.showToast(chapterInfoNew.getChapterName() + "未下载成功，请重新下载");
                DBUtils.getInstance().deleteChapterById(chapterInfoNew.getBookId(), chapterInfoNew.getChapterId());
                // After the chapter row is deleted, an empty chapter list means no chapter of this
                // book was downloaded, so the book row of type 1 is deleted as well.
                List<ChapterInfoNew> undownloadChapters = DBUtils.getInstance().getAllChaptersByBookId(chapterInfoNew.getBookId());
                if (undownloadChapters != null && undownloadChapters.size() == 0) {//整本书一个章节都没下载成功
                    DBUtils.getInstance().deleteBookInfo(chapterInfoNew.getBookId(), 1);
                }
                // Removes the task by the same book id plus chapter id tag used by addTask, in
                // both the failure branch and the success branch.
                downloadManager.removeTask(chapterInfoNew.getBookId() + chapterInfoNew.getChapterId());
                if (addNewListenTask != null) {
                    addNewListenTask.addNewListenTask();
                }
                MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID, "fail");
            } else {
                // Marks the chapter with state 4, the value bookExistOnLocal reads as already
                // downloaded, and raises the book in recent order.
                DBUtils.getInstance().updateChapterState(chapterInfoNew.getBookId(), chapterInfoNew.getChapterId(), 4);
                DBUtils.getInstance().updateRecentNo(chapterInfoNew.getBookId());
                ToastUtils.showToast(chapterInfoNew.getChapterName() + "下载完成");
                // Also reports the chapter, with its audio ShId, through PostBookShelfData.
                new PostBookShelfData().addListenShelfData(chapterInfoNew.getBookId(),chapterInfoNew.getChapterId(),chapterInfoNew.getAudioShId());
                downloadManager.removeTask(chapterInfoNew.getBookId() + chapterInfoNew.getChapterId());
                if (addNewListenTask != null) {
                    addNewListenTask.addNewListenTask();
                }
                MobclickAgent.onEvent(context, ConstantUtil.UMDOWNLOAD_EVENTID, "success");
            }
        }

        /**
         * Only shows a toast; the chapter row and the task are left in place.
         */
        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if(getUserTag()==null){
                return;
            }
            ChapterInfoNew chapterInfoNew = (ChapterInfoNew) getUserTag();
            ToastUtils.showToast(chapterInfoNew.getChapterName() + "下载失败");
        }



    }
}
