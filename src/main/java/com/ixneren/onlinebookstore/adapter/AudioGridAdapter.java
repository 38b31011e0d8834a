/*
 * Shows a list of AudioBean items with a large featured row first and compact grid cells after it,
 * and tapping either kind opens AudioDetailActivity for that item. getItemViewType picks the type
 * from the position alone, and onCreateViewHolder maps the type to a layout and holder class.
 * onBindViewHolder asks getItemViewType again to choose the matching cast, so all three must agree
 * on the codes 1 and 2. The list is held by reference, so counts and bindings track the caller's
 * current contents.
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

public class AudioGridAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<AudioBean> mAudioList;
    private int width = 0;
    private int height = 0;
    private Picasso picasso;

    public AudioGridAdapter(Context context, List<AudioBean> mAudioList) {
        picasso = Picasso.with(context);
        width = DeviceAttribute.dip2px(context, 75f);
        height = DeviceAttribute.dip2px(context, 100f);
        this.mAudioList = mAudioList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type other than 1 or 2, and getItemViewType returns only those
        // two.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            // Type 1 comes only from position 0. It inflates the featured layout, which also has
            // an introduction TextView.
            case 1://one
                view = LayoutInflater.from(mContext).inflate(R.layout.home_vip_recommend_audio_item_layout, parent, false);
                holder = new SingleBookViewHolder(view);
                break;
            case 2://more
                view = LayoutInflater.from(mContext).inflate(R.layout.home_audio_grid_item_layout, parent, false);
                holder = new ManyBookViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Non-recyclable holders are not reused for other positions, so each bind fills a holder
        // created for that row's type.
        holder.setIsRecyclable(false);
        // Declared final so the anonymous click listeners below can capture it; each listener
        // therefore opens the bean that was bound to its row.
        final AudioBean mAudioBean = mAudioList.get(position);
        // The type is derived again from the position instead of from the holder's class. The cast
        // below relies on it matching the type the holder was created with.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                SingleBookViewHolder singleDataViewHolder = (SingleBookViewHolder) holder;
                singleDataViewHolder.nameTv.setText(mAudioBean.getName());
                singleDataViewHolder.authorTv.setText(mAudioBean.getAnnouncer());
                singleDataViewHolder.introduceTv.setText(mAudioBean.getIntro());
                EliteFresco.get().sourceNet(mAudioBean.getCoverImgUrl()).build().intoTarget(singleDataViewHolder.coverImg);

                // The listener goes on linear_item, the row container. The outer class can read
                // that private field because a nested class's private members are visible to its
                // enclosing class. The intent carries the item's id and shId as extras under the
                // keys audioId and audioShId.
                singleDataViewHolder.linearItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AudioDetailActivity.class);
                        intent.putExtra("audioId", mAudioBean.getId());
                        intent.putExtra("audioShId", mAudioBean.getShId());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 2:
                ManyBookViewHolder manyDataViewHolder = (ManyBookViewHolder) holder;
                manyDataViewHolder.nameTv.setText(mAudioBean.getName());
                manyDataViewHolder.authorTv.setText(mAudioBean.getAnnouncer());
                EliteFresco.get().sourceNet(mAudioBean.getCoverImgUrl()).build().intoTarget(manyDataViewHolder.coverImg);
                // Same navigation as the featured row, so both row kinds open the same detail
                // screen for their own item.
                manyDataViewHolder.linearItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext, AudioDetailActivity.class);
                        intent.putExtra("audioId", mAudioBean.getId());
                        intent.putExtra("audioShId", mAudioBean.getShId());
                        mContext.startActivity(intent);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mAudioList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with five items, position 0 returns 1 and positions 1 to 4 return 2. An empty
        // list is never asked for a type.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Views of the featured audio layout, found once at creation. It adds introduceTv and finds
     * the cover under audio_cover_img, so its ids differ from ManyBookViewHolder's.
     */
    static class SingleBookViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView coverImg;
        public TextView nameTv;
        public TextView authorTv;
        public TextView introduceTv;
        public ImageButton imageButton;
        private LinearLayout linearItem;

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

    /**
     * Views of the compact grid layout. The roles match the featured holder without the
     * introduction, with the cover under imageView and the texts under name_tv and author_tv.
     */
    static class ManyBookViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView coverImg;
        public TextView nameTv;
        public TextView authorTv;
        public ImageButton imageButton;
        private LinearLayout linearItem;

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
