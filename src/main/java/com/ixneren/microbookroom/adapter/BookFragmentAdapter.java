/*
 * GridView adapter that shows each book as a cell with cover, name, an epub badge and either
 * download state or reading progress. In getView, a book whose download task exists and is not
 * finished gets a BookDownloadListener. Its callbacks find the book's visible cell and call
 * refresh to redraw the state, and on finish they either update the database or remove a failed
 * book. The view holder is also the click handler that pauses or restarts the task. In delete
 * mode, a selection overlay flips the book's selected flag and reports it to the DeleteBook
 * callback. The task key depends on bookFrom and is resolved the same way in getView, refresh,
 * onClick and taskKey.
 */
package com.ixneren.microbookroom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.download.IAddNewBookTask;
import com.ixneren.microbookroom.utils.BookUtils;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.BookView;
import com.ixneren.microbookroom.view.RoundProgressBar;

import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;
import okserver.listener.DownloadListener;

/**
 * 图书列表显示适配器
 */
public class BookFragmentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared with the caller. setDatas replaces it, and refresh removes items from it when a task
     * reaches state 5.
     */
    private List<BookInfoNew> mBookInfoList;
    private DownloadManager downloadManager;
    /**
     * Called from onFinish only after a download ends with a usable file.
     */
    private IAddNewBookTask addNewBookTask;
    // 是否是删除模式
    private boolean mIsDeleteMode = false;

    private DeleteBook deleteBook;

    public BookFragmentAdapter(Context context, List<BookInfoNew> bookList) {
        downloadManager = DownloadService.getDownloadManager();
        this.context = context;
        this.mBookInfoList = bookList;
    }

    public void setAddNewBookTask(IAddNewBookTask task) {
        this.addNewBookTask = task;
    }

    /**
     * clear() empties the list currently held before the new one is stored. Passing the same list
     * object that is already held therefore leaves the adapter empty.
     */
    public void setDatas(List<BookInfoNew> bookList) {
        this.mBookInfoList.clear();
        this.mBookInfoList = bookList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBookInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBookInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final BookInfoNew bookInfo = mBookInfoList.get(position);

        // The parent is cast to GridView, so this adapter only works in a GridView. The grid is
        // passed to the listener so it can find visible cells later.
        final GridView gridView = (GridView) parent;

        final BookViewHolder holder;
        // The holder is stored as the view's tag. refreshListItem and onFinish later read it back
        // from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.bookshelves_fragment, null);
            holder = new BookViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BookViewHolder) convertView.getTag();
        }

        // Picks the task key. For bookFrom 1 it uses shId, or bookId when shId is empty. For
        // bookFrom 0, 2 or 3 it uses bookId. Any other bookFrom skips the lookup, so the cell
        // shows reading progress.
        DownloadInfo downloadInfo = null;
        if (bookInfo.getBookFrom() == 1) {
            if (!TextUtils.isEmpty(bookInfo.getBookShId())) {
                downloadInfo = downloadManager.getDownloadInfo(bookInfo.getBookShId());
            } else if (!TextUtils.isEmpty(bookInfo.getBookId())) {
                downloadInfo = downloadManager.getDownloadInfo(bookInfo.getBookId());
            }
        } else if (bookInfo.getBookFrom() == 2 || bookInfo.getBookFrom() == 3 || bookInfo.getBookFrom() == 0) {
            downloadInfo = downloadManager.getDownloadInfo(bookInfo.getBookId());
        }

        // 显示下载进度（状态 4 为下载完成）
        if (downloadInfo != null && downloadInfo.getState() != 4) {
            // 更新进度
            holder.downloadLayout.setVisibility(View.VISIBLE);
            // onClick uses this book to pause or restart the right task. It is set only when the
            // cell shows a download.
            holder.setmBookInfo(bookInfo);
            // Draws the current task state right away instead of waiting for the first progress
            // callback.
            refresh(bookInfo, holder);
            // Each bind gives the task a new listener that replaces any earlier one. The holder is
            // its tag, while finish and error handling use the book given to the listener.
            final DownloadListener listener = new BookDownloadListener(bookInfo, gridView);
            listener.setUserTag(holder);
            downloadInfo.setListener(listener);
        } else {
            // 更新阅读进度
            holder.downloadLayout.setVisibility(View.GONE);
            //这里显示书本阅读进度
            int readpro = bookInfo.getReadNumPer();
            LogUtils.e("========readnum", readpro + "");

            // A negative value means not read yet. A value of 37 is shown as "已读37%".
            if (readpro < 0) {
                holder.bookStateTv.setText("未阅读");
            } else {
                holder.bookStateTv.setText("已读" + readpro + "%");
            }
        }

        Glide.with(context).load(bookInfo.getBookCoverPath()).into(holder.bookThumb);
        holder.bookNameTv.setText(bookInfo.getBookName());

        // Comparing against the literal first means a null book kind hides the badge instead of
        // throwing.
        if ("epub".equals(bookInfo.getBookKind()))
            holder.rl_bookKind.setVisibility(View.VISIBLE);
        else
            holder.rl_bookKind.setVisibility(View.GONE);

        if (mIsDeleteMode) {
            holder.rl_book_selected.setVisibility(View.VISIBLE);
        } else {
            holder.rl_book_selected.setVisibility(View.GONE);
        }

        // The selection icon follows the book's flag even when delete mode is off and the overlay
        // is hidden.
        if (bookInfo.isSelected()) {
            holder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_selected);
        } else {
            holder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_noselected);
        }

        // Flips the flag first, so the callback gets the position and the book with its new
        // selection state. notifyDataSetChanged then redraws the icon.
        holder.rl_book_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = bookInfo.isSelected();
                bookInfo.setSelected(!isSelected);
                if (deleteBook != null) {
                    deleteBook.deleteBook(position, bookInfo);
                }
                notifyDataSetChanged();
            }
        });

        holder.downloadControlImg.setOnClickListener(holder);

        return convertView;
    }


    /**
     * 刷新列表中的某一项
     */
    public void refresh(BookInfoNew bin, BookViewHolder holder) {
        // As in getView, bookFrom 1 looks up the task by shId, falling back to bookId when shId is
        // empty. If no task is found, nothing is refreshed.
        String bookId = bin.getBookId();
        String bookShId = taskKey(bin);
        DownloadInfo downloadInfo = null;

        if (bin.getBookFrom() == 1) {
            downloadInfo = downloadManager.getDownloadInfo(bookShId);
        } else if (bin.getBookFrom() == 2 || bin.getBookFrom() == 3 || bin.getBookFrom() == 0) {
            downloadInfo = downloadManager.getDownloadInfo(bookId);
        }

        if (downloadInfo == null)
            return;

        // State 4 hides the download area. State 5 drops the book completely. States 0 and 3 show
        // the paused icon and text, 1 shows waiting, and 2 shows the download percentage.
        int state = downloadInfo.getState();
        LogUtils.e("---state---", state + "");

        switch (state) {
            case 0:
                holder.downloadControlImg.setBackgroundResource(R.drawable.download_play);
                holder.downloadStateTv.setText("已暂停");
                holder.bookStateTv.setText("已暂停");
                break;
            case 1:
                holder.downloadControlImg.setBackgroundResource(R.drawable.download_stop);
                holder.downloadProgressBar.setProgress(0);
                holder.downloadStateTv.setText("等待下载");
                holder.bookStateTv.setText("等待下载");
                break;
            case 3:
                holder.downloadControlImg.setBackgroundResource(R.drawable.download_play);
                holder.downloadProgressBar.setProgress(0);
                holder.downloadStateTv.setText("");
                holder.bookStateTv.setText("已暂停");

                break;

            case 2:
                holder.downloadControlImg.setBackgroundResource(R.drawable.download_stop);
                Log.e("--下载进度--", downloadInfo.getProgress() + "--");
                if (downloadInfo.getProgress() > 0) {
                    // Progress is used as a fraction. It is scaled by 10000, rounded, divided by
                    // 100 and truncated. For example, 0.4567 becomes 4567, then 45.67, then 45%.
                    int progress = (int) (Math.round(downloadInfo.getProgress() * 10000) * 1.0f / 100);
                    Log.e("--图书下载百分比--", "progress--->" + progress);
                    holder.downloadStateTv.setText(progress + "%");
                    holder.bookStateTv.setText("下载中");
                    holder.downloadProgressBar.setProgress(progress);
                } else {
                    holder.downloadProgressBar.setProgress(0);
                    holder.downloadStateTv.setText("下载中");
                    holder.bookStateTv.setText("下载中");
                }
                break;
            case 4:
                // 下载完成
                holder.downloadLayout.setVisibility(View.GONE);
                holder.bookStateTv.setText("未阅读");
                break;
            // Removes the task by the same key used for lookup, deletes the record by bookId,
            // drops the book from the shared list and redraws the grid.
            case 5:
                if (bin.getBookFrom() == 1) {
                    downloadManager.removeTask(bookShId, true);
                } else if (bin.getBookFrom() == 2 || bin.getBookFrom() == 3 || bin.getBookFrom() == 0) {
                    downloadManager.removeTask(bookId, true);
                }
                DBUtils.getInstance().deleteBookInfo(bookId, 0);
                mBookInfoList.remove(bin);
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Returns shId only for bookFrom 1 with a non-empty shId, and bookId in every other case. For
     * example, bookFrom 1 with an empty shId and bookId "b7" gives "b7".
     */
    private String taskKey(BookInfoNew b) {
        return b.getBookFrom() == 1 && !TextUtils.isEmpty(b.getBookShId()) ? b.getBookShId() : b.getBookId();
    }

    /**
     * Leaving delete mode clears every book's selection, so entering it again starts with nothing
     * selected. Entering it keeps existing flags.
     */
    public void setIsDeleteMode(boolean isDeleteMode) {
        if (!isDeleteMode) {
            for (BookInfoNew bookInfoNew : mBookInfoList) {
                bookInfoNew.setSelected(false);
            }
        }
        this.mIsDeleteMode = isDeleteMode;
        notifyDataSetChanged();
    }

    /**
     * Caches the cell's views and handles taps on the download control for the book set through
     * setmBookInfo.
     */
    class BookViewHolder implements View.OnClickListener {
        BookView bookThumb;
        LinearLayout downloadLayout;
        TextView downloadStateTv;
        TextView bookNameTv;
        TextView bookStateTv;

        ImageView downloadControlImg;
        RoundProgressBar downloadProgressBar;
        RelativeLayout rl_bookKind;
        RelativeLayout rl_book_selected;

        private BookInfoNew mBookInfo;

        public void setmBookInfo(BookInfoNew mBookInfo) {
            this.mBookInfo = mBookInfo;
        }

        public BookInfoNew getmBookInfo() {
            return mBookInfo;
        }

        public BookViewHolder(View v) {
            bookThumb = (BookView) v.findViewById(R.id.shelves_bookcover_img);
            downloadLayout = (LinearLayout) v.findViewById(R.id.shelves_download_layout);
            downloadProgressBar = (RoundProgressBar) v.findViewById(R.id.shelves_download_progressbar);
            downloadStateTv = (TextView) v.findViewById(R.id.shelves_book_downloadstate_tv);
            bookNameTv = (TextView) v.findViewById(R.id.shelves_bookname_tv);
            bookStateTv = (TextView) v.findViewById(R.id.shelves_bookstate_tv);
            downloadControlImg = (ImageView) v.findViewById(R.id.shelves_download_control_btn);
            rl_bookKind = (RelativeLayout) v.findViewById(R.id.shelves_rl_bookKind);
            rl_book_selected = (RelativeLayout) v.findViewById(R.id.rl_book_selected);
        }

        // 暂停或继续下载
        @Override
        public void onClick(View v) {
            DownloadInfo downloadInfo = null;
            switch (v.getId()) {
                case R.id.shelves_download_control_btn:
                    if (mBookInfo.getBookFrom() == 1) {
                        downloadInfo = downloadManager.getDownloadInfo(taskKey(mBookInfo));
                    } else if (mBookInfo.getBookFrom() == 2 || mBookInfo.getBookFrom() == 3 || mBookInfo.getBookFrom() == 0) {
                        downloadInfo = downloadManager.getDownloadInfo(mBookInfo.getBookId());
                    }

                    if (downloadInfo == null)
                        return;

                    int state = downloadInfo.getState();

                    LogUtils.e("----单击时候state==-", state + "");
                    LogUtils.e("----mBookInfo.getBookId()==-", mBookInfo.getBookId() + "");

                    // States 1 and 2 pause the task. Every other state, including paused, restarts
                    // it. The icon is changed before the manager call, and later refresh calls
                    // redraw it from the real state.
                    if (state == 1 || (state == 2 && state != 4)) {
                        downloadControlImg.setBackgroundResource(R.drawable.download_play);
                        if (mBookInfo.getBookFrom() == 1) {
                            downloadManager.pauseTask(taskKey(mBookInfo));
                        } else if (mBookInfo.getBookFrom() == 2 || mBookInfo.getBookFrom() == 3 || mBookInfo.getBookFrom() == 0) {
                            downloadManager.pauseTask(mBookInfo.getBookId());
                        }
                    } else {
                        downloadControlImg.setBackgroundResource(R.drawable.download_stop);
                        //启动下载
                        LogUtils.e("---bookInfo", mBookInfo.toString());
                        if (mBookInfo.getBookFrom() == 1) {
                            downloadManager.restartTask(taskKey(mBookInfo));
                        } else if (mBookInfo.getBookFrom() == 2 || mBookInfo.getBookFrom() == 3 || mBookInfo.getBookFrom() == 0) {
                            downloadManager.restartTask(mBookInfo.getBookId());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 下载监听器
     */
    private class BookDownloadListener extends DownloadListener {
        private GridView gridView;
        private BookInfoNew mBookInfo;

        public BookDownloadListener(BookInfoNew book, GridView gridView) {
            this.mBookInfo = book;
            this.gridView = gridView;
        }

        /**
         * Scans the visible positions for the book with this listener's bookId and redraws only
         * that cell. i - start turns an adapter position into a child index: if the first visible
         * position is 12 and the book is at 14, child 2 is used. If the book is not visible,
         * nothing is drawn until getView runs for it again.
         */
        private void refreshListItem() {
            if (gridView == null) {
                return;
            }

            int start = gridView.getFirstVisiblePosition();
            for (int i = start, j = gridView.getLastVisiblePosition(); i <= j; i++) {
                BookInfoNew temp = (BookInfoNew) gridView.getItemAtPosition(i);
                if (temp != null && TextUtils.equals(mBookInfo.getBookId(), temp.getBookId())) {
                    View view = gridView.getChildAt(i - start);
                    if (view != null) {
                        BookViewHolder holder = (BookViewHolder) view.getTag();
                        refresh(mBookInfo, holder);
                    }
                    return;
                }
            }
        }

        @Override
        public void onNetWorkError(DownloadInfo downloadInfo) {
            ToastUtils.showToast("网络异常！");
        }


        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // Each progress callback redraws the matching visible cell, if there is one.
            refreshListItem();
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            // The tag is the holder set in getView. The book is mBookInfo, the one this listener
            // was created for, not whatever the holder was last bound to.
            if (getUserTag() == null) return;
            final BookViewHolder holder = (BookViewHolder) getUserTag();
            final BookInfoNew bookInfo = mBookInfo;
            // A finished task with no usable file at the book path counts as failed. The task is
            // removed by its key and the record by bookId, and the list is reloaded from the
            // database.
            if (BookUtils.isBookNull(bookInfo.getBookPath())) {
                ToastUtils.showToast(bookInfo.getBookName() + "未下载成功，请重新下载");
                downloadManager.removeTask(taskKey(bookInfo), true);
                DBUtils.getInstance().deleteBookInfo(bookInfo.getBookId(), 0);
                // The list is reloaded from the database with getAllBookList(0), and setDatas then
                // swaps it in and redraws.
                List<BookInfoNew> bookInfoList = DBUtils.getInstance().getAllBookList(0);
                setDatas(bookInfoList);
                return;
            }
            // The book is updated in the database through updateRecentNo, then the user is told
            // and the add-new-book callback is notified.
            DBUtils.getInstance().updateRecentNo(bookInfo.getBookId());
            Toast.makeText(context, bookInfo.getBookName() + "下载完成", Toast.LENGTH_SHORT).show();

            if (addNewBookTask != null) {
                addNewBookTask.addNewBookTask();
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if (getUserTag() == null) return;
            final BookViewHolder holder = (BookViewHolder) getUserTag();
            final BookInfoNew bookInfo = mBookInfo;
            // A failure toast is shown only when an error message is given.
            if (errorMsg != null) {
                Toast.makeText(context, bookInfo.getBookName() + "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setDeleteBook(DeleteBook deleteBook) {
        this.deleteBook = deleteBook;
    }

    /**
     * Called after each tap on the selection overlay, with the book's flag already flipped.
     */
    public interface DeleteBook {
        void deleteBook(int position, BookInfoNew book);
    }
}
