/*
 * Binds the listening shelf's books into rows. Each row shows the cover through Glide, the book
 * name, a download button that is hidden once every download task for that book has finished, and
 * a selection overlay shown only while the fragment's static delete-mode flag is set. Tapping the
 * download button opens the download manager activity with the book id. Selection, click and
 * long-click events go to the IInnerBookListener set by the host. The adapter keeps the caller's
 * list by reference, and selection state lives on the BookInfoNew objects, so changes show after
 * the adapter is notified.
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
import com.ixneren.microbookroom.download.IAddNewListenTask;
import com.ixneren.microbookroom.fragment.ListenFragment;
import com.ixneren.microbookroom.listener.IInnerBookListener;

import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;

/**
 * 功能：听书架书籍 recyclerView 适配器
 */
public class ListenInnerRecyclerAdapter extends RecyclerView.Adapter<ListenInnerRecyclerAdapter.ListenSingleViewHolder> {

    private Context context;
    private List<BookInfoNew> listFolderBook;
    private IInnerBookListener iInnerBookListener;
    /**
     * Fetched once when the adapter is built; isTheBookDownload reads every task from it on each
     * bind.
     */
    private DownloadManager downloadManager = DownloadService.getDownloadManager();

    /**
     * Must be set before rows are bound, because onBindViewHolder attaches the selection, click
     * and long-click handlers only when this is non-null; rows bound earlier get no handlers until
     * they are rebound.
     */
    public void setiInnerBookListener(IInnerBookListener iInnerBookListener) {
        this.iInnerBookListener = iInnerBookListener;
    }

    /**
     * Passes the callback to a static setter on the download manager activity instead of keeping
     * it here, so it is shared beyond this adapter.
     */
    public void setAddNewListenTask(IAddNewListenTask mIAddNewListenTask) {
        ListenBookDownloadManagerActivity.setAddNewListenTask(mIAddNewListenTask);
    }

    public ListenInnerRecyclerAdapter(Context context, List<BookInfoNew> bookInfos) {
        this.context = context;
        this.listFolderBook = bookInfos;
    }

    /**
     * Caches the row's child views so that binding does not repeat findViewById.
     */
    class ListenSingleViewHolder extends RecyclerView.ViewHolder {

        ImageView bookCover;
        ImageButton bookDownload;
        TextView bookName;
        private RelativeLayout rl_book_selected;

        public ListenSingleViewHolder(View itemView) {
            super(itemView);
            bookCover = (ImageView) itemView.findViewById(R.id.listen_shelves_bookcover_img);
            bookDownload = (ImageButton) itemView.findViewById(R.id.ib_listen_book_download);
            bookName = (TextView) itemView.findViewById(R.id.listen_bookname_tv);
            rl_book_selected = (RelativeLayout) itemView.findViewById(R.id.rl_book_selected);
        }

    }

    @Override
    public ListenSingleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the layout params come from the parent
        // and the RecyclerView adds the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.listen_book_shelves_item, parent, false);
        return new ListenSingleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListenSingleViewHolder holder, final int position) {

        final BookInfoNew bookInfo = listFolderBook.get(position);
        Glide.with(context).load(bookInfo.getBookCoverPath()).into(holder.bookCover);
        holder.bookName.setText(bookInfo.getBookName());
        if (isTheBookDownload(bookInfo)){
            holder.bookDownload.setVisibility(View.GONE);
        }else {
            holder.bookDownload.setVisibility(View.VISIBLE);
        }

        // The delete-mode flag is a static field on the fragment, read only here, so toggling it
        // shows or hides the overlays only after the adapter is notified.
        if (ListenFragment.listenIsDeleteMode) {
            holder.rl_book_selected.setVisibility(View.VISIBLE);

        } else {
            holder.rl_book_selected.setVisibility(View.GONE);
        }

        // The background follows the selection stored on the book, so recycled rows always redraw
        // the right state.
        if (bookInfo.isSelected()) {
            holder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_selected);
        } else {
            holder.rl_book_selected.setBackgroundResource(R.drawable.icon_book_noselected);
        }

        // Captures the bound book rather than the position, so the started activity receives the
        // id of the book shown in this row.
        holder.bookDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ListenBookDownloadManagerActivity.class);
                intent.putExtra("mBookId", bookInfo.getBookId());
                context.startActivity(intent);
            }
        });

        if (iInnerBookListener != null) {

            // Toggles the book's selection, then always reports the click and redraws every row,
            // so a tap on the currently playing book still reaches the listener even though its
            // state stays unchanged.
            holder.rl_book_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the book currently playing cannot be toggled
                    if (bookInfo.getBookId().equals(GloableParams.currentPlayBookID)){

                    }else {
                        boolean selected = bookInfo.isSelected();
                        bookInfo.setSelected(!selected);
                    }

                    iInnerBookListener.isSelected(position, bookInfo);
                    // Rebinds every row so that each overlay background picks up the new
                    // selection.
                    notifyDataSetChanged();
                }
            });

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
                    // Returning true consumes the long press, so the item's click handler does not
                    // also fire.
                    return true;
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return listFolderBook.size();
    }

    /**
     * 判断书籍是否下载完成
     * @param bin
     */
    private boolean isTheBookDownload(BookInfoNew bin){
        // Starts true, so a book with no matching download tasks counts as downloaded and its
        // download button is hidden.
        boolean result = true;
        List<DownloadInfo> allTask = downloadManager.getAllTask();
        // Every task is scanned on each bind, and any matching chapter task not in the finished
        // state clears the result; for example, tasks in states 4, 4 and 2 give false and the
        // button shows.
        for (DownloadInfo downloadInfo : allTask) {
            // Tasks whose data is not a chapter bean are skipped.
            if (downloadInfo.getData() instanceof ChapterInfoNew) {
                if (((ChapterInfoNew) downloadInfo.getData()).getBookId().equals(bin.getBookId())) {
                    // 4 is the finished download state
                    if (downloadInfo.getState() != 4){
                        result = false;
                    }
                }
            }
        }
        return result;
    }
}
