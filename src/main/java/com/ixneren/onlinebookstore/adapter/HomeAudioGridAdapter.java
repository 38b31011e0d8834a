/*
 * Fills a grid with audio items but skips the first element of the list. getCount reports one
 * fewer than the list size, and getView reads position + 1, so grid cell 0 shows list item 1. Each
 * cell shows the name, the announcer, and a cover image loaded through EliteFresco.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.microbookroom.utils.DeviceAttribute;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeAudioGridAdapter extends ArrayAdapter<AudioBean> {

    static class ViewHolder {
        public TextView nameTv;
        public TextView authorTv;
        public SimpleDraweeView imageView;
        public ImageButton imageButton;

    }

    private Picasso picasso;
    private int width = 0;
    private int height = 0;

    private List<AudioBean> mAudioList;
    private Context mContext;

    public HomeAudioGridAdapter( Context context,List<AudioBean> objects) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0,objects);
        picasso = Picasso.with(context);
        this.width = DeviceAttribute.dip2px(getContext(),75);
        this.height = DeviceAttribute.dip2px(getContext(),100);

        // The same list handed to ArrayAdapter. getItem and getCount both depend on it.
        mAudioList = objects;
        mContext = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Builds the holder only for new views. Recycled views reuse the holder stored in
            // their tag.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.home_audio_grid_item_layout,null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.authorTv = (TextView) convertView.findViewById(R.id.author_tv);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.imageView);
            holder.imageButton = (ImageButton) convertView.findViewById(R.id.imageButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // the first item of the list is not shown in the grid
        final AudioBean item = getItem(position+1);

        // For example, with a list of 4 items getCount is 3, and grid positions 0 to 2 read items
        // 1 to 3.
        holder.nameTv.setText(item.getName());

        // The announcer must not be null. When it is empty, the author text is cleared.
        if(!item.getAnnouncer().equals("")){
            holder.authorTv.setText(item.getAnnouncer());
        } else {
            holder.authorTv.setText("");
        }

        // The cover is requested on every bind, so a recycled cell is pointed at the new item's
        // image.
        EliteFresco.get().sourceNet(item.getCoverImgUrl()).build().intoTarget(holder.imageView);

        return convertView;
    }

    @Override
    public int getCount() {
        // The list needs at least one element, the skipped first item, for the count to be
        // non-negative.
        return mAudioList.size() - 1;
    }
}
