/*
 * Shows the books of one folder as cells, each showing either reading progress or a live download
 * panel. onBindViewHolder finds the book's task in the shared DownloadManager, using a key chosen
 * by the book's source. While a task is unfinished, it draws the row through refresh and sets a
 * BookDownloadListener on the task, tagged with the holder, whose callbacks redraw that row
 * through refresh. The holder's own click handler pauses or restarts the task. Selection taps,
 * item clicks and long presses go to an optional IInnerBookListener, and failed books are removed
 * from the list the adapter was given.
 */
package com.ixneren.microbookroom.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.fragment.BookFragment;
import com.ixneren.microbookroom.listener.IInnerBookListener;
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
 * Title:文件夹内自定义RecyclerView适配器
 */
public class BookInnerRecyclerAdapter extends RecyclerView.Adapter<BookInnerRecyclerAdapter.BookInnerViewHolder> {
    /**
     * 存放数据集
     */
    private List<BookInfoNew> listFolderBook;
    private Context context;

    /**
     * Fetched once when the adapter is built, and every task lookup, pause, restart and removal in
     * this adapter goes through this one manager.
     */
    private DownloadManager downloadManager = DownloadService.getDownloadManager();
    /**
     * Optional: when null, selection still toggles, but bind attaches no item click or long press
     * listeners.
     */
    private IInnerBookListener iInnerBookListener;

    /**
     * The list reference is kept as passed, so removals in refresh and onFinish change the
     * caller's list too.
     */
    public BookInnerRecyclerAdapter(Context context, List<BookInfoNew> listFolderBook) {
        this.context = context;
        this.listFolderBook = listFolderBook;
    }

    /**
     * Must be set before rows are bound, because onBindViewHolder only wires item clicks when this
     * is non-null at bind time.
     */
    public void setiInnerBookListener(IInnerBookListener iInnerBookListener) {
        this.iInnerBookListener = iInnerBookListener;
    }

    /**
     * 绑定视图
     */
    @Override
    public BookInnerRecyclerAdapter.BookInnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //绑定视图
        View view = LayoutInflater.from(context).inflate(R.layout.bookshelves_fragment, parent, false);
        return new BookInnerViewHolder(view);
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(BookInnerRecyclerAdapter.BookInnerViewHolder holder, final int position) {
        DownloadInfo downloadInfo = null;
        final BookInfoNew bookInfo = listFolderBook.get(position);
        // Source 1 is looked up by the sh id, or by the book id when the sh id is empty, and gets
        // no task when both are empty; sources 0, 2 and 3 use the book id. Any other source leaves
        // downloadInfo null, so the row shows reading progress.
        if (bookInfo.getBookFrom() == 1) {
            if (!TextUtils.isEmpty(bookInfo.getBookShId())) {
                downloadInfo = downloadManager.getDownloadInfo(bookInfo.getBookShId());
            } else if (!TextUtils.isEmpty(bookInfo.getBookId())) {
                downloadInfo = downloadManager.getDownloadInfo(bookInfo.getBookId());
            }
        } else if (bookInfo.getBookFrom() == 2 || bookInfo.getBookFrom() == 3 || bookInfo.getBookFrom() == 0) {
            downloadInfo = downloadManager.getDownloadInfo(bookInfo.getBookId());
        }

        //没有下载任务或已下载完成时显示阅读进度
        if (downloadInfo == null || downloadInfo.getState() == 4) {
            holder.downloadLayout.setVisibility(View.GONE);
            holder.setmBookInfo(bookInfo);
            int readNumPer = bookInfo.getReadNumPer();
            // A negative value means the book was never opened: -1 shows the unread label, while
            // 37 shows the read label with 37%.
            if (readNumPer < 0) {
                holder.bookStateTv.setText("未阅读");
            } else {
                holder.bookStateTv.setText("已读" + readNumPer + "%");
            }
        } else {
            holder.downloadLayout.setVisibility(View.VISIBLE);
            // The holder's book is set on both branches, and here it must be set before the listener
            // is attached. refreshListItem and onFinish read it back through the user tag.
            holder.setmBookInfo(bookInfo);
            // Draws the task's current state at once, before the first progress callback arrives.
            refresh(bookInfo, holder, position);
            //下载监听绑定
            DownloadListener listener = new BookDownloadListener(bookInfo, position);
            // The holder travels in the user tag so the callbacks can reach the row's views. Each
            // bind builds a new listener and sets it on the task.
            listener.setUserTag(holder);
            downloadInfo.setListener(listener);
        }
        Glide.with(context).load(bookInfo.getBookCoverPath()).into(holder.bookThumb);
        holder.bookNameTv.setText(bookInfo.getBookName());

        // The literal is compared against the kind, so a null kind hides the epub badge instead of
        // throwing.
        if ("epub".equals(bookInfo.getBookKind())) {
            holder.rl_bookKind.setVisibility(View.VISIBLE);
        } else {
            holder.rl_bookKind.setVisibility(View.GONE);
        }

        // A static flag read only at bind time, so switching delete mode needs the rows to be
        // bound again before the checkboxes show or hide.
        if (BookFragment.bookIsDeleteMode) {
            holder.rl_book_selected.setVisibility(View.VISIBLE);
        } else {
            holder.rl_book_selected.setVisibility(View.GONE);
        }

        if (bookInfo.isSelected()) {
            holder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_selected);
        } else {
            holder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_noselected);
        }

        // Flips the flag on the shared model object, reports the position captured at this bind,
        // then rebinds every row so the checkbox drawable follows the new flag.
        holder.rl_book_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelect = bookInfo.isSelected();
                bookInfo.setSelected(!isSelect);

                if (iInnerBookListener != null) {
                    iInnerBookListener.isSelected(position, bookInfo);
                }
                notifyDataSetChanged();
            }
        });


        //设置按钮点击监听事件--自定义监听点击事件
        holder.downloadControlImg.setOnClickListener(holder);
        //item点击事件
        if (iInnerBookListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iInnerBookListener.onItemClickListener(v, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    iInnerBookListener.onLongClickListener(v, position);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * 根据下载状态刷新条目
     */
    public void refresh(BookInfoNew bin, BookInnerViewHolder holder, int position) {
        // As in onBindViewHolder, source 1 is looked up by the sh id, or the book id when the sh
        // id is empty.
        String bookId = bin.getBookId();
        String bookShId = bin.getBookShId();
        DownloadInfo downloadInfo = null;
        if (bin.getBookFrom() == 1) {
            downloadInfo = downloadManager.getDownloadInfo(taskKey(bin));
        } else if (bin.getBookFrom() == 2 || bin.getBookFrom() == 3 || bin.getBookFrom() == 0) {
            downloadInfo = downloadManager.getDownloadInfo(bookId);
        }
        // With no task there is nothing to redraw, and the row keeps what bind set.
        if (downloadInfo == null) return;
        int state = downloadInfo.getState();
        LogUtils.e("--inner-state---", state + "");
        switch (state) {
            // States 0 and 3 both show the play icon and the paused label; state 3 also resets the
            // ring to 0 and clears the percent text.
            case 0:
                holder.downloadControlImg.setBackgroundResource(R.drawable.download_play);
                holder.downloadStateTv.setText("已暂停");
                holder.bookStateTv.setText("已暂停");
                break;
            case 1: //等待下载
                holder.downloadControlImg.setBackgroundResource(R.drawable.download_stop);
                holder.downloadProgressBar.setProgress(0);
                holder.downloadStateTv.setText("等待下载");
                holder.bookStateTv.setText("等待下载");
                break;
            case 2: //下载中
                holder.downloadControlImg.setBackgroundResource(R.drawable.download_stop);
                Log.e("-inner-下载进度--", downloadInfo.getProgress() + "--");
                // A progress of zero shows the generic downloading label rather than 0%.
                if (downloadInfo.getProgress() > 0) { //大于0
                    // The fraction is rounded to a hundredth of a percent, then truncated: 0.4567
                    // becomes 4567, then 45.67, then 45.
                    int progress = (int) (Math.round(downloadInfo.getProgress() * 10000) * 1.0f / 100);
                    Log.e("-inner-图书下载百分比--", "progress--->" + progress);
                    holder.downloadStateTv.setText(progress + "%");
                    holder.bookStateTv.setText("下载中");
                    holder.downloadProgressBar.setProgress(progress);
                } else {
                    holder.downloadProgressBar.setProgress(0);
                    holder.downloadStateTv.setText("下载中");
                    holder.bookStateTv.setText("下载中");
                }
                break;
            case 3: //已暂停
                holder.downloadControlImg.setBackgroundResource(R.drawable.download_play);
                holder.downloadProgressBar.setProgress(0);
                holder.downloadStateTv.setText("");
                holder.bookStateTv.setText("已暂停");
                break;
            case 4: //下载完成
                // Hiding the panel here is how a row whose download finishes switches back to the
                // reading view without being bound again.
                holder.downloadLayout.setVisibility(View.GONE);
                holder.bookStateTv.setText("未阅读");
                break;
            case 5: //下载出错，移除任务和书籍
                if (bin.getBookFrom() == 1) {
                    // Uses the same key as the lookup above, so the task that was found is the one
                    // removed.
                    downloadManager.removeTask(taskKey(bin), true);
                } else if (bin.getBookFrom() == 2 || bin.getBookFrom() == 3 || bin.getBookFrom() == 0) {
                    downloadManager.removeTask(bookId, true);
                }
                // The stored record is deleted by book id whatever the source, while the task key
                // above may be the sh id.
                DBUtils.getInstance().deleteBookInfo(bookId, 0);
                // Posted, as in BookFragmentRecyclerAdapter: refresh runs from onBindViewHolder,
                // where RecyclerView rejects structure changes and still binds the later rows. All
                // rows are redrawn, as each row's click listener keeps the position of its bind.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes by object, not by position, so it still finds the book if
                        // earlier rows were removed first.
                        listFolderBook.remove(bin);
                        notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    /**
     * Each instance holds the book and the bind position for one task. UI callbacks reach the row
     * only through the holder in the user tag.
     */
    private class BookDownloadListener extends DownloadListener {
        private BookInfoNew mBookInfo;
        private int position;

        public BookDownloadListener(BookInfoNew bookInfo, int position) {
            this.mBookInfo = bookInfo;
            this.position = position;
        }

        //需要更新UI时调用
        private void refreshListItem(BookInnerViewHolder holder) {
            // Redraws only when the tagged holder still shows a book with the same id; a holder
            // bound again to another book is left alone.
            if (TextUtils.equals(holder.getmBookInfo().getBookId(), mBookInfo.getBookId())) {
                refresh(mBookInfo, holder, position);
            }
        }
        /**
         * 网络异常
         */
        @Override
        public void onNetWorkError(DownloadInfo downloadInfo) {
            // Shown whether or not a holder is tagged.
            ToastUtils.showToast("网络异常！");
        }

        /**
         * 下载进度刷新
         */
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // Without a tagged holder there is no row to draw.
            if (getUserTag() == null) {
                return;
            } else {
                BookInnerViewHolder holder = (BookInnerViewHolder) getUserTag();
                refreshListItem(holder);
            }
        }

        /**
         * 任务完成
         */
        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            if (getUserTag() == null) return;
            // The book is the one held by this listener: the tagged holder may show another book
            // since it was bound again.
            BookInfoNew bin = mBookInfo;
            // A book whose path BookUtils treats as empty counts as failed: the task and record
            // are removed, the book leaves the list and every row is rebound.
            if (BookUtils.isBookNull(bin.getBookPath())) {
                ToastUtils.showToast(bin.getBookName() + "未下载成功，请重新下载");
                downloadManager.removeTask(taskKey(bin), true);
                DBUtils.getInstance().deleteBookInfo(bin.getBookId(), 0);
                listFolderBook.remove(mBookInfo);
                notifyDataSetChanged();
            } else {
                //更新DB
                DBUtils.getInstance().updateRecentNo(bin.getBookId());
                // The record is updated first, then the toast shows and the host activity is asked
                // to refresh its fragment.
                Toast.makeText(context, bin.getBookName() + "下载完成", Toast.LENGTH_SHORT).show();
                notifyFragment();
            }
        }
        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if (getUserTag() == null) return;
            BookInfoNew bin = mBookInfo;
            // The toast is skipped when no message is given; the exception is not used.
            if (errorMsg != null) {
                Toast.makeText(context, bin.getBookName() + "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only acts when the adapter's context is a HomeNewActivity; any other context makes this do
     * nothing.
     */
    private void notifyFragment() {
        if (context instanceof HomeNewActivity) {
            HomeNewActivity homeNewActivity = (HomeNewActivity) context;
            homeNewActivity.notifyFragment();
        }
    }

    /**
     * Source 1 with a non-empty sh id gives the sh id; anything else gives the book id. So source
     * 1 with an empty sh id gives the book id, and source 2 gives the book id even when an sh id
     * is set.
     */
    private String taskKey(BookInfoNew book) {
        if (book.getBookFrom() == 1 && !TextUtils.isEmpty(book.getBookShId())) {
            return book.getBookShId();
        }
        return book.getBookId();
    }
    /**
     * 统计数据源
     */
    @Override
    public int getItemCount() {
        // Counts the shared list, which refresh and onFinish shrink.
        return listFolderBook.size();
    }

    /**
     * 自定义ViewHolder
     */
    class BookInnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Assigned at every bind. onClick reads it to find the
         * task.
         */
        private BookInfoNew mBookInfo;

        public void setmBookInfo(BookInfoNew bookInfo){
            this.mBookInfo= bookInfo;
        }

        public BookInfoNew getmBookInfo(){
            return mBookInfo;
        }

        /**
         * Looked up once in the constructor and reused on every bind of this holder.
         */
        BookView bookThumb;          //图书封面
        LinearLayout downloadLayout; //下载进度状态布局
        RoundProgressBar downloadProgressBar;//圆形进度条
        TextView downloadStateTv; //下载状态或百分比文字
        TextView bookStateTv; //阅读或下载状态文字
        TextView bookNameTv; //图书名字
        ImageView downloadControlImg; //进度控制下载或者暂停

        RelativeLayout rl_bookKind;  //epub标识

        /**
         * 删除模式下的选中标识
         */
        RelativeLayout rl_book_selected;

        /**
         * Runs only when a new cell is inflated, so each view lookup happens once per holder.
         */
        public BookInnerViewHolder(View itemView) {
            super(itemView);
            bookThumb = itemView.findViewById(R.id.shelves_bookcover_img);
            downloadLayout = itemView.findViewById(R.id.shelves_download_layout);
            downloadProgressBar = itemView.findViewById(R.id.shelves_download_progressbar);
            downloadStateTv = itemView.findViewById(R.id.shelves_book_downloadstate_tv);
            bookNameTv = itemView.findViewById(R.id.shelves_bookname_tv);
            bookStateTv = itemView.findViewById(R.id.shelves_bookstate_tv);
            downloadControlImg = itemView.findViewById(R.id.shelves_download_control_btn);

            rl_bookKind = itemView.findViewById(R.id.shelves_rl_bookKind);
            rl_book_selected = itemView.findViewById(R.id.rl_book_selected);
        }

        @Override
        public void onClick(View view) {
            // The holder listens only on the control button, and this id check ties the handler to
            // it.
            if (view.getId() == R.id.shelves_download_control_btn) {
                DownloadInfo downloadInfo = null;
                // Relies on bind having set mBookInfo, which it does on both branches, and on the
                // same key rules as bind and refresh.
                if (mBookInfo.getBookFrom() == 1) {
                    downloadInfo = downloadManager.getDownloadInfo(taskKey(mBookInfo));
                } else if (mBookInfo.getBookFrom() == 2 || mBookInfo.getBookFrom() == 3 || mBookInfo.getBookFrom() == 0) {
                    downloadInfo = downloadManager.getDownloadInfo(mBookInfo.getBookId());
                }
                if (downloadInfo == null) {
                    return;
                }
                int state = downloadInfo.getState();
                LogUtils.e("----inner单击时候state==-", state + "");
                LogUtils.e("---inner-mBookInfo.getBookId()==-", mBookInfo.getBookId() + "");
                // States 1 and 2 are paused, and any other state is restarted. The icon is swapped
                // before the manager call, and later callbacks redraw the row through refresh.
                if (state == 1 || state == 2) {
                    //暂停下载
                    downloadControlImg.setBackgroundResource(R.drawable.download_play);
                    if (mBookInfo.getBookFrom() == 1) {
                        downloadManager.pauseTask(taskKey(mBookInfo));
                    } else if (mBookInfo.getBookFrom() == 2 || mBookInfo.getBookFrom() == 3 || mBookInfo.getBookFrom() == 0) {
                        downloadManager.pauseTask(mBookInfo.getBookId());
                    }
                } else {
                    //重新开始下载
                    downloadControlImg.setBackgroundResource(R.drawable.download_stop);
                    LogUtils.e("--inner-bookInfo", mBookInfo.toString());
                    if (mBookInfo.getBookFrom() == 1) {
                        downloadManager.restartTask(taskKey(mBookInfo));
                    } else if (mBookInfo.getBookFrom() == 2 || mBookInfo.getBookFrom() == 3 || mBookInfo.getBookFrom() == 0) {
                        downloadManager.restartTask(mBookInfo.getBookId());
                    }
                }
            }
        }

    }
}
