/*
 * Fills a home-page audio section with one wide featured cell followed by compact cells, all from
 * the first entries of the caller's list. getItemViewType marks position 0 as SINGLE and every
 * later position as MANY, and onCreateViewHolder inflates a different layout into a different
 * holder class for each. onBindViewHolder switches on the same type to cast the holder and fill
 * it: the featured cell gets name, announcer, intro and cover, and compact cells get name,
 * announcer and cover. A tap on either kind opens AudioDetailActivity for that audio.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.microbookroom.utils.DeviceAttribute;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 类描述：在线书店首页-VIP独家音频
 */

public class HomeRecommendAudioGridAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private Picasso picasso;
    private List<AudioBean> mAudioList;//音频列表

    private int width = 0;
    private int height =0;
    /**
     * View type codes; SINGLE is the featured first cell and MANY every later cell. The same codes
     * choose the layout, the holder class and the bind branch.
     */
    private static final int SINGLE = 1,MANY = 2;

    /**
     * Stores the caller's list by reference.
     */
    public HomeRecommendAudioGridAdapter(Context context, List<AudioBean> mAudioList){
        this.picasso=Picasso.with(context);
        this.width = DeviceAttribute.dip2px(context,90);
        this.height = DeviceAttribute.dip2px(context,120);

        this.mAudioList = mAudioList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Typed as the base holder because the two branches build different subclasses; since
        // getItemViewType only returns SINGLE or MANY, one branch always runs.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType){
            case SINGLE:
                view = LayoutInflater.from(mContext).inflate(R.layout.home_vip_recommend_audio_item_layout,
                        parent, false);
                holder = new SingleBookViewHolder(view);
                break;
            case MANY:
                view = LayoutInflater.from(mContext).inflate(R.layout.home_audio_grid_item_layout,
                        parent, false);
                holder = new ManyBookViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Not recyclable, so a holder is not reused for another position and the casts below
        // always match the type it was created for.
        viewHolder.setIsRecyclable(false);
        // getItemCount caps positions at the list size, so this read stays in range.
        final AudioBean mAudioBean = mAudioList.get(position);

        // The type is recomputed from the position so the cast matches the holder
        // onCreateViewHolder built for it.
        int viewType = getItemViewType(position);
        switch (viewType){
            case SINGLE:
                SingleBookViewHolder holder = (SingleBookViewHolder) viewHolder;
                holder.nameTv.setText(mAudioBean.getName());
                // The announcer is shown in the author field; the featured cell also shows the
                // intro.
                holder.authorTv.setText(mAudioBean.getAnnouncer());
                holder.introduceTv.setText(mAudioBean.getIntro());
                // The featured cell passes the fengmian mipmap with the URL, while compact cells
                // pass the URL alone.
                EliteFresco.get()
                        .sourceNet(mAudioBean.getCoverImgUrl(),R.mipmap.fengmian)
                        .build()
                        .intoTarget(holder.coverImg);
                // Each branch sets its own listener, and both send the audio's id under "audioId"
                // and its shId under "audioShId".
                holder.linearItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入音频详情
                        Intent intent = new Intent(mContext,AudioDetailActivity.class);
                        intent.putExtra("audioId",mAudioBean.getId());
                        intent.putExtra("audioShId",mAudioBean.getShId());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case MANY:
                // A separate local name is needed because holder is already declared in the SINGLE
                // case, and both cases share the switch's scope.
                ManyBookViewHolder holder2 = (ManyBookViewHolder) viewHolder;
                holder2.nameTv.setText(mAudioBean.getName());
                holder2.authorTv.setText(mAudioBean.getAnnouncer());
                EliteFresco.get()
                        .sourceNet(mAudioBean.getCoverImgUrl())
                        .build()
                        .intoTarget(holder2.coverImg);
                holder2.linearItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入音频详情
                        Intent intent = new Intent(mContext,AudioDetailActivity.class);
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
        // At most five: one featured and four compact cells.
        return Math.min(5, mAudioList.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first cell is featured; with a single audio the grid has only that cell.
        if (position == 0) {
            return SINGLE;
        }
        return MANY;
    }

    static class SingleBookViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView coverImg;
        public ImageButton imageButton;
        public TextView nameTv,authorTv,introduceTv;
        private LinearLayout linearItem;


        /**
         * The featured layout must contain these six ids, including the intro field the compact
         * layout lacks.
         */
        public SingleBookViewHolder(View itemView) {
            super(itemView);
            linearItem = (LinearLayout) itemView.findViewById(R.id.linear_item);
            imageButton = (ImageButton) itemView.findViewById(R.id.imageButton);
            coverImg = (SimpleDraweeView) itemView.findViewById(R.id.audio_cover_img);
            nameTv = (TextView) itemView.findViewById(R.id.audio_name_tv);
            authorTv = (TextView) itemView.findViewById(R.id.audio_author_tv);
            introduceTv = (TextView) itemView.findViewById(R.id.audio_introduce_tv);
        }
    }

    static class ManyBookViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView coverImg;
        public ImageButton imageButton;
        public TextView nameTv,authorTv;
        private LinearLayout linearItem;


        /**
         * The compact layout uses its own ids for the cover, name and author, so the two holder
         * classes are not interchangeable.
         */
        public ManyBookViewHolder(View itemView) {
            super(itemView);
            linearItem = (LinearLayout) itemView.findViewById(R.id.linear_item);
            imageButton = (ImageButton) itemView.findViewById(R.id.imageButton);
            coverImg = (SimpleDraweeView) itemView.findViewById(R.id.imageView);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            authorTv = (TextView) itemView.findViewById(R.id.author_tv);
        }
    }
}
