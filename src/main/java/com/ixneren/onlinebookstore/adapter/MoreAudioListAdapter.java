/*
 * Backs an AdapterView list of audio items, one row per AudioBean with cover, name, author,
 * announcer and intro. getView reuses a recycled row when one is passed in, getting back its child
 * views from a SingleAudioViewHolder stored as the row's tag, and loads covers with Glide.
 * setDatas swaps the backing list and asks for a redraw.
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
import com.ixneren.onlinebookstore.bean.AudioBean;

import java.util.List;

public class MoreAudioListAdapter extends BaseAdapter{
    private Context context;
    private List<AudioBean> listAudio;
    public MoreAudioListAdapter(Context context, List<AudioBean> listAudio){
        this.context = context;
        this.listAudio = listAudio;
    }

    public void setDatas(List<AudioBean> listAudio) {
        // Clears the old list in place before dropping it, so any other code still holding that
        // list sees it empty.
        this.listAudio.clear();
        this.listAudio = listAudio;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listAudio.size();
    }

    @Override
    public Object getItem(int position) {
        return listAudio.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SingleAudioViewHolder holder = null;
        View  view = convertView ;

        // A null convertView leaves nothing to reuse, so a new row is inflated and tagged with its
        // holder; otherwise the tag set at first inflation gives back the views without another
        // findViewById.
        if (null == view) {
            holder = new SingleAudioViewHolder();
            // Inflated with a null parent, so layout params on the row's root come from the list
            // rather than the XML.
            view = LayoutInflater.from(context).inflate(R.layout.more_audio_item, null);
            holder.cover_img = (ImageView)view.findViewById(R.id.cover_img);
            holder.nameTv = (TextView) view.findViewById(R.id.name_tv);
            holder.authorTv = (TextView) view.findViewById(R.id.author_tv);
            holder.publishTv = (TextView) view.findViewById(R.id.publish_tv);
            holder.intorTv = (TextView) view.findViewById(R.id.intro_tv);

            view.setTag(holder);
        }else{
            holder = (SingleAudioViewHolder)view.getTag();
        }
        // 获取位置为position的元素对象
        final AudioBean mAudioBean = listAudio.get(position);
        Glide.with(context).load(mAudioBean.getCoverImgUrl()).into(holder.cover_img);
        // An empty or null author or announcer clears that field's text.
        if (mAudioBean.getAuthor() != null &&
                !mAudioBean.getAuthor().equals("")){
            holder.authorTv.setText(mAudioBean.getAuthor());
        } else {
            holder.authorTv.setText("");
        }
        if (mAudioBean.getAnnouncer() != null  &&
                !mAudioBean.getAnnouncer().equals("")){
            holder.publishTv.setText(mAudioBean.getAnnouncer());
        } else {
            holder.publishTv.setText("");
        }
        holder.intorTv.setText(mAudioBean.getIntro());
        holder.nameTv.setText(mAudioBean.getName());
        return view;
    }

    class SingleAudioViewHolder{
        ImageView  cover_img;
        TextView nameTv;        // 音频的名字
        TextView authorTv;      // 音频作者
        TextView intorTv;   // 音频的介绍
        TextView publishTv;   // 音频主播
    }
}
