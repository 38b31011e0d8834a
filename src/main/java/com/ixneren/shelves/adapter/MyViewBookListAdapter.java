/*
 * Binds viewing-history records to list rows, showing each cover through Glide with the name, a
 * state label and a progress bar. A row is inflated once, and its child views are cached in a
 * SingleBookViewHolder kept as the row's tag, so recycled rows skip the view lookups. Records
 * whose resource type is "BOOK" show reading progress. All other records show the episode name and
 * the image button, with listening progress. setDatas swaps the backing list and asks the list
 * view to redraw.
 */
package com.ixneren.shelves.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.widget.RectProgressBar;
import com.ixneren.microbookroom.view.BookView;
import com.ixneren.shelves.bean.ViewHisBean;

import java.util.List;

public class MyViewBookListAdapter extends BaseAdapter {

    private Context context;
    /**
     * getCount, getItem and getView read this list directly, so it must be non-null from
     * construction on.
     */
    private List<ViewHisBean> listBook;

    public MyViewBookListAdapter(Context context, List<ViewHisBean> listBook) {
        this.context = context;
        this.listBook = listBook;
    }

    /**
     * The list held before this call is cleared before it is replaced, unless the same list is
     * passed again, so any caller still holding a different previous list will find it empty.
     */
    public void setDatas(List<ViewHisBean> listBook){
        if (this.listBook != listBook) {
            this.listBook.clear();
        }
        this.listBook = listBook;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return listBook.size();
    }

    @Override
    public Object getItem(int position) {
        return listBook.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0, so callers cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SingleBookViewHolder holder = null;
        View view = null;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is stored as the tag. Otherwise the holder saved by an earlier call is reused.
        if (convertView == null) {
            holder = new SingleBookViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.my_view_bookshelves_item, null);
            holder.bookThumb = (BookView) view.findViewById(R.id.shelves_bookcover_img);
            holder.imageButton = (ImageButton) view.findViewById(R.id.imageButton);
            holder.downloadProgressBar = (RectProgressBar) view.findViewById(R.id.shelves_read_progressbar);
            holder.nameTv = (TextView) view.findViewById(R.id.shelves_bookname_tv);
            holder.bookStateTv = (TextView) view.findViewById(R.id.shelves_bookstate_tv);
            holder.episodeNameTv = (TextView) view.findViewById(R.id.shelves_episodesname_tv);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SingleBookViewHolder) view.getTag();
        }

        ViewHisBean bookInfo = listBook.get(position);
        Glide.with(context).load(bookInfo.getBookCoverPath()).into(holder.bookThumb);

        holder.nameTv.setText(bookInfo.getBookName());
        // equals is called on the resource type, so a null type throws. Only the exact value
        // "BOOK" takes the reading branch, and anything else is shown as audio.
        if (bookInfo.getResourceType().equals("BOOK")) {
            // Both branches set the visibility of the button and the episode text, the label and
            // the progress, because a recycled row may still hold the state of the other kind of
            // record.
            holder.imageButton.setVisibility(View.GONE);
            int percent = bookInfo.getReadNumPer();
            holder.episodeNameTv.setVisibility(View.GONE);
            // Zero or negative percents show the unread label with an empty bar. For example, 45
            // shows the read label followed by "45%" and sets the bar to 45.
            if (percent <= 0) {
                holder.bookStateTv.setText("未阅读");
                holder.downloadProgressBar.setProgress(0);
            } else {
                holder.bookStateTv.setText("已读" + percent + "%");
                holder.downloadProgressBar.setProgress(percent);
            }
        } else {
            holder.imageButton.setVisibility(View.VISIBLE);
            holder.episodeNameTv.setVisibility(View.VISIBLE);
            holder.episodeNameTv.setText(bookInfo.getEpisodeName());
            int percent = bookInfo.getReadNumPer();
            // Same percent rule as the book branch, using the listening labels instead.
            if (percent <= 0) {
                holder.bookStateTv.setText("未听");
                holder.downloadProgressBar.setProgress(0);
            } else {
                holder.bookStateTv.setText("已听" + percent + "%");
                holder.downloadProgressBar.setProgress(percent);
            }
        }
        return view;
    }

    /**
     * Caches the child views of one inflated row. It is stored as the row's tag so getView can
     * fill a recycled row without searching it again.
     */
    class SingleBookViewHolder {
        BookView bookThumb;
        TextView nameTv;
        TextView bookStateTv;
        RectProgressBar downloadProgressBar;
        TextView episodeNameTv;
        private ImageButton imageButton;
    }
}
