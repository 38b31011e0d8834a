/*
 * Feeds AudioBean rows to an AdapterView, each row showing cover, name, author, announcer and
 * intro, plus a read label. It follows the same pattern as the book adapters: the list is held by
 * reference and swapped by setDatas, and a holder is cached in each row's tag. Each text field is
 * set through TextViewChangeColorUtil.setHTMLTextColor instead of setText.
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
import com.ixneren.microbookroom.utils.TextViewChangeColorUtil;
import com.ixneren.onlinebookstore.bean.AudioBean;

import java.util.List;

/**
 * 搜索有声书高亮显示
 *
 */
public class SearchAudioFragmentAdapter extends BaseAdapter{
    private Context context;
    private List<AudioBean> listAudio;
    private String keyWord;
    public SearchAudioFragmentAdapter(Context context, List<AudioBean> listAudio, String keyWord) {
        this.context = context;
        this.listAudio = listAudio;
        this.keyWord = keyWord;
    }

    /**
     * Empties the list currently held, which may be the one given to the constructor, then points
     * at the new list and tells the view to redraw.
     */
    public void setDatas(List<AudioBean> listAudio) {
        this.listAudio.clear();
        this.listAudio = listAudio;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listAudio.size();
    }

    @Override
    public Object getItem(int i) {
        return listAudio.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SingleAudioViewHolder viewHolder;
        // Inflates and caches the child lookups only when no recycled row is passed in; a recycled
        // row brings its holder back through getTag.
        if (view == null) {
            viewHolder = new SingleAudioViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.search_audio_item, null);
            viewHolder.cover_img = (ImageView) view.findViewById(R.id.cover_img);
            viewHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
            viewHolder.authorTv = (TextView) view.findViewById(R.id.author_tv);
            viewHolder.publishTv = (TextView) view.findViewById(R.id.publish_tv);
            viewHolder.readTv = (TextView) view.findViewById(R.id.read_tv);
            viewHolder.intorTv = (TextView) view.findViewById(R.id.intro_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SingleAudioViewHolder) view.getTag();
        }
        AudioBean audioBean = listAudio.get(i);
        Glide.with(context).load(audioBean.getCoverImgUrl()).into(viewHolder.cover_img);

        // The announcer goes into the view named publishTv. Each of the four raw values goes
        // straight to setHTMLTextColor, with no null or empty check like the one in
        // MoreBookListAdapter.
        TextViewChangeColorUtil.setHTMLTextColor(viewHolder.authorTv, audioBean.getAuthor());
        TextViewChangeColorUtil.setHTMLTextColor(viewHolder.publishTv, audioBean.getAnnouncer());
        TextViewChangeColorUtil.setHTMLTextColor(viewHolder.intorTv, audioBean.getIntro());
        TextViewChangeColorUtil.setHTMLTextColor(viewHolder.nameTv, audioBean.getName());
        // A new listener is set on each bind, replacing the one a recycled row carried.
        viewHolder.readTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    /**
     * Holds the row's child views so rebinding skips findViewById; publishTv shows the announcer,
     * not a publisher.
     */
    class SingleAudioViewHolder {
        ImageView cover_img;
        TextView nameTv;
        TextView authorTv;
        TextView publishTv;
        TextView intorTv;
        TextView readTv;
    }

}
