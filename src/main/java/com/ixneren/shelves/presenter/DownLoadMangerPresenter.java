/*
 * Builds the pending-download lists for the download screen and acts on their tasks through the
 * shared DownloadManager. The book list comes from local database books matched to manager tasks.
 * The audio list comes from every manager task that carries a ChapterInfoNew, each joined to its
 * stored book. Both lists are built off the main thread and handed to the View on the main thread.
 * Start, pause, check and clear map each item to a task key using getBookTaskKey or
 * getAudioTaskKey, chosen by item type, so those keys must match the ones the tasks were
 * registered under.
 */
package com.ixneren.shelves.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.foundation.rxandroid2.schedulers.AndroidSchedulers;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.shelves.bean.AudioDownloadItem;
import com.ixneren.shelves.bean.BookDownloadItem;
import com.ixneren.shelves.bean.DownloadItem;
import com.ixneren.shelves.contract.DownLoadMangerContract;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;

public class DownLoadMangerPresenter implements DownLoadMangerContract.DownLoadPresenter {
    private DownLoadMangerContract.View iView;
    private Context context;
    /**
     * Taken once at construction from DownloadService, and used by every method below.
     */
    private DownloadManager downloadManager = DownloadService.getDownloadManager();

    public DownLoadMangerPresenter(DownLoadMangerContract.View iView, Context context) {
        this.iView = iView;
        this.context = context;
    }

    @Override
    public void getBookDownLoadList() {
        Observable.create(new ObservableOnSubscribe<List<BookDownloadItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BookDownloadItem>> e) throws Exception {
                List<BookDownloadItem> bookList = new ArrayList<>();
                List<BookInfoNew> books = DBUtils.getInstance().getAllBookList(0);
                for (BookInfoNew bin : books) {
                    DownloadInfo downloadInfo = null;
                    // The key choice matches getBookTaskKey. Source 1 prefers bookShId and falls
                    // back to bookId, and sources 0, 2 and 3 use bookId. A book from any other
                    // source gets no lookup and is skipped.
                    if (bin.getBookFrom() == 1) {
                        if (!TextUtils.isEmpty(bin.getBookShId())) {
                            downloadInfo = downloadManager.getDownloadInfo(bin.getBookShId());
                        } else if (!TextUtils.isEmpty(bin.getBookId())) {
                            downloadInfo = downloadManager.getDownloadInfo(bin.getBookId());
                        }
                    } else if (bin.getBookFrom() == 2 || bin.getBookFrom() == 3 || bin.getBookFrom() == 0) {
                        downloadInfo = downloadManager.getDownloadInfo(bin.getBookId());
                    }

                    // Only books with an existing, unfinished task are listed, so finished books
                    // and books with no task drop out.
                    if (downloadInfo != null && downloadInfo.getState() != DownloadManager.FINISH) {
                        bookList.add(new BookDownloadItem(bin));
                    }
                }
                e.onNext(bookList);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BookDownloadItem>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<BookDownloadItem> bookDownloadItems) {
                        // The cast holds because subscribe always emits the ArrayList it created.
                        iView.showBookList((ArrayList<BookDownloadItem>) bookDownloadItems);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getListenDownLoadList() {
        Observable.create(new ObservableOnSubscribe<List<AudioDownloadItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AudioDownloadItem>> e) throws Exception {
                List<DownloadInfo> list = downloadManager.getAllTask();
                List<AudioDownloadItem> audioList = new ArrayList<>();
                for (DownloadInfo downloadInfo : list) {
                    // Only tasks whose data is a chapter count as audio, and finished ones are
                    // excluded.
                    if (downloadInfo.getData() instanceof ChapterInfoNew && downloadInfo.getState() != DownloadManager.FINISH) {
                        ChapterInfoNew cin = (ChapterInfoNew) downloadInfo.getData();
                        BookInfoNew bin = DBUtils.getInstance().getBookInfobyBookId(cin.getBookId());
                        // A task whose book record is no longer in the database is skipped.
                        if (bin == null) {
                            continue;
                        }
                        // The chapter's name and ids are copied onto the book so that
                        // getAudioTaskKey can rebuild this chapter's key later. Each unfinished
                        // chapter becomes its own item, so one book can appear several times.
                        bin.setCurChapterName(cin.getChapterName());
                        bin.setCurChapterShId(cin.getAudioEpisodeShId());
                        bin.setCurChapterId(cin.getChapterId());
                        audioList.add(new AudioDownloadItem(bin));
                    }
                }
                e.onNext(audioList);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AudioDownloadItem>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<AudioDownloadItem> audioDownloadItemList) {
                        iView.showListenList((ArrayList<AudioDownloadItem>) audioDownloadItemList);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void startAllDownloadTask(List<DownloadItem> dataList) {
        // Type 0 items are restarted under the book key, and every other type under the audio key.
        for (DownloadItem data : dataList) {
            if (data.getItemType() == 0) {
                downloadManager.restartTask(getBookTaskKey(data));
            } else {
                downloadManager.restartTask(getAudioTaskKey(data));
            }
        }
        // This is called once, after all restarts are issued, without waiting for the downloads.
        iView.startAllTaskFinish();
    }

    @Override
    public void stopAllDownloadTask(List<DownloadItem> dataList) {
        for (DownloadItem download : dataList) {
            if (download.getItemType() == 0) {
                downloadManager.pauseTask(getBookTaskKey(download));
            } else {
                downloadManager.pauseTask(getAudioTaskKey(download));
            }
        }
        // As with starting, the view hears about it right after the pause calls are issued.
        iView.stopAllTaskFinish();
    }

    @Override
    public boolean isAllDownloading(List<DownloadItem> dataList) {
        // Returns true at the first item whose task is downloading or waiting. It returns false
        // for an empty list, for items with no task, and when every task is in another state.
        for (DownloadItem download : dataList) {
            DownloadInfo downloadInfo;
            if (download.getItemType() == 0) {
                downloadInfo = downloadManager.getDownloadInfo(getBookTaskKey(download));
            } else {
                downloadInfo = downloadManager.getDownloadInfo(getAudioTaskKey(download));
            }

            if (downloadInfo != null && downloadInfo.getState() == DownloadManager.DOWNLOADING) {
                return true;
            }
            if (downloadInfo != null && downloadInfo.getState() == DownloadManager.WAITING) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clearAllDownloadTask(List<DownloadItem> dataList) {
        for (DownloadItem download : dataList) {
            if (download.getItemType() == 0) {
                // For a book, the task is removed, then the book row, its catalog, its decoded
                // file and its book file are deleted in turn.
                downloadManager.removeTask(getBookTaskKey(download), true);
                DBUtils.getInstance().deleteBookInfo(download.dataBean.getBookId(), download.dataBean.getBookType());
                DBUtils.getInstance().deleteCatalogInfoByBookId(download.dataBean.getBookId());
                ConstantUtil.deleteFileOrFolder(new File(download.dataBean.getBookDecPath(context)));
                ConstantUtil.deleteFileOrFolder(new File(download.dataBean.getBookPath()));
                // The list is reloaded inside the loop, so clearing three items starts three
                // separate background reloads.
                getBookDownLoadList();
            } else {
                downloadManager.removeTask(getAudioTaskKey(download), true);
                // If none of the book's stored chapters is finished, the whole book is removed:
                // its row, its chapters and its folder under MicrobookRoom/Tings. Otherwise only
                // this chapter's row is deleted, so the finished chapters remain.
                if (!isExist(download)) {
                    DBUtils.getInstance().deleteBookInfo(download.dataBean.getBookId(), download.dataBean.getBookType());
                    DBUtils.getInstance().deleteChaptersByBookId(download.dataBean.getBookId());
                    ConstantUtil.deleteFileOrFolder(new File(ConstantUtil.getSDCardPath() + File.separator + "MicrobookRoom/Tings" + File.separator + download.dataBean.getBookId()));
                } else {
                    DBUtils.getInstance().deleteChapterById(download.dataBean.getBookId(), download.dataBean.getCurChapterId());
                }
                getListenDownLoadList();
            }
        }
        // Shown once after the loop, which may be before the background reloads deliver their
        // lists.
        iView.showMsg("清空成功");


    }

    /**
     * True when any stored chapter of the book has the manager's FINISH state, and false when the
     * book has no chapters.
     */
    private boolean isExist(DownloadItem download) {
        List<ChapterInfoNew> chapterList = DBUtils.getInstance().getAllChaptersByBookId(download.dataBean.getBookId());
        for (ChapterInfoNew cin : chapterList) {
            if (cin.getChapterState() == DownloadManager.FINISH) {
                return true;
            }
        }
        return false;
    }


    /**
     * Examples: source 1 with bookShId "s1" gives "s1". Source 1 with an empty bookShId and bookId
     * "b1" gives "b1". Source 2 gives the bookId. Any other source falls through to "".
     */
    private String getBookTaskKey(DownloadItem download) {
        if (download.dataBean.getBookFrom() == 1) {
            if (!TextUtils.isEmpty(download.dataBean.getBookShId())) {
                return download.dataBean.getBookShId();
            } else if (!TextUtils.isEmpty(download.dataBean.getBookId())) {
                return download.dataBean.getBookId();
            }
        } else if (download.dataBean.getBookFrom() == 2 || download.dataBean.getBookFrom() == 3 || download.dataBean.getBookFrom() == 0) {
            return download.dataBean.getBookId();
        }
        return "";
    }

    /**
     * Joins the book and chapter identifiers as text. Source 1 with a bookShId uses both short
     * ids. Otherwise bookId "b1" with current chapter id 7 gives "b17".
     */
    private String getAudioTaskKey(DownloadItem download) {
        if (download.dataBean.getBookFrom() == 1) {
            if (!TextUtils.isEmpty(download.dataBean.getBookShId())) {
                return download.dataBean.getBookShId() + download.dataBean.getCurChapterShId();
            } else if (!TextUtils.isEmpty(download.dataBean.getBookId())) {
                return download.dataBean.getBookId() + download.dataBean.getCurChapterId();
            }
        } else if (download.dataBean.getBookFrom() == 2 || download.dataBean.getBookFrom() == 3 || download.dataBean.getBookFrom() == 0) {
            return download.dataBean.getBookId() + download.dataBean.getCurChapterId();
        }
        return "";
    }

}
