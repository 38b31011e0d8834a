/*
 * Lists hot books ranked in a RecyclerView: list indices 0 to 2 form a top grid and later indices
 * become detailed rows with intro, publisher and rank. Index 1 gets view type 1, the most-popular
 * layout, indices 0 and 2 get type 2 and the rest type 3; types 1 and 2 bind through
 * ManyBookViewHolder, type 3 through VBookViewHolder. Covers load through Picasso, resized to 75
 * by 100 dp and center-cropped. notifySetListDataChanged replaces the data and rebinds all items,
 * and any tap opens BookDetailActivity with the book's shId and id.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.DeviceAttribute;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 热门书籍信息列表
 */
public class HotBookFragmentAdapter extends RecyclerView.Adapter {

    private Context mContext;           // 上下文
    private List<BookBean> mBookList;   // 书籍数据集合
    private Picasso picasso;            // 图片加载
    private int width = 0;
    private int height = 0;

    public HotBookFragmentAdapter(Context context, List<BookBean> list) {
        picasso = Picasso.with(context);   // 通过context上下文获得该类的唯一对象
        // dip2px converts dp to pixels with the screen density, so covers get the same physical
        // size on each screen; both values feed every resize call below.
        width = DeviceAttribute.dip2px(context, 75);
        height = DeviceAttribute.dip2px(context, 100);
        mBookList = list;                  // 初始化书籍数据集合
        mContext = context;                // 全局的context
    }

    // 填充新的数据，并更新
    public void notifySetListDataChanged(List<BookBean> list) {
        this.mBookList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Left null only for a type outside 1 to 3, which getItemViewType never produces.
        RecyclerView.ViewHolder recyclerViewHolder = null;
        switch (viewType) {
            case 1:   // 最热书籍holder
                 View firstBookGridView = LayoutInflater.from(mContext).
                         inflate(R.layout.hot_first_book_grid_item_layout, parent, false);
                // Types 1 and 2 share ManyBookViewHolder, so hot_first_book_grid_item_layout and
                // hot_book_grid_item_layout must both contain relative_item and the hot_book_*
                // ids.
                recyclerViewHolder = new HotBookFragmentAdapter.ManyBookViewHolder(firstBookGridView);
                break;
            case 2:
                // 上半区的holder
                View gridView = LayoutInflater.from(mContext).inflate(R.layout.hot_book_grid_item_layout,
                        parent, false);
                recyclerViewHolder = new HotBookFragmentAdapter.ManyBookViewHolder(gridView);
                break;
            case 3:   // 下半区的holder
                View view = LayoutInflater.from(mContext).inflate(R.layout.hot_book_item,
                        parent, false);
                recyclerViewHolder = new HotBookFragmentAdapter.VBookViewHolder(view);
                break;
        }
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,  final int position) {
        // Not recyclable: each holder keeps the one index it was bound to, with its own text and
        // listener.
        holder.setIsRecyclable(false);
        // 获取位置为position的元素对象
        final BookBean mBookBean = mBookList.get(position);
        switch (getItemViewType(position)) {
            // 最热的头部holder
            case 1:
                final HotBookFragmentAdapter.ManyBookViewHolder popularBookViewHolder = (HotBookFragmentAdapter.ManyBookViewHolder) holder;
                popularBookViewHolder.nameTv.setText(mBookBean.getName());
                // Only index 1 is type 1, so the book at index 1 is always labeled first.
                popularBookViewHolder.numberTv.setText("1");
                // The author is set even when null; a TextView shows null text as empty.
                popularBookViewHolder.authorTv.setText(mBookBean.getAuthor());
                picasso.load(mBookBean.getCoverImgUrl()).resize(width, height).
                        centerCrop().into(popularBookViewHolder.coverImg);
                popularBookViewHolder.relativeItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, BookDetailActivity.class);
                        intent.putExtra("shId", mBookBean.getShId());
                        intent.putExtra("bookId", mBookBean.getId());
                        mContext.startActivity(intent);
                    }
                });
               break;

            case 2:    // 上半区的holder
                ManyBookViewHolder manyBookViewHolder = (HotBookFragmentAdapter.ManyBookViewHolder) holder;
                manyBookViewHolder.nameTv.setText(mBookBean.getName());
                manyBookViewHolder.authorTv.setText(mBookBean.getAuthor());
                // 数字的显示
                if (position == 0) {
                    manyBookViewHolder.numberTv.setText("2");
                } else {
                    manyBookViewHolder.numberTv.setText("3");
                }
                picasso.load(mBookBean.getCoverImgUrl()).resize(width, height).
                        centerCrop().into(manyBookViewHolder.coverImg);
                manyBookViewHolder.relativeItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, BookDetailActivity.class);
                        intent.putExtra("shId", mBookBean.getShId());
                        intent.putExtra("bookId", mBookBean.getId());
                        mContext.startActivity(intent);
                    }
                });
                break;

            case 3:    // 下半区的holder
                final HotBookFragmentAdapter.VBookViewHolder vBookViewHolder = (VBookViewHolder) holder;
                vBookViewHolder.nameTv.setText(mBookBean.getName());
                // Author and publisher are written only when non-null and non-empty; otherwise the
                // view keeps the text it was inflated with.
                if (mBookBean.getAuthor() != null &&
                        !mBookBean.getAuthor().equals("")) {
                    vBookViewHolder.authorTv.setText(mBookBean.getAuthor());
                }
                vBookViewHolder.introduceTv.setText(mBookBean.getIntro());
                // Example: index 3 shows 4 and index 9 shows 10, continuing after the three grid
                // entries.
                vBookViewHolder.numberTv.setText("" + (position + 1));
                if (mBookBean.getPublisher() != null && !mBookBean.getPublisher().equals("")) {
                    vBookViewHolder.publishTv.setText(mBookBean.getPublisher());
                }

                // 图片加载，转换
                picasso.load(mBookBean.getCoverImgUrl()).resize(width, height).
                        centerCrop().into(vBookViewHolder.coverImg);
                // Rows take the click on linear_item, while grid items take it on relative_item.
                vBookViewHolder.linearItem.setOnClickListener(new View.OnClickListener() {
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
        // No cap on the count; a single book yields only index 0, which binds as type 2 with label
        // 2.
        return mBookList.size();
    }

    // 根据该条目所在位置，设置类型
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // 最热书籍布局
        if(position == 1){
            viewType = 1;
            // 上半区
        }else if(position == 0 || position == 2){
            viewType = 2;
            // 下半区
        }else{
            viewType = 3;
        }
        return viewType;
    }

    // 上半部分holder(即第一、二、三条图书信息的显示)
    static class ManyBookViewHolder  extends RecyclerView.ViewHolder {
        public ImageView coverImg;        // 顶部封面图
        public TextView nameTv;           // 书籍名称
        public TextView numberTv;         // 序号
        public TextView authorTv;         // 书籍作者
        private RelativeLayout relativeItem;// 条目的相对布局，主要用于添加并设置监听器

        /**
         * Looks up five views once per inflated item; both grid layouts must provide these ids or
         * the fields stay null.
         */
        public ManyBookViewHolder(View itemView) {
            super(itemView);
            relativeItem = (RelativeLayout) itemView.findViewById(R.id.relative_item);
            coverImg = (ImageView) itemView.findViewById(R.id.hot_book_cover_img);
            nameTv = (TextView) itemView.findViewById(R.id.hot_book_name_tv);
            numberTv = (TextView) itemView.findViewById(R.id.hot_book_number_tv);
            authorTv = (TextView) itemView.findViewById(R.id.hot_book_author_tv);
        }
    }

    // 下半部分holder（从第四条书籍开始的列表）
    static class VBookViewHolder  extends RecyclerView.ViewHolder {
        public ImageView coverImg;          // 书籍的封面图
        public TextView nameTv;            // 书籍的名字
        public TextView numberTv;          // 序号
        public TextView authorTv;          // 书籍作者
        public TextView introduceTv;       // 书籍的介绍
        public TextView publishTv;         // 出版社
        private LinearLayout linearItem;    // 书籍条目的线性布局，主要用于添加并设置监听器

        /**
         * Seven views are looked up once per row; the publisher text goes into the view with id
         * publish_tv.
         */
        public VBookViewHolder(View itemView) {
            super(itemView);
            linearItem = (LinearLayout) itemView.findViewById(R.id.linear_item);
            coverImg = (ImageView) itemView.findViewById(R.id.cover_img);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            authorTv = (TextView) itemView.findViewById(R.id.author_tv);
            introduceTv = (TextView) itemView.findViewById(R.id.intro_tv);
            numberTv = (TextView) itemView.findViewById(R.id.number_tv);
            publishTv = (TextView) itemView.findViewById(R.id.publish_tv);
        }
    }

}
