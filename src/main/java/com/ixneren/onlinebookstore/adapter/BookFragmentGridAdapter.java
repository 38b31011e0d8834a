/*
 * Binds a list of BookBean items to RecyclerView cells that all share the home recommend grid
 * layout, showing each book's name, author and cover. onCreateViewHolder always builds the nested
 * ViewHolder, and onBindViewHolder casts back to it before filling its three views from the bean
 * at the same index. The caller's list is held by reference, so getItemCount and bindings track
 * its current contents. Cells have no click handling.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.microbookroom.utils.DeviceAttribute;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BookFragmentGridAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<BookBean> mBookList;
    private int width = 0;
    private int height = 0;
    private Picasso picasso;

    public BookFragmentGridAdapter(Context context, List<BookBean> mBookList) {
        picasso = Picasso.with(context);
        width = DeviceAttribute.dip2px(context, 75f);
        height = DeviceAttribute.dip2px(context, 100f);
        this.mBookList = mBookList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent only supplies layout params and RecyclerView
        // attaches the cell itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_recommend_grid_item_layout, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Non-recyclable holders are not handed to other positions, so scrolling creates new cells
        // instead of rebinding old ones.
        holder.setIsRecyclable(false);
        // The position must be below the list's current size or get throws.
        BookBean mBookBean = mBookList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.nameTv.setText(mBookBean.getName());
        viewHolder.authorTv.setText(mBookBean.getAuthor());
        //加载图片使用fresco加载
        EliteFresco.get().sourceNet(mBookBean.getCoverImgUrl()).build().intoTarget(viewHolder.coverImg);
    }

    @Override
    public int getItemCount() {
        return mBookList.size();
    }

    /**
     * Caches cover_img, name_tv and author_tv from the grid layout once per cell. If the layout
     * lacks one of these ids, that field stays null and binding fails on it.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView coverImg;
        public TextView nameTv;
        public TextView authorTv;

        public ViewHolder(View itemView) {
            super(itemView);
            coverImg = (SimpleDraweeView) itemView.findViewById(R.id.cover_img);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            authorTv = (TextView) itemView.findViewById(R.id.author_tv);
        }
    }
}
