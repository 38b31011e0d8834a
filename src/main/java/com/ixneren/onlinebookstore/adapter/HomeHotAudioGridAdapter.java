/*
 * Shows a fixed three-cell ranking of hot audio entries, taken from the first three positions of
 * the caller's list. getItemViewType gives position 1 a larger "first" layout and positions 0 and
 * 2 a smaller one, and onCreateViewHolder inflates the matching layout into the same
 * ManyBookViewHolder type. onBindViewHolder writes the name, a rank number and a Picasso cover
 * sized for that layout, then sets a tap that opens AudioDetailActivity for that entry. Because
 * the count is fixed, binding checks the list size before reading an entry.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.DeviceAttribute;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeHotAudioGridAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private Picasso picasso;
    private List<AudioBean> mAudioList;//音频列表

    private int width = 0;
    private int height =0;
    /**
     * View types returned by getItemViewType and matched in both onCreateViewHolder and
     * onBindViewHolder; FIRST marks the middle, rank-one cell.
     */
    private static final int FIRST = 1,OTHER = 2;

    public HomeHotAudioGridAdapter(Context context, List<AudioBean> mAudioList){
        this.picasso=Picasso.with(context);
        this.width = DeviceAttribute.dip2px(context,75);
        this.height = DeviceAttribute.dip2px(context,100);

        this.mAudioList = mAudioList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns FIRST or OTHER, so one of the two cases always sets holder
        // and null is not returned.
        ManyBookViewHolder holder = null;
        View view;
        switch (viewType){
            case FIRST:
                view = LayoutInflater.from(mContext).inflate(R.layout.home_hot_first_audio_grid_item_layout,
                        parent, false);
                holder = new ManyBookViewHolder(view);
                break;
            case OTHER:
                view = LayoutInflater.from(mContext).inflate(R.layout.home_hot_audio_grid_item_layout,
                        parent, false);
                holder = new ManyBookViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Not recyclable, so each holder stays with its own position and is not rebound to another
        // one.
        viewHolder.setIsRecyclable(false);
        // With a list of two entries, position 2 is past the end, so the entry is null and the
        // method returns before setting text, cover or click listener.
        final AudioBean mAudioBean = position < mAudioList.size() ? mAudioList.get(position) : null;
        if (mAudioBean == null) return;

        ManyBookViewHolder holder = (ManyBookViewHolder) viewHolder;
        holder.nameTv.setText(mAudioBean.getName());

        int viewType = getItemViewType(position);
        switch (viewType){
            case FIRST:
                // The middle cell always shows rank 1, whichever list index it holds.
                holder.numberTv.setText("1");
                // Picasso's resize takes pixels, so the cover is decoded at 75 by 100 pixels and
                // centerCrop fills that box without stretching.
                picasso.load(mAudioBean.getCoverImgUrl())
                        .resize(75,100)
                        .centerCrop()
                        .into(holder.coverImg);
                break;
            case OTHER:
                // OTHER covers only positions 0 and 2, so position 0 shows rank 2 and position 2
                // shows rank 3; the list order 0, 1, 2 is displayed as ranks 2, 1, 3.
                if (position == 0) {
                    holder.numberTv.setText("2");
                }else {
                    holder.numberTv.setText("3");
                }
                // The smaller cells get a 60 by 80 pixel cover instead.
                picasso.load(mAudioBean.getCoverImgUrl())
                        .resize(60,80)
                        .centerCrop()
                        .into(holder.coverImg);
                break;
        }

        holder.relativeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入音频详情
                Intent intent = new Intent(mContext,AudioDetailActivity.class);
                // Opens the audio's detail page with its id under "audioId" and its shId under
                // "audioShId".
                intent.putExtra("audioId",mAudioBean.getId());
                intent.putExtra("audioShId",mAudioBean.getShId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at three. A position beyond the end of the list is bound like a null entry.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 is the middle cell of the three, so it gets the larger layout.
        if (position == 1) {
            return FIRST;
        }
        return OTHER;
    }

    static class ManyBookViewHolder extends RecyclerView.ViewHolder{
        public ImageView coverImg;
        public ImageButton imageButton;
        public TextView nameTv,numberTv;
        private RelativeLayout relativeItem;


        /**
         * Both layouts must contain all five of these ids, since one holder class serves both view
         * types.
         */
        public ManyBookViewHolder(View itemView) {
            super(itemView);
            relativeItem = (RelativeLayout) itemView.findViewById(R.id.relative_item);
            imageButton = (ImageButton) itemView.findViewById(R.id.imageButton);
            coverImg = (ImageView) itemView.findViewById(R.id.hot_audio_cover_img);
            nameTv = (TextView) itemView.findViewById(R.id.hot_audio_name_tv);
            numberTv = (TextView) itemView.findViewById(R.id.hot_audio_number_tv);
        }
    }
}
