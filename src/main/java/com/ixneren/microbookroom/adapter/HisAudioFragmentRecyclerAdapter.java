/*
 * Shows history book records as cells with a cover, a name and a round checkbox that is always
 * visible. Tapping the checkbox flips the record's selection flag in place, reports it through
 * OnItemClickLitener.recoverBook with the position from its bind, and redraws every cell. setDatas
 * swaps the backing list and redraws.
 */
package com.ixneren.microbookroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.RecoverBookHistory;
import com.ixneren.microbookroom.view.BookView;

import java.util.List;

/**
 * Title:自定义RecyclerView适配器
 */
public class HisAudioFragmentRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * 存放数据集
     */
    private List<RecoverBookHistory> listBook;
    private Context context;
    /**
     * Optional: when null, a checkbox tap still flips and redraws but reports nothing.
     */
    private OnItemClickLitener listener;

    public HisAudioFragmentRecyclerAdapter(Context context, List<RecoverBookHistory> listBook) {
        this.context = context;
        this.listBook = listBook;
    }

    public void setListener(OnItemClickLitener listener) {
        this.listener = listener;
    }

    /**
     * 刷新数据
     */
    public void setDatas(List<RecoverBookHistory> listBook) {
        // Empties the previously held list, which the caller may still reference, and then adopts
        // the new one. If the same instance is passed back in, it is kept as it is.
        if (this.listBook != listBook) {
            this.listBook.clear();
        }
        this.listBook = listBook;
        // Rebinds every cell after the swap, including when the same list is passed back after
        // being changed outside.
        notifyDataSetChanged();
    }

    /**
     * 绑定视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //绑定视图
        View view = LayoutInflater.from(context).inflate(R.layout.his_audio_shelves_fragment, parent, false);
        return new SingleBookViewHolder(view);
    }

    /**
     * 统计数据源
     */
    @Override
    public int getItemCount() {
        return listBook.size();
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Marks the holder not recyclable, so RecyclerView does not reuse it for another position
        // while this flag is set.
        holder.setIsRecyclable(false);
        final RecoverBookHistory bookInfo = listBook.get(position);
        // This cast holds because onCreateViewHolder only creates SingleBookViewHolder.
        SingleBookViewHolder singleHolder = (SingleBookViewHolder) holder;
        Glide.with(context).load(bookInfo.getCoverImgUrl()).into(singleHolder.bookThumb);
        singleHolder.bookNameTv.setText(bookInfo.getName());

        // Shown on every bind, unlike the folder adapter, which hides it outside delete mode.
        singleHolder.rl_book_selected.setVisibility(View.VISIBLE);

        if (bookInfo.getSelected()) {
            singleHolder.rl_book_selected.setBackgroundResource(R.drawable.ic_round_checked);
        } else {
            singleHolder.rl_book_selected.setBackgroundResource(R.drawable.ic_round_unchecked);
        }

        // The captured position is the one from this bind, and the full redraw rebinds every cell
        // with fresh positions.
        singleHolder.rl_book_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelect = bookInfo.getSelected();
                bookInfo.setSelected(!isSelect);

                if (listener != null) {
                    listener.recoverBook(position, bookInfo);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 自定义ViewHolder
     */
    class SingleBookViewHolder extends RecyclerView.ViewHolder {
        private RecoverBookHistory mBookInfo;

        BookView bookThumb;
        TextView bookNameTv;

        /**
         * The round checkbox whose background shows the selection flag.
         */
        RelativeLayout rl_book_selected;

        public void setmBookInfo(RecoverBookHistory bookInfo) {
            this.mBookInfo = bookInfo;
        }

        public RecoverBookHistory getmBookInfo() {
            return mBookInfo;
        }

        /**
         * Looks up the cover, the name and the checkbox once, when the cell is inflated.
         */
        public SingleBookViewHolder(View itemView) {
            super(itemView);
            bookThumb = itemView.findViewById(R.id.shelves_bookcover_img);
            bookNameTv = itemView.findViewById(R.id.shelves_bookname_tv);

            rl_book_selected = itemView.findViewById(R.id.rl_book_selected);
        }
    }

    /**
     * 书籍点击监听
     */
    public interface OnItemClickLitener {
        /**
         * Callbacks for a host; the tap on the checkbox calls recoverBook with the bind position
         * and the record after its flag has flipped.
         */
        void onItemClick(View view, int position);

        void recoverBook(int position, RecoverBookHistory book);
    }
}
