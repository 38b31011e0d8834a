/*
 * Displays ClassifyBean categories in an AdapterView grid, each cell showing the category name and
 * a cover that Picasso fetches, resizes and center-crops. It extends ArrayAdapter over the same
 * list it also keeps in a field, so getItem reads through ArrayAdapter while getCount reads the
 * field directly. getView reuses cells through a holder kept in the view tag.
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
import com.ixneren.onlinebookstore.bean.ClassifyBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ClassifyGridAdapter extends ArrayAdapter<ClassifyBean> {

    private List<ClassifyBean> mClassifyList;
    private Context mContext;
    private int width = 0;
    private int height = 0;
    private Picasso picasso;

    public ClassifyGridAdapter(Context context, List<ClassifyBean> mClassifyList) {
        // Resource id 0 is passed because getView is overridden and inflates its own layout, so
        // ArrayAdapter never inflates from that id.
        super(context, 0, mClassifyList);
        this.mClassifyList = mClassifyList;
        mContext = context;
        // Width and height come from the same 40f input, so Picasso resizes every cover to one
        // square box.
        width = DeviceAttribute.dip2px(mContext, 40f);
        height = DeviceAttribute.dip2px(mContext, 40f);
        picasso = Picasso.with(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // With no view to reuse, the cell is inflated and its two views are stored in the tag; a
        // recycled cell takes its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_grid_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem comes from ArrayAdapter and reads the list given to super, which is the same
        // list getCount measures.
        ClassifyBean item = getItem(position);
        viewHolder.nameTv.setText(item.getName());
        // resize plus centerCrop scales the image to fill the box and trims the overflow, so
        // covers with different aspect ratios end up the same size. Loading into a reused
        // ImageView replaces Picasso's earlier request for that view.
        picasso.load(item.getCover()).resize(width, height).centerCrop().into(viewHolder.imageView);

        return convertView;
    }

    @Override
    public int getCount() {
        return mClassifyList.size();
    }

    static class ViewHolder {
        public ImageView imageView;
        public TextView nameTv;
    }
}
