/*
 * Lists ChapterBean entries, drawing top-level chapters and sub-chapters with two different item
 * layouts but one holder class. getItemViewType classifies each entry by its parent id, and
 * onCreateViewHolder inflates chapter_one_item or chapter_two_item for that type. onBindViewHolder
 * fills the same two views, name and index, whichever layout was used. Both layouts therefore need
 * tv_chapter_name and tv_chapter_index.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.onlinebookstore.bean.ChapterBean;

import java.util.ArrayList;

public class ChapterListAdapter extends RecyclerView.Adapter {


    /**
     * Type codes returned by getItemViewType and switched on in onCreateViewHolder; they only need
     * to differ from each other.
     */
    private static final int ONE_CHAPTER = 0;
    private static final int TWO_CHAPTER = 1;
    private Context mContext;
    private ArrayList<ChapterBean> list;

    public ChapterListAdapter(Context mContext, ArrayList<ChapterBean> list) {

        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Stays null only for a type code other than the two constants, and getItemViewType
        // returns neither other code.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ONE_CHAPTER:
                view = LayoutInflater.from(mContext).inflate(R.layout.chapter_one_item, parent, false);
                holder = new ChapterViewHolder(view);
                break;
            case TWO_CHAPTER:
                view = LayoutInflater.from(mContext).inflate(R.layout.chapter_two_item, parent, false);
                holder = new ChapterViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // A parent id of 0 marks a top-level chapter. For example, an entry with parentId 0 gets
        // ONE_CHAPTER and its layout, while an entry with parentId 7 gets TWO_CHAPTER and the
        // second layout.
        ChapterBean chapterBean = list.get(position);
        if (chapterBean.getParentId() == 0)
            return ONE_CHAPTER;
        else
            return TWO_CHAPTER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChapterBean chapterBean = list.get(position);
        // One holder class serves both types, so this cast holds whichever layout was inflated.
        ChapterViewHolder viewHolder = (ChapterViewHolder) holder;
        viewHolder.nameTv.setText(chapterBean.getName());
        // Appending an empty string turns the index into a String, so setText takes it as text
        // rather than through the overload that treats an int as a resource id.
        viewHolder.indexTv.setText(chapterBean.getIndex() + "");

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the chapter name and index views once per row. Both layouts are looked up with the
     * same ids.
     */
    class ChapterViewHolder extends RecyclerView.ViewHolder {

        TextView indexTv;
        TextView nameTv;

        public ChapterViewHolder(View view) {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.tv_chapter_name);
            indexTv = (TextView) view.findViewById(R.id.tv_chapter_index);
        }
    }
}
