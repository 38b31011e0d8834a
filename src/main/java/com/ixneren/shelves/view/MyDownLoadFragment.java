/*
 * Shows the user's downloaded books and audiobooks as a paged list read from the local database,
 * with pull-to-refresh and load-more. getList runs the query for the current page on an IO thread
 * and hands the rows to showBookList on the main thread, which either replaces or extends
 * mBookInfoList, the list the adapter also holds. Adapter callbacks and three sticky event-bus
 * keys all funnel into notifyBookFragment, which reloads from page 1. A tap on a row either opens
 * a finished book file in a reader, opens the audio detail screen, or opens that audiobook's
 * download manager, and records a view-history entry when something is opened.
 */
package com.ixneren.shelves.view;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.activity.ListenBookDownloadManagerActivity;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.download.IAddNewBookTask;
import com.ixneren.microbookroom.download.IAddNewListenTask;
import com.ixneren.microbookroom.foundation.rxandroid2.schedulers.AndroidSchedulers;
import com.ixneren.microbookroom.listener.IDeleteBookRefreshUI;
import com.ixneren.microbookroom.mupdf.MuPDFActivity;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.FileUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.StringUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.utils.UIUtils;
import com.ixneren.microbookroom.view.BookView;
import com.ixneren.microbookroom.view.xlist.XListView;
import com.ixneren.onlinebookstore.BaseFragment;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.shelves.adapter.MyDownLoadBookListAdapter;
import com.ixneren.shelves.bean.ViewHisBean;
import com.jeremyliao.liveeventbus.LiveEventBus;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;

import org.geometerplus.android.fbreader.FBReader;

public class MyDownLoadFragment extends BaseFragment implements MyDownLoadBookListAdapter.OnItemClickLitener, IAddNewBookTask, IAddNewListenTask {

    private final String Tag = "MyDownLoadFragment";


    private XListView rv_bookShelves;
    private RelativeLayout book_nodata;
    private DownloadManager downloadManager;

    private BookView mBookView;
    private TextView mGoBookStoreTv;
    /**
     * Formatted time of the last load, shown as the list's refresh time; showBookList rewrites it
     * on every result.
     */
    private String currenttime = StringUtils.date2String2(new Date());

    public MyDownLoadBookListAdapter mAdapter;
    private IDeleteBookRefreshUI refreshUI;
    /**
     * The adapter is built with this same list object, so loads change it in place with clear and
     * addAll; reassigning it would leave the adapter showing the old list.
     */
    public List<BookInfoNew> mBookInfoList = new ArrayList<>();

    /**
     * page is 1-based and is the only paging value passed to the query; pageSize is used only to
     * judge whether a full page came back.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Two taps less than 1000 ms apart count as one; lastClickTime holds the time of the last
     * accepted tap.
     */
    private int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    public List<BookInfoNew> getmBookInfoList() {
        return this.mBookInfoList;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public int initLayoutId() {
        return R.layout.mydownload_fragment;
    }

    @Override
    public void initView() {
        rv_bookShelves = (XListView) bindId(R.id.rv_bookShelves);
        mGoBookStoreTv = (TextView) bindId(R.id.gobookstore_tv);
        book_nodata = (RelativeLayout) bindId(R.id.book_nodata);
        mAdapter = new MyDownLoadBookListAdapter(getActivity(), mBookInfoList, this);
        rv_bookShelves.setAdapter(mAdapter);
        // Load-more stays off until the first result shows whether a full page exists.
        rv_bookShelves.setPullLoadEnable(false);
    }

    private void getList() {
        io.reactivex.Observable.create(new ObservableOnSubscribe<List<BookInfoNew>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BookInfoNew>> e) throws Exception {
                // Reads page when the subscription runs, so a refresh or load-more must set page
                // before calling getList.
                e.onNext(DBUtils.getInstance().getAllBookListOrderByDownDate(page));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<List<BookInfoNew>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<BookInfoNew> bookInfos) {
                showBookList(bookInfos);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // The progress dialog opened by initData or notifyBookFragment is closed only
                // here, after the rows were delivered.
                disMissDialog();
            }
        });

    }

    /**
     * Turns on load-more only for a full page: 10 rows enable it, 7 rows disable it. Page 1
     * replaces the list and toggles the empty placeholder; a later page appends, and an empty
     * later page changes neither the list nor the placeholder.
     */
    private void showBookList(List<BookInfoNew> bookInfos) {

        currenttime = StringUtils.date2String2(new Date());
        rv_bookShelves.setRefreshTime(currenttime);
        rv_bookShelves.stopRefresh();
        if (bookInfos.size() < pageSize) {
            rv_bookShelves.setPullLoadEnable(false);
        } else {
            rv_bookShelves.setPullLoadEnable(true);
        }
        if (page == 1) {
            mBookInfoList.clear();
            mBookInfoList.addAll(bookInfos);
            if (bookInfos.size() == 0) {
                book_nodata.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            } else {
                book_nodata.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (bookInfos.size() > 0) {
                mBookInfoList.addAll(bookInfos);
                mAdapter.notifyDataSetChanged();
                book_nodata.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void initData() {
        // onItemClick and isTheBookDownload both read this manager, so it has to be set before any
        // row can be tapped.
        downloadManager = DownloadService.getDownloadManager();
        // The observers are sticky, so a value posted on one of these keys before registration
        // reaches them at once and sets off an extra reload.
        observeSwitchEvent();
        // Relies on mAdapter having been created in initView.
        mAdapter.setAddNewBookTask(this);
        showDialg();
        getList();
    }

    @Override
    public void initListener() {
        mGoBookStoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeNewActivity) getActivity()).txtBookStoreOnclick();
            }
        });
        rv_bookShelves.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getList();
            }

            @Override
            public void onLoadMore() {

                // Advances to the next page; showBookList appends its rows to the ones already
                // shown.
                page++;
                getList();
            }
        });
    }

    /**
     * Receives the book chosen for deletion in deleteBook; while it is unset, delete requests from
     * the adapter are ignored.
     */
    public void setRefreshUI(IDeleteBookRefreshUI refreshUI) {
        this.refreshUI = refreshUI;
    }

    /**
     * Returns quietly on a null path and with a toast on a missing file. Otherwise it plays the
     * opening animation from the cover's window position, starts the reader 800 ms later and adds
     * a view-history row at once.
     */
    private void openLocalBook(final BookInfoNew bookInfo, BookView bookView, BookView coverView) {
        final String dstPath = bookInfo.getBookDecPath(getActivity());
        LogUtils.e("dstPath", dstPath);
        if (dstPath == null) {
            return;
        }
        if (!FileUtils.isExit(dstPath)) {
            ToastUtils.showToast("文件丢失");
            return;
        }
        bookView.openBook();
        int[] location = new int[2];
        coverView.getLocationInWindow(location);
        bookView.setLocation(location);
        LogUtils.e("--打开书籍bookInfo--", bookInfo + "");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Only the exact endings ".pdf" and ".PDF" go to the PDF viewer; any other case,
                // such as ".Pdf", goes to FBReader.
                if (dstPath.endsWith(".pdf") || dstPath.endsWith(".PDF")) {
                    Uri uri = Uri.parse(dstPath);
                    if (uri != null) {
                        Intent intent = new Intent(UIUtils.getContext(), MuPDFActivity.class);
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(uri);
                        intent.putExtra("mBookInfo", bookInfo);
                        // The intent is started from the application context rather than an
                        // activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UIUtils.getContext().startActivity(intent);
                    }
                } else {
                    Uri uri = Uri.parse(dstPath);
                    try {
                        FBReader.openBookActivity(UIUtils.getContext(), null, null, uri, bookInfo);
                    } catch (Exception e) {
                        // A reader failure is only printed; the user gets no message.
                        e.printStackTrace();
                    }
                }

            }
        }, 800);
        // Every other book gets a history row of type BOOK with local flag 0, read count 1 and the
        // current date.
        if(!bookInfo.getBookId().equals("134827")){
            ViewHisBean bean = new ViewHisBean();
            bean.setBookName(bookInfo.getBookName());
            bean.setBookCoverPath(bookInfo.getBookCoverPath());
            bean.setBookShId(bookInfo.getBookShId());
            bean.setLocalFlag(0);
            bean.setReadNumPer(1);
            bean.setResourceType("BOOK");
            bean.setBookId(bookInfo.getBookId());
            bean.setDate(StringUtils.date2String2(new Date()));
            DBUtils.getInstance().addViewHis(bean);
        }

    }


    @Override
    public void addNewBookTask() {
        notifyBookFragment();
    }

    @Override
    public void addNewListenTask() {
        notifyBookFragment();
    }

    @Override
    public void deleteNewBookTask() {
        notifyBookFragment();
    }

    /**
     * 重新加载书籍列表
     */
    public void notifyBookFragment() {
        page = 1;
        showDialg();
        getList();
    }

    @Override
    public void onItemClick(View view, int position) {
        //防止多次点击

        long currentTime = System.currentTimeMillis();
        // With the last accepted tap at 4500 ms, a tap at 5200 ms gives 700, which is not over
        // 1000, so it is ignored.
        if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            int[] location = new int[2];
            final BookView coverView = (BookView) view.findViewById(R.id.shelves_bookcover_img);
            mBookView = (BookView) view.findViewById(R.id.shelves_bookcover_img);
            mBookView.getLocationInWindow(location);
            mBookView.setLocation(location);

            // The reload this starts is asynchronous, so the list is still empty at the bounds
            // check below and the tap ends there.
            if (mBookInfoList.size() == 0) {
                notifyBookFragment();
            }
            if (position >= mBookInfoList.size()) {
                return;
            }
            BookInfoNew bin = mBookInfoList.get(position);
            // Book type 0 is a text book; every other type takes the audiobook branch.
            if (bin != null && bin.getBookType() == 0) {
                if (bin.getBookId().equalsIgnoreCase("134827")) { //内置的本地书籍，直接打开
                    openLocalBook(bin, mBookView, coverView);
                    return;
                }
                // A download task is looked up first under the book id and then under the shelf
                // id; with neither, the tap does nothing.
                if (downloadManager.getDownloadInfo(bin.getBookId()) != null) {

                    // Opens when the stored state or the task state is 4; task state 2 only shows
                    // a wait toast, and any other state does nothing.
                    if (bin.getBookState() == 4 || downloadManager.getDownloadInfo(bin.getBookId()).getState() == 4) {
                        openLocalBook(bin, mBookView, coverView);
                    } else if (downloadManager.getDownloadInfo(bin.getBookId()).getState() == 2) {
                        Toast.makeText(getActivity(), "正在下载文件，请稍后！", Toast.LENGTH_SHORT).show();
                    }
                } else if (downloadManager.getDownloadInfo(bin.getBookShId()) != null) {

                    if (bin.getBookState() == 4 || downloadManager.getDownloadInfo(bin.getBookShId()).getState() == 4) {
                        openLocalBook(bin, mBookView, coverView);
                    } else if (downloadManager.getDownloadInfo(bin.getBookShId()).getState() == 2) {
                        Toast.makeText(getActivity(), "正在下载文件，请稍后！", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {//听书
                boolean b = isTheBookDownload(mBookInfoList.get(position));
                if (bin != null && b) {
                    Intent intent = new Intent(getActivity(), AudioDetailActivity.class);
                    // The book id has to be a numeric string here, or parseLong throws.
                    intent.putExtra("audioId", Long.parseLong(bin.getBookId()));
                    intent.putExtra("audioShId", bin.getBookShId());
                    startActivity(intent);
                    ViewHisBean bean = new ViewHisBean();
                    bean.setBookName(bin.getBookName());
                    bean.setBookCoverPath(bin.getBookCoverPath());
                    bean.setBookShId(bin.getBookShId());
                    bean.setLocalFlag(0);
                    bean.setResourceType("AUDIO");
                    bean.setBookId(bin.getBookId());
                    bean.setDate(StringUtils.date2String2(new Date()));
                    DBUtils.getInstance().addViewHis(bean);
                } else {
                    // Some chapter download is not at state 4, so the user is sent to this book's
                    // download manager.
                    Intent intent = new Intent(getActivity(), ListenBookDownloadManagerActivity.class);
                    intent.putExtra("mBookId", bin.getBookId());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void deleteBook(int position, BookInfoNew bin) {
        if (refreshUI != null) {
            refreshUI.getSelectedBookInfo(bin);
        }
    }

    /**
     * Returns false as soon as a chapter task of this book has a state other than 4, and true
     * otherwise, including when the book has no chapter tasks. Chapter states 4, 4, 2 return false
     * at the third task.
     */
    private boolean isTheBookDownload(BookInfoNew bin) {
        boolean b = true;
        List<DownloadInfo> list = downloadManager.getAllTask();
        for (DownloadInfo info : list) {
            if (info.getData() instanceof ChapterInfoNew) {
                if (((ChapterInfoNew) info.getData()).getBookId().equals(bin.getBookId())) {
                    if (info.getState() != 4) {
                        b = false;
                        break;
                    } else {
                        b = true;
                    }
                }
            }
        }
        return b;
    }

    /**
     * 监听书架刷新事件
     */
    private void observeSwitchEvent() {
        LiveEventBus.get().with("his_listen_shelf", Integer.class)
                .observeSticky(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer refresh) {
                        notifyBookFragment();
                    }
                });
        LiveEventBus.get().with("read_process_shelf", String.class)
                .observeSticky(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String refresh) {
                        notifyBookFragment();
                    }
                });
        LiveEventBus.get().with("update_down_shelf", Integer.class)
                .observeSticky(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer refresh) {
                        notifyBookFragment();
                    }
                });
    }
}
