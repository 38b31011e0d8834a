/*
 * Shows a dialog of audio episodes in a list capped at 63% of the screen height, and hands play or
 * download taps to a DataReceiver before closing. setData turns EpisodesBean objects into
 * EpisodeItem rows in mEpisodeItems, the list the adapter is built with. It may run before or
 * after initViews, because both create that list lazily. From initViews on, one observer on the
 * LiveEventBus AUDIO_ITEM_EVENT channel finds the row that matches a play or download event and
 * refreshes only that row. onDismiss tells the receiver the dialog closed and removes that
 * observer.
 */
package com.ixneren.reader;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;
import com.ixneren.microbookroom.foundation.view.dialog.BaseDialogFragment;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

public class AudioEpisodesDialog extends BaseDialogFragment {
    private RecyclerView mAudioEpisodesLV;
    public AudioDetailBean audioDetailBean;
    private List<EpisodeItem> mEpisodeItems;
    private AudioEpisodesAdapter mAdapter;
    private MaxHeightLayoutManager maxHeightLayoutManager;
    private DataReceiver dataReceiver;
    private Observer<AudioItemEvent> mPlayingObserver;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // A tap on the dialog's root view closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        mAudioEpisodesLV = (RecyclerView) view.findViewById(R.id.lv_audio_episodes);
        int screenHeight = ScreenUtil.getDisplayMetrics().heightPixels;
        // The multiplication comes before the integer division, so the cap is not rounded down
        // early. For example, 1920 px gives 120960 / 100 = 1209 px.
        int maxHeight = screenHeight * 63 / 100;
        maxHeightLayoutManager = new MaxHeightLayoutManager(getActivity(), maxHeight);
        mAudioEpisodesLV.setLayoutManager(maxHeightLayoutManager);


        // If setData already ran, the list exists and its rows are kept, so they show in the new
        // adapter.
        if (null == mEpisodeItems) {
            mEpisodeItems = new ArrayList<EpisodeItem>();
        }

        mAdapter = new AudioEpisodesAdapter(getActivity(), audioDetailBean, mEpisodeItems);
        // Both callbacks close the dialog whether or not a receiver is set. They pass on the
        // adapter position and the tapped bean.
        mAdapter.setItemViewListener(new AudioEpisodeItemListener() {
            @Override
            public void onPlayAudio(int position, EpisodesBean episodesBean) {
                if (null != dataReceiver) {
                    dataReceiver.onPlayAudio(position, episodesBean);
                }
                close();
            }

            @Override
            public void onDownloadAudio(int position, EpisodesBean episodesBean) {
                if (null != dataReceiver) {
                    dataReceiver.onDownloadAudio(position,episodesBean);
                }
                close();
            }
        });
        mAudioEpisodesLV.setAdapter(mAdapter);
        // Redraws rows that setData may have added before the adapter existed.
        mAdapter.notifyDataSetChanged();
        observeSth();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removes the same cached observer instance that observeSth registered. A different
        // instance would leave the forever observer attached.
        if (null != dataReceiver) dataReceiver.onClose();
        LiveEventBus.get().with(AudioItemEvent.AUDIO_ITEM_EVENT,AudioItemEvent.class).removeObserver(getPlayingObserver());
    }

    public void setData(AudioDetailBean audioDetailBean, List<EpisodesBean> episodesBeans) {
        this.audioDetailBean = audioDetailBean;
        // Once the views are built, the adapter reads the new detail too.
        if (null != mAdapter) mAdapter.audioDetail = audioDetailBean;
        // A null or empty list returns without clearing, so the rows already shown stay.
        if (null != episodesBeans && !episodesBeans.isEmpty()) {
            int size = episodesBeans.size();
            if (null == mEpisodeItems) {
                mEpisodeItems = new ArrayList<EpisodeItem>(size);
            }
            // Clears and refills the existing list object instead of assigning a new one, so the
            // list passed to the adapter holds the new rows.
            mEpisodeItems.clear();
            for (EpisodesBean episodesBean : episodesBeans) {
                mEpisodeItems.add(new EpisodeItem(episodesBean));
            }
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audio_episodes;
    }

    /**
     * 观察有关此音规格本播放的相关事情
     * */
    private void observeSth(){
        // observe audio playing episode
        LiveEventBus.get().with(AudioItemEvent.AUDIO_ITEM_EVENT,AudioItemEvent.class).observeForever(getPlayingObserver());
    }

    /**
     * Looks up the row for a play event or a download event and refreshes it, passing the event as
     * the change payload. Any other event type, a missing row (-1) or a missing adapter is
     * ignored.
     */
    private synchronized void handleAudioItemEvent(AudioItemEvent audioItemPlayingEvent) {
        /**
         * 处理正在播放任务的集
         * */
        if (TextUtils.equals(AudioItemEvent.AUDIO_ITEM_PLAY_EVENT,audioItemPlayingEvent.eventType)){
            // 获取当前正在播放的章节在列表中的位置
            int targetPosition = findTargetPosition(audioItemPlayingEvent.playData);
            if (-1 == targetPosition) return;
            if (null == mAdapter) return;
            mAdapter.notifyItemChanged(targetPosition,audioItemPlayingEvent);
        } else if (TextUtils.equals(AudioItemEvent.AUDIO_ITEM_DOWNLOAD_EVENT,audioItemPlayingEvent.eventType)){
            // 获取要下载的章节在列表中的位置
            int targetPosition = findTargetPosition(audioItemPlayingEvent.downloadData);
            if (-1 == targetPosition) return;
            if (null == mAdapter) return;
            mAdapter.notifyItemChanged(targetPosition,audioItemPlayingEvent);
        }
    }

    // 查找要播放的音规格本在列表中的位置
    private int findTargetPosition(EpisodesBean bean){
        // Returns -1 for an empty list or when no row matches. Otherwise it returns the index of
        // the first matching row.
        if (null == mEpisodeItems || mEpisodeItems.isEmpty()) return -1;
        for (int i = 0;i < mEpisodeItems.size();i++){
            EpisodesBean targetBean = mEpisodeItems.get(i).dataBean;
            if (checkEquals(bean, targetBean)) return i;
        }
        return -1;
    }

    // 查找要下载的章节在列表中的位置
    private int findTargetPosition(ChapterInfoNew cin){
        if (null == mEpisodeItems || mEpisodeItems.isEmpty()) return -1;
        for (int i = 0;i < mEpisodeItems.size();i++){
            EpisodesBean targetBean = mEpisodeItems.get(i).dataBean;
            if (checkEquals(cin,targetBean)) return i;
        }
        return -1;
    }

    /**
     * Two episodes match only when id, shId and audioId all agree. shId is compared with
     * TextUtils.equals, so two null values count as equal.
     */
    private boolean checkEquals(EpisodesBean from,EpisodesBean target){
        return from.getId() == target.getId()
                && TextUtils.equals(from.getShId(),target.getShId())
                && from.getAudioId() == target.getAudioId();
    }

    /**
     * ChapterInfoNew holds its ids as strings, so the episode's numbers are turned into text
     * first. For example, an episode with id 12 and audioId 5 matches chapterId "12" and bookId
     * "5", provided the shId values match too.
     */
    private boolean checkEquals(ChapterInfoNew from,EpisodesBean target){
        return TextUtils.equals(from.getChapterId(),String.valueOf(target.getId()))
                && TextUtils.equals(from.getAudioEpisodeShId(),target.getShId())
                && TextUtils.equals(from.getBookId(),String.valueOf(target.getAudioId()));
    }

    /**
     * Creates the observer once and keeps it, so register and unregister act on the same object.
     */
    private Observer getPlayingObserver(){
        if (null == mPlayingObserver) {
            mPlayingObserver = new Observer<AudioItemEvent>() {
                @Override
                public void onChanged(@Nullable AudioItemEvent audioItemPlayingEvent) {
                    handleAudioItemEvent(audioItemPlayingEvent);
                }
            };
        }
        return mPlayingObserver;
    }

    /**
     * Implemented by the host to receive row actions. onClose is called from onDismiss.
     */
    public static interface DataReceiver {
        /**
         * 播放当前数据
         * */
        void onPlayAudio(int position, EpisodesBean bean);

        /**
         * 下载当前数据
         * */
        void onDownloadAudio(int position, EpisodesBean bean);

        void onClose();
    }

    public void setDataReceiver(DataReceiver dataReceiver) {
        this.dataReceiver = dataReceiver;
    }

    /**
     * Caps the list height. When maxHeight is positive, the parent's height spec is replaced by
     * AT_MOST maxHeight, so the list fits its rows but grows no taller than the cap. A value of 0
     * or less keeps the parent's spec.
     */
    private class MaxHeightLayoutManager extends LinearLayoutManager{
        private int maxHeight = -1;

        public MaxHeightLayoutManager(Context context, int maxHeight) {
            super(context);
            this.maxHeight = maxHeight;
        }

        @Override
        public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
            int height = hSpec;
            if (this.maxHeight > 0) {
                height = View.MeasureSpec.makeMeasureSpec(this.maxHeight, View.MeasureSpec.AT_MOST);
            }
            super.setMeasuredDimension(childrenBounds, wSpec, height);
        }
    }
}
