/*
 * Supplies listen-shelf book cells to an AdapterView, one BookInfoNew per cell with a cover, a
 * name, a download button and a selection mark. For each cell, getView asks the download manager
 * whether any chapter task of the book is unfinished, and shows the download button only then. A
 * delete mode shows the selection marks; tapping one flips the book's selected flag unless it is
 * the book now playing, reports to the DeleteBook callback and redraws. Leaving delete mode clears
 * every selection.
 */
package com.ixneren.microbookroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.ixneren.microbookroom.download.IAddNewListenTask;

import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;

public class ListenBookFragmentAdapter extends BaseAdapter {
    private Context context;
    private List<BookInfoNew> mBookInfoList;
    private boolean mIsDeleteMode = false;
    private DeleteBook deleteBook;
    /**
     * Obtained once when the adapter is built; its task list is scanned again for every cell that
     * getView draws.
     */
    private DownloadManager downloadManager = DownloadService.getDownloadManager();

    /**
     * Empties the old list in place unless the same list is passed again, then keeps the new one
     * by reference. A caller still holding a different old list sees it cleared.
     */
    public void setDatas(List<BookInfoNew> data) {
        if (mBookInfoList != data) {
            mBookInfoList.clear();
        }
        mBookInfoList = data;
        notifyDataSetChanged();
    }

    /**
     * Passes the hook straight to a static method on the download manager activity; this adapter
     * keeps no reference to it.
     */
    public void setAddNewListenTask(IAddNewListenTask iAddNewListenTask) {
        ListenBookDownloadManagerActivity.setAddNewListenTask(iAddNewListenTask);
    }

    public ListenBookFragmentAdapter(Context context, List<BookInfoNew> mBookInfoList) {
        super();
        this.context = context;
        this.mBookInfoList = mBookInfoList;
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
        // Ids are just positions, so they change when the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListenBookViewHolder holder;
        final BookInfoNew bookInfo = mBookInfoList.get(position);
        // A recycled cell already carries its holder in the tag, so views are looked up only when
        // a cell is first inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listen_book_shelves_item, null);
            holder = new ListenBookViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ListenBookViewHolder) convertView.getTag();
        }

        Glide.with(context).load(bookInfo.getBookCoverPath()).into(holder.bookCover);
        holder.bookName.setText(bookInfo.getBookName());
        // For example, a book with chapter tasks in states FINISH, FINISH and one still
        // downloading returns false here, which keeps the button visible.
        if (isTheBookDownload(bookInfo)) {
            holder.bookDownload.setVisibility(View.GONE);

        } else {
            holder.bookDownload.setVisibility(View.VISIBLE);

        }

        if (mIsDeleteMode) {
            holder.rl_book_selected.setVisibility(View.VISIBLE);
        } else {
            holder.rl_book_selected.setVisibility(View.GONE);
        }

        // The drawable is set from the flag even while the mark is hidden, so it is already
        // correct when delete mode turns on.
        if (bookInfo.isSelected()) {
            holder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_selected);
        } else {
            holder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_noselected);
        }

        holder.bookDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ListenBookDownloadManagerActivity.class);
                // The activity receives the book id under the extra key "mBookId".
                intent.putExtra("mBookId", bookInfo.getBookId());
                context.startActivity(intent);
            }
        });

        holder.rl_book_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The book whose id matches GloableParams.currentPlayBookID cannot change its
                // selection, yet the callback below still fires with the flag unchanged.
                if (!bookInfo.getBookId().equals(GloableParams.currentPlayBookID)) {
                    boolean is = bookInfo.isSelected();
                    bookInfo.setSelected(!is);
                }

                if (deleteBook != null) {
                    deleteBook.deleteBook(position, bookInfo);
                }

                notifyDataSetChanged();
            }
        });


        return convertView;
    }


    /**
     * Returns true unless some download task holds a ChapterInfoNew of this book and is not in
     * FINISH state. Tasks carrying other data are skipped, and a book with no tasks at all counts
     * as downloaded. The loop stops at the first unfinished match.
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


    public void setmIsDeleteMode(boolean mIsDeleteMode) {
        // Turning delete mode off clears the selected flag on every book first, so the next delete
        // session starts with nothing chosen; turning it on keeps the existing flags.
        if (!mIsDeleteMode) {
            for (BookInfoNew bin : mBookInfoList
                    ) {
                bin.setSelected(false);
            }
        }
        this.mIsDeleteMode = mIsDeleteMode;
        notifyDataSetChanged();
    }

    class ListenBookViewHolder {
        public ListenBookViewHolder(View itemView) {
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

    public void setDeleteBook(DeleteBook deleteBook) {
        this.deleteBook = deleteBook;
    }

    public interface DeleteBook {
        void deleteBook(int position, BookInfoNew bookInfo);
    }
}
