/*
 * Recycler adapter for an audio's episode list. Each row is an AudioEpisodeHolder, which reads
 * audioDetail to look up local files and reports taps through itemViewListener.
 */
package com.ixneren.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsRecyclerViewAdapter;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;

import java.util.List;

public class AudioEpisodesAdapter extends AbsRecyclerViewAdapter<EpisodeItem> {

    /**
     * Public so each holder can pass its shId to ReaderBizManager.getLocalAudioFilePath when
     * deciding whether an episode is downloaded.
     */
    public AudioDetailBean audioDetail;
    /**
     * AudioEpisodeHolder reads this field directly on click; taps are ignored while it is null.
     */
    protected AudioEpisodeItemListener itemViewListener;

    public AudioEpisodesAdapter(Context context, AudioDetailBean audioDetail, List<EpisodeItem> items) {
        super(context, items);
        this.audioDetail = audioDetail;
    }

    @Override
    protected AbsViewHolder getHolderByType(ViewGroup parent, int viewType) {
        return new AudioEpisodeHolder(LayoutInflater.from(context).inflate(R.layout.item_audio_episodes, parent, false), this);
    }

    public void setItemViewListener(AudioEpisodeItemListener itemViewListener) {
        this.itemViewListener = itemViewListener;
    }

}
