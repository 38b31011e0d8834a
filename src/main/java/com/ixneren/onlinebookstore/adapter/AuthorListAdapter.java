/*
 * Feeds an AdapterView with AuthorBean rows, each showing a circular portrait loaded by Glide, a
 * name and an introduction. getView reuses recycled row views through a holder kept in the view's
 * tag. setDatas swaps the backing list and tells the widget to redraw. getCount, getItem and
 * getView all read the current list reference.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.view.CircleImageView;
import com.ixneren.onlinebookstore.bean.AuthorBean;

import java.util.List;

public class AuthorListAdapter extends BaseAdapter {
    private List<AuthorBean> listAuthor;
    private Context context;

    public AuthorListAdapter(Context context, List<AuthorBean> datas) {
        this.context = context;
        listAuthor = datas;
    }

    /**
     * When a different list is passed, the old list object is emptied before it is replaced, which
     * also empties it for any other code still holding it. Passing the same list skips the clear,
     * since clearing it would wipe the new data too. notifyDataSetChanged then makes the widget
     * query getCount and getView again.
     */
    public void setDatas(List<AuthorBean> datas) {
        if (listAuthor != datas) {
            listAuthor.clear();
        }
        listAuthor = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listAuthor.size();
    }

    @Override
    public Object getItem(int position) {
        return listAuthor.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingleAuthorViewHolder singleAuthorViewHolder;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // three views are looked up once and stored in the tag.
        if (convertView == null) {
            singleAuthorViewHolder = new SingleAuthorViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.author_list_item_layout, null);
            singleAuthorViewHolder.cover_img = (CircleImageView) convertView.findViewById(R.id.cover_img);
            singleAuthorViewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            singleAuthorViewHolder.intorTv = (TextView) convertView.findViewById(R.id.intro_tv);
            convertView.setTag(singleAuthorViewHolder);
        } else {
            // A recycled row gets its holder back from the tag.
            singleAuthorViewHolder = (SingleAuthorViewHolder) convertView.getTag();
        }
        // Every field is set on every call, so a reused row never keeps the previous author's text
        // or image.
        AuthorBean singleDetailInfo = listAuthor.get(position);
        Glide.with(context).load(singleDetailInfo.getImgUrl()).into(singleAuthorViewHolder.cover_img);
        singleAuthorViewHolder.intorTv.setText(singleDetailInfo.getIntro());
        singleAuthorViewHolder.nameTv.setText(singleDetailInfo.getName());
        return convertView;
    }

    /**
     * Plain holder stored in the row view's tag; BaseAdapter reuse runs through getView, so it
     * needs no base class.
     */
    class SingleAuthorViewHolder {
        TextView intorTv;
        TextView nameTv;
        CircleImageView cover_img;
    }
}
