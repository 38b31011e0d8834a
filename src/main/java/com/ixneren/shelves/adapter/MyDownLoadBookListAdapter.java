/*
 * Binds a shelf list of e-books and audiobooks to row views and keeps each row in step with its
 * download task from the shared DownloadManager. getView picks a branch by book type: audio rows
 * scan all tasks for the book's chapter tasks, and e-book rows look up a single task by a key
 * chosen from bookFrom. A row with a live task gets one of two inner listeners, which keep the
 * row's view holder as their user tag and redraw that holder through one of the two refresh
 * methods on each callback. Finished, failed and removed downloads update the database through
 * DBUtils, may drop the entry from the shared list, and call notifyDataSetChanged.
 */
package com.ixneren.shelves.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.download.IAddNewBookTask;
import com.ixneren.microbookroom.download.PostBookShelfData;
import com.ixneren.microbookroom.foundation.view.widget.RectProgressBar;
import com.ixneren.microbookroom.utils.BookUtils;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.BookView;
import com.ixneren.onlinebookstore.BaseActivity;

import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;
import okserver.listener.DownloadListener;

/**
 * Adapter over a caller-supplied list that it also changes itself: failed or removed downloads
 * take their entry out of listBook, so the caller's list changes too.
 */
public class MyDownLoadBookListAdapter extends BaseAdapter {
    /**
     * Book type that sends a row down the audio branch of getView; any other type takes the e-book
     * branch.
     */
    private static final int AUDIO = 1;//有声
    private static final int BOOK = 0;//图书
    private Context context;
    /**
     * Fetched once when the adapter is created and shared by every row, every click handler and
     * both listener classes.
     */
    private DownloadManager downloadManager = DownloadService.getDownloadManager();
    ;
    /**
     * Held by reference, never copied; refresh case 5, BookDownloadListener.onFinish and
     * removeAudioBookById remove entries from it directly.
     */
    private List<BookInfoNew> listBook;
    private OnItemClickLitener listener;
    /**
     * Optional hook; both listeners call it only after a download finishes with a usable file, and
     * skip it when it is null.
     */
    private IAddNewBookTask addNewBookTask;

    /**
     * Stored as the row view's tag so recycled views skip findViewById, and also set as the user
     * tag of download listeners, so a callback redraws whichever row currently holds this holder.
     */
    class SingleBookViewHolder {
        BookView bookThumb;               //书籍封面
        RectProgressBar downloadProgressBar; //下载进度条
        TextView bookNameTv;            //书名
        TextView bookStateTv;           //书籍状态
        TextView downloadControlImg;     //下载按钮
        TextView episodeNameTv;         //章节名字
        /**
         * Set only when a row is bound with a live download; BookDownloadListener reads it back in
         * refreshListItem and onError, so it reflects the most recent bind of this holder.
         */
        private BookInfoNew mBookInfo;
        /**
         * Visible only on audio rows; no click handler is attached to it here.
         */
        private ImageView imagebutton;//删除图片

        public void setmBookInfo(BookInfoNew mBookInfo) {
            this.mBookInfo = mBookInfo;
        }

        public BookInfoNew getmBookInfo() {
            return mBookInfo;
        }
    }

    /**
     * Callbacks the host supplies; only onItemClick is called from this adapter, for every row
     * when a listener is present.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void deleteBook(int position, BookInfoNew bookInfo);
    }

    /**
     * Can be called at any time; the listeners read the field when a download finishes, not when
     * they are created.
     */
    public void setAddNewBookTask(IAddNewBookTask addNewBookTask) {
        this.addNewBookTask = addNewBookTask;
    }

    /**
     * When a different list is passed, the previously held list is emptied in place before the
     * reference is swapped. Any caller still holding the old list sees it cleared.
     */
    public void setDatas(List<BookInfoNew> listBook) {
        // Compares references, so passing the list already held skips the clear and only triggers
        // a redraw.
        if (this.listBook != listBook) {
            this.listBook.clear();
        }
        this.listBook = listBook;
        notifyDataSetChanged();
    }

    /**
     * The list must not be null, because getCount and getView call it without checking.
     */
    public MyDownLoadBookListAdapter(Context context, List<BookInfoNew> listBook, OnItemClickLitener listener) {
        this.context = context;
        this.listBook = listBook;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return listBook.size();
    }

    @Override
    public Object getItem(int i) {
        return listBook.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        SingleBookViewHolder viewHolder = null;
        // A null view means a new row is inflated and its holder stored as the tag; otherwise the
        // holder is read back from the tag.
        if (view == null) {
            viewHolder = new SingleBookViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.my_down_bookshelves_item, viewGroup, false);
            viewHolder.bookThumb = (BookView) view.findViewById(R.id.shelves_bookcover_img);
            viewHolder.downloadProgressBar = (RectProgressBar) view.findViewById(R.id.shelves_download_progressbar);
            viewHolder.bookNameTv = (TextView) view.findViewById(R.id.shelves_bookname_tv);
            viewHolder.bookStateTv = (TextView) view.findViewById(R.id.shelves_bookstate_tv);
            viewHolder.downloadControlImg = (TextView) view.findViewById(R.id.shelves_download_control_btn);
            // The view is cast to ImageButton and kept in an ImageView field.
            viewHolder.imagebutton = (ImageButton) view.findViewById(R.id.imageButton);
            viewHolder.episodeNameTv = (TextView) view.findViewById(R.id.shelves_episodesname_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SingleBookViewHolder) view.getTag();
        }
        final BookInfoNew mBookInfoNew = listBook.get(position);
        DownloadInfo downloadInfo = null;
        // Audio branch: a book counts as fully downloaded when it has no chapter task still
        // unfinished.
        if (mBookInfoNew != null && mBookInfoNew.getBookType() == AUDIO) {
            //有声
            viewHolder.imagebutton.setVisibility(View.VISIBLE);
            viewHolder.bookNameTv.setText(mBookInfoNew.getBookName());
            Glide.with(context).load(mBookInfoNew.getBookCoverPath()).into(viewHolder.bookThumb);
            if (isTheBookDownload(mBookInfoNew)) {
                viewHolder.episodeNameTv.setVisibility(View.VISIBLE);
                viewHolder.episodeNameTv.setText(mBookInfoNew.getCurChapterName());
                viewHolder.downloadControlImg.setVisibility(View.INVISIBLE);
                // Read progress is shown as a percentage; zero or below shows the not-listened
                // text with an empty bar.
                int bookPercentage = mBookInfoNew.getReadNumPer();
                if (bookPercentage <= 0) {
                    viewHolder.bookStateTv.setText("未听");
                    viewHolder.downloadProgressBar.setProgress(0);
                } else {
                    viewHolder.bookStateTv.setText("已听" + bookPercentage + "%");
                    viewHolder.downloadProgressBar.setProgress(bookPercentage);
                }
            } else {
                viewHolder.episodeNameTv.setVisibility(View.GONE);
                // The holder gets this book only on the path where a download listener may be
                // attached.
                viewHolder.setmBookInfo(mBookInfoNew);
                viewHolder.downloadControlImg.setVisibility(View.VISIBLE);
                viewHolder.downloadControlImg.setText("查看下载");
                // Picks one chapter task for the book as its representative, by state priority.
                DownloadInfo listenDown = getListenDownloadInfo(mBookInfoNew);
                if (listenDown != null) {
                    refresh(listenDown, viewHolder);
                    // Replaces any earlier listener on that task, and the user tag ties its
                    // callbacks to this holder.
                    ListenBookDownloadListener downloadListener = new ListenBookDownloadListener(listenDown, position);
                    downloadListener.setUserTag(viewHolder);
                    listenDown.setListener(downloadListener);
                }else {
                    viewHolder.bookStateTv.setText("已暂停");
                    viewHolder.downloadProgressBar.setProgress(0);
                }
            }
        } else {
            //图书
            viewHolder.imagebutton.setVisibility(View.GONE);
            viewHolder.episodeNameTv.setVisibility(View.GONE);
            if (mBookInfoNew.getBookFrom() == 1) {
                if (!TextUtils.isEmpty(mBookInfoNew.getBookShId())) {
                    downloadInfo = downloadManager.getDownloadInfo(mBookInfoNew.getBookShId());
                } else if (!TextUtils.isEmpty(mBookInfoNew.getBookId())) {
                    downloadInfo = downloadManager.getDownloadInfo(mBookInfoNew.getBookId());
                }
            } else if (mBookInfoNew.getBookFrom() == 2 || mBookInfoNew.getBookFrom() == 3 || mBookInfoNew.getBookFrom() == 0) {
                downloadInfo = downloadManager.getDownloadInfo(mBookInfoNew.getBookId());
            }
            // No task, or a task in state 4, shows reading progress and hides the download
            // control.
            if (downloadInfo == null || downloadInfo.getState() == 4) {
                viewHolder.downloadControlImg.setVisibility(View.INVISIBLE);
                int bookPer = mBookInfoNew.getReadNumPer();
                if (bookPer <= 0) {
                    viewHolder.bookStateTv.setText("未阅读");
                    viewHolder.downloadProgressBar.setProgress(0);
                } else {
                    viewHolder.bookStateTv.setText("已读" + bookPer + "%");
                    viewHolder.downloadProgressBar.setProgress(bookPer);
                }
            } else {
                // A live task redraws the row from its current state, then attaches a listener so
                // later progress keeps redrawing it.
                viewHolder.setmBookInfo(mBookInfoNew);
                refresh(mBookInfoNew, viewHolder, position);
                DownloadListener downloadListener = new BookDownloadListener(listBook.get(position), position);
                downloadListener.setUserTag(viewHolder);
                downloadInfo.setListener(downloadListener);
            }

            Glide.with(context).load(mBookInfoNew.getBookCoverPath()).into(viewHolder.bookThumb);
            viewHolder.bookNameTv.setText(mBookInfoNew.getBookName());
            //添加下载和暂停的逻辑，放在else中
            viewHolder.downloadControlImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadInfo downloadInfo = null;
                    // Here bookFrom 1 tries the bookShId key first, with bookId as a fallback, and
                    // the tap does nothing when no task is found.
                    if (mBookInfoNew.getBookFrom() == 1) {
                        if (!TextUtils.isEmpty(mBookInfoNew.getBookShId())) {
                            downloadInfo = downloadManager.getDownloadInfo(mBookInfoNew.getBookShId());
                        } else if (!TextUtils.isEmpty(mBookInfoNew.getBookId())) {
                            downloadInfo = downloadManager.getDownloadInfo(mBookInfoNew.getBookId());
                        }
                    } else if (mBookInfoNew.getBookFrom() == 2 || mBookInfoNew.getBookFrom() == 3 || mBookInfoNew.getBookFrom() == 0) {
                        downloadInfo = downloadManager.getDownloadInfo(mBookInfoNew.getBookId());
                    }
                    if (downloadInfo == null) return;
                    // Captured as final so the Wi-Fi confirmation callback can restart the same
                    // task.
                    final String taskKey = downloadInfo.getTaskKey();
                    int state = downloadInfo.getState();
                    LogUtils.e("----单击时候state==-", state + "");
                    LogUtils.e("----mBookInfo.getBookId()==-", mBookInfoNew.getBookId() + "");
                    // && binds tighter than ||, so this reads state == 1 || (state == 2 && state
                    // != 4), which holds exactly for states 1 and 2; those states pause, and every
                    // other state asks to restart.
                    if (state == 1 || state == 2 && state != 4) {
                        // bookFrom 1 pauses by the task's own key, which may be bookShId or
                        // bookId; 0, 2 and 3 pause by bookId, the key used for their lookup.
                        if (mBookInfoNew.getBookFrom() == 1) {
                            downloadManager.pauseTask(taskKey);
                        } else if (mBookInfoNew.getBookFrom() == 2 || mBookInfoNew.getBookFrom() == 3 || mBookInfoNew.getBookFrom() == 0) {
                            downloadManager.pauseTask(mBookInfoNew.getBookId());
                        }
                    } else {
                        LogUtils.e("---mBookInfoNew", mBookInfoNew.toString() + "");
                        ((BaseActivity) context).wifiConform(new BaseActivity.WifiConformListener() {
                            @Override
                            public void allow() {
                                if (mBookInfoNew.getBookFrom() == 1) {
                                    downloadManager.restartTask(taskKey);
                                } else if (mBookInfoNew.getBookFrom() == 2 || mBookInfoNew.getBookFrom() == 3 || mBookInfoNew.getBookFrom() == 0) {
                                    downloadManager.restartTask(mBookInfoNew.getBookId());
                                }
                            }
                        });

                    }
                }
            });
        }
        // Attached on every bind, so a recycled view's click handler always reports the position
        // it currently shows.
        if (listener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        }
        return view;
    }

    /**
     * Removes at most one entry, the first audio book whose id matches, and does not notify; the
     * caller redraws. bookId must be non-null because equals is called on it.
     */
    private void removeAudioBookById(String bookId) {
        for (int i = 0; i < listBook.size(); i++) {
            BookInfoNew item = listBook.get(i);
            if (item != null && item.getBookType() == AUDIO && bookId.equals(item.getBookId())) {
                listBook.remove(i);
                return;
            }
        }
    }

    /**
     * Scans every task for chapter tasks of this book and returns false at the first one not in
     * state 4. A book with no chapter tasks at all returns true. Each chapter's bookId must be
     * non-null.
     */
    private boolean isTheBookDownload(BookInfoNew bookInfo) {
        boolean allFinish = true;
        List<DownloadInfo> downloadInfoList = downloadManager.getAllTask();
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getData() instanceof ChapterInfoNew) {
                ChapterInfoNew info = (ChapterInfoNew) downloadInfo.getData();
                if (info.getBookId().equals(bookInfo.getBookId())) {
                    if (downloadInfo.getState() != 4) {
                        allFinish = false;
                        break;
                    }
                }
            }
        }
        return allFinish;
    }

    /**
     * Four passes over all tasks in priority order: downloading, then waiting, then paused, then
     * error. For example, with one chapter paused and another waiting, the waiting task is
     * returned. A book whose chapter tasks are in none of these states gets null.
     */
    private DownloadInfo getListenDownloadInfo(BookInfoNew bookInfo) {
        List<DownloadInfo> downloadInfoList = downloadManager.getAllTask();
        //先检查下载中
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getData() instanceof ChapterInfoNew) {
                ChapterInfoNew info = (ChapterInfoNew) downloadInfo.getData();
                if (info.getBookId().equals(bookInfo.getBookId())) {
                    if (downloadInfo.getState() == DownloadManager.DOWNLOADING) {
                        return downloadInfo;
                    }
                }
            }
        }

        //再检查等待中
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getData() instanceof ChapterInfoNew) {
                ChapterInfoNew info = (ChapterInfoNew) downloadInfo.getData();
                if (info.getBookId().equals(bookInfo.getBookId())) {
                    if (downloadInfo.getState() == DownloadManager.WAITING) {
                        return downloadInfo;
                    }
                }
            }
        }

        //再检查暂停
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getData() instanceof ChapterInfoNew) {
                ChapterInfoNew info = (ChapterInfoNew) downloadInfo.getData();
                if (info.getBookId().equals(bookInfo.getBookId())) {
                    if (downloadInfo.getState() == DownloadManager.PAUSE) {
                        return downloadInfo;
                    }
                }
            }
        }

        // Last pass, for tasks in the error state.
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getData() instanceof ChapterInfoNew) {
                ChapterInfoNew info = (ChapterInfoNew) downloadInfo.getData();
                if (info.getBookId().equals(bookInfo.getBookId())) {
                    if (downloadInfo.getState() == DownloadManager.ERROR) {
                        return downloadInfo;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Looks the task up again on each call, so the row always shows the task's current state. It
     * returns without touching the views when bookFrom is not 0 to 3 or when no task exists.
     */
    public void refresh(BookInfoNew bookInfo, SingleBookViewHolder viewHolder, final int position) {
        String bookId = bookInfo.getBookId();
        // As at bind, bookFrom 1 falls back to bookId when the bookShId is empty.
        String bookShId = TextUtils.isEmpty(bookInfo.getBookShId()) ? bookId : bookInfo.getBookShId();
        DownloadInfo downloadInfo = null;
        if (bookInfo.getBookFrom() == 1) {
            downloadInfo = downloadManager.getDownloadInfo(bookShId);
        } else if (bookInfo.getBookFrom() == 2 || bookInfo.getBookFrom() == 3 || bookInfo.getBookFrom() == 0) {
            downloadInfo = downloadManager.getDownloadInfo(bookId);
        } else {
            return;
        }
        if (downloadInfo == null) {
            return;
        }
        int state = downloadInfo.getState();
        LogUtils.e("---state---", state + "");
        // Each case sets both the control and the status text. Progress is written in every case
        // except 0 and 5, so it otherwise keeps what was shown before.
        switch (state) {
            case 1:
            {
                viewHolder.downloadControlImg.setVisibility(View.INVISIBLE);
                viewHolder.downloadProgressBar.setProgress(0);
                viewHolder.bookStateTv.setText("等待下载");
            }
            break;
            case 2:
            {
                viewHolder.downloadControlImg.setVisibility(View.VISIBLE);
                viewHolder.downloadControlImg.setText("暂    停");
                Log.e("--下载进度--", downloadInfo.getProgress() + "--");
                if (downloadInfo.getProgress() > 0) {
                    // getProgress is scaled to hundredths and then truncated; for example, 0.4567
                    // gives round(4567) = 4567, then 45.67, cast to 45.
                    int progress = (int) (Math.round(downloadInfo.getProgress() * 10000) * 1.0f / 100);
                    Log.e("--图书下载百分比--", "progress--->" + progress);
                    viewHolder.bookStateTv.setText(progress + "%");
                    viewHolder.downloadProgressBar.setProgress(progress);
                } else {
                    viewHolder.downloadProgressBar.setProgress(0);
                    viewHolder.bookStateTv.setText("下载中");
                }
            }
            break;
            case 3:
            {
                viewHolder.downloadControlImg.setVisibility(View.VISIBLE);
                viewHolder.downloadControlImg.setText("继续下载");
                // Same formula as case 2, but applied without the zero check, so a paused task at
                // 0 shows an empty bar.
                viewHolder.downloadProgressBar.setProgress((int) (Math.round(downloadInfo.getProgress() * 10000) * 1.0f / 100));
                viewHolder.bookStateTv.setText("已暂停");
            }
            break;
            // Treated like a finished book: the control is hidden and reading progress is shown,
            // as at bind.
            case 4:
            {
                viewHolder.downloadControlImg.setVisibility(View.GONE);
                int bookPer = bookInfo.getReadNumPer();
                if (bookPer <= 0) {
                    viewHolder.bookStateTv.setText("未阅读");
                    viewHolder.downloadProgressBar.setProgress(0);
                } else {
                    viewHolder.bookStateTv.setText("已读" + bookPer + "%");
                    viewHolder.downloadProgressBar.setProgress(bookPer);
                }
            }
            break;
            case 0:
            {
                viewHolder.downloadControlImg.setVisibility(View.VISIBLE);
                viewHolder.downloadControlImg.setText("继续下载");
                viewHolder.bookStateTv.setText("已暂停");
            }
            break;
            case 5:
            {
                if (bookInfo.getBookFrom() == 1) {
                    // Removes the task with the same key rule used for the lookup above; the
                    // e-book path passes 0 to deleteBookInfo, while the audio path passes 1.
                    downloadManager.removeTask(bookShId, true);
                } else if (bookInfo.getBookFrom() == 2 || bookInfo.getBookFrom() == 3 || bookInfo.getBookFrom() == 0) {
                    downloadManager.removeTask(bookId, true);
                }
                DBUtils.getInstance().deleteBookInfo(bookId, 0);
                // The entry is removed by object, together with the list refresh, after binding.
                final BookInfoNew removedBook = bookInfo;
                // 延后刷新列表
                new Handler().post(new Runnable() {
                    public void run() {
                        listBook.remove(removedBook);
                        notifyDataSetChanged();
                    }
                });
            }
            break;
        }
    }

    /**
     * Drives an e-book row. It keeps the book it was bound with for onFinish, while progress
     * redraws use the book currently held by the holder.
     */
    private class BookDownloadListener extends DownloadListener {

        private BookInfoNew singleList;
        private int position;

        public BookDownloadListener(BookInfoNew singleList, int position) {
            this.singleList = singleList;
            this.position = position;
        }

        /**
         * Reads the book from the holder, not from singleList, so a recycled holder redraws the
         * book it now shows.
         */
        private void refreshListItem(SingleBookViewHolder viewHolder) {
            BookInfoNew bookInfo = viewHolder.getmBookInfo();
            refresh(bookInfo, viewHolder, position);
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // No holder set means there is no row to redraw, so the callback is ignored.
            if (getUserTag() == null)
                return;
            SingleBookViewHolder viewHolder = (SingleBookViewHolder) getUserTag();
            refreshListItem(viewHolder);
        }

        @Override
        public void onNetWorkError(DownloadInfo downloadInfo) {
            ToastUtils.showToast("网络异常！");
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            if (getUserTag() == null)
                return;
            SingleBookViewHolder viewHolder = (SingleBookViewHolder) getUserTag();
            BookInfoNew bookInfo = singleList;
            // A finished task with no usable file at the book's path is treated as failed: its
            // task, database record and list entry are removed and the list is redrawn.
            if (BookUtils.isBookNull(bookInfo.getBookPath())) {
                ToastUtils.showToast(bookInfo.getBookName() + "未下载成功，请重新下载");
                downloadManager.removeTask(downloadInfo.getTaskKey(), true);
                DBUtils.getInstance().deleteBookInfo(bookInfo.getBookId(), 0);
                listBook.remove(singleList);
                notifyDataSetChanged();
                return;
            }
            // On success the book is marked recent, reported to the shelf, announced with a toast,
            // and the optional hook is called.
            DBUtils.getInstance().updateRecentNo(bookInfo.getBookId());
            new PostBookShelfData().addBookShelfData(context, bookInfo.getBookId(), bookInfo.getBookKind(), bookInfo.getBookShId());
            Toast.makeText(context, bookInfo.getBookName() + "下载完成", Toast.LENGTH_SHORT).show();
            if (addNewBookTask != null) {
                addNewBookTask.addNewBookTask();
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg,
                            Exception e) {
            if (getUserTag() == null)
                return;
            SingleBookViewHolder viewHolder = (SingleBookViewHolder) getUserTag();
            // Names the book held in the holder, then shows the library's error message when there
            // is one, followed by a generic retry message.
            BookInfoNew bookInfo = viewHolder.getmBookInfo();
            if (errorMsg != null)
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            Toast.makeText(context, bookInfo.getBookName() + " 未下载成功，请重新下载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drives an audio row. Each callback works from the DownloadInfo it receives, so one listener
     * can report on whichever chapter task it is attached to.
     */
    private class ListenBookDownloadListener extends DownloadListener {

        private DownloadInfo downloadInfo;
        private int position;

        public ListenBookDownloadListener(DownloadInfo downloadInfo, int position) {
            this.downloadInfo = downloadInfo;
            this.position = position;
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            if (getUserTag() == null)
                return;
            SingleBookViewHolder viewHolder = (SingleBookViewHolder) getUserTag();
            // Uses the audio overload of refresh, which shows the chapter name in place of the
            // book name.
            refresh(downloadInfo, viewHolder);
        }

        @Override
        public void onNetWorkError(DownloadInfo downloadInfo) {
            ToastUtils.showToast("网络异常！");
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            if (getUserTag() == null)
                return;
            SingleBookViewHolder viewHolder = (SingleBookViewHolder) getUserTag();
            // Audio task data is always a ChapterInfoNew; this cast relies on it.
            ChapterInfoNew bookInfo = (ChapterInfoNew) downloadInfo.getData();
            if (BookUtils.isBookNull(bookInfo.getChapterPath())) {
                ToastUtils.showToast(bookInfo.getChapterName() + "未下载成功，请重新下载");
                // A failed chapter is deleted; when the book has no chapters left, its record and
                // its row go too.
                DBUtils.getInstance().deleteChapterById(bookInfo.getBookId(), bookInfo.getChapterId());
                List<ChapterInfoNew> chapterInfoNews = DBUtils.getInstance().getAllChaptersByBookId(bookInfo.getBookId());
                if (chapterInfoNews != null) {
                    if (chapterInfoNews.size() == 0) {
                        DBUtils.getInstance().deleteBookInfo(bookInfo.getBookId(), 1);
                    }
                }
                // Task keys are built by concatenation, so bookId "b" with chapterId "7" gives key
                // "b7"; both key forms are removed because the chapter may have been queued under
                // either.
                downloadManager.removeTask(bookInfo.getBookId() + bookInfo.getChapterId());
                downloadManager.removeTask(bookInfo.getAudioShId() + bookInfo.getAudioEpisodeShId());
                if (chapterInfoNews != null && chapterInfoNews.size() == 0) {
                    removeAudioBookById(bookInfo.getBookId());
                }
                notifyDataSetChanged();
                return;
            }
            // Marks the chapter done in the database with the same 4 used for a finished task
            // state, then reports it and calls the optional hook.
            DBUtils.getInstance().updateChapterState(bookInfo.getBookId(), bookInfo.getChapterId(), 4);
            DBUtils.getInstance().updateRecentNo(bookInfo.getBookId());
            ToastUtils.showToast(bookInfo.getChapterName() + "下载完成");
            new PostBookShelfData().addListenShelfData(bookInfo.getBookId(), bookInfo.getChapterId(), bookInfo.getAudioShId());
            if (addNewBookTask != null) {
                addNewBookTask.addNewBookTask();
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg,
                            Exception e) {
            if (getUserTag() == null)
                return;
            ChapterInfoNew bookInfo = (ChapterInfoNew) downloadInfo.getData();
            ToastUtils.showToast(bookInfo.getChapterName() + "下载失败");
        }
    }


    /**
     * 更新下载状态
     */
    private void refresh(DownloadInfo downloadInfo, SingleBookViewHolder viewHolder) {
        // Cleared first, so a state with no case below, such as 0, leaves the status blank while
        // the bar keeps its last value.
        viewHolder.bookStateTv.setText("");
        if (downloadInfo == null) return;
        ChapterInfoNew chapterInfo;
        int state = downloadInfo.getState();
        chapterInfo = (ChapterInfoNew) downloadInfo.getData();
        // Replaces the book name set in getView with the chapter's name for as long as the row
        // shows a live chapter.
        viewHolder.bookNameTv.setText(chapterInfo.getChapterName());
        switch (state) {
            case 1:
                viewHolder.downloadProgressBar.setProgress(0);
                viewHolder.bookStateTv.setText("等待下载");
                break;
            case 3:
                viewHolder.bookStateTv.setText("已暂停");
                break;
            case 2:
                Log.e("--下载进度--", downloadInfo.getProgress() + "--");
                if (downloadInfo.getProgress() > 0) {
                    // Same scaling as the e-book refresh: a progress of 0.25 gives 2500, then
                    // 25.0, shown as 25%.
                    int progress = (int) (Math.round(downloadInfo.getProgress() * 10000) * 1.0f / 100);
                    Log.e("--下载百分比--", "progress--->" + progress);
                    viewHolder.bookStateTv.setText(progress + "%");
                    viewHolder.downloadProgressBar.setProgress(progress);
                } else {
                    viewHolder.downloadProgressBar.setProgress(0);
                    viewHolder.bookStateTv.setText("下载中");
                }

                break;
            // Saves the chapter as done, reports it to the shelf and removes its task. After the
            // redraw, isTheBookDownload no longer sees this chapter, so the row can switch to
            // listening progress.
            case 4:
                viewHolder.bookStateTv.setText("下载完成");
                viewHolder.downloadProgressBar.setProgress(100);
                DBUtils.getInstance().updateChapterState(chapterInfo.getBookId(), chapterInfo.getChapterId(), 4);
                DBUtils.getInstance().updateRecentNo(chapterInfo.getBookId());
                new PostBookShelfData().addListenShelfData(chapterInfo.getBookId(), chapterInfo.getChapterId(), chapterInfo.getAudioShId());
                downloadManager.removeTask(downloadInfo.getTaskKey());
                notifyDataSetChanged();
                break;
            // Shown as paused with an empty bar; unlike the e-book refresh, nothing is removed
            // here.
            case 5:
                viewHolder.downloadProgressBar.setProgress(0);
                viewHolder.bookStateTv.setText("已暂停");
                break;

        }
    }
}
