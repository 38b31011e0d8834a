/*
 * Binds recover-history books to one row layout with a cover, a name, an epub marker and a round
 * selection toggle. onBindViewHolder reads the entry at the position, loads its cover through
 * Glide and draws the toggle from the entry's selected flag. Tapping the toggle flips that flag on
 * the shared RecoverBookHistory object, passes the position and entry to the listener's
 * recoverBook, then redraws every row. The list is shared by reference with the caller and can be
 * replaced through setDatas.
 */
package com.ixneren.microbookroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.RecoverBookHistory;
import com.ixneren.microbookroom.view.BookView;

import java.util.List;

public class HisBookFragmentRecyclerAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference from the constructor or setDatas; getItemCount and onBindViewHolder read
     * it directly, so the caller and this adapter see the same selected flags.
     */
    private List<RecoverBookHistory> listBook;
    private OnItemClickLitener listener;

    public void setListener(OnItemClickLitener listener) {
        this.listener = listener;
    }

    public HisBookFragmentRecyclerAdapter(Context context, List<RecoverBookHistory> listBook) {
        this.context = context;
        this.listBook = listBook;
    }

    /**
     * The previously held list, if it is not the new one, is emptied in place before the reference is swapped, so anyone
     * still holding the old list sees it empty. The new list is kept by reference, not copied.
     */
    public void setDatas(List<RecoverBookHistory> data) {
        if (listBook != data) {
            listBook.clear();
        }
        listBook = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.his_bookshelves_fragment, parent, false);
        SingleBookViewHolder holder = new SingleBookViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return listBook.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Keeps this holder out of the RecyclerView pool, so a holder bound here is not handed to
        // another position.
        holder.setIsRecyclable(false);
        final RecoverBookHistory bookInfo = listBook.get(position);
        SingleBookViewHolder singleBookHolder = (SingleBookViewHolder) holder;
        Glide.with(context).load(bookInfo.getCoverImgUrl()).into(singleBookHolder.bookThumb);
        singleBookHolder.bookNameTv.setText(bookInfo.getName());
        // Only a book type equal to exactly "epub" shows the kind marker; a null or any other type
        // hides it, since equals is called on the constant and handles null.
        if ("epub".equals(bookInfo.getBookType())) {
            singleBookHolder.rl_bookKind.setVisibility(View.VISIBLE);
        } else {
            singleBookHolder.rl_bookKind.setVisibility(View.GONE);
        }
        // The toggle is shown for every row here; only its drawable shows the state.
        singleBookHolder.rl_book_selected.setVisibility(View.VISIBLE);
        if (bookInfo.getSelected()) {
            singleBookHolder.rl_book_selected.setBackgroundResource(R.drawable.ic_round_checked);
        } else {
            singleBookHolder.rl_book_selected.setBackgroundResource(R.drawable.ic_round_unchecked);
        }
        singleBookHolder.rl_book_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the entry in the list itself, so the new state survives rebinding and is
                // what the listener receives.
                if (bookInfo.getSelected()) {
                    bookInfo.setSelected(false);
                } else {
                    bookInfo.setSelected(true);
                }

                if (listener != null) {
                    listener.recoverBook(position, bookInfo);
                }

                // Redraws every row so the checked or unchecked drawable follows the flag just
                // changed.
                notifyDataSetChanged();
            }
        });
    }

    class SingleBookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        BookView bookThumb;
        LinearLayout downloadLayout;
        TextView bookNameTv;
        TextView bookStateTv;
        private RecoverBookHistory mBookInfo;

        public void setmBookInfo(RecoverBookHistory mBookInfo) {
            this.mBookInfo = mBookInfo;
        }

        public RecoverBookHistory getmBookInfo() {
            return mBookInfo;
        }

        RelativeLayout rl_bookKind;
        RelativeLayout rl_book_selected;

        /**
         * Looks up the child views once per holder, so binding only assigns to fields.
         */
        public SingleBookViewHolder(View view) {
            super(view);
            bookThumb = (BookView) view.findViewById(R.id.shelves_bookcover_img);
            downloadLayout = (LinearLayout) view.findViewById(R.id.shelves_download_layout);
            bookNameTv = (TextView) view.findViewById(R.id.shelves_bookname_tv);
            bookStateTv = (TextView) view.findViewById(R.id.shelves_bookstate_tv);
            rl_bookKind = (RelativeLayout) view.findViewById(R.id.shelves_rl_bookKind);
            rl_book_selected = (RelativeLayout) view.findViewById(R.id.rl_book_selected);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void recoverBook(int position, RecoverBookHistory listBook);
    }
}
