/*
 * Shows a ranked list of hot audio items in a RecyclerView: list indices 0 to 2 form a top grid
 * and each later index is a full row with intro, announcer and rank number. getItemViewType gives
 * index 1 type 1 (the most-popular layout), indices 0 and 2 type 2 (the plain grid layout) and the
 * rest type 3; onCreateViewHolder inflates the layout for each type and onBindViewHolder fills it
 * from the AudioBean at that index. Rank labels put 1 on index 1, 2 on index 0 and 3 on index 2,
 * while rows from index 3 on show index plus one. notifySetListDataChanged swaps in a new list and
 * rebinds everything, and tapping any item opens AudioDetailActivity for that audio.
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
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 热门音频的recyclerView的列表adapter
 */
public class HotAudioFragmentAdapter extends RecyclerView.Adapter{

    private Context mContext;                // 上下文
    private List<AudioBean> mAudioList;      // 音频数据集合
    private Picasso picasso;
    private int width = 0;
    private int height = 0;

    public HotAudioFragmentAdapter(Context context, List<AudioBean> list) {
        picasso = Picasso.with(context);
        // 高度及宽度的转换
        width = DeviceAttribute.dip2px(context, 75);
        height = DeviceAttribute.dip2px(context, 100);
        mAudioList = list;
        mContext = context;
    }

    // 数据更新
    public void notifySetListDataChanged (List<AudioBean> list) {
        this.mAudioList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Left null only for a type outside 1 to 3, which getItemViewType never returns.
        RecyclerView.ViewHolder recyclerViewHolder = null;
        switch (viewType){
            case 1:
                // 最热音频书籍的holder
                View firstAudioGridView = LayoutInflater.
                        from(mContext).inflate(R.layout.hot_first_audio_grid_item_layout,
                                parent, false);
                // Types 1 and 2 both use HAudioViewHolder, so hot_first_audio_grid_item_layout and
                // hot_audio_grid_item_layout must both carry relative_item and the hot_audio_* ids
                // it looks up.
                recyclerViewHolder = new HotAudioFragmentAdapter.HAudioViewHolder(firstAudioGridView);
                break;
            case 2:
                // 上半区的holder
               View gridView = LayoutInflater.
                        from(mContext).inflate(R.layout.hot_audio_grid_item_layout, parent, false);
                recyclerViewHolder = new HotAudioFragmentAdapter.HAudioViewHolder(gridView);
                break;
            case 3:
                // 下半区:条目的holder
                View view = LayoutInflater.
                        from(mContext).inflate(R.layout.hot_audio_item, parent, false);
                recyclerViewHolder = new HotAudioFragmentAdapter.VAudioViewHolder(view);
                break;
        }
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Not recyclable: each holder stays tied to the index it was first bound to.
        holder.setIsRecyclable(false);
        // 获取位置为position的元素对象
        final AudioBean mAudioBean = mAudioList.get(position);
        // 根据位置获取条目类型：上半区/下半区
        switch (getItemViewType(position)) {
            case 1:   // 最热音频
                final HAudioViewHolder popularAudioViewHolder = (HAudioViewHolder)holder;
                popularAudioViewHolder.nameTv.setText(mAudioBean.getName());
                // A null author leaves the author view showing whatever text the layout inflated
                // with.
                if (mAudioBean.getAuthor() != null){
                    popularAudioViewHolder.authorTv.setText(mAudioBean.getAuthor());
                }
                // Only index 1 reaches type 1, so the item at index 1 is always labeled first.
                popularAudioViewHolder.numberTv.setText("1");
                picasso.load(mAudioBean.getCoverImgUrl()).resize(width, height).
                        centerCrop().into(popularAudioViewHolder.coverImg);
                popularAudioViewHolder.relativeItem.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AudioDetailActivity.class);
                        intent.putExtra("audioId",mAudioBean.getId());
                        intent.putExtra("audioShId",mAudioBean.getShId());
                        mContext.startActivity(intent);
                    }
                });
                break;

            case 2:   // 上半区的holder
                final HAudioViewHolder gridAudioViewHolder = (HAudioViewHolder)holder;
                gridAudioViewHolder.nameTv.setText(mAudioBean.getName());
                if (mAudioBean.getAuthor() != null){
                    gridAudioViewHolder.authorTv.setText(mAudioBean.getAuthor());
                }
                // 数字的显示
                if(position == 0){
                    gridAudioViewHolder.numberTv.setText("2");
                }else{
                    gridAudioViewHolder.numberTv.setText("3");
                }
                picasso.load(mAudioBean.getCoverImgUrl()).resize(width, height).
                        centerCrop().into(gridAudioViewHolder.coverImg);
                gridAudioViewHolder.relativeItem.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AudioDetailActivity.class);
                        intent.putExtra("audioId",mAudioBean.getId());
                        intent.putExtra("audioShId",mAudioBean.getShId());
                        mContext.startActivity(intent);
                    }
                });
                break;

            case 3:  // 下半区
                final VAudioViewHolder vAudioViewHolder = (VAudioViewHolder) holder;
                vAudioViewHolder.nameTv.setText(mAudioBean.getName());
                // Skips the author when it is null or an empty string, and the announcer below
                // follows the same rule.
                if (mAudioBean.getAuthor() != null &&
                        !mAudioBean.getAuthor().equals("")){
                    vAudioViewHolder.authorTv.setText(mAudioBean.getAuthor());
                }
                vAudioViewHolder.introduceTv.setText(mAudioBean.getIntro());
                // Rows begin at index 3, so the first row reads 4 and numbering continues after
                // the three grid items.
                vAudioViewHolder.numberTv.setText(""+(position+1));
                if (mAudioBean.getAnnouncer() != null  &&
                        !mAudioBean.getAnnouncer().equals("")){
                    vAudioViewHolder.announcerTv.setText(mAudioBean.getAnnouncer());
                }
                picasso.load(mAudioBean.getCoverImgUrl()).resize(width, height).
                        centerCrop().into(vAudioViewHolder.coverImg);
                // Rows take the click on linear_item, while grid items take it on relative_item.
                vAudioViewHolder.linearItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AudioDetailActivity.class);
                        intent.putExtra("audioId",mAudioBean.getId());
                        intent.putExtra("audioShId",mAudioBean.getShId());
                        mContext.startActivity(intent);
                    }
                });
            break;
        }
    }

    @Override
    public int getItemCount() {
        // No cap on the count; with only two audios just indices 0 and 1 exist, so labels 2 and 1
        // show and no type 3 row appears.
        return mAudioList.size();
    }

    /**
     * Example: indices 0, 1, 2, 3, 4 map to types 2, 1, 2, 3, 3.
     */
    @Override
    public int getItemViewType(int position) {
        // 设置条目类型，通过位置进行判断
        int itemViewType = 0;
        if(position == 1 ){
            itemViewType = 1;
        }else if(position == 0 || position == 2){
            itemViewType = 2;
        }else{
            itemViewType = 3;
        }
       return itemViewType;
    }

    // 上半部分holder(即第一、二、三条音频信息的显示)
    static class HAudioViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImg;           // 顶部封面图
        public TextView nameTv;              // 音频名称
        public TextView numberTv;            // 序号
        public TextView authorTv;            // 作者名称/主播
        private RelativeLayout relativeItem; // 音频条目的相对布局，主要用于添加并设置监听器

        /**
         * Looks up five views once per inflated item; both grid layouts must provide these ids or
         * the fields stay null.
         */
        public HAudioViewHolder(View itemView) {
            super(itemView);
            relativeItem = (RelativeLayout)itemView.findViewById(R.id.relative_item);
            coverImg = (ImageView) itemView.findViewById(R.id.hot_audio_cover_img);
            nameTv = (TextView) itemView.findViewById(R.id.hot_audio_name_tv);
            numberTv = (TextView) itemView.findViewById(R.id.hot_audio_number_tv);
            authorTv = (TextView)itemView.findViewById(R.id.hot_audio_author_tv);
        }
    }

    // 下半部分holder（从第四条音频开始的列表）
    static class VAudioViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImg;      // 音频的封面图
        public TextView nameTv;        // 音频的名字
        public TextView numberTv;      // 序号
        public TextView authorTv;      // 音频作者
        public TextView introduceTv;   // 音频的介绍
        public TextView announcerTv;   // 音频主播
        private LinearLayout linearItem; // 音频条目的线性布局，主要用于添加并设置监听器

        /**
         * Seven views are looked up once per row; the announcer text goes into the view with id
         * publish_tv.
         */
        public VAudioViewHolder(View itemView) {
            super(itemView);
            linearItem = (LinearLayout) itemView.findViewById(R.id.linear_item);
            coverImg = (ImageView) itemView.findViewById(R.id.cover_img);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            authorTv = (TextView) itemView.findViewById(R.id.author_tv);
            introduceTv = (TextView) itemView.findViewById(R.id.intro_tv);
            numberTv = (TextView) itemView.findViewById(R.id.number_tv);
            announcerTv = (TextView) itemView.findViewById(R.id.publish_tv);
        }
    }
}
