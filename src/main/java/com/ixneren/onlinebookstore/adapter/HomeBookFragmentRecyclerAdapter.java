/*
 * Shows books in a RecyclerView with two layouts. Position 0 gets a larger layout that includes an
 * intro text, and every other position gets a compact one. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder casts by that same type,
 * so all three must stay in step. Tapping a row's linear_item in either layout opens
 * BookDetailActivity with the book's shId and id.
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
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeBookFragmentRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Holder for the position 0 layout. It has an intro text view that the compact holder lacks.
     */
    class SingleBookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        SimpleDraweeView comverImg;
        TextView bookNameTv;
        TextView authorTv;
        TextView intorTv;
        private LinearLayout linearItem;
        private BookBean mBookInfo;

        public void setmBookInfo(BookBean mBookInfo) {
            this.mBookInfo = mBookInfo;
        }

        public BookBean getmBookInfo() {

            return mBookInfo;
        }

        /**
         * Finds all child views once, when the holder is created.
         */
        public SingleBookViewHolder(final View view) {
            super(view);
            linearItem = (LinearLayout) view.findViewById(R.id.linear_item);
            comverImg = (SimpleDraweeView) view.findViewById(R.id.cover_img);
            bookNameTv = (TextView) view.findViewById(R.id.name_tv);
            authorTv = (TextView) view.findViewById(R.id.author_tv);
            intorTv = (TextView) view.findViewById(R.id.introduce_tv);
        }


        @Override
        public void onClick(View v) {

            v.getId();
        }


    }
    /**
     * Holder for all positions after 0: cover, name and author, with no intro.
     */
    class ManyBookViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView comverImg;
        TextView bookNameTv;
        TextView authorTv;
        private LinearLayout linearItem;
        private BookBean mBookInfo;

        public ManyBookViewHolder(final View view) {
            super(view);
            linearItem = (LinearLayout) view.findViewById(R.id.linear_item);
            comverImg = (SimpleDraweeView) view.findViewById(R.id.cover_img);
            bookNameTv = (TextView) view.findViewById(R.id.name_tv);
            authorTv = (TextView) view.findViewById(R.id.author_tv);
        }


    }


    private Context context;
    private List<BookBean> listBook;
    private Picasso picasso;

    public HomeBookFragmentRecyclerAdapter(Context context, List<BookBean> bookList){

        this.context = context;
        this.listBook = bookList;
        picasso = Picasso.with(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // getItemViewType only ever returns 1 or 2, so one of these cases always matches. For
        // example, position 0 gives type 1 and the vip layout, and position 3 gives type 2 and the
        // compact layout.
        switch (viewType) {
            case 1: {

                // Inflating with the parent but attachToRoot false applies the parent's layout
                // params without adding the view. RecyclerView adds the view itself.
                View headerView = LayoutInflater.from(context).inflate(R.layout.home_vip_book_grid_item_layout,
                        parent,
                        false);
                SingleBookViewHolder holder = new SingleBookViewHolder(headerView);
                return holder;
            }
            case 2: {
                View footerView = LayoutInflater.from(context).inflate(R.layout.home_book_grid_item_layout,
                        parent,
                        false);

                ManyBookViewHolder holder = new ManyBookViewHolder(footerView);
                return holder;
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return listBook.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A holder marked this way is not put back into the recycled pool, so rows that scroll
        // back into view get fresh holders from onCreateViewHolder.
        holder.setIsRecyclable(false);
        final BookBean mBookBean = listBook.get(position);

        // Recomputed from the position so that the cast below matches the holder created for that
        // type.
        int type = getItemViewType(position);
        switch (type) {
            case 1: {

                SingleBookViewHolder viewHolder = (SingleBookViewHolder) holder;
                viewHolder.bookNameTv.setText(mBookBean.getName());
                viewHolder.authorTv.setText(mBookBean.getAuthor());
                viewHolder.intorTv.setText(mBookBean.getIntro());
                EliteFresco.get().sourceNet(mBookBean.getCoverImgUrl()).build().intoTarget(viewHolder.comverImg);
                // The listener captures this position's bean, so the tap opens the book shown in
                // this row.
                viewHolder.linearItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context,BookDetailActivity.class);
                        // The book is identified to the detail screen by both shId and bookId.
                        intent.putExtra("shId", mBookBean.getShId());
                        intent.putExtra("bookId", mBookBean.getId());
                        context.startActivity(intent);
                    }
                });
                break;
            }
            case 2: {
                ManyBookViewHolder viewHolder = (ManyBookViewHolder) holder;
                viewHolder.bookNameTv.setText(mBookBean.getName());
                viewHolder.authorTv.setText(mBookBean.getAuthor());
                EliteFresco.get().sourceNet(mBookBean.getCoverImgUrl()).build().intoTarget(viewHolder.comverImg);
                // Same navigation as the first row, for the compact layout.
                viewHolder.linearItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context,BookDetailActivity.class);
                        intent.putExtra("shId", mBookBean.getShId());
                        intent.putExtra("bookId", mBookBean.getId());
                        context.startActivity(intent);
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Only the first position gets type 1. Every other position, including all positions after
        // 0, gets type 2.
        if(position ==  0){
            return 1;
        }else {
            return 2;
        }
    }
}
