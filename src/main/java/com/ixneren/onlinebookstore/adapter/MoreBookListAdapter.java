/*
 * Feeds a list of BookBean rows to an AdapterView, one row per book showing cover, name, author,
 * publisher and intro. The constructor keeps the caller's list by reference and setDatas swaps it.
 * getCount, getItem and getView all read whichever list is current. getView reuses row views
 * through a holder stored in each view's tag, so the lookups by id run once per inflated row.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.onlinebookstore.bean.BookBean;

import java.util.List;

/**
 * 更多图书的展示
 */

public class MoreBookListAdapter extends BaseAdapter {
    private Context context;
    private List<BookBean> listBook;

    public MoreBookListAdapter(Context context, List<BookBean> listBook) {
        this.context = context;
        this.listBook = listBook;
    }

    /**
     * Clears the list held so far before pointing at the new one, so the list handed to the
     * constructor ends up empty; notifyDataSetChanged then makes the view call getCount and
     * getView again.
     */
    public void setDatas(List<BookBean> listBook) {
        this.listBook.clear();
        this.listBook = listBook;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listBook.size();
    }

    @Override
    public Object getItem(int i) {
        return listBook.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SingleBookViewHolder viewHolder;
        // A null view means no row is available for reuse, so one is inflated and its child views
        // are cached in a holder; otherwise the tag set here on an earlier call gives the holder
        // back without any findViewById.
        if (view == null) {
            viewHolder = new SingleBookViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.more_book_item, null);
            viewHolder.cover_img = (ImageView) view.findViewById(R.id.cover_img);
            viewHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
            viewHolder.authorTv = (TextView) view.findViewById(R.id.author_tv);
            viewHolder.publishTv = (TextView) view.findViewById(R.id.publish_tv);
            viewHolder.intorTv = (TextView) view.findViewById(R.id.intro_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SingleBookViewHolder) view.getTag();
        }
        BookBean bookBean = listBook.get(i);
        // Glide loads the cover asynchronously into the reused ImageView, replacing whatever an
        // earlier row put there.
        Glide.with(context).load(bookBean.getCoverImgUrl()).into(viewHolder.cover_img);
        // A null or empty author clears the author text view; the publisher below
        // follows the same rule.
        if (bookBean.getAuthor() != null && !bookBean.getAuthor().equals("")) {
            viewHolder.authorTv.setText(bookBean.getAuthor());
        } else {
            viewHolder.authorTv.setText("");
        }

        if (bookBean.getPublisher() != null && !bookBean.getPublisher().equals("")) {
            viewHolder.publishTv.setText(bookBean.getPublisher());
        } else {
            viewHolder.publishTv.setText("");
        }
        viewHolder.intorTv.setText(bookBean.getIntro());
        viewHolder.nameTv.setText(bookBean.getName());
        return view;
    }

    class SingleBookViewHolder {
        ImageView cover_img;
        TextView nameTv;
        TextView authorTv;
        TextView publishTv;
        TextView intorTv;
    }
}
