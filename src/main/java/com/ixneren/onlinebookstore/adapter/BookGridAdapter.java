/*
 * Shows a list of BookBean items with a featured first row, which adds an introduction, and
 * compact grid cells after it; tapping any row opens BookDetailActivity for that book.
 * getItemViewType picks the type from the position alone, and onCreateViewHolder maps it to a
 * layout and holder class. onBindViewHolder switches on the same method to pick its cast, so the
 * codes 1 and 2 must stay in step across all three. The list is held by reference, so counts and
 * bindings follow the caller's current contents.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.microbookroom.utils.DeviceAttribute;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BookGridAdapter extends RecyclerView.Adapter {


    private Context mContext;
    private List<BookBean> mBookList;
    private int width = 0;
    private int height = 0;
    private Picasso picasso;

    public BookGridAdapter(Context context, List<BookBean> mBookList) {
        picasso = Picasso.with(context);
        width = DeviceAttribute.dip2px(context, 80f);
        height = DeviceAttribute.dip2px(context, 100f);
        this.mBookList = mBookList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type other than 1 or 2, and getItemViewType never returns one.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            // Position 0 alone yields type 1 and the featured layout. Every other position yields
            // type 2 and the grid cell.
            case 1://one
                view = LayoutInflater.from(mContext).inflate(R.layout.home_vip_recommend_item_layout, parent, false);
                holder = new SingleBookViewHolder(view);
                break;
            case 2://more
                view = LayoutInflater.from(mContext).inflate(R.layout.home_recommend_grid_item_layout, parent, false);
                holder = new ManyBookViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Non-recyclable holders keep their row, so each holder is only ever bound with the type
        // it was created for.
        holder.setIsRecyclable(false);
        // Declared final so the click listeners below capture this exact bean, and a tap opens the
        // book bound to that row.
        final BookBean mBookBean = mBookList.get(position);
        // The switch relies on getItemViewType giving the same answer as when the holder was
        // created, since the casts below assume it.
        switch (getItemViewType(position)) {
            case 1:
                SingleBookViewHolder singleDataViewHolder = (SingleBookViewHolder) holder;
                singleDataViewHolder.nameTv.setText(mBookBean.getName());
                singleDataViewHolder.authorTv.setText(mBookBean.getAuthor());
                singleDataViewHolder.introduceTv.setText(mBookBean.getIntro());
                EliteFresco.get().sourceNet(mBookBean.getCoverImgUrl()).build().intoTarget(singleDataViewHolder.coverImg);

                // The listener sits on the linear_item container; the enclosing class can read the
                // holder's private field. The intent carries the book's shId and id under the keys
                // shId and bookId.
                singleDataViewHolder.linearItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, BookDetailActivity.class);
                        intent.putExtra("shId", mBookBean.getShId());
                        intent.putExtra("bookId", mBookBean.getId());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 2:

                ManyBookViewHolder manyDataViewHolder = (ManyBookViewHolder) holder;
                manyDataViewHolder.nameTv.setText(mBookBean.getName());
                manyDataViewHolder.authorTv.setText(mBookBean.getAuthor());
                EliteFresco.get().sourceNet(mBookBean.getCoverImgUrl()).build().intoTarget(manyDataViewHolder.coverImg);

                // The grid rows navigate exactly like the featured row, so every book opens the
                // same detail screen.
                manyDataViewHolder.linearItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, BookDetailActivity.class);
                        intent.putExtra("shId", mBookBean.getShId());
                        intent.putExtra("bookId", mBookBean.getId());
                        mContext.startActivity(intent);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mBookList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three books, position 0 returns 1 and positions 1 and 2 return 2. With one
        // book, only the featured row exists.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Views of the featured layout, looked up once. The cover, name and author share their ids
     * with the grid holder, and introduce_tv is added.
     */
    static class SingleBookViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView coverImg;
        public TextView nameTv;
        public TextView authorTv;
        public TextView introduceTv;
        private LinearLayout linearItem;

        public SingleBookViewHolder(View itemView) {
            super(itemView);
            linearItem = (LinearLayout) itemView.findViewById(R.id.linear_item);
            coverImg = (SimpleDraweeView) itemView.findViewById(R.id.cover_img);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            authorTv = (TextView) itemView.findViewById(R.id.author_tv);
            introduceTv = (TextView) itemView.findViewById(R.id.introduce_tv);
        }
    }

    /**
     * Views of the grid cell, including the linear_item container that receives the click
     * listener.
     */
    static class ManyBookViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearItem;
        public SimpleDraweeView coverImg;
        public TextView nameTv;
        public TextView authorTv;

        public ManyBookViewHolder(View itemView) {
            super(itemView);
            linearItem = (LinearLayout) itemView.findViewById(R.id.linear_item);

            coverImg = (SimpleDraweeView) itemView.findViewById(R.id.cover_img);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            authorTv = (TextView) itemView.findViewById(R.id.author_tv);
        }
    }
}
