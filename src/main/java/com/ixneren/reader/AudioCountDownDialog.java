/*
 * Dialog listing the countdown choices: not open, end of the current episode, and 10, 20, 30 or 60
 * minutes. Picking one saves it through ReaderBizManager and posts it on the
 * "audio_countdown_config" LiveEventBus channel. It then refreshes the rows so the checkmark moves
 * and closes the dialog. Tapping the root view also closes it.
 */
package com.ixneren.reader;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.dialog.BaseDialogFragment;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

public class AudioCountDownDialog extends BaseDialogFragment {

    private RecyclerView countdownRV;
    private List<AudioCountDownItem> items;
    private AudioCountDownAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audio_countdown;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        countdownRV = (RecyclerView) rootView.findViewById(R.id.lv_audio_countdown);
        countdownRV.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The choice list is built only once per dialog instance, so a repeated initViews reuses
        // the same items.
        if (items == null) {
            items = new ArrayList<>();
            items.add(new AudioCountDownItem(AudioCountDownConfig.notOpen()));
            items.add(new AudioCountDownItem(AudioCountDownConfig.justCurrent()));
            items.add(new AudioCountDownItem(AudioCountDownConfig.withMinutes(10)));
            items.add(new AudioCountDownItem(AudioCountDownConfig.withMinutes(20)));
            items.add(new AudioCountDownItem(AudioCountDownConfig.withMinutes(30)));
            items.add(new AudioCountDownItem(AudioCountDownConfig.withMinutes(60)));
        }
        adapter = new AudioCountDownAdapter(getActivity(), items);
        adapter.setItemViewListener(new AudioCountDownItemListener() {
            @Override
            public void onCheck(AudioCountDownConfig config) {
                // The config is saved before the rows refresh because AudioCountDownItem.isChecked
                // reads the saved config. Notifying afterwards moves the checkmark to the new
                // choice.
                ReaderBizManager.get().saveAudioConfig(config);
                LiveEventBus.get()
                        .with("audio_countdown_config")
                        .post(config);
                adapter.notifyDataSetChanged();
                close();
            }
        });
        countdownRV.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
