/*
 * RecyclerView adapter for a list of AudioBean items. Position 0 is drawn as one large card with
 * name, announcer, intro and cover, and every other position as a grid cell with name, announcer
 * and cover. getItemViewType picks type 1 or 2, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder fills it from the bean at that position, loading the cover
 * through EliteFresco.
 */
package com.ixneren.onlinebookstore;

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

public class HomeHotAudioAdapter extends RecyclerView.Adapter {
    private List<AudioBean> mAudioList;
    private Context mContext;
    private Picasso picasso;

    /**
     * The list is held by reference rather than copied, so changes to it appear after the caller
     * notifies the adapter.
     */
    public HomeHotAudioAdapter(Context context, List<AudioBean> audioList) {
        picasso = Picasso.with(context);
        // 根据分辨率算出封面大小
        width = DeviceAttribute.dip2px(context, 80);
        height = DeviceAttribute.dip2px(context, 100);
        this.mAudioList = audioList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // Types 1 and 2 are the only values getItemViewType returns, so the null holder for any
        // other type is never reached from this adapter.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.home_vip_recommend_audio_item_layout, parent, false);
                holder = new SingleBookViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.home_audio_grid_item_layout, parent, false);
                holder = new ManyBookViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Marks the holder as not recyclable, so RecyclerView keeps it out of the recycled view
        // pool.
        holder.setIsRecyclable(false);
        AudioBean bookBean = mAudioList.get(position);
        // The type is recomputed from the position and matches the one used to create this holder,
        // which is why the casts below hold.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                SingleBookViewHolder singleVH = (SingleBookViewHolder) holder;
                singleVH.nameTv.setText(bookBean.getName());
                singleVH.authorTv.setText(bookBean.getAnnouncer());
                singleVH.introduceTv.setText(bookBean.getIntro());
                EliteFresco.get().sourceNet(bookBean.getCoverImgUrl()).build().intoTarget(singleVH.coverImg);

                break;
            case 2:
                ManyBookViewHolder manyVH = (ManyBookViewHolder) holder;
                manyVH.nameTv.setText(bookBean.getName());
                manyVH.authorTv.setText(bookBean.getAnnouncer());

                EliteFresco.get().sourceNet(bookBean.getCoverImgUrl()).build().intoTarget(manyVH.coverImg);

                break;
        }
    }

    /**
     * Field initializers run before the constructor body whatever their place in the class, so the
     * pixel sizes set in the constructor are not reset to 0.
     */
    private int width = 0;
    private int height = 0;

    @Override
    public int getItemCount() {
        return mAudioList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 第一项使用单本大图样式，其余使用网格样式
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    /**
     * Holds the grid cell's views, looked up once per inflation so binding needs no repeated
     * findViewById calls.
     */
    static class ManyBookViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView coverImg;
        public TextView nameTv;
        public TextView authorTv;
        public ImageButton imageButton;

        public ManyBookViewHolder(View view) {
            super(view);
            imageButton = (ImageButton) view.findViewById(R.id.imageButton);
            coverImg = (SimpleDraweeView) view.findViewById(R.id.imageView);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            authorTv = (TextView) view.findViewById(R.id.author_tv);
        }
    }

    /**
     * Holds the large card's views, including the intro text that only this layout shows.
     */
    static class SingleBookViewHolder extends RecyclerView.ViewHolder {
        public ImageButton imageButton;
        public SimpleDraweeView coverImg;
        public TextView nameTv;
        public TextView authorTv;
        public TextView introduceTv;

        public SingleBookViewHolder(View view) {
            super(view);
            imageButton = (ImageButton) view.findViewById(R.id.imageButton);
            coverImg = (SimpleDraweeView) view.findViewById(R.id.audio_cover_img);
            nameTv = (TextView) view.findViewById(R.id.audio_name_tv);
            authorTv = (TextView) view.findViewById(R.id.audio_author_tv);
            introduceTv = (TextView) view.findViewById(R.id.audio_introduce_tv);
        }
    }
}
