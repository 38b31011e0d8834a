/*
 * Binds a list of AudioBean items to RecyclerView rows that all use one grid-cell layout, showing
 * each item's name, announcer and cover image. The constructor keeps the caller's list by
 * reference, and both getItemCount and onBindViewHolder read it on demand, so the rows follow
 * whatever that list holds when RecyclerView asks. Every row is created as a ManyBookViewHolder,
 * and onBindViewHolder casts back to that type before filling it. Rows carry no click handling.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.microbookroom.utils.DeviceAttribute;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AudioFragmentGridAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<AudioBean> mAudioList;
    private int width = 0;
    private int height = 0;
    private Picasso picasso;

    public AudioFragmentGridAdapter(Context context, List<AudioBean> mAudioList) {
        picasso = Picasso.with(context);
        width = DeviceAttribute.dip2px(context, 75f);
        height = DeviceAttribute.dip2px(context, 100f);
        this.mAudioList = mAudioList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Inflating against the parent with attachToRoot false gives the item the RecyclerView's
        // layout params, while RecyclerView does the attaching itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_audio_grid_item_layout, parent, false);
        holder = new ManyBookViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Marking the holder non-recyclable stops RecyclerView from reusing it for another
        // position while the flag is set, so rows scrolled away are inflated afresh rather than
        // rebound.
        holder.setIsRecyclable(false);
        // The position indexes straight into the caller's list, so it must be below the list's
        // current size or get throws.
        final AudioBean mAudioBean = mAudioList.get(position);
        ManyBookViewHolder viewHolder = (ManyBookViewHolder) holder;
        viewHolder.nameTv.setText(mAudioBean.getName());
        viewHolder.authorTv.setText(mAudioBean.getAnnouncer());
        // The cover comes from the bean's cover URL through the EliteFresco builder chain and is
        // shown in the SimpleDraweeView.
        EliteFresco.get().sourceNet(mAudioBean.getCoverImgUrl()).build().intoTarget(viewHolder.coverImg);
    }

    @Override
    public int getItemCount() {
        return mAudioList.size();
    }

    /**
     * Holds the views of a larger item layout that adds an introduction line; it finds the cover
     * under audio_cover_img and the texts under audio_name_tv and audio_author_tv, so its ids
     * differ from ManyBookViewHolder's.
     */
    static class SingleBookViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView coverImg;
        public TextView nameTv;
        public TextView authorTv;
        public TextView introduceTv;
        public ImageButton imageButton;

        public SingleBookViewHolder(View itemView) {
            super(itemView);
            imageButton = (ImageButton) itemView.findViewById(R.id.imageButton);
            coverImg = (SimpleDraweeView) itemView.findViewById(R.id.audio_cover_img);
            nameTv = (TextView) itemView.findViewById(R.id.audio_name_tv);
            authorTv = (TextView) itemView.findViewById(R.id.audio_author_tv);
            introduceTv = (TextView) itemView.findViewById(R.id.audio_introduce_tv);
        }
    }

    /**
     * Looks up the grid cell's views once when the holder is created, so binding only sets text
     * and images. If the layout lacks an id, that field stays null and binding fails on it.
     */
    static class ManyBookViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView coverImg;
        public TextView nameTv;
        public TextView authorTv;
        public ImageButton imageButton;

        public ManyBookViewHolder(View itemView) {
            super(itemView);
            imageButton = (ImageButton) itemView.findViewById(R.id.imageButton);
            coverImg = (SimpleDraweeView) itemView.findViewById(R.id.imageView);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            authorTv = (TextView) itemView.findViewById(R.id.author_tv);
        }
    }
}
