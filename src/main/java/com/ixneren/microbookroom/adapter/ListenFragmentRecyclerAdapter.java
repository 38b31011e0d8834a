/*
 * Feeds a bookshelf RecyclerView whose cells are lists of BookInfoNew: either a single book
 * outside any folder, or the books of one folder. getItemViewType picks the cell kind from the
 * list's size and first folder id, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder recomputes the kind and fills either a single-book cell or a folder cell with
 * up to four covers, the folder name and a count of selected books. Single-book cells follow the
 * same download-button and delete-mode rules as the list adapter, and every click goes to one
 * OnItemClickLitener. setmIsDeleteMode and setDatas redraw the whole shelf.
 */
package com.ixneren.microbookroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.ListenBookDownloadManagerActivity;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.bean.Folder;
import com.ixneren.microbookroom.download.IAddNewListenTask;
import com.ixneren.microbookroom.utils.DBUtils;

import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;

public class ListenFragmentRecyclerAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Each element is one shelf cell: a one-book list for a loose book, or the books of a folder.
     * The outer list is kept by reference.
     */
    private List<List<BookInfoNew>> listBook;
    private OnItemClickLitener listener;
    private boolean mIsDeleteMode = false;
    /**
     * Fetched once per adapter; isTheBookDownload scans its full task list on each single-book
     * bind.
     */
    private DownloadManager downloadManager = DownloadService.getDownloadManager();

    public void setListener(OnItemClickLitener listener) {
        this.listener = listener;
    }

    /**
     * Forwards to a static method on the download manager activity and keeps nothing in this
     * adapter.
     */
    public void setAddNewListenTask(IAddNewListenTask iAddNewListenTask) {
        ListenBookDownloadManagerActivity.setAddNewListenTask(iAddNewListenTask);
    }

    public ListenFragmentRecyclerAdapter(Context context, List<List<BookInfoNew>> listBook) {
        this.context = context;
        this.listBook = listBook;
    }

    /**
     * Empties the previous outer list in place unless the same list is given again, then keeps the
     * new one by reference and redraws. A caller still holding the old list sees it emptied.
     */
    public void setDatas(List<List<BookInfoNew>> data) {
        if (listBook != data) {
            listBook.clear();
        }
        listBook = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        List<BookInfoNew> list = listBook.get(position);
        // Type 1 needs exactly one book with folder id 0; for example, a one-book list with folder
        // id 0 is a loose book.
        if (list != null && list.size() == 1 && list.get(0).getFolderId() == 0) {
            return 1;
        }
        // Type 2 needs at least one book and tests only the first book's folder id, so a one-book
        // list with folder id 7 is still a folder cell.
        if (list != null && list.size() >= 1 && list.get(0).getFolderId() > 0) {
            return 2;
        }
        // A null or empty list, a list whose first folder id is negative, or more than one book
        // with a first folder id of 0 gets the base class's type.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                View view1 = LayoutInflater.from(context).inflate(R.layout.listen_book_shelves_item, parent, false);
                holder = new ListenSingleViewHolder(view1);
                break;
            case 2:
                View view2 = LayoutInflater.from(context).inflate(R.layout.shelves_many_book, parent, false);
                holder = new ListenManyViewHolder(view2);
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return listBook.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The type is recomputed from the current data rather than read from the holder, so it
        // matches the list at bind time.
        int type = getItemViewType(position);
        switch (type) {
            case 1: {

                List<BookInfoNew> list = listBook.get(position);
                ListenSingleViewHolder listenSingleViewHolder = (ListenSingleViewHolder) holder;
                // Repeats the type 1 test before reading the first book, so a list of any other
                // shape leaves this cell unbound.
                if (list != null && list.size() == 1 && list.get(0).getFolderId() == 0) {

                    // Captured as final so the click handlers below act on this exact entry.
                    final BookInfoNew bookInfo = list.get(0);

                    Glide.with(context).load(bookInfo.getBookCoverPath()).into(listenSingleViewHolder.bookCover);
                    listenSingleViewHolder.bookName.setText(bookInfo.getBookName());
                    // The download button shows only while some chapter task of this book is
                    // unfinished.
                    if (isTheBookDownload(bookInfo)) {
                        listenSingleViewHolder.bookDownload.setVisibility(View.GONE);

                    } else {
                        listenSingleViewHolder.bookDownload.setVisibility(View.VISIBLE);

                    }

                    // The selection mark is visible only in delete mode, while its drawable always
                    // follows the selected flag.
                    if (mIsDeleteMode) {
                        listenSingleViewHolder.rl_book_selected.setVisibility(View.VISIBLE);
                    } else {
                        listenSingleViewHolder.rl_book_selected.setVisibility(View.GONE);
                    }

                    if (bookInfo.isSelected()) {
                        listenSingleViewHolder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_selected);
                    } else {
                        listenSingleViewHolder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_noselected);
                    }

                    listenSingleViewHolder.bookDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the download manager activity for this book, passing its id as
                            // the "mBookId" extra.
                            Intent intent = new Intent(context, ListenBookDownloadManagerActivity.class);
                            intent.putExtra("mBookId", bookInfo.getBookId());
                            context.startActivity(intent);
                        }
                    });

                    // The selection, click and long-click handlers are attached only when a
                    // listener is set.
                    if (listener != null) {
                        listenSingleViewHolder.rl_book_selected.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The book now playing, matched against
                                // GloableParams.currentPlayBookID, keeps its selection; deleteBook
                                // still runs with the unchanged flag, and every row is redrawn.
                                if (!bookInfo.getBookId().equals(GloableParams.currentPlayBookID)) {
                                    boolean is = bookInfo.isSelected();
                                    bookInfo.setSelected(!is);
                                }

                                listener.deleteBook(position, bookInfo);

                                notifyDataSetChanged();
                            }
                        });

                        listenSingleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onItemClick(v, position);
                            }
                        });

                        listenSingleViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                listener.onItemLongClick(v, position);
                                // Returning true marks the long press as handled, so it does not
                                // also produce a click.
                                return true;
                            }
                        });
                    }

                }
                break;
            }
            case 2: {

                List<BookInfoNew> list = listBook.get(position);
                final ListenManyViewHolder listenManyViewHolder = (ListenManyViewHolder) holder;

                // Counts the folder's selected books for the badge; it stays 0 when the list is
                // null or empty, which hides the badge.
                int num = 0;
                // Folder content and handlers are set only for a non-empty list; the badge below
                // is updated in either case.
                if (list != null && list.size() >= 1) {
                    for (int i = 0; i < list.size(); i++) {
                        BookInfoNew bin = list.get(i);
                        if (bin.isSelected()) {
                            num++;
                        }
                    }

                    BookInfoNew bookInfo1 = null;
                    BookInfoNew bookInfo2 = null;
                    BookInfoNew bookInfo3 = null;
                    BookInfoNew bookInfo4 = null;
                    // Covers fill the slots in list order. A folder of 6 books reaches the last
                    // branch and shows only its first four covers, while sizes 1 to 3 hide the
                    // unused slots.
                    if (list.size() == 1) {
                        bookInfo1 = list.get(0);
                        listenManyViewHolder.iv_many_book_one.setVisibility(View.VISIBLE);
                        listenManyViewHolder.iv_many_book_two.setVisibility(View.GONE);
                        listenManyViewHolder.iv_many_book_three.setVisibility(View.GONE);
                        listenManyViewHolder.iv_many_book_four.setVisibility(View.GONE);

                        Glide.with(context).load(bookInfo1.getBookCoverPath()).into(listenManyViewHolder.iv_many_book_one);
                    } else if (list.size() == 2) {
                        bookInfo1 = list.get(0);
                        bookInfo2 = list.get(1);
                        listenManyViewHolder.iv_many_book_one.setVisibility(View.VISIBLE);
                        listenManyViewHolder.iv_many_book_two.setVisibility(View.VISIBLE);
                        listenManyViewHolder.iv_many_book_three.setVisibility(View.GONE);
                        listenManyViewHolder.iv_many_book_four.setVisibility(View.GONE);

                        Glide.with(context).load(bookInfo1.getBookCoverPath()).into(listenManyViewHolder.iv_many_book_one);
                        Glide.with(context).load(bookInfo2.getBookCoverPath()).into(listenManyViewHolder.iv_many_book_two);
                    } else if (list.size() == 3) {
                        bookInfo1 = list.get(0);
                        bookInfo2 = list.get(1);
                        bookInfo3 = list.get(2);
                        listenManyViewHolder.iv_many_book_one.setVisibility(View.VISIBLE);
                        listenManyViewHolder.iv_many_book_two.setVisibility(View.VISIBLE);
                        listenManyViewHolder.iv_many_book_three.setVisibility(View.VISIBLE);
                        listenManyViewHolder.iv_many_book_four.setVisibility(View.GONE);

                        Glide.with(context).load(bookInfo1.getBookCoverPath()).into(listenManyViewHolder.iv_many_book_one);
                        Glide.with(context).load(bookInfo2.getBookCoverPath()).into(listenManyViewHolder.iv_many_book_two);
                        Glide.with(context).load(bookInfo3.getBookCoverPath()).into(listenManyViewHolder.iv_many_book_three);
                    } else {
                        bookInfo1 = list.get(0);
                        bookInfo2 = list.get(1);
                        bookInfo3 = list.get(2);
                        bookInfo4 = list.get(3);
                        listenManyViewHolder.iv_many_book_one.setVisibility(View.VISIBLE);
                        listenManyViewHolder.iv_many_book_two.setVisibility(View.VISIBLE);
                        listenManyViewHolder.iv_many_book_three.setVisibility(View.VISIBLE);
                        listenManyViewHolder.iv_many_book_four.setVisibility(View.VISIBLE);

                        Glide.with(context).load(bookInfo1.getBookCoverPath()).into(listenManyViewHolder.iv_many_book_one);
                        Glide.with(context).load(bookInfo2.getBookCoverPath()).into(listenManyViewHolder.iv_many_book_two);
                        Glide.with(context).load(bookInfo3.getBookCoverPath()).into(listenManyViewHolder.iv_many_book_three);
                        Glide.with(context).load(bookInfo4.getBookCoverPath()).into(listenManyViewHolder.iv_many_book_four);
                    }
                    // The folder name is read from the database on every bind, keyed by the first
                    // book's folder id. When no folder is found the text is cleared.
                    Folder f = DBUtils.getInstance().getFolderByFolderId(bookInfo1.getFolderId());
                    if (f != null) {
                        listenManyViewHolder.tv_folder_name.setText(f.getFolderName());
                    } else {
                        listenManyViewHolder.tv_folder_name.setText("");
                    }
                    // Folder cells report through the many-book callbacks with their cell
                    // position; the long press returns true, so no click follows it.
                    if (listener != null) {
                        listenManyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onManyBookItemClick(v, position);
                            }
                        });
                        listenManyViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                listener.onManyBookItemLongClick(v, position);

                                return true;
                            }
                        });
                    }
                }

                // For example, a folder with 5 books of which 2 are selected shows the badge with
                // the text 2.
                if (num == 0) {
                    listenManyViewHolder.tv_many_book_num.setVisibility(View.GONE);
                } else {
                    listenManyViewHolder.tv_many_book_num.setVisibility(View.VISIBLE);
                    listenManyViewHolder.tv_many_book_num.setText(num + "");
                }
                break;
            }
        }
    }


    /**
     * Views for a loose-book cell, looked up once when the holder is created.
     */
    class ListenSingleViewHolder extends RecyclerView.ViewHolder {
        public ListenSingleViewHolder(View itemView) {
            super(itemView);
            bookCover = (ImageView) itemView.findViewById(R.id.listen_shelves_bookcover_img);
            bookDownload = (ImageButton) itemView.findViewById(R.id.ib_listen_book_download);
            bookName = (TextView) itemView.findViewById(R.id.listen_bookname_tv);
            rl_book_selected = (RelativeLayout) itemView.findViewById(R.id.rl_book_selected);
        }

        ImageView bookCover;
        ImageButton bookDownload;
        TextView bookName;
        RelativeLayout rl_book_selected;
    }

    /**
     * Views for a folder cell: four cover slots, the folder name and the selected-count badge.
     */
    class ListenManyViewHolder extends RecyclerView.ViewHolder {
        public ListenManyViewHolder(View itemView) {
            super(itemView);
            iv_many_book_one = (ImageView) itemView.findViewById(R.id.iv_many_book_one);
            iv_many_book_two = (ImageView) itemView.findViewById(R.id.iv_many_book_two);
            iv_many_book_three = (ImageView) itemView.findViewById(R.id.iv_many_book_three);
            iv_many_book_four = (ImageView) itemView.findViewById(R.id.iv_many_book_four);
            tv_folder_name = (TextView) itemView.findViewById(R.id.tv_folder_name);
            tv_many_book_num = (TextView) itemView.findViewById(R.id.tv_many_book_num);
        }

        ImageView iv_many_book_one;
        ImageView iv_many_book_two;
        ImageView iv_many_book_three;
        ImageView iv_many_book_four;
        TextView tv_folder_name;
        TextView tv_many_book_num;
    }

    /**
     * True unless some task carrying a ChapterInfoNew with this book's id is in any state other
     * than FINISH. Tasks with other data are ignored, and a book with no tasks counts as
     * downloaded. For example, two chapter tasks of the book, one FINISH and one in any other
     * state, give false.
     */
    private boolean isTheBookDownload(BookInfoNew bookInfo) {
        boolean isTheBookDownload = true;
        for (DownloadInfo task : downloadManager.getAllTask()
                ) {
            if (task.getData() instanceof ChapterInfoNew) {
                ChapterInfoNew chapterInfo = (ChapterInfoNew) task.getData();
                if (chapterInfo.getBookId().equals(bookInfo.getBookId())) {
                    if (task.getState() != DownloadManager.FINISH) {
                        isTheBookDownload = false;
                        break;
                    }
                }
            }
        }

        return isTheBookDownload;
    }


    /**
     * onItemClick, onItemLongClick and deleteBook come from loose-book cells, and the two
     * many-book methods come from folder cells. Positions are the outer list indexes captured at
     * bind time.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onManyBookItemClick(View view, int position);

        void onManyBookItemLongClick(View view, int position);

        void deleteBook(int position, BookInfoNew bookInfo);

        void onItemLongClick(View view, int position);
    }


    public void setmIsDeleteMode(boolean mIsDeleteMode) {
        // Leaving delete mode clears the selected flag of every book in every cell, folders
        // included, so folder badges and selection marks reset. Entering delete mode keeps the
        // existing flags.
        if (!mIsDeleteMode) {
            for (int i = 0; i < listBook.size(); i++) {
                List<BookInfoNew> list = listBook.get(i);
                for (int j = 0; j < list.size(); j++) {
                    BookInfoNew bookInfo = list.get(j);
                    bookInfo.setSelected(false);
                }
            }

        }
        this.mIsDeleteMode = mIsDeleteMode;
        notifyDataSetChanged();
    }

}
