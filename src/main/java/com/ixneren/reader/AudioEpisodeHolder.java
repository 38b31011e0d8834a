/*
 * Binds one audio episode row: the episode name, a downloaded label or a download button depending
 * on whether a local file exists, and a playing indicator. A full bind always hides the playing
 * indicator. Partial binds with an AudioItemEvent payload either switch the indicator on for the
 * playing episode or mark an episode as downloaded. Taps on the name or the download icon go to
 * the adapter's AudioEpisodeItemListener with the row position and the episode.
 */
package com.ixneren.reader;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;
import com.ixneren.onlinebookstore.bean.EpisodesBean;

import java.util.List;

public class AudioEpisodeHolder extends AbsViewHolder<EpisodeItem, AudioEpisodesAdapter>
        implements View.OnClickListener {

    private TextView mNameTV;
    private ImageView mPlayingIV;
    private TextView mDownloadedTV;
    private ImageView mDownloadIV;

    public AudioEpisodeHolder(View itemView, AudioEpisodesAdapter hostAdapter) {
        super(itemView, hostAdapter);
    }

    @Override
    protected void initItemView() {
        super.initItemView();
        mNameTV = (TextView) itemView.findViewById(R.id.tv_audio_name);
        mPlayingIV = (ImageView) itemView.findViewById(R.id.iv_playing);
        mDownloadedTV = (TextView) itemView.findViewById(R.id.tv_downloaded);
        mDownloadIV = (ImageView) itemView.findViewById(R.id.iv_download);
        mNameTV.setOnClickListener(this);
        mDownloadIV.setOnClickListener(this);
    }

    @Override
    protected void refreshItemView() {
        super.refreshItemView();
        mNameTV.setText(hostItem.dataBean.getName());

        // A non-empty local path for this episode, looked up under the adapter's audioDetail shId,
        // means the file is already on disk. In that case the download button is swapped for the
        // downloaded label.
        String localPath = ReaderBizManager.get().getLocalAudioFilePath(hostAdapter.audioDetail.getShId(), hostItem.dataBean);
        if (!TextUtils.isEmpty(localPath)){
            mDownloadedTV.setVisibility(View.VISIBLE);
            mDownloadIV.setVisibility(View.GONE);
        }else{
            mDownloadedTV.setVisibility(View.GONE);
            mDownloadIV.setVisibility(View.VISIBLE);
        }

        // A full rebind clears the playing mark; only a play-event payload turns it back on.
        mPlayingIV.setVisibility(View.GONE);
    }

    @Override
    protected void refreshItemView(List payloads) {
        super.refreshItemView(payloads);
        // Only the first payload is inspected, and payloads of any other type leave the row
        // unchanged.
        if (payloads.get(0) instanceof AudioItemEvent) {
            AudioItemEvent itemEvent = (AudioItemEvent) payloads.get(0);
            if (TextUtils.equals("audioitemplayevent", itemEvent.eventType)) {
                // The mark shows only when the event's episode matches this row and visibleType is
                // 1. Any other play event hides it, so one event can clear the mark on every row
                // except the playing one.
                if (checkEquals(itemEvent.playData, hostItem.dataBean) && itemEvent.visibleType == 1) {
                    mPlayingIV.setVisibility(View.VISIBLE);
                } else {
                    mPlayingIV.setVisibility(View.GONE);
                }
            } else {
                // A download event only ever marks a row as downloaded; nothing here turns the
                // marker back off.
                if (checkEquals(itemEvent.downloadData, hostItem.dataBean)
                        && TextUtils.equals("audioitemdownloadevent", itemEvent.eventType)) {
                    mDownloadedTV.setVisibility(View.VISIBLE);
                    mDownloadIV.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Two episodes match when id, shId and audioId are all equal.
     */
    private boolean checkEquals(EpisodesBean one, EpisodesBean two) {
        if (one.getId() == two.getId()
                && TextUtils.equals(one.getShId(), two.getShId())
                && one.getAudioId() == two.getAudioId()) {
            return true;
        }
        return false;
    }

    /**
     * Matches a chapter record to an episode by comparing chapter id, episode shId and book id
     * against the episode's id, shId and audioId, with the numeric ids turned into strings. For
     * example, chapter id "12" matches an episode with id 12.
     */
    private boolean checkEquals(ChapterInfoNew one, EpisodesBean two) {
        if (TextUtils.equals(one.getChapterId(), String.valueOf(two.getId()))
                && TextUtils.equals(one.getAudioEpisodeShId(), two.getShId())
                && TextUtils.equals(one.getBookId(), String.valueOf(two.getAudioId()))) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Tapping the name asks to play the episode and tapping the download icon asks to download
        // it. Both are ignored when the adapter or its listener is null.
        switch (v.getId()) {
            case R.id.iv_download:
                if (hostAdapter != null && hostAdapter.itemViewListener != null) {
                    hostAdapter.itemViewListener.onDownloadAudio(position, hostItem.dataBean);
                }
                break;
            case R.id.tv_audio_name:
                if (hostAdapter != null && hostAdapter.itemViewListener != null) {
                    hostAdapter.itemViewListener.onPlayAudio(position, hostItem.dataBean);
                }
                break;
        }
    }
}
