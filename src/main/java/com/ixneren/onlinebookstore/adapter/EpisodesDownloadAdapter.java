/*
 * Lists episodes for choosing downloads. Rows already stored locally show a label and take no
 * clicks, while the other rows show a selection box whose background follows the bean's selected
 * flag. A tap flips that flag on the bean itself and calls notifyDataSetChanged, so the selection
 * state lives in the caller's list rather than in the views.
 */
package com.ixneren.onlinebookstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.onlinebookstore.bean.EpisodesBean;

import java.util.ArrayList;

public class EpisodesDownloadAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<EpisodesBean> mEpisodesList;

    public EpisodesDownloadAdapter(Context context, ArrayList<EpisodesBean> episodesBeanArrayList){
        mEpisodesList = episodesBeanArrayList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mEpisodesList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the row's views in its tag for reuse when the row is recycled.
     */
    class EpisodesViewHolder{
        TextView nameTv;
        RelativeLayout selectedRl;
        TextView localExistTv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EpisodesViewHolder viewHolder;
        if(convertView == null){

            viewHolder = new EpisodesViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.episodes_down_item,null);
            viewHolder.localExistTv = (TextView) convertView.findViewById(R.id.exist_local_tv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.chapter_name_tv);
            viewHolder.selectedRl = (RelativeLayout) convertView.findViewById(R.id.rl_book_selected);
            convertView.setTag(viewHolder);

        }else{
            viewHolder = (EpisodesViewHolder) convertView.getTag();
        }

        final EpisodesBean episodesBean = mEpisodesList.get(position);

        viewHolder.nameTv.setText(episodesBean.getName());

        // Local rows hide the selection box, so their selected flag is never drawn or changed
        // here.
        if (episodesBean.getExistLocal()) {

            viewHolder.localExistTv.setVisibility(View.VISIBLE);
            viewHolder.selectedRl.setVisibility(View.GONE);

            // already downloaded items can't be selected; drop any listener left on a recycled row
            convertView.setOnClickListener(null);
        } else {
            viewHolder.localExistTv.setVisibility(View.GONE);
            viewHolder.selectedRl.setVisibility(View.VISIBLE);

            // Captured at bind time. After each toggle, notifyDataSetChanged rebinds the row and
            // captures the new value. For example, false becomes true on a tap, then the rebind
            // draws the selected background and the next tap sets it back to false.
            final boolean isSelected =  episodesBean.getSelected();
            if (isSelected) {
                viewHolder.selectedRl.setBackgroundResource(R.drawable.icon_book_selected);
            } else {
                viewHolder.selectedRl.setBackgroundResource(R.drawable.icon_book_noselected);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    episodesBean.setSelected(!isSelected);
                    notifyDataSetChanged();

                }
            });
        }

        return convertView;
    }
}
