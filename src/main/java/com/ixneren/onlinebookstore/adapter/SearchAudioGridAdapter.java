/*
 * Shows AudioBean items as grid cells, each with a name and a cover that Picasso scales to one
 * fixed size. Unlike the list adapters it extends ArrayAdapter. The inherited getItem reads the
 * list passed to super, while getCount reads that same list object through mAudioList.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.DeviceAttribute;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 搜索有声书网格展示
 */

public class SearchAudioGridAdapter extends ArrayAdapter<AudioBean>{
    /**
     * Cell size in pixels, computed once in the constructor from 80 and 100 through
     * DeviceAttribute.dip2px, so every cover is requested at the same size.
     */
    private int width = 0;
    private int height = 0;
    private Context mContext;
    private Picasso picasso;
    private List<AudioBean> mAudioList;
    public SearchAudioGridAdapter(Context context, List<AudioBean> list) {
        // Resource id 0 is never inflated, because getView below builds each cell itself.
        super(context,0, list);
        picasso = Picasso.with(context);
        width = DeviceAttribute.dip2px(getContext(), 80);
        height = DeviceAttribute.dip2px(getContext(), 100);
        this.mAudioList = list;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_audio_grid_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.audioNameTv = (TextView)convertView.findViewById(R.id.audioname_tv);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        AudioBean audioBean = getItem(position);
        viewHolder.audioNameTv.setText(audioBean.getName());
        // resize followed by centerCrop scales the image to fill the box and crops what overflows,
        // so covers of any aspect ratio come out the same shape.
        picasso.load(audioBean.getCoverImgUrl()).resize(width, height).centerCrop().into(viewHolder.imageView);

        return convertView;
    }

    @Override
    public int getCount() {
        // Counts the same list object that was given to super, so this matches what getItem
        // indexes into.
        return mAudioList.size();
    }

    static class ViewHolder{
        public ImageView imageView;
        public TextView audioNameTv;
    }
}
