/*
 * Fills a grid of new-book cells on the bookstore home page from the first entries of the caller's
 * list, each with a name and a network cover loaded through EliteFresco. onCreateViewHolder
 * inflates a single cell layout into ViewHolder, and onBindViewHolder sets the text, cover and a
 * tap that opens BookDetailActivity for that book. getItemCount limits the grid to the first three
 * books.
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

/**
 * 类描述：在线书店首页-新书上架
 */

public class HomeNewBookGridAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private Picasso picasso;
    private List<BookBean> mBookList;//书籍列表

    private int width = 0;
    private int height =0;

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public HomeNewBookGridAdapter(Context context, List<BookBean> mBookList){
        this.picasso=Picasso.with(context);
        this.width = DeviceAttribute.dip2px(context,90);
        this.height = DeviceAttribute.dip2px(context,120);

        this.mBookList = mBookList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView attaches the cell itself, so attachToRoot is false while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_grid_item_layout,
                parent, false);
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Not recyclable, so each holder keeps the book and listener bound to its own position.
        viewHolder.setIsRecyclable(false);
        // Safe to index without a check because getItemCount is capped at the list size; with five
        // books only positions 0 to 2 are ever bound.
        final BookBean mBookBean = mBookList.get(position);

        ViewHolder holder = (ViewHolder) viewHolder;
        holder.textView.setText(mBookBean.getName());
        EliteFresco.get()
                .sourceNet(mBookBean.getCoverImgUrl())
                .build()
                .intoTarget(holder.imageView);
        // The listener closes over the final mBookBean, so each cell opens the book it shows.
        holder.linearItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入书籍详情
                Intent intent = new Intent(mContext,BookDetailActivity.class);
                // Extras carry the book's shId under "shId" and its id under "bookId".
                intent.putExtra("shId",mBookBean.getShId());
                intent.putExtra("bookId",mBookBean.getId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // At most three, and never more than the list holds.
        return Math.min(3, mBookList.size());
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView imageView;
        public TextView textView;
        private LinearLayout linearItem;


        public ViewHolder(View itemView) {
            super(itemView);
            // Views are found once per cell here, so each bind only sets values.
            linearItem = (LinearLayout) itemView.findViewById(R.id.linear_item);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }
    }
}
