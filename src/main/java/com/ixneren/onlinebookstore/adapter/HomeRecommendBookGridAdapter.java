/*
 * Shows up to five recommended books in a RecyclerView, the first as a large card with cover,
 * name, author and intro and the rest as smaller cells with cover, name and author. getItemCount
 * caps the count at five, getItemViewType gives position 0 type 1 and every other position type 2,
 * onCreateViewHolder inflates the layout for that type and onBindViewHolder fills it from the
 * BookBean at the same position. Tapping either kind of cell opens BookDetailActivity for that
 * book. The list passed to the constructor is held by reference.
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

public class HomeRecommendBookGridAdapter extends RecyclerView.Adapter{

    private Context mContext;                    // global context
    private List<BookBean> mBookList;            // 书籍数据集合
    private Picasso picasso;                     // picasso
    private int width = 0;
    private int height = 0;

    public HomeRecommendBookGridAdapter(Context context, List<BookBean> list) {
        picasso = Picasso.with(context);         // 通过context上下文获得该类的唯一对象
        // dip2px turns 90 by 120 dp into pixels with the device density, so the values differ per
        // screen.
        width = DeviceAttribute.dip2px(context, 90);
        height = DeviceAttribute.dip2px(context, 120);
        mBookList = list;                        // 初始化书籍数据集合
        mContext = context;                      // 全局的context
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type other than 1 or 2, and getItemViewType returns nothing else,
        // so each call builds a holder.
        RecyclerView.ViewHolder recyclerViewHolder = null;
        switch (viewType){
            case 1:   // 上半区的holder
                View view = LayoutInflater.from(mContext).inflate(R.layout.home_vip_recommend_item_layout,
                        parent, false);
                recyclerViewHolder = new HomeRecommendBookGridAdapter.SingleBookViewHolder(view);
                break;
            case 2:   // 下半区的holder
                View bgView = LayoutInflater.from(mContext).inflate(R.layout.home_recommend_grid_item_layout,
                        parent, false);
                recyclerViewHolder = new HomeRecommendBookGridAdapter.ManyBookViewHolder(bgView);
                break;
        }
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder is marked as not recyclable, so RecyclerView does not hand it to another
        // position and its listener and text stay with this book.
        holder.setIsRecyclable(false);
        // RecyclerView only asks for positions below getItemCount, which is at most five, so this
        // get stays in range even when the list holds more books.
        final BookBean mBookBean = mBookList.get(position);       // 获取位置为position的书籍元素
        // The same type rule that picked the holder in onCreateViewHolder, so the cast in each
        // branch matches the holder created for this position.
        switch (getItemViewType(position)) {                      // 根据位置获取条目类型
            case 1:             // 上半区
                SingleBookViewHolder singleBookViewHolder = (SingleBookViewHolder) holder;
                singleBookViewHolder.nameTv.setText(mBookBean.getName());
                singleBookViewHolder.authorTv.setText(mBookBean.getAuthor());
                singleBookViewHolder.introduceTv.setText(mBookBean.getIntro());
                // 加载封面图
                EliteFresco.get().sourceNet(mBookBean.getCoverImgUrl()).build().intoTarget(singleBookViewHolder.coverImg);
                // The listener captures the final mBookBean, so the click always opens the book
                // bound here.
                singleBookViewHolder.linearItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, BookDetailActivity.class);
                        // The detail screen gets the book's shId and id under the keys shId and
                        // bookId, the same keys the type 2 branch uses.
                        intent.putExtra("shId", mBookBean.getShId());
                        intent.putExtra("bookId", mBookBean.getId());
                        mContext.startActivity(intent);
                    }
                });
                break;

            case 2:             // 下半区
                ManyBookViewHolder manyBookViewHolder = (ManyBookViewHolder)holder;
                manyBookViewHolder.nameTv.setText(mBookBean.getName());
                manyBookViewHolder.authorTv.setText(mBookBean.getAuthor());
                // 根据相应book对象的coverImgUrl加载封面图
                EliteFresco.get().sourceNet(mBookBean.getCoverImgUrl()).build().intoTarget(manyBookViewHolder.coverImg);
                manyBookViewHolder.linearItem.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Example: 8 books give a count of 5, 3 books give 3, and an empty list gives 0 so nothing is
     * bound.
     */
    @Override
    public int getItemCount() {
        // 最多五本书籍为一个列表
        if(mBookList.size() > 5){
            return 5;
        }else{
            return mBookList.size();
        }
    }

    /**
     * Example: positions 0 to 4 return 1, 2, 2, 2, 2, so only the first item uses the large card
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        // 位置==0 上半区的布局类型
        // 其它下半区的布局
        if(position == 0){
            return 1;
        }else{
            return 2;
        }
    }

    // 上半区holder
    static class SingleBookViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView coverImg;           // 上半区的顶部封面图
        public TextView nameTv;                    // 上半区的书籍名称
        public TextView authorTv;                  // 上半区作者
        public TextView introduceTv;               // 上半区简介
        private LinearLayout linearItem;           // 上半区条目的线性布局，主要用于添加并设置监听器

        /**
         * Looks up the five child views once, so binding needs no findViewById; the click listener
         * goes on linear_item.
         */
        public SingleBookViewHolder(View itemView) {
            super(itemView);
            linearItem = (LinearLayout)itemView.findViewById(R.id.linear_item);
            coverImg = (SimpleDraweeView) itemView.findViewById(R.id.cover_img);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            authorTv = (TextView) itemView.findViewById(R.id.author_tv);
            introduceTv = (TextView) itemView.findViewById(R.id.introduce_tv);
        }
    }

   // 下半区holder
   static class ManyBookViewHolder extends RecyclerView.ViewHolder{
       public SimpleDraweeView coverImg;            // 下半区的封面图
       public TextView nameTv;                      // 下半区的书籍名称
       public TextView authorTv;                    // 下半区的作者
       private LinearLayout linearItem;            // 下半区条目的线性布局，主要用于添加并设置监听器

       /**
        * Same lookup as the large card minus the intro view; the home_recommend_grid_item_layout
        * must provide all four ids.
        */
       public ManyBookViewHolder(View itemView){
           super(itemView);
           linearItem = (LinearLayout)itemView.findViewById(R.id.linear_item);
           coverImg = (SimpleDraweeView)itemView.findViewById(R.id.cover_img);
           nameTv = (TextView)itemView.findViewById(R.id.name_tv);
           authorTv = (TextView)itemView.findViewById(R.id.author_tv);
       }
   }
}
