/*
 * Provides the bookshelf screens' data as RxJava Observables, drawn from three sources: the server
 * API for view history, collections and restore records; the local database for view history,
 * books and chapters; and the download manager for task states. Server calls send the user token
 * and run on the io scheduler with results on the Android main thread. Local jobs run the same
 * way, read books through LitePalKit or DBUtils, and check download tasks to decide what counts as
 * downloaded or what to delete. Every public method goes through the lazily created ShelfApi held
 * by the single shared instance.
 */
package com.ixneren.shelf2;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.ixneren.LitePalKit;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.foundation.network.NetProvider;
import com.ixneren.microbookroom.foundation.rxandroid2.schedulers.AndroidSchedulers;
import com.ixneren.microbookroom.foundation.util.AppUtil;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.shelf2.localbook.AudioLocalItem;
import com.ixneren.shelf2.localbook.BookLocalItem;
import com.ixneren.shelf2.localbook.LocalItem;
import com.ixneren.shelf2.localrestore.AudioRestoreItem;
import com.ixneren.shelf2.localrestore.BookRestoreItem;
import com.ixneren.shelf2.localrestore.RestoreItem;
import com.ixneren.shelves.bean.BookShelfBean;
import com.ixneren.shelves.bean.BookShelfJsonResult;
import com.ixneren.shelves.bean.ViewBookListJson;
import com.ixneren.shelves.bean.ViewHisBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;

public class ShelfManager {

    /**
     * Built by getApi on its first use and then reused by every server call in this class.
     */
    private ShelfApi shelfApi;
    /**
     * Marked volatile so the double-checked locking in get hands other threads a fully built
     * instance.
     */
    private static volatile ShelfManager instance;

    /**
     * Private so that get is the only way to obtain an instance.
     */
    private ShelfManager() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static ShelfManager get() {
        if (instance == null) {
            synchronized (ShelfManager.class) {
                if (instance == null) {
                    instance = new ShelfManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks for page 1 with a page size of 100, so at most the first 100 server records come back.
     * The request runs on the io scheduler and delivers on the main thread.
     */
    public Observable<ViewBookListJson> loadViewRecords() {
        return getApi().getViewRecords(WebParams.SERVER_URL, UserInfoManager.get().getUserToken(true), 1, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads view history from the local database on an io thread, emits that single list, then
     * completes.
     */
    public Observable<List<ViewHisBean>> loadLocalViewRecords() {
        return Observable.create(new ObservableOnSubscribe<List<ViewHisBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ViewHisBean>> e) throws Exception {
                //从本地数据库拿数据
                List<ViewHisBean> viewHis = DBUtils.getInstance().getViewHis();
                // RxJava 2 does not accept null items, so a null list from the database reaches
                // the subscriber as an error rather than as an item.
                e.onNext(viewHis);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Sends the whole array of ids in one request together with the user token, and delivers the
     * server's JsonResult on the main thread.
     */
    public Observable<JsonResult> deleteViewRecords(Long[] bookIds) {
        return getApi()
                .deleteViewRecords(WebParams.SERVER_URL, bookIds,
                        UserInfoManager.get()
                                .getUserToken(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes the page index and page size to the server unchanged, so paging is up to the caller.
     */
    public Observable<ViewBookListJson> loadCollections(int pageIndex, int pageSize) {
        return getApi()
                .getCollections(WebParams.SERVER_URL, UserInfoManager.get().getUserToken(true), pageIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same pattern as deleteViewRecords, but removes the given ids from the collection list.
     */
    public Observable<JsonResult> deleteCollections(Long[] bookIds) {
        return getApi()
                .deleteCollections(WebParams.SERVER_URL,
                        bookIds,
                        UserInfoManager.get().getUserToken(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sorts the locally stored books into two lists, emitted as a Pair: first the text books that
     * count as downloaded, second the audio books.
     */
    public Observable<Pair<List<LocalItem>, List<LocalItem>>> loadLocalBooks() {
        // The download manager is fetched when this method is called, not when the Observable is
        // subscribed.
        final DownloadManager downloadManager = DownloadService.getDownloadManager();
        return Observable.create(new ObservableOnSubscribe<Pair<List<LocalItem>, List<LocalItem>>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<List<LocalItem>, List<LocalItem>>> e) {
                List<BookInfoNew> allBooks = LitePalKit.get().getAllBooks();
                List<LocalItem> listData = new ArrayList<>();
                List<LocalItem> audioData = new ArrayList<>();
                // A null or empty book list still emits a Pair of two empty lists.
                if (allBooks != null && !allBooks.isEmpty()) {
                    // Declared outside the loop and cleared for each book, so a book whose lookup
                    // branch does not run finds no task.
                    DownloadInfo downloadInfo = null;
                    for (BookInfoNew bin : allBooks) {
                        downloadInfo = null;
                        // Type 0 is handled as a text book. It is listed only if a download task
                        // is found for it and that task's state is 4.
                        if (bin.getBookType() == 0) {
                            // For bookFrom 1 the ShId key is tried first and bookId is the
                            // fallback. For example, an empty ShId with bookId "123" looks up task
                            // "123", and if both are empty no lookup runs and the book is left
                            // out.
                            if (bin.getBookFrom() == 1) {
                                if (!TextUtils.isEmpty(bin.getBookShId())) {
                                    downloadInfo = downloadManager.getDownloadInfo(bin.getBookShId());
                                } else if (!TextUtils.isEmpty(bin.getBookId())) {
                                    downloadInfo = downloadManager.getDownloadInfo(bin.getBookId());
                                }
                            } else if (bin.getBookFrom() == 2 || bin.getBookFrom() == 3 || bin.getBookFrom() == 0) {
                                downloadInfo = downloadManager.getDownloadInfo(bin.getBookId());
                            }
                            if (downloadInfo != null && downloadInfo.getState() == 4) {
                                listData.add(new BookLocalItem(bin));
                            }
                        } else {
                            // Any non-zero type is handled as audio. The book is included if at
                            // least one of its chapters has state 4.
                            List<ChapterInfoNew> chapterInfos = LitePalKit.get().referAudioChapters(bin.getBookId());
                            if (chapterInfos != null && !chapterInfos.isEmpty()) {
                                for (ChapterInfoNew cis : chapterInfos) {
                                    if (cis.getChapterState() == 4) {
                                        audioData.add(new AudioLocalItem(bin));
                                        // Stops at the first matching chapter so that each audio
                                        // book is added at most once.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // The order is fixed: text items first, audio items second.
                e.onNext(new Pair<>(listData, audioData));
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns false as soon as any download task whose data is a chapter of this book has a state
     * other than 4. It returns true otherwise, including when the book has no tasks at all. For
     * example, chapter tasks with states 4, 4, 2 give false at the third task.
     */
    private boolean isTheBookDownload(BookInfoNew bookInfo) {
        DownloadManager downloadManager = DownloadService.getDownloadManager();
        List<DownloadInfo> allTask = downloadManager.getAllTask();
        boolean downloadFinish = true;
        for (DownloadInfo downloadInfo : allTask) {
            // Tasks whose data is not a ChapterInfoNew are ignored.
            if (downloadInfo.getData() instanceof ChapterInfoNew) {
                ChapterInfoNew chapterInfoNew = (ChapterInfoNew) downloadInfo.getData();
                // Compares the chapter's book id with equals, so the two ids must match exactly as
                // strings.
                if (chapterInfoNew.getBookId().equals(bookInfo.getBookId())) {
                    if (downloadInfo.getState() != 4) {
                        downloadFinish = false;
                        break;
                    }
                }
            }
        }
        return downloadFinish;
    }

    /**
     * 删除本地数据
     */
    public Observable<Boolean> deleteLocalBooks(final List<BookInfoNew> infos) {
        // For each given book, removes its database rows, download tasks and files on an io
        // thread, then emits true once after all books are processed.
        final DownloadManager downloadManager = DownloadService.getDownloadManager();
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                List<ChapterInfoNew> chapters;
                for (BookInfoNew bookInfo : infos) {
                    int bookType = bookInfo.getBookType();
                    // For type 1, when isTheBookDownload holds, the whole book goes: every
                    // chapter's tasks, the book and chapter rows, and the folder
                    // MicrobookRoom/Tings/<bookId> under the SD card path.
                    if (bookType == 1) {
                        if (isTheBookDownload(bookInfo)) {
                            chapters = DBUtils.getInstance().getAllChaptersByBookId(bookInfo.getBookId());
                            for (ChapterInfoNew chapterInfo : chapters) {
                                // Each chapter's task is removed under both key forms: bookId
                                // joined to chapterId, and audioShId joined to audioEpisodeShId.
                                downloadManager.removeTask(bookInfo.getBookId() + chapterInfo.getChapterId());
                                downloadManager.removeTask(chapterInfo.getAudioShId() + chapterInfo.getAudioEpisodeShId());
                            }
                            //删除数据库中的对应数据
                            DBUtils.getInstance().deleteBookInfo(bookInfo.getBookId(), bookInfo.getBookType());
                            DBUtils.getInstance().deleteChaptersByBookId(bookInfo.getBookId());
                            //删除已经下载的内容目录文件
                            ConstantUtil.deleteFileOrFolder(new File(ConstantUtil.getSDCardPath() + File.separator + "MicrobookRoom/Tings" + File.separator + bookInfo.getBookId()));
                        } else {
                            // Otherwise only the chapters with state 4 are removed, one by one,
                            // and the book row and the other chapters stay.
                            chapters = DBUtils.getInstance().getAllChaptersByBookId(bookInfo.getBookId());
                            for (ChapterInfoNew chapterInfo : chapters) {
                                // Each file path is built as Tings/<bookId>/<chapter
                                // bookId>-<chapterId>.mp3. For example, book "12" with chapter "5"
                                // gives Tings/12/12-5.mp3.
                                if (chapterInfo.getChapterState() == 4) {
                                    //删除记录
                                    DBUtils.getInstance().deleteChapterById(chapterInfo.getBookId(), chapterInfo.getChapterId());
                                    //删除文件
                                    ConstantUtil.deleteFileOrFolder(new File(ConstantUtil.getSDCardPath() + File.separator + "MicrobookRoom/Tings" + File.separator
                                            + bookInfo.getBookId() + File.separator
                                            + chapterInfo.getBookId() + "-" + chapterInfo.getChapterId() + ".mp3"));

                                    //删除任务
                                    downloadManager.removeTask(bookInfo.getBookId() + chapterInfo.getChapterId());
                                    downloadManager.removeTask(chapterInfo.getAudioShId() + chapterInfo.getAudioEpisodeShId());
                                }
                            }
                        }
                    } else if (bookType == 0) {
                        //删除book表数据
                        DBUtils.getInstance().deleteBookInfo(bookInfo.getBookId(), bookInfo.getBookType());
                        //删除catalog表数据
                        DBUtils.getInstance().deleteCatalogInfoByBookId(bookInfo.getBookId());
                        //删除浏览历史记录
                        DBUtils.getInstance().deleteViewHis(bookInfo.getBookId());

                        //删除本地任务
                        downloadManager.removeTask(bookInfo.getBookId(), true);
                        // The ShId task is removed only when a ShId is set, while the bookId task
                        // is always removed.
                        if (!TextUtils.isEmpty(bookInfo.getBookShId())) {
                            downloadManager.removeTask(bookInfo.getBookShId(), true);
                        }

                        //删除已经下载并解压的内容目录和文件
                        ConstantUtil.deleteFileOrFolder(new File(bookInfo.getBookDecPath(EnvConfig.application)));
                        // Deletes both the unpacked content folder and the stored book file.
                        ConstantUtil.deleteFileOrFolder(new File(bookInfo.getBookPath()));
                    }
                }
                // Emits true however many books were processed. Book types other than 0 and 1 fall
                // through the branches untouched.
                e.onNext(true);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Pairs the server's text-book shelf records with the local text books through zip, which
     * waits for both sources. It returns only the server records not already stored locally, as
     * restore items.
     */
    private Observable<List<RestoreItem>> loadLocalBookRecords() {
        return Observable.zip(getApi().getLocalBookRecords(AppUtil.getIMEI(), WebParams.SERVER_URL, UserInfoManager.get().getUserToken(true)),
                Observable.fromCallable(new Callable<List<BookInfoNew>>() {
                    @Override
                    public List<BookInfoNew> call() {
                        return LitePalKit.get().referAllTextBooks();
                    }
                }),
                new BiFunction<BookShelfJsonResult, List<BookInfoNew>, List<RestoreItem>>() {
                    @Override
                    public List<RestoreItem> apply(BookShelfJsonResult shelfJsonResult, List<BookInfoNew> bookInfos) {
                        List<RestoreItem> loadData = new ArrayList<>();

                        // Stays null only when the local query returns null, and in that case no
                        // record is skipped as already local.
                        HashSet<String> localBooks = null;

                        if (bookInfos != null) {
                            localBooks = new HashSet<>();
                            for (BookInfoNew bookInfo : bookInfos) {
                                // Both ids of each local book go into the set, so a server record
                                // matches on either one.
                                localBooks.add(bookInfo.getBookId());
                                localBooks.add(bookInfo.getBookShId());
                            }
                        }

                        List<BookShelfBean> list = shelfJsonResult.getList();
                        // A null or empty server list gives an empty result.
                        if (list == null || list.isEmpty()) return loadData;

                        for (BookShelfBean shelfBean : list) {
                            if (localBooks != null) {
                                // The server's numeric bookId is turned into a string to match the
                                // string ids in the set.
                                if (localBooks.contains(String.valueOf(shelfBean.getBookId())) ||
                                        localBooks.contains(shelfBean.getShId())) {
                                    continue;
                                }
                            }
                            loadData.add(new BookRestoreItem(shelfBean));
                            // Also adds the record's own ids to the set, so a later server record
                            // with the same bookId or ShId is skipped. For example, two records
                            // with bookId 42 yield one item.
                            localBooks.add(String.valueOf(shelfBean.getBookId()));
                            localBooks.add(shelfBean.getShId());
                        }
                        return loadData;
                    }
                });
    }

    /**
     * Audio counterpart of loadLocalBookRecords, using the same filtering and de-duplication.
     * Unlike that method, it is public.
     */
    public Observable<List<RestoreItem>> loadLocalAudioRecords() {
        return Observable.zip(getApi().getLocalAudioRecords(AppUtil.getIMEI(), WebParams.SERVER_URL, UserInfoManager.get().getUserToken(true)),
                Observable.fromCallable(new Callable<List<BookInfoNew>>() {
                    @Override
                    public List<BookInfoNew> call() {
                        return LitePalKit.get().referAllAudioBooks();
                    }
                }),
                new BiFunction<BookShelfJsonResult, List<BookInfoNew>, List<RestoreItem>>() {
                    @Override
                    public List<RestoreItem> apply(BookShelfJsonResult shelfJsonResult, List<BookInfoNew> bookInfos) {
                        List<RestoreItem> loadData = new ArrayList<>();

                        HashSet<String> localBooks = null;
                        if (bookInfos != null) {
                            localBooks = new HashSet<>();
                            for (BookInfoNew bookInfo : bookInfos) {
                                localBooks.add(bookInfo.getBookId());
                                localBooks.add(bookInfo.getBookShId());
                            }
                        }

                        List<BookShelfBean> list = shelfJsonResult.getList();
                        if (list == null || list.isEmpty()) return loadData;

                        for (BookShelfBean shelfBean : list) {
                            if (localBooks != null) {
                                if (localBooks.contains(String.valueOf(shelfBean.getBookId())) ||
                                        localBooks.contains(shelfBean.getShId())) {
                                    continue;
                                }
                            }
                            loadData.add(new AudioRestoreItem(shelfBean));
                            localBooks.add(String.valueOf(shelfBean.getBookId()));
                            localBooks.add(shelfBean.getShId());
                        }
                        return loadData;
                    }
                });
    }

    public Observable<Pair<List<RestoreItem>, List<RestoreItem>>> loadLocalRecords() {
        // Runs both restore loads and waits for both before combining them. Either source failing
        // fails the combined result.
        return Observable.zip(loadLocalBookRecords(), loadLocalAudioRecords(), new BiFunction<List<RestoreItem>, List<RestoreItem>, Pair<List<RestoreItem>, List<RestoreItem>>>() {
            @Override
            public Pair<List<RestoreItem>, List<RestoreItem>> apply(List<RestoreItem> bookRestoreItems, List<RestoreItem> audioRestoreItems) throws Exception {
                // The order is fixed: book restore items first, audio restore items second.
                return new Pair<>(bookRestoreItems, audioRestoreItems);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates the API through NetProvider on the first call and caches it in the field for later
     * calls.
     */
    private ShelfApi getApi() {
        if (shelfApi == null) {
            shelfApi = NetProvider.get().createApi(ShelfApi.class);
        }
        return shelfApi;
    }

}
