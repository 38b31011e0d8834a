/*
 * Recycler adapter for the countdown choices. Each row gets an AudioCountDownHolder inflated from
 * the countdown item layout, and the holder reports taps through the itemViewListener stored here.
 */
package com.ixneren.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsRecyclerViewAdapter;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;

import java.util.List;

public class AudioCountDownAdapter extends AbsRecyclerViewAdapter<AudioCountDownItem> {

    /**
     * AudioCountDownHolder reads this field directly on click; while it is null, taps do nothing.
     */
    protected AudioCountDownItemListener itemViewListener;

    public AudioCountDownAdapter(Context context, List<AudioCountDownItem> items) {
        super(context, items);
    }

    @Override
    protected AbsViewHolder getHolderByType(ViewGroup parent, int viewType) {
        return new AudioCountDownHolder(LayoutInflater.from(context).inflate(R.layout.item_audio_countdown, parent, false), this);
    }

    public void setItemViewListener(AudioCountDownItemListener itemViewListener) {
        this.itemViewListener = itemViewListener;
    }

}
