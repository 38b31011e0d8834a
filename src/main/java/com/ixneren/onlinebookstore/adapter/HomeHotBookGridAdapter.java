/*
 * Shows up to three hot books as a ranking grid, using the first three entries of the caller's
 * list. getItemViewType picks the larger layout for position 1 and the smaller one for positions 0
 * and 2, onCreateViewHolder inflates it into a ManyBookViewHolder, and onBindViewHolder sets the
 * name, a rank number and a network cover through EliteFresco. Tapping a cell opens
 * BookDetailActivity for that book. getItemCount keeps every position inside the list, so binding
 * reads entries without a size check.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.microbookroom.utils.DeviceAttribute;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of the top three hot books. It shows up to three cells, one per book in the list, with
 * rank 1 in the middle cell.
 */
public class HomeHotBookGridAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private Picasso picasso;
    private List<BookBean> mBookList;//书籍列表

    private int width = 0;
    private int height =0;
    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private static final int FIRST = 1,OTHER = 2;

    /**
     * Stores the caller's list itself, so the grid reflects its contents at the time of each count
     * and bind.
     */
    public HomeHotBookGridAdapter(Context context, List<BookBean> mBookList){
        this.picasso=Picasso.with(context);
        this.width = DeviceAttribute.dip2px(context,75);
        this.height = DeviceAttribute.dip2px(context,100);

        this.mBookList = mBookList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only FIRST or OTHER, so one of the cases always builds the
        // holder.
        ManyBookViewHolder holder = null;
        View view;
        switch (viewType){
            case FIRST:
                view = LayoutInflater.from(mContext).inflate(R.layout.home_hot_first_book_grid_item_layout,
                        parent, false);
                holder = new ManyBookViewHolder(view);
                break;
            case OTHER:
                view = LayoutInflater.from(mContext).inflate(R.layout.home_hot_book_grid_item_layout,
                        parent, false);
                holder = new ManyBookViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Not recyclable, so a bound holder is not returned to the pool and rebound elsewhere.
        viewHolder.setIsRecyclable(false);
        // No bounds check is needed here because getItemCount never exceeds the list size.
        final BookBean mBookBean = mBookList.get(position);

        ManyBookViewHolder holder = (ManyBookViewHolder) viewHolder;

        holder.nameTv.setText(mBookBean.getName());
        int viewType = getItemViewType(position);
        switch (viewType){
            case FIRST:
                // List index 1 is shown as rank 1 in the middle cell.
                holder.numberTv.setText("1");
                // The fengmian mipmap is passed as the default resource alongside the cover URL;
                // both branches load the cover the same way, and only the rank text differs.
                EliteFresco.get()
                        .sourceNet(mBookBean.getCoverImgUrl())
                        .defaultResId(R.mipmap.fengmian)
                        .build()
                        .intoTarget(holder.coverImg);
                break;
            case OTHER:
                // OTHER is only reached for positions 0 and 2, so the else branch is position 2,
                // which shows rank 3; with exactly two books only ranks 2 and 1 appear.
                if (position == 0) {
                    holder.numberTv.setText("2");
                }else {
                    holder.numberTv.setText("3");
                }
                EliteFresco.get()
                        .sourceNet(mBookBean.getCoverImgUrl())
                        .defaultResId(R.mipmap.fengmian)
                        .build()
                        .intoTarget(holder.coverImg);
                break;
        }

        holder.relativeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入书籍详情
                Intent intent = new Intent(mContext,BookDetailActivity.class);
                // The detail page gets the book's shId under "shId" and its id under "bookId".
                intent.putExtra("shId",mBookBean.getShId());
                intent.putExtra("bookId",mBookBean.getId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // At most three, and never more than the list holds, so get(position) stays in range.
        return Math.min(3, mBookList.size());
    }

    @Override
    public int getItemViewType(int position) {
        // With one book the only cell is position 0, so it uses the smaller layout and shows rank
        // 2.
        if (position == 1) {
            return FIRST;
        }
        return OTHER;
    }

    static class ManyBookViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView coverImg;
        public TextView nameTv,numberTv;
        private RelativeLayout relativeItem;


        /**
         * Both layouts must contain these four ids, since one holder class serves both view types.
         */
        public ManyBookViewHolder(View itemView) {
            super(itemView);
            relativeItem = (RelativeLayout) itemView.findViewById(R.id.relative_item);
            coverImg = (SimpleDraweeView) itemView.findViewById(R.id.hot_book_cover_img);
            nameTv = (TextView) itemView.findViewById(R.id.hot_book_name_tv);
            numberTv = (TextView) itemView.findViewById(R.id.hot_book_number_tv);
        }
    }
}
