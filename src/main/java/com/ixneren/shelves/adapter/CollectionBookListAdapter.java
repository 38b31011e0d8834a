/*
 * Feeds a list view with shelf rows built from ViewBookBean items, and reuses inflated rows
 * through a holder stored as the view tag. Items whose resource type is "BOOK" show a reading
 * percentage. That percentage comes from saved info when the local database knows the book, and
 * otherwise from page index over total pages. Any other type shows a listening percentage taken
 * from the first audio progress entry. The adapter keeps the caller's list object itself, so edits
 * to that list appear after notifyDataSetChanged.
 */
package com.ixneren.shelves.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.widget.RectProgressBar;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.view.BookView;
import com.ixneren.shelves.bean.ViewBookBean;

import java.util.List;

public class CollectionBookListAdapter extends BaseAdapter {

    private Context context;
    private List<ViewBookBean> listBook;

    public CollectionBookListAdapter(Context context, List<ViewBookBean> listBook) {
        this.context = context;
        this.listBook = listBook;
    }
    /**
     * Empties the previously held list, which is also the caller's object, before adopting the new
     * one and redrawing.
     */
    public void setDatas(List<ViewBookBean> listBook){
        this.listBook.clear();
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SingleBookViewHolder holder;
        // Child views are inflated and looked up only for a new row; recycled rows carry their
        // holder as the tag, so findViewById is not repeated.
        if (convertView == null) {
            holder = new SingleBookViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_collection_bookshelves_item, null);
            //绑定控件
            holder.bookThumb = (BookView) convertView.findViewById(R.id.shelves_bookcover_img);
            holder.imageButton = (ImageButton) convertView.findViewById(R.id.imageButton);
            holder.downloadProgressBar = (RectProgressBar) convertView.findViewById(R.id.shelves_read_progressbar);
            holder.nameTv = (TextView) convertView.findViewById(R.id.shelves_bookname_tv);
            holder.bookStateTv = (TextView) convertView.findViewById(R.id.shelves_bookstate_tv);
            holder.episodeNameTv = (TextView) convertView.findViewById(R.id.shelves_episodesname_tv);
            convertView.setTag(holder);
        } else {
            holder = (SingleBookViewHolder) convertView.getTag();
        }
        final ViewBookBean viewBookBean = listBook.get(position);
        Glide.with(context).load(viewBookBean.getCoverImgUrl()).into(holder.bookThumb);
        holder.nameTv.setText(viewBookBean.getName());
        // equals is called on the resource type, so it must not be null; "BOOK" selects reading
        // progress and anything else selects audio progress.
        if (viewBookBean.getResourceType().equals("BOOK")) {
            holder.episodeNameTv.setVisibility(View.GONE);
            holder.bookStateTv.setVisibility(View.VISIBLE);
            holder.downloadProgressBar.setVisibility(View.VISIBLE);
            holder.imageButton.setVisibility(View.GONE);
            long progress = 0;
            // Saved progress wins when the book is in the local database and info holds a nonzero
            // number. Non-empty info must then parse as a double, and it is rounded up, e.g. "12.3"
            // gives 13.
            if (DBUtils.getInstance().getBookInfobyBookId(viewBookBean.getResourceId() + "") != null && !TextUtils.isEmpty(viewBookBean.getInfo()) && Double.parseDouble(viewBookBean.getInfo()) != 0) {
                progress = (int) Math.ceil(Double.parseDouble(viewBookBean.getInfo()));
            } else if (viewBookBean.getTotalPage() != 0) {
                // Fallback percentage by integer division, e.g. index 37 of 120 pages gives 3700 /
                // 120 = 30.
                progress = viewBookBean.getIndex() * 100 / viewBookBean.getTotalPage();
            } else {
                progress = 0;
            }
            // Zero or negative shows the unread label and an empty bar; otherwise the label and
            // the bar show the same whole percentage.
            if (progress <= 0) {
                holder.bookStateTv.setText("未阅读");
                holder.downloadProgressBar.setProgress(0);
            } else if (progress < 1) {
                holder.bookStateTv.setText("已读1%");
                holder.downloadProgressBar.setProgress(1);
            } else {
                holder.bookStateTv.setText("已读" + (int) progress + "%");
                holder.downloadProgressBar.setProgress((int) progress);
            }

        } else {
            // Only the first entry of the audio progress list is read, so a non-null list has to
            // hold at least one entry.
            holder.imageButton.setVisibility(View.VISIBLE);
            if(viewBookBean.getAccountAudioPlayProgressVoList()!=null){

                int timestamp = viewBookBean.getAccountAudioPlayProgressVoList().get(0).getTimestamp();
                int episodeLength = viewBookBean.getAccountAudioPlayProgressVoList().get(0).getEpisodeLength();
                // Both values must be positive. Integer division gives, e.g., timestamp 45 of
                // length 600 as 4500 / 600 = 7, while 3 of 600 gives 0, which is shown as 1% so
                // that started audio does not look untouched.
                if(timestamp>0 && episodeLength>0){
                    int progree = timestamp * 100 / episodeLength;
                    if (progree == 0) {
                        holder.bookStateTv.setText("已听1%");
                        holder.downloadProgressBar.setProgress(1);
                    } else {
                        holder.bookStateTv.setText("已听" + progree + "%");
                        holder.downloadProgressBar.setProgress(progree);
                    }
                    holder.episodeNameTv.setVisibility(View.VISIBLE);
                    // The episode name is shown only while there is real progress; the other
                    // branches hide it so a recycled row keeps no stale name.
                    holder.episodeNameTv.setText(viewBookBean.getAccountAudioPlayProgressVoList().get(0).getEpisodeName());
                }else {
                    holder.bookStateTv.setText("未听");
                    holder.downloadProgressBar.setProgress(0);
                    holder.episodeNameTv.setVisibility(View.GONE);
                }

            }else {
                holder.bookStateTv.setText("未听");
                holder.downloadProgressBar.setProgress(0);
                holder.episodeNameTv.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds a row's child views so a recycled row can be rebound without lookups.
     */
    class SingleBookViewHolder{
        BookView bookThumb;
        RectProgressBar downloadProgressBar;
        TextView nameTv;
        TextView bookStateTv;
        TextView episodeNameTv;
        private ImageButton imageButton;
    }
}
