/*
 * Shows shelf entries, each a printed book or an audio book, with cover, name and either reading
 * progress or live download state, and lets the user mark entries for deletion. onBindViewHolder
 * picks a branch by book type and looks up the matching task in the shared DownloadManager. It
 * then either prints the read percentage, or calls one of the two refresh overloads and attaches a
 * download listener that carries the view holder as its user tag. Listener callbacks redraw that
 * holder through refresh; on a finished or failed download they update the database, post shelf
 * data and may remove the row from listBook. selectNum and each book's selected flag are changed
 * together by the selection toggle.
 */
package com.ixneren.shelves.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;
import okserver.listener.DownloadListener;

/**
 * 功能：书架 RecyclerView 适配
 */
public class DeleteMyDownBookRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType: AUDIO when a book's type is 1, BOOK for every
     * other type value.
     */
    private static final int BOOK = 0;
    private static final int AUDIO = 1;
    private Context context;
    private List<BookInfoNew> listBook;
    /**
     * Taken once when the adapter is created; every lookup, listener attachment and task removal
     * below goes through this one manager.
     */
    private DownloadManager downloadManager = DownloadService.getDownloadManager();
    private IAddNewBookTask addNewBookTask;
    private OnItemClickLitener listener;
    /**
     * Count of rows marked selected, moved up or down by one on each selection click; the adapter
     * never recounts it from the selected flags, so the setter is the only way for the host to
     * overwrite it.
     */
    private int selectNum = 0;

    /**
     * The list is kept by reference, so rows removed here after failed downloads also disappear
     * from the caller's list object.
     */
    public DeleteMyDownBookRecyclerAdapter(Context context, List<BookInfoNew> listBook) {
        this.context = context;
        this.listBook = listBook;
    }

    public int getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    public void setAddNewBookTask(IAddNewBookTask addNewBookTask) {
        this.addNewBookTask = addNewBookTask;
    }

    public void setListener(OnItemClickLitener listener) {
        this.listener = listener;
    }

    /**
     * The clear acts on the list held so far, which is the caller's own object, before the
     * reference is switched to the new one.
     */
    public void setDatas(List<BookInfoNew> listBook) {
        this.listBook.clear();
        this.listBook = listBook;
        notifyDataSetChanged();
    }

    /**
     * For example bookType 1 gives AUDIO, while 0 or 2 gives BOOK.
     */
    @Override
    public int getItemViewType(int position) {
        //书籍类 0 音频类 1
        return listBook.get(position).getBookType() == 1 ? AUDIO : BOOK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout; onBindViewHolder hides or shows the episode
        // name and the image button per type.
        View view = LayoutInflater.from(context).inflate(R.layout
                .delete_down_bookshelves_item, parent, false);
        return new SingleBookViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return listBook.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Marks the holder not recyclable, so a holder stored as a download listener's user tag is
        // not rebound to another book while progress callbacks still write into it.
        holder.setIsRecyclable(false);
        final SingleBookViewHolder singleHolder = (SingleBookViewHolder) holder;
        final BookInfoNew bookInfo = listBook.get(position);
        switch (getItemViewType(position)) {
            case BOOK:
                singleHolder.episodeNameTv.setVisibility(View.GONE);
                // Task key choice: for bookFrom 1 the bookShId is used when non-empty, otherwise
                // the bookId; for bookFrom 0, 2 or 3 the bookId is used; any other bookFrom leaves
                // downloadInfo null and the row shows reading progress as if downloaded.
                DownloadInfo downloadInfo = null;
                if (bookInfo.getBookFrom() == 1) {
                    if (!TextUtils.isEmpty(bookInfo.getBookShId())) {
                        downloadInfo = downloadManager.getDownloadInfo(bookInfo.getBookShId());
                    } else if (!TextUtils.isEmpty(bookInfo.getBookId())) {
                        downloadInfo = downloadManager.getDownloadInfo(bookInfo.getBookId());
                    }
                } else  if (bookInfo.getBookFrom() == 2 || bookInfo.getBookFrom() == 3 || bookInfo.getBookFrom() == 0) {
                    downloadInfo = downloadManager.getDownloadInfo(bookInfo.getBookId());
                }
                // No task or a finished task means the row shows reading progress; e.g.
                // getReadNumPer 35 prints 已读35% and fills the bar to 35, while 0 or a negative
                // value prints 未阅读 with an empty bar.
                if (downloadInfo == null || downloadInfo.getState() == DownloadManager.FINISH) {
                    int recent = bookInfo.getReadNumPer();
                    if (recent <= 0) {
                        singleHolder.bookStateTv.setText("未阅读");
                        singleHolder.downloadProgressBar.setProgress(0f);
                    } else {
                        singleHolder.bookStateTv.setText("已读" + recent + "%");
                        singleHolder.downloadProgressBar.setProgress(recent);
                    }

                } else {
                    // Stored so BookDownloadListener callbacks can find the book through the
                    // holder; refresh then draws the current state before the listener starts
                    // sending updates.
                    singleHolder.setmBookInfo(bookInfo);
                    refresh(bookInfo, singleHolder, position);
                    // Setting the listener on the DownloadInfo ties its later callbacks to this
                    // holder; each bind creates a fresh listener object.
                    DownloadListener downloadListener = new BookDownloadListener(listBook.get(position), position);
                    downloadListener.setUserTag(singleHolder);
                    downloadInfo.setListener(downloadListener);
                }
                //glide 加载封面
                Glide.with(context)
                        .load(bookInfo.getBookCoverPath())
                        .into(singleHolder.bookThumb);
                singleHolder.bookNameTv.setText(bookInfo.getBookName());
                break;
            case AUDIO:
                // Only this branch makes the image button visible; book rows leave it as inflated.
                singleHolder.imagebutton.setVisibility(View.VISIBLE);
                singleHolder.bookNameTv.setText(bookInfo.getBookName());
                Glide.with(context)
                        .load(bookInfo.getBookCoverPath())
                        .into(singleHolder.bookThumb);
                // True when no chapter task for this book is unfinished, including when no chapter
                // task exists at all; the row then shows listening progress and the current
                // chapter name.
                if (isTheBookDownload(bookInfo)) {
                    singleHolder.episodeNameTv.setVisibility(View.VISIBLE);
                    singleHolder.episodeNameTv.setText(bookInfo.getCurChapterName());
                    int recent = bookInfo.getReadNumPer();
                    if (recent <= 0) {
                        singleHolder.bookStateTv.setText("未听");
                        singleHolder.downloadProgressBar.setProgress(0f);
                    } else {
                        singleHolder.bookStateTv.setText("已听" + recent + "%");
                        singleHolder.downloadProgressBar.setProgress(recent);
                    }
                } else {
                    // getListenDownloadInfo picks one chapter task, preferring downloading over
                    // waiting over paused; when none of those exists, for example only failed
                    // tasks remain, the row is shown as paused with an empty bar.
                    singleHolder.setmBookInfo(bookInfo);
                    DownloadInfo listenDownloadInfo = getListenDownloadInfo(bookInfo);
                    if (listenDownloadInfo != null) {
                        refresh(bookInfo, listenDownloadInfo, singleHolder);
                        ListenBookDownloadListener downloadListener = new ListenBookDownloadListener(listenDownloadInfo, position);
                        downloadListener.setUserTag(singleHolder);
                        listenDownloadInfo.setListener(downloadListener);
                    } else {
                        singleHolder.bookStateTv.setText("已暂停");
                        singleHolder.downloadProgressBar.setProgress(0);
                    }

                }
                break;
        }
        // The selected flag lives on the BookInfoNew object, so the background stays correct
        // across rebinds.
        if (bookInfo.isSelected()) {
            singleHolder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_selected);
        } else {
            singleHolder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_noselected);
        }
        // Each click flips the flag and moves selectNum one step in the matching direction, e.g.
        // selecting two rows then deselecting one leaves 1; deleteBook is reported on both
        // selecting and deselecting, and every row is rebound to redraw the backgrounds.
        singleHolder.rl_book_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = bookInfo.isSelected();
                if (isSelected) {
                    selectNum--;
                } else {
                    selectNum++;
                }
                bookInfo.setSelected(!isSelected);
                if (listener != null) {
                    listener.deleteBook(position, bookInfo);
                }
                notifyDataSetChanged();
            }
        });

        // The item click handler is attached only if a listener was set before this bind; a
        // listener set later reaches only rows bound afterwards.
        if (listener != null) {
            singleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        }

    }

    /**
     * Redraws a printed book row from its task state, using the same key rules as
     * onBindViewHolder; a book with no task is left as drawn. BookDownloadListener also calls this
     * on each progress callback.
     */
    public void refresh(BookInfoNew bin, SingleBookViewHolder holder, int position) {
        String bookId = bin.getBookId();
        final String s = TextUtils.isEmpty(bin.getBookShId()) ? bookId : bin.getBookShId();
        DownloadInfo downloadInfo = null;
        if (bin.getBookFrom() == 1) {
            downloadInfo = downloadManager.getDownloadInfo(s);
        }else if(bin.getBookFrom() == 2 || bin.getBookFrom() == 3 || bin.getBookFrom() == 0){
            downloadInfo = downloadManager.getDownloadInfo(bookId);
        }

        if (downloadInfo == null) {
            return;
        }
        int state = downloadInfo.getState();
        LogUtils.e("---state---", state + "");
        switch (state) {
            // NONE and PAUSE both show the paused text and leave the bar untouched.
            case DownloadManager.NONE:
                holder.bookStateTv.setText("已暂停");
                break;
            case DownloadManager.WAITING:
                //等待下载状态
                holder.downloadProgressBar.setProgress(0);
                holder.bookStateTv.setText("等待下载");
                break;
            case DownloadManager.DOWNLOADING:
                Log.e("--下载进度--", downloadInfo.getProgress() + "--");
                if (downloadInfo.getProgress() > 0) {
                    // Progress is a fraction; it is rounded to hundredths of a percent and then
                    // truncated. E.g. 0.12345 × 10000 = 1234.5, rounded to 1235, divided by 100
                    // gives 12.35, cast to 12.
                    int percent = (int) (Math.round(downloadInfo.getProgress() * 10000f) * 1f / 100);
                    Log.e("--图书下载百分比--", "progress--->" + percent);
                    holder.bookStateTv.setText(percent + "%");
                    holder.downloadProgressBar.setProgress(percent);
                } else {
                    holder.downloadProgressBar.setProgress(0);
                    holder.bookStateTv.setText("下载中");
                }
                break;
            case DownloadManager.PAUSE:
                holder.bookStateTv.setText("已暂停");
                break;
            // A finished task shows reading progress under the same rules as the bind step.
            case DownloadManager.FINISH:
                int recent = bin.getReadNumPer();
                if (recent <= 0) {
                    holder.bookStateTv.setText("未阅读");
                    holder.downloadProgressBar.setProgress(0f);
                } else {
                    holder.bookStateTv.setText("已读" + recent + "%");
                    holder.downloadProgressBar.setProgress(recent);
                }
                break;
            // A failed task is removed from the manager with the same key choice as above, while
            // the database record is deleted by bookId with type 0, even when the task key was the
            // bookShId; ListenBookDownloadListener deletes audio books with type 1.
            case DownloadManager.ERROR:
                if (bin.getBookFrom() == 1) {
                    downloadManager.removeTask(s, true);
                }else if (bin.getBookFrom() == 2 || bin.getBookFrom() == 3 || bin.getBookFrom() == 0) {
                    downloadManager.removeTask(bookId, true);
                }


                DBUtils.getInstance().deleteBookInfo(bookId, 0);
                // The row is dropped by object inside the posted redraw, so the list does not
                // shrink during layout.
                final BookInfoNew failedBook = bin;

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listBook.remove(failedBook);
                        notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    /**
     * Redraws an audio row from one chapter task. The state text is cleared first, so WAITING and
     * NONE end with an empty state text, and the name line is replaced by the chapter name from
     * the task's data.
     */
    private void refresh(BookInfoNew bin, DownloadInfo info, SingleBookViewHolder holder) {
        holder.bookStateTv.setText("");
        if (info == null) {
            return;
        }
        int state = info.getState();
        // The task data must be a ChapterInfoNew; getListenDownloadInfo only returns tasks whose
        // data is one.
        ChapterInfoNew chapterInfoNew = (ChapterInfoNew) info.getData();
        holder.bookNameTv.setText(chapterInfoNew.getChapterName());
        switch (state) {
            case DownloadManager.DOWNLOADING:
                Log.e("--下载进度--", info.getProgress() + "--");
                if (info.getProgress() > 0) {
                    int percent = (int) (Math.round(info.getProgress() * 10000f) * 1f / 100);
                    Log.e("--图书下载百分比--", "progress--->" + percent);
                    holder.bookStateTv.setText(percent + "%");
                    holder.downloadProgressBar.setProgress(percent);
                } else {
                    holder.downloadProgressBar.setProgress(0);
                    holder.bookStateTv.setText("下载中");
                }
                break;
            case DownloadManager.PAUSE:
                holder.bookStateTv.setText("已暂停");
                break;
            // On completion the chapter is marked with state 4, the book's recent entry updated,
            // listen shelf data posted, the task removed from the manager and all rows rebound.
            case DownloadManager.FINISH:
                holder.bookStateTv.setText("下载完成");
                holder.downloadProgressBar.setProgress(100);
                DBUtils.getInstance().updateChapterState(chapterInfoNew.getBookId(), chapterInfoNew.getChapterId(), 4);
                DBUtils.getInstance().updateRecentNo(chapterInfoNew.getBookId());
                PostBookShelfData postBookShelfData = new PostBookShelfData();
                postBookShelfData.addListenShelfData(chapterInfoNew.getBookId(), chapterInfoNew.getChapterId(), chapterInfoNew.getAudioShId());
                downloadManager.removeTask(info.getTaskKey());
                notifyDataSetChanged();
                break;
            case DownloadManager.ERROR:
                holder.bookStateTv.setText("已暂停");
                break;
        }
    }

    /**
     * Scans all tasks for chapter tasks of this book; any one not in FINISH state gives false. An
     * empty task list gives true.
     */
    private boolean isTheBookDownload(BookInfoNew bin) {
        List<DownloadInfo> downloadInfoList = downloadManager.getAllTask();
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getData() instanceof ChapterInfoNew && ((ChapterInfoNew) downloadInfo.getData()).getBookId().equals(bin.getBookId())) {
                if (downloadInfo.getState() != DownloadManager.FINISH) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Three passes over the same task list give a priority instead of list order: a DOWNLOADING
     * chapter task wins over a WAITING one, which wins over a PAUSE one, and other states are
     * never returned. E.g. tasks [paused ch1, downloading ch3] return ch3.
     */
    private DownloadInfo getListenDownloadInfo(BookInfoNew bin) {
        List<DownloadInfo> downloadInfoList = downloadManager.getAllTask();
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getData() instanceof ChapterInfoNew && ((ChapterInfoNew) downloadInfo.getData()).getBookId().equals(bin.getBookId()) && downloadInfo.getState() == DownloadManager.DOWNLOADING) {
                return downloadInfo;
            }
        }
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getData() instanceof ChapterInfoNew && ((ChapterInfoNew) downloadInfo.getData()).getBookId().equals(bin.getBookId()) && downloadInfo.getState() == DownloadManager.WAITING) {
                return downloadInfo;
            }
        }
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getData() instanceof ChapterInfoNew && ((ChapterInfoNew) downloadInfo.getData()).getBookId().equals(bin.getBookId()) && downloadInfo.getState() == DownloadManager.PAUSE) {
                return downloadInfo;
            }
        }
        return null;
    }

    /**
     * Listener for one printed book's download; position and singleList are fixed at bind time,
     * while refresh uses the book stored in the holder given as user tag.
     */
    private class BookDownloadListener extends DownloadListener {
        private BookInfoNew singleList;
        private int position;

        public BookDownloadListener(BookInfoNew singleList, int position) {
            this.singleList = singleList;
            this.position = position;
        }

        @Override
        public void onNetWorkError(DownloadInfo downloadInfo) {
            ToastUtils.showToast("网络异常！");
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // Callbacks without a user tag do nothing, so a listener whose tag was never set
            // ignores updates.
            if (getUserTag() == null) {
                return;
            }
            SingleBookViewHolder userTag = (SingleBookViewHolder) getUserTag();
            refreshListItem(userTag);
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            if (getUserTag() == null) {
                return;
            }
            SingleBookViewHolder userTag = (SingleBookViewHolder) getUserTag();
            BookInfoNew bin = userTag.getmBookInfo();
            // A finish whose file check reports the book missing is treated as failure: the task
            // is removed, the record deleted with type 0, the row removed by the book object
            // captured at bind time, and the list redrawn.
            if (BookUtils.isBookNull(bin.getBookPath())) {
                ToastUtils.showToast(bin.getBookName() + "未下载成功，请重新下载");
                downloadManager.removeTask(downloadInfo.getTaskKey(), true);
                DBUtils.getInstance().deleteBookInfo(bin.getBookId(), 0);
                listBook.remove(singleList);
                notifyDataSetChanged();
                return;
            }

            // On success the recent entry is updated, the book posted to the shelf data, a toast
            // shown and the optional addNewBookTask hook called.
            DBUtils.getInstance().updateRecentNo(bin.getBookId());
            PostBookShelfData postBookShelfData = new PostBookShelfData();
            postBookShelfData.addBookShelfData(context, bin.getBookId(), bin.getBookKind(), bin.getBookShId());
            Toast.makeText(context, bin.getBookName() + "下载完成", Toast.LENGTH_SHORT).show();
            if (addNewBookTask != null) {
                addNewBookTask.addNewBookTask();
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if (getUserTag() == null) {
                return;
            }
            SingleBookViewHolder userTag = (SingleBookViewHolder) getUserTag();
            BookInfoNew bin = userTag.getmBookInfo();
            if (errorMsg != null) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
            Toast.makeText(context, bin.getBookName() + " 未下载成功，请重新下载", Toast.LENGTH_SHORT).show();
        }

        private void refreshListItem(SingleBookViewHolder holder) {
            BookInfoNew bin = holder.getmBookInfo();
            refresh(bin, holder, position);
        }
    }

    /**
     * Listener for one audio chapter task; position indexes listBook as of bind time, and
     * onProgress checks it against the current size because rows can be removed after binding.
     */
    private class ListenBookDownloadListener extends DownloadListener {
        private int position;
        private DownloadInfo downloadInfo;

        public ListenBookDownloadListener(DownloadInfo downloadInfo, int position) {
            this.downloadInfo = downloadInfo;
            this.position = position;
        }

        @Override
        public void onNetWorkError(DownloadInfo downloadInfo) {
            ToastUtils.showToast("网络异常！");
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            if (getUserTag() == null) {
                return;
            }
            SingleBookViewHolder userTag = (SingleBookViewHolder) getUserTag();
            if (position < listBook.size()) {
                refresh(listBook.get(position), downloadInfo, userTag);
            }
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            if (getUserTag() == null) {
                return;
            }
            SingleBookViewHolder userTag = (SingleBookViewHolder) getUserTag();
            ChapterInfoNew chapterInfoNew = (ChapterInfoNew) downloadInfo.getData();
            // When the chapter file check fails, the chapter row is deleted. If the book then has
            // no chapters left (an empty list, not null), the book record is deleted with type 1
            // and its row removed. The task is removed under two keys built by string
            // concatenation: bookId plus chapterId, and audioShId plus audioEpisodeShId.
            if (BookUtils.isBookNull(chapterInfoNew.getChapterPath())) {
                ToastUtils.showToast(chapterInfoNew.getChapterName() + "未下载成功，请重新下载");
                DBUtils.getInstance().deleteChapterById(chapterInfoNew.getBookId(), chapterInfoNew.getChapterId());
                List<ChapterInfoNew> sList = DBUtils.getInstance().getAllChaptersByBookId(chapterInfoNew.getBookId());
                if (sList != null && sList.size() == 0) {
                    DBUtils.getInstance().deleteBookInfo(chapterInfoNew.getBookId(), 1);
                    listBook.remove(userTag.getmBookInfo());
                }
                downloadManager.removeTask(chapterInfoNew.getBookId() + chapterInfoNew.getChapterId());
                downloadManager.removeTask(chapterInfoNew.getAudioShId() + chapterInfoNew.getAudioEpisodeShId());
                notifyDataSetChanged();
                return;
            }

            // Success marks the chapter with state 4 and posts listen shelf data as refresh's
            // FINISH branch does, but here the task is not removed and rows are not rebound.
            DBUtils.getInstance().updateChapterState(chapterInfoNew.getBookId(), chapterInfoNew.getChapterId(), 4);
            DBUtils.getInstance().updateRecentNo(chapterInfoNew.getBookId());
            ToastUtils.showToast(chapterInfoNew.getChapterName() + "下载完成");
            PostBookShelfData postBookShelfData = new PostBookShelfData();
            postBookShelfData.addListenShelfData(chapterInfoNew.getBookId(), chapterInfoNew.getChapterId(), chapterInfoNew.getAudioShId());

            if (addNewBookTask != null) {
                addNewBookTask.addNewBookTask();
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            // Only shows a toast naming the chapter; like the other callbacks, it returns early
            // without a user tag.
            if (getUserTag() == null) {
                return;
            }
            ChapterInfoNew chapterInfoNew = (ChapterInfoNew) downloadInfo.getData();
            ToastUtils.showToast((chapterInfoNew.getChapterName() + "下载失败"));

        }
    }

    /**
     * Holder shared by both view types; mBookInfo is set only when a row has an active download,
     * and the listeners read the book back from it.
     */
    class SingleBookViewHolder extends RecyclerView.ViewHolder {
        BookView bookThumb;
        RectProgressBar downloadProgressBar;
        TextView bookNameTv;
        TextView bookStateTv;
        TextView episodeNameTv;
        private ImageView imagebutton;
        private BookInfoNew mBookInfo;
        RelativeLayout rl_book_selected;

        public SingleBookViewHolder(View view) {
            super(view);
            bookThumb = (BookView) view.findViewById(R.id.shelves_bookcover_img);
            downloadProgressBar = (RectProgressBar) view.findViewById(R.id.shelves_download_progressbar);
            bookNameTv = (TextView) view.findViewById(R.id.shelves_bookname_tv);
            bookStateTv = (TextView) view.findViewById(R.id.shelves_bookstate_tv);
            // The view is an ImageButton stored in an ImageView field; only its visibility is
            // changed, in the audio branch.
            imagebutton = (ImageButton) view.findViewById(R.id.imageButton);
            rl_book_selected = (RelativeLayout) view.findViewById(R.id.rl_book_selected);
            episodeNameTv = (TextView) view.findViewById(R.id.shelves_episodesname_tv);
        }

        public void setmBookInfo(BookInfoNew mBookInfo) {
            this.mBookInfo = mBookInfo;
        }

        public BookInfoNew getmBookInfo() {
            return mBookInfo;
        }
    }

    /**
     * Host callbacks: onItemClick for taps on the whole row, and deleteBook for every toggle of
     * the selection mark, called after the book's selected flag has already been flipped.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void deleteBook(int position, BookInfoNew bookInfo);
    }
}
