/*
 * Lists chapter records in a ListView, reusing row views through a holder stored in the view tag.
 * Each row shows one of three looks: downloaded, checked or unchecked, with the downloaded look
 * taking precedence. Tapping a row flips the record's checked flag in place and redraws the whole
 * list.
 */
package com.ixneren.microbookroom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.ChapterInfoNew;

import java.util.List;

public class ChapterListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept as passed; checked flags are written into these records, so the caller reads the
     * selection from the same objects.
     */
    private List<ChapterInfoNew> mChapterList;

    public ChapterListAdapter(Context mContext, List<ChapterInfoNew> mChapterList) {
        this.mContext = mContext;
        this.mChapterList = mChapterList;
    }

    @Override
    public int getCount() {
        return mChapterList.size();
    }

    @Override
    public Object getItem(int position) {
        return mChapterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a chapter when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChapterViewHolder holder;
        final ChapterInfoNew chapterItem = mChapterList.get(position);
        View view = null;
        // A new row is built and its holder filled only when no view is offered for reuse; a
        // reused view gets its holder back from the tag.
        if(convertView == null) {
            holder = new ChapterViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.chapter_item, null);
            holder.ll_chapter_view = (LinearLayout) view.findViewById(R.id.ll_chapter_view);
            holder.iv_chapter_state = (ImageView) view.findViewById(R.id.iv_chapter_state);
            holder.tv_chapter_name = (TextView) view.findViewById(R.id.tv_chapter_name);
            view.setTag(holder);
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
            view = convertView;
        }

        // The downloaded look is checked first, so a chapter that is both downloaded and checked
        // still shows as downloaded.
        if (chapterItem.isDownload()) {
            holder.tv_chapter_name.setTextColor(Color.parseColor("#b0b0b0"));
            holder.tv_chapter_name.setText(chapterItem.getChapterName()+"(已下载)");
            holder.iv_chapter_state.setBackgroundResource(R.drawable.icon_downloaded);
        } else if (chapterItem.isChecked()) {
            holder.iv_chapter_state.setBackgroundResource(R.drawable.icon_selected);
            holder.tv_chapter_name.setTextColor(Color.parseColor("#cc5b5b"));
            holder.tv_chapter_name.setText(chapterItem.getChapterName());
        } else {
            holder.iv_chapter_state.setBackgroundResource(R.drawable.icon_no_selected);
            holder.tv_chapter_name.setTextColor(Color.parseColor("#4a4a4a"));
            holder.tv_chapter_name.setText(chapterItem.getChapterName());
        }

        // The tap flips the checked flag even for a downloaded chapter, whose row keeps the
        // downloaded look.
        holder.ll_chapter_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = chapterItem.isChecked();
                chapterItem.setChecked(!isChecked);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Filled once when a row is inflated, then found again through the view tag.
     */
    class ChapterViewHolder {
        LinearLayout ll_chapter_view;
        ImageView iv_chapter_state;
        TextView tv_chapter_name;
    }
}
