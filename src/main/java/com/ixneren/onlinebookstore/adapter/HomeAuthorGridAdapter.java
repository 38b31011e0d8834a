/*
 * RecyclerView adapter for authors. Each item shows a name, a circular image loaded with Picasso
 * and center-cropped to a 100dp square converted to pixels, and a viewbook text that opens
 * AuthorDetailActivity with the AuthorBean passed under the "authorbean" extra.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.DeviceAttribute;
import com.ixneren.microbookroom.view.CircleImageView;
import com.ixneren.onlinebookstore.bean.AuthorBean;
import com.ixneren.onlinebookstore.view.AuthorDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeAuthorGridAdapter extends RecyclerView.Adapter {

    /**
     * Looks up the three views once, when the holder is created.
     */
    static class AuthorViewHolder extends  RecyclerView.ViewHolder {
        public TextView textView;
        public CircleImageView imageView;
        public TextView viewbookTv;

        public AuthorViewHolder(View v) {
            super(v);

            textView = (TextView) v.findViewById(R.id.name_tv);
            imageView = (CircleImageView) v.findViewById(R.id.imageView);
            viewbookTv = (TextView) v.findViewById(R.id.viewbook_tv);

        }

    }

    private Picasso picasso;
    private int width = 0;
    private int height = 0;

    private List<AuthorBean> mAuthorList;
    private Context mContext;

    public HomeAuthorGridAdapter(Context context, List<AuthorBean> objects) {

        picasso = Picasso.with(context);
        // Converted from dp to pixels once, so every image load resizes to the same pixel size.
        this.width = DeviceAttribute.dip2px(context,100);
        this.height = DeviceAttribute.dip2px(context,100);
        mAuthorList = objects;
        mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.home_author_grid_item_layout,null);
        AuthorViewHolder holder = new AuthorViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AuthorViewHolder authorViewHolder = (AuthorViewHolder) holder;

        final AuthorBean item = mAuthorList.get(position);

        authorViewHolder.textView.setText(item.getName());
        picasso.load(item.getImgUrl()).resize(width,height).centerCrop().into(authorViewHolder.imageView);

        // The listener is reset on each bind and captures the current item, so a reused holder
        // opens the author it now shows.
        authorViewHolder.viewbookTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, AuthorDetailActivity.class);
                // Putting the bean in an Intent extra requires AuthorBean to be Serializable or
                // Parcelable.
                intent.putExtra("authorbean", item);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mAuthorList.size();
    }


}
