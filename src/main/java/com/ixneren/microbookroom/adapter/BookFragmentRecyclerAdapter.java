/*
 * Shows the bookshelf as a RecyclerView list in which each position holds a list of books: a
 * single book whose folder id is 0 becomes a book row, and a list whose first book has a positive
 * folder id becomes a folder row with up to four covers. Book rows look up their download task in
 * the shared DownloadManager, keyed by the book's source, and attach a BookDownloadListener tagged
 * with the row's holder, so download callbacks call refresh to redraw that holder. The holder's
 * download button pauses or restarts the same task. A delete-mode flag, set through
 * setIsDeleteMode, shows selection badges, and badge taps are reported through
 * OnItemClickLitener.deleteBook.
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
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.Folder;
import com.ixneren.microbookroom.download.IAddNewBookTask;
import com.ixneren.microbookroom.download.PostBookShelfData;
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
 * 说明：书架界面Recyclerview适配器
 */
public class BookFragmentRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate the rows, to load covers with Glide and to show toasts from the download
     * listener.
     */
    private Context context;
    /**
     * Each outer entry is one shelf row. The inner list is either one unfoldered book or the books
     * of one folder, whose folder id is read from its first book.
     */
    private List<List<BookInfoNew>> listBook;

    /**
     * Every task lookup, pause, restart and removal in this adapter goes through this one manager.
     */
    private DownloadManager downloadManager = DownloadService.getDownloadManager();

    /**
     * Run only from a download listener's onFinish, after a book file is found at its stored path.
     */
    private IAddNewBookTask addNewBookTask;
    /**
     * Read during bind to show or hide every book row's selection badge; it changes only through
     * setIsDeleteMode, which also rebinds all rows.
     */
    private boolean mIsDeleteMode = false;

    public void setAddNewBookTask(IAddNewBookTask addNewBookTask) {
        this.addNewBookTask = addNewBookTask;
    }

    /**
     * Item click handlers are attached only if a listener is present when a row is bound, so a
     * listener set after binding takes effect only on the next rebind.
     */
    public void setListener(OnItemClickLitener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the current list with the given one and rebinds every row.
     */
    public void setDatas(List<List<BookInfoNew>> listBook) {
        // The list is stored by reference, so the row removals done in refresh and onFinish also
        // change the caller's list.
        this.listBook = listBook;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 needs exactly one book with folder id 0. Type 2 needs at least one book, with a
        // positive folder id on the first one; later books are not checked. A list of two books
        // whose first has folder id 0 matches neither type and gets the default type.
        List<BookInfoNew> list = listBook.get(position);
        if (list != null && list.size() == 1 && list.get(0).getFolderId() == 0) {
            return 1;
        } else if (list != null && list.size() >= 1 && list.get(0).getFolderId() > 0) {
            return 2;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * 设置点击事件的接口
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onManyBookItemClick(View view, int position);

        void onManyBookItemLongClick(View view, int position);

        /**
         * Called when a book row's selection badge is tapped, after the book's selected flag has
         * already been flipped, so the callback sees the new state.
         */
        void deleteBook(int position, BookInfoNew bookInfoNew);
    }

    private OnItemClickLitener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The view types here match the numbers returned by getItemViewType: 1 for a single book,
        // 2 for a folder.
        switch (viewType) {
            case 1: {//显示单本图书 item
                // The parent is passed only so the layout parameters resolve; attachToRoot is
                // false because RecyclerView attaches the row itself.
                View singleBookView = LayoutInflater.from(context).inflate(R.layout.bookshelves_fragment, parent, false);
                holder = new SingleBookViewHolder(singleBookView);
                break;
            }
            case 2: {//显示书籍文件夹 item
                View manyBookView = LayoutInflater.from(context).inflate(R.layout.shelves_many_book, parent, false);
                holder = new ManyBookViewHolder(manyBookView);
                break;
            }
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return listBook.size();
    }

    /**
     * The list is held by reference, as in setDatas; the context must be usable for inflation,
     * because onCreateViewHolder inflates from it.
     */
    public BookFragmentRecyclerAdapter(Context context, List<List<BookInfoNew>> listBook) {

        this.context = context;
        this.listBook = listBook;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Keeps holders out of the recycle pool, so a holder tagged on a download listener is not
        // passed to another row by recycling. A rebind after notifyDataSetChanged can still change
        // its book, which refreshListItem checks.
        holder.setIsRecyclable(false);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1: {//显示单本图书 item
                List<BookInfoNew> singleList = listBook.get(position);
                SingleBookViewHolder singleBookViewHolder = (SingleBookViewHolder) holder;

                // Repeats the type-1 test from getItemViewType, so the row stays blank if the list
                // changed between the type lookup and the bind.
                if (singleList != null && singleList.size() == 1 && singleList.get(0).getFolderId() == 0) {

                    BookInfoNew bookInfo = singleList.get(0);
                    DownloadInfo downloadInfo = null;
                    // 按图书来源取对应的下载任务
                    if (bookInfo.getBookFrom() == 1) {
                        // Source 1 prefers the shelf id and falls back to the book id, the same
                        // rule as taskKey. Sources 2, 3 and 0 use the book id. Any other source
                        // leaves downloadInfo null, so the row shows its reading state instead.
                        if (!TextUtils.isEmpty(bookInfo.getBookShId())) {
                            downloadInfo = downloadManager.getDownloadInfo(bookInfo.getBookShId());
                        } else if (!TextUtils.isEmpty(bookInfo.getBookId())) {
                            downloadInfo = downloadManager.getDownloadInfo(bookInfo.getBookId());
                        }
                    } else if (bookInfo.getBookFrom() == 2 || bookInfo.getBookFrom() == 3 || bookInfo.getBookFrom() == 0) {
                        downloadInfo = downloadManager.getDownloadInfo(bookInfo.getBookId());
                    }

                    //这里判断是否正在下载，状态4为下载完成
                    if (downloadInfo != null && downloadInfo.getState() != 4) {
                        singleBookViewHolder.downloadLayout.setVisibility(View.VISIBLE);
                        // The holder's book is set on both branches. The download button handler
                        // reads it from here.
                        singleBookViewHolder.setmBookInfo(bookInfo);
                        // refresh looks up the task again and draws its current state at once,
                        // without waiting for the first callback.
                        refresh(singleList, singleBookViewHolder, position);

                        // A new listener is made on every bind and replaces any earlier one on the
                        // task. Its tag is this holder, which is the view that progress callbacks
                        // redraw.
                        BookDownloadListener listener = new BookDownloadListener(singleList, position);
                        listener.setUserTag(singleBookViewHolder);// 设置 Tag
                        downloadInfo.setListener(listener);// 设置下载监听
                    } else {
                        singleBookViewHolder.downloadLayout.setVisibility(View.GONE);
                        singleBookViewHolder.setmBookInfo(bookInfo);
                        // A negative value shows the unread text. Otherwise the percentage is
                        // printed as stored, so 37 shows "已读37%".
                        int readNumPer = bookInfo.getReadNumPer();
                        if (readNumPer < 0) {
                            singleBookViewHolder.bookStateTv.setText("未阅读");
                        } else {
                            singleBookViewHolder.bookStateTv.setText("已读" + readNumPer + "%");
                        }
                    }
                    Glide.with(context).load(bookInfo.getBookCoverPath()).into(singleBookViewHolder.bookThumb);
                    singleBookViewHolder.bookNameTv.setText(bookInfo.getBookName());

                    if ("epub".equals(bookInfo.getBookKind())) {
                        singleBookViewHolder.rl_bookKind.setVisibility(View.VISIBLE);
                    } else {
                        singleBookViewHolder.rl_bookKind.setVisibility(View.GONE);
                    }

                    // The badge appears only in delete mode. Its background is set in both modes,
                    // so it is correct as soon as delete mode turns on.
                    if (mIsDeleteMode) {
                        singleBookViewHolder.rl_book_selected.setVisibility(View.VISIBLE);
                    } else {
                        singleBookViewHolder.rl_book_selected.setVisibility(View.GONE);
                    }

                    if (bookInfo.isSelected()) {
                        singleBookViewHolder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_selected);
                    } else {
                        singleBookViewHolder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_noselected);
                    }

                    // Flips the book's selection, reports it, and then rebinds every row so the
                    // badge image follows. The position passed is the one captured at this bind.
                    singleBookViewHolder.rl_book_selected.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isselected = bookInfo.isSelected();
                            bookInfo.setSelected(!isselected);
                            if (listener != null) {
                                listener.deleteBook(position, bookInfo);
                            }
                            notifyDataSetChanged();
                        }
                    });

                    // The holder handles its own download button and reads the book stored by
                    // setmBookInfo above, so that call must come before any tap.
                    singleBookViewHolder.downloadControlImg.setOnClickListener(singleBookViewHolder);
                    // 如果设置了回调，则设置点击事件
                    if (listener != null) {
                        // The click handlers capture the position of this bind. A row removed
                        // later without a full rebind would report a stale position.
                        singleBookViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onItemClick(v, position);
                            }
                        });

                        singleBookViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                listener.onItemLongClick(v, position);
                                return true;
                            }
                        });
                    }
                }
                break;
            }
            case 2: {//显示书籍文件夹 item
                List<BookInfoNew> bookList = listBook.get(position);
                ManyBookViewHolder manyBookViewHolder = (ManyBookViewHolder) holder;
                // Counts the selected books in this folder. The count is shown on the folder badge
                // and hidden when it is zero.
                int selectedCount = 0;
                if (bookList != null && bookList.size() >= 1) {
                    for (int i = 0; i < bookList.size(); i++) {
                        if (bookList.get(i).isSelected()) {
                            selectedCount++;
                        }
                    }

                    BookInfoNew one = null, two = null, three = null, four = null;
                    // Shows one cover per book, up to four. The final branch covers four or more
                    // books: with six books, covers 0 to 3 are shown and the last two are not
                    // drawn.
                    if (bookList.size() == 1) {
                        one = bookList.get(0);
                        manyBookViewHolder.iv_many_book_one.setVisibility(View.VISIBLE);
                        manyBookViewHolder.iv_many_book_two.setVisibility(View.GONE);
                        manyBookViewHolder.iv_many_book_three.setVisibility(View.GONE);
                        manyBookViewHolder.iv_many_book_four.setVisibility(View.GONE);
                        Glide.with(context).load(one.getBookCoverPath()).into(manyBookViewHolder.iv_many_book_one);
                    } else if (bookList.size() == 2) {
                        one = bookList.get(0);
                        two = bookList.get(1);
                        manyBookViewHolder.iv_many_book_one.setVisibility(View.VISIBLE);
                        manyBookViewHolder.iv_many_book_two.setVisibility(View.VISIBLE);
                        manyBookViewHolder.iv_many_book_three.setVisibility(View.GONE);
                        manyBookViewHolder.iv_many_book_four.setVisibility(View.GONE);
                        Glide.with(context).load(one.getBookCoverPath()).into(manyBookViewHolder.iv_many_book_one);
                        Glide.with(context).load(two.getBookCoverPath()).into(manyBookViewHolder.iv_many_book_two);
                    } else if (bookList.size() == 3) {
                        one = bookList.get(0);
                        two = bookList.get(1);
                        three = bookList.get(2);
                        manyBookViewHolder.iv_many_book_one.setVisibility(View.VISIBLE);
                        manyBookViewHolder.iv_many_book_two.setVisibility(View.VISIBLE);
                        manyBookViewHolder.iv_many_book_three.setVisibility(View.VISIBLE);
                        manyBookViewHolder.iv_many_book_four.setVisibility(View.GONE);
                        Glide.with(context).load(one.getBookCoverPath()).into(manyBookViewHolder.iv_many_book_one);
                        Glide.with(context).load(two.getBookCoverPath()).into(manyBookViewHolder.iv_many_book_two);
                        Glide.with(context).load(three.getBookCoverPath()).into(manyBookViewHolder.iv_many_book_three);
                    } else {
                        one = bookList.get(0);
                        two = bookList.get(1);
                        three = bookList.get(2);
                        four = bookList.get(3);
                        manyBookViewHolder.iv_many_book_one.setVisibility(View.VISIBLE);
                        manyBookViewHolder.iv_many_book_two.setVisibility(View.VISIBLE);
                        manyBookViewHolder.iv_many_book_three.setVisibility(View.VISIBLE);
                        manyBookViewHolder.iv_many_book_four.setVisibility(View.VISIBLE);
                        Glide.with(context).load(one.getBookCoverPath()).into(manyBookViewHolder.iv_many_book_one);
                        Glide.with(context).load(two.getBookCoverPath()).into(manyBookViewHolder.iv_many_book_two);
                        Glide.with(context).load(three.getBookCoverPath()).into(manyBookViewHolder.iv_many_book_three);
                        Glide.with(context).load(four.getBookCoverPath()).into(manyBookViewHolder.iv_many_book_four);
                    }

                    // The folder name comes from the first book's folder id. If no folder is
                    // found, the label is cleared.
                    Folder folder = DBUtils.getInstance().getFolderByFolderId(one.getFolderId());
                    if (folder != null) {
                        manyBookViewHolder.tv_folder_name.setText(folder.getFolderName());
                    } else {
                        manyBookViewHolder.tv_folder_name.setText("");
                    }

                    if (listener != null) {
                        manyBookViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onManyBookItemClick(v, position);
                            }
                        });

                        manyBookViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                listener.onManyBookItemLongClick(v, position);
                                return true;
                            }
                        });
                    }
                }

                // A null or empty folder list leaves the count at 0, so the badge is hidden.
                if (selectedCount == 0) {
                    manyBookViewHolder.tv_many_book_num.setVisibility(View.GONE);
                } else {
                    manyBookViewHolder.tv_many_book_num.setVisibility(View.VISIBLE);
                    manyBookViewHolder.tv_many_book_num.setText(selectedCount + "");
                }
                break;
            }
        }
    }

    /**
     * Source-1 tasks use the shelf id, falling back to the book id when the shelf id is empty.
     */
    private String taskKey(BookInfoNew book) {
        // A source-1 book with shelf id "a" and book id "b" gives "a". The same book with an empty
        // shelf id, or a book from any other source, gives "b".
        if (book.getBookFrom() == 1 && !TextUtils.isEmpty(book.getBookShId())) {
            return book.getBookShId();
        }
        return book.getBookId();
    }

    /**
     * @param bookInfo 当前条目的图书列表
     * @param holder   当前条目的viewholder
     * @param position 当前图书所在的下标
     */
    public void refresh(List<BookInfoNew> bookInfo, SingleBookViewHolder holder, int position) {
        // Only the first book is read, so the caller must pass a non-empty list, as the type-1
        // bind does.
        BookInfoNew bookInfoNew = bookInfo.get(0);
        String bookId = bookInfoNew.getBookId();
        String bookShId = bookInfoNew.getBookShId();

        DownloadInfo info = null;
        // 按图书来源取对应的下载任务
        if (bookInfoNew.getBookFrom() == 1) {
            info = downloadManager.getDownloadInfo(taskKey(bookInfoNew));
        } else if (bookInfoNew.getBookFrom() == 2 || bookInfoNew.getBookFrom() == 3 || bookInfoNew.getBookFrom() == 0) {
            info = downloadManager.getDownloadInfo(bookId);
        }

        // With no task, the row keeps whatever the bind already drew.
        if (info == null) return;

        int state = info.getState();

        LogUtils.e("---state---", state + "");

        // The state numbers are the ones labelled in the comments on each case below; other values
        // change nothing.
        switch (state) {
            //显示为已暂停
            case 0:
                holder.downloadControlImg.setBackgroundResource(R.drawable.download_play);
                holder.downloadStateTv.setText("已暂停");
                holder.bookStateTv.setText("已暂停");
                break;

            //下载中...
            case 2:

                holder.downloadControlImg.setBackgroundResource(R.drawable.download_stop);
                Log.e("--下载进度--", info.getProgress() + "--");

                if (info.getProgress() > 0) {
                    // Converts the progress to a whole percent and drops the fraction. A progress
                    // of 0.4567 rounds to 4567, divides to 45.67 and is cast to 45, so the row
                    // shows "45%".
                    long progress = Math.round(info.getProgress() * 10000);
                    int progressdown = (int) ((progress * 1.0 / 100));
                    Log.e("--图书下载百分比--", "progress--->" + progressdown);
                    holder.downloadStateTv.setText(progressdown + "%");
                    holder.bookStateTv.setText("下载中");
                    holder.downloadProgressBar.setProgress(progressdown);
                } else {
                    holder.downloadProgressBar.setProgress(0);
                    holder.downloadStateTv.setText("下载中");
                    holder.bookStateTv.setText("下载中");
                }
                break;

            //等待下载
            case 1:
                holder.downloadControlImg.setBackgroundResource(R.drawable.download_stop);
                holder.downloadProgressBar.setProgress(0);
                holder.downloadStateTv.setText("等待下载");
                holder.bookStateTv.setText("等待下载");
                break;

            //下载完成
            case 4:
                // Hides the download overlay and shows the book as unread, matching what a fresh
                // bind shows when the task is finished.
                holder.downloadLayout.setVisibility(View.GONE);
                holder.bookStateTv.setText("未阅读");
                break;

            //已暂停，进度清零
            case 3:
                holder.downloadControlImg.setBackgroundResource(R.drawable.download_play);
                holder.downloadProgressBar.setProgress(0);
                holder.downloadStateTv.setText("");
                holder.bookStateTv.setText("已暂停");
                break;

            //移除任务和图书
            case 5:
                // The task is removed with the same key that was used to look it up above, so the
                // entry this row read is the one that goes.
                if (bookInfoNew.getBookFrom() == 1) {
                    downloadManager.removeTask(taskKey(bookInfoNew), true);
                } else if (bookInfoNew.getBookFrom() == 2 || bookInfoNew.getBookFrom() == 3 || bookInfoNew.getBookFrom() == 0) {
                    downloadManager.removeTask(bookId, true);
                }
                DBUtils.getInstance().deleteBookInfo(bookId, 0);
                // The row's removal is posted to run later rather than done now. This is because
                // refresh runs from inside onBindViewHolder, and RecyclerView rejects structure
                // changes while it is binding or laying out, and still binds the later rows. All
                // rows are redrawn, as each row's click listener keeps the position of its bind.
                // The Handler is created on the calling thread, which needs a Looper.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the inner list by equality, not by the captured position, so it
                        // still finds the row if earlier rows have moved.
                        listBook.remove(bookInfo);
                        notifyDataSetChanged();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 自定义单本viewholder
     */
    class SingleBookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        BookView bookThumb;
        LinearLayout downloadLayout;
        RoundProgressBar downloadProgressBar;
        TextView downloadStateTv;
        TextView bookNameTv;
        TextView bookStateTv;
        /**
         * The views are looked up once in the constructor, so every bind reuses them without
         * searching the layout again.
         */
        ImageView downloadControlImg;

        /**
         * 当前btn所在的BookInfo对象
         */
        private BookInfoNew mBookInfo;

        RelativeLayout rl_bookKind;
        RelativeLayout rl_book_selected;

        /**
         * Set on every bind of a book row. The download button's onClick depends on it, so it must
         * not be null when the button is tapped.
         */
        public void setmBookInfo(BookInfoNew bookInfo) {
            mBookInfo = bookInfo;
        }

        public BookInfoNew getmBookInfo() {
            return mBookInfo;
        }

        public SingleBookViewHolder(View itemView) {
            super(itemView);

            bookThumb = (BookView) itemView.findViewById(R.id.shelves_bookcover_img);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.shelves_download_layout);
            downloadProgressBar = (RoundProgressBar) itemView.findViewById(R.id.shelves_download_progressbar);
            downloadStateTv = (TextView) itemView.findViewById(R.id.shelves_book_downloadstate_tv);
            bookNameTv = (TextView) itemView.findViewById(R.id.shelves_bookname_tv);
            bookStateTv = (TextView) itemView.findViewById(R.id.shelves_bookstate_tv);
            downloadControlImg = (ImageView) itemView.findViewById(R.id.shelves_download_control_btn);

            rl_bookKind = (RelativeLayout) itemView.findViewById(R.id.shelves_rl_bookKind);
            rl_book_selected = (RelativeLayout) itemView.findViewById(R.id.rl_book_selected);
        }

        @Override
        public void onClick(View v) {
            // Only the download button is handled; this holder is not registered as a listener for
            // any other view.
            switch (v.getId()) {

                case R.id.shelves_download_control_btn:
                    DownloadInfo info = null;
                    // 按图书来源取对应的下载任务
                    if (mBookInfo.getBookFrom() == 1) {
                        info = downloadManager.getDownloadInfo(taskKey(mBookInfo));
                    } else if (mBookInfo.getBookFrom() == 2 || mBookInfo.getBookFrom() == 3 || mBookInfo.getBookFrom() == 0) {
                        info = downloadManager.getDownloadInfo(mBookInfo.getBookId());
                    }
                    // If the task is gone, the tap does nothing and the icon stays as it was.
                    if (info == null) return;

                    int state = info.getState();
                    LogUtils.e("----单击时候state==-", state + "");
                    LogUtils.e("----mBookInfo.getBookId()==-", mBookInfo.getBookId() + "");

                    // 等待或下载中时暂停，其他状态重新开始
                    switch (state) {
                        // Any state other than 1 or 2 restarts the task. The stop icon is set at
                        // once, before the manager reports a new state through the listener.
                        default: {
                            downloadControlImg.setBackgroundResource(R.drawable.download_stop);

                            LogUtils.e("---bookInfo", mBookInfo.toString());
                            if (mBookInfo.getBookFrom() == 1) {
                                downloadManager.restartTask(taskKey(mBookInfo));
                            } else if (mBookInfo.getBookFrom() == 2 || mBookInfo.getBookFrom() == 3 || mBookInfo.getBookFrom() == 0) {
                                downloadManager.restartTask(mBookInfo.getBookId());
                            }
                            break;
                        }
                        case 1:
                        case 2: {
                            // Waiting and downloading tasks are paused, and the play icon is shown
                            // at once.
                            downloadControlImg.setBackgroundResource(R.drawable.download_play);

                            if (mBookInfo.getBookFrom() == 1) {
                                downloadManager.pauseTask(taskKey(mBookInfo));
                            } else if (mBookInfo.getBookFrom() == 2 || mBookInfo.getBookFrom() == 3 || mBookInfo.getBookFrom() == 0) {
                                downloadManager.pauseTask(mBookInfo.getBookId());
                            }
                            break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 自定义文件夹viewholder
     */
    class ManyBookViewHolder extends RecyclerView.ViewHolder {

        /**
         * The folder name label is filled from the database record of the first book's folder.
         */
        TextView tv_folder_name;

        ImageView iv_many_book_one;
        ImageView iv_many_book_two;
        ImageView iv_many_book_three;
        ImageView iv_many_book_four;

        /**
         * Shows the number of selected books in the folder, and is hidden when none are selected.
         */
        TextView tv_many_book_num;

        public ManyBookViewHolder(View view) {
            super(view);

            iv_many_book_one = (ImageView) view.findViewById(R.id.iv_many_book_one);
            iv_many_book_two = (ImageView) view.findViewById(R.id.iv_many_book_two);
            iv_many_book_three = (ImageView) view.findViewById(R.id.iv_many_book_three);
            iv_many_book_four = (ImageView) view.findViewById(R.id.iv_many_book_four);
            tv_folder_name = (TextView) view.findViewById(R.id.tv_folder_name);
            tv_many_book_num = (TextView) view.findViewById(R.id.tv_many_book_num);
        }
    }

    /**
     * 图书下载监听器
     */
    private class BookDownloadListener extends DownloadListener {
        /**
         * Keeps the row's inner list, so onFinish can find the row again with indexOf after other
         * rows have moved.
         */
        private List<BookInfoNew> singleList;
        private int position;

        public BookDownloadListener(List<BookInfoNew> singleList, int position) {
            this.singleList = singleList;
            this.position = position;
        }

        private void refreshListItem(SingleBookViewHolder holder) {
            //仅刷新同一本书的item
            if (holder.getmBookInfo().getBookId() == singleList.get(0).getBookId()) {
                refresh(singleList, holder, position);
            }
        }

        @Override
        public void onNetWorkError(DownloadInfo info) {
            // Shown for every network error, even when no holder tag was set.
            ToastUtils.showToast("网络异常！");
        }

        @Override
        public void onProgress(DownloadInfo info) {
            // No tag means no holder to redraw, so progress is ignored.
            if (getUserTag() == null) return;
            SingleBookViewHolder viewHolder = (SingleBookViewHolder) getUserTag();
            refreshListItem(viewHolder);
        }

        @Override
        public void onFinish(DownloadInfo info) {
            // Without a tag the finish is ignored, so neither the database update nor the new-book
            // callback runs.
            if (getUserTag() == null) return;
            BookInfoNew bookInfo = singleList.get(0);
            String bookPath = bookInfo.getBookPath();
            // If no book file is found at the stored path, the task and database record are
            // removed and the row is dropped. Otherwise, the book is marked recent,
            // posted to the shelf data, and the new-book callback runs.
            if (BookUtils.isBookNull(bookPath)) {
                ToastUtils.showToast(bookInfo.getBookName() + "未下载成功，请重新下载");

                // The same key rule as the lookups is used, so the task that just finished is the
                // one removed.
                downloadManager.removeTask(taskKey(bookInfo), true);
                DBUtils.getInstance().deleteBookInfo(bookInfo.getBookId(), 0);
                // The row is removed immediately, and the notice uses the row's current position.
                int index = listBook.indexOf(singleList);
                // indexOf returns -1 if the row is no longer in the list, and then nothing is
                // removed or announced.
                if (index >= 0) {
                    listBook.remove(index);
                    notifyItemRemoved(index);
                }

            } else {
                // On success, the book is marked as recent in the database, sent to the shelf
                // data, and the owner is told that a new book arrived.
                DBUtils.getInstance().updateRecentNo(bookInfo.getBookId());
                PostBookShelfData data = new PostBookShelfData();
                data.addBookShelfData(context, bookInfo.getBookId(), bookInfo.getBookKind(), bookInfo.getBookShId());
                Toast.makeText(context, bookInfo.getBookName() + "下载完成", Toast.LENGTH_SHORT).show();
                if (addNewBookTask != null) {
                    addNewBookTask.addNewBookTask();
                }
            }
        }

        @Override
        public void onError(DownloadInfo info, String errorMsg, Exception e) {
            if (getUserTag() == null) return;
            BookInfoNew bookInfo = singleList.get(0);
            // A null error message gives no toast.
            if (errorMsg != null) {
                Toast.makeText(context, bookInfo.getBookName() + "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //设置管理模式
    public void setIsDeleteMode(boolean isDeleteMode) {
        // Leaving delete mode clears the selection on every book, both single and foldered.
        // Entering delete mode keeps any existing selections.
        if(!isDeleteMode) {
            for(int i=0; i<listBook.size(); i++) {
                List<BookInfoNew> bookInfoNews = listBook.get(i);
                for(int j=0; j<bookInfoNews.size(); j++) {
                    BookInfoNew bookInfoNew = bookInfoNews.get(j);
                    bookInfoNew.setSelected(false);
                }
            }
        }
        this.mIsDeleteMode = isDeleteMode;
        // Rebinds all rows, so the badges and folder counts show the new mode.
        notifyDataSetChanged();
    }
}
