/*
 * Binds the same shelf rows as the collection list and adds a selection marker per row for picking
 * items in bulk. Tapping a row flips the bean's selected flag, moves selectNum up or down by one,
 * notifies the optional OnItemClickLitener and redraws. selectNum changes only through these taps
 * and setSelectNum. A caller that preselects or clears items through the beans therefore has to
 * set the count to match.
 */
package com.ixneren.shelves.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.widget.RectProgressBar;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.view.BookView;
import com.ixneren.shelves.bean.ViewBookBean;

import java.util.List;

public class DeleteCollectionBookListAdapter extends BaseAdapter {
    private Context context;
    private List<ViewBookBean> listBook;
    /**
     * Count of rows selected by tapping; it is not recomputed from the beans' flags.
     */
    private int selectNum = 0;
    private OnItemClickLitener listener;

    /**
     * Optional; when it is null, taps still toggle selection but no one is told.
     */
    public void setListener(OnItemClickLitener listener) {
        this.listener = listener;
    }

    public int getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    public DeleteCollectionBookListAdapter(Context context, List<ViewBookBean> listBook) {
        this.context = context;
        this.listBook = listBook;
    }

    /**
     * Clears the held list, which is the caller's object, then adopts the new one; selectNum is
     * left as it was.
     */
    public void setDatas(List<ViewBookBean> listBook) {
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
        // Rows are built once and reused through the tag-held holder; the selection marker is
        // looked up here with the other child views.
        if (convertView == null) {
            holder = new SingleBookViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.delete_collection_bookshelves_item, null);
            //绑定控件
            holder.bookThumb = (BookView) convertView.findViewById(R.id.shelves_bookcover_img);
            holder.imageButton = (ImageButton) convertView.findViewById(R.id.imageButton);
            holder.downloadProgressBar = (RectProgressBar) convertView.findViewById(R.id.shelves_read_progressbar);
            holder.selectRadioButton = (RelativeLayout) convertView.findViewById(R.id.rl_book_selected);
            holder.nameTv = (TextView) convertView.findViewById(R.id.shelves_bookname_tv);
            holder.bookStateTv = (TextView) convertView.findViewById(R.id.shelves_bookstate_tv);
            holder.episodeNameTv = (TextView) convertView.findViewById(R.id.shelves_episodesname_tv);
            convertView.setTag(holder);
        } else {
            holder = (SingleBookViewHolder) convertView.getTag();
        }
        final ViewBookBean bookInfo = listBook.get(position);
        Glide.with(context).load(bookInfo.getCoverImgUrl()).into(holder.bookThumb);
        holder.nameTv.setText(bookInfo.getName());
        // equals is called on the resource type, so it must not be null; "BOOK" shows reading
        // progress and any other type shows audio progress.
        if (bookInfo.getResourceType().equals("BOOK")) {
            holder.bookStateTv.setVisibility(View.VISIBLE);
            holder.downloadProgressBar.setVisibility(View.VISIBLE);
            holder.imageButton.setVisibility(View.GONE);
            holder.episodeNameTv.setVisibility(View.GONE);
            long progress = 0;
            // Saved progress wins when the book is in the local database and info holds a nonzero
            // number. Non-empty info must then parse as a double and is rounded up, e.g. "12.3" gives
            // 13.
            if (DBUtils.getInstance().getBookInfobyBookId(bookInfo.getResourceId() + "") != null && !TextUtils.isEmpty(bookInfo.getInfo()) && Double.parseDouble(bookInfo.getInfo()) != 0) {
                progress = (int) Math.ceil(Double.parseDouble(bookInfo.getInfo()));
            } else if (bookInfo.getTotalPage() != 0) {
                // Page-based percentage by integer division, e.g. index 50 of 200 pages gives 5000
                // / 200 = 25.
                progress = bookInfo.getIndex() * 100 / bookInfo.getTotalPage();
            } else {
                progress = 0;
            }
            // Zero or negative shows the unread label and an empty bar; otherwise the label and
            // the bar share one whole percentage.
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
            holder.imageButton.setVisibility(View.VISIBLE);
            if(bookInfo.getAccountAudioPlayProgressVoList()!=null){

                // Only the first audio progress entry is read, so a non-null list needs at least
                // one element.
                int timestamp = bookInfo.getAccountAudioPlayProgressVoList().get(0).getTimestamp();
                int episodeLength = bookInfo.getAccountAudioPlayProgressVoList().get(0).getEpisodeLength();
                if(timestamp>0 && episodeLength>0){
                    // Integer division, e.g. timestamp 120 of length 480 gives 25, while 2 of 480
                    // gives 0, which is displayed as 1%.
                    int progree = timestamp * 100 / episodeLength;
                    if (progree == 0) {
                        holder.bookStateTv.setText("已听1%");
                        holder.downloadProgressBar.setProgress(1);
                    } else {
                        holder.bookStateTv.setText("已听" + progree + "%");
                        holder.downloadProgressBar.setProgress(progree);
                    }
                    holder.episodeNameTv.setVisibility(View.VISIBLE);
                    holder.episodeNameTv.setText(bookInfo.getAccountAudioPlayProgressVoList().get(0).getEpisodeName());
                }else {
                    holder.bookStateTv.setText("未听");
                    holder.downloadProgressBar.setProgress(0);
                    holder.episodeNameTv.setVisibility(View.GONE);
                }

            }else {
                // With no progress list, the row shows as never listened and the episode name is
                // hidden.
                holder.bookStateTv.setText("未听");
                holder.downloadProgressBar.setProgress(0);
                holder.episodeNameTv.setVisibility(View.GONE);
            }

        }
        // The marker is set on every bind, because a recycled row would otherwise show the
        // previous item's state.
        if (bookInfo.getSelected()) {
            holder.selectRadioButton.setBackgroundResource(R.drawable.icon_book_selected);
        } else {
            holder.selectRadioButton.setBackgroundResource(R.drawable.icon_book_noselected);
        }
        // A new listener is attached on each bind, so the click acts on this position's bean and
        // not on the item that last used the recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is adjusted from the flag before it flips, e.g. tapping a selected row
                // drops selectNum from 3 to 2 and leaves the row unselected.
                boolean select = bookInfo.getSelected();
                if (select) {
                    selectNum--;
                } else {
                    selectNum++;
                }
                bookInfo.setSelected(!select);
                // The listener runs after the count and flag change and before the redraw, so
                // getSelectNum already holds the new value.
                if (listener != null) {
                    listener.onItemClick();
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Per-row view cache, including the layout whose background marks selection.
     */
    class SingleBookViewHolder {
        BookView bookThumb;
        RectProgressBar downloadProgressBar;
        TextView nameTv;
        TextView bookStateTv;
        TextView episodeNameTv;
        ImageButton imageButton;
        RelativeLayout selectRadioButton;
    }

    /**
     * No-argument signal; the receiver reads getSelectNum or the beans to learn what changed.
     */
    public interface OnItemClickLitener {
        void onItemClick();
    }
}
