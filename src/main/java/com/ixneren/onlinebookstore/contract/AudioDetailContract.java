/*
 * Declares the audio detail screen as two nested interfaces. View receives the audio detail, paged
 * and full episode lists, messages, collection state and playback updates such as state, progress,
 * duration and countdown text. Presenter takes the screen's requests to load, play, step through,
 * seek, collect, share and download episodes. Every member of both is void except getSeekBarValue,
 * so the View can be read from as well as told what to show.
 */
package com.ixneren.onlinebookstore.contract;

import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.EpisodesBean;

import java.util.ArrayList;
import java.util.List;

public interface AudioDetailContract {
    interface View{
        //展示播放的音频的详情
        void showAudioDetail(AudioDetailBean bean);
        void ShowEpisodesList(ArrayList<EpisodesBean> list);
        void ShowMessage(String message);
        void ShowEpisodesDownLoadList(ArrayList<EpisodesBean> episodesList);
        void ShowCollection(Boolean isCollection);

        /**
         * Playback states travel as plain ints here and in handlePlayerEvent, so both sides must
         * agree on the same numeric codes.
         */
        void setPlayState(int state);

        void updateProgress(float progress, int playTime);

        void updatePlayingText(String s);

        void initDuration(int max);

        float getSeekBarValue();

        void updateCountDownText(String s);
    }

    //presenter层处理业务层
    interface Presenter{
        //get audioDetail
        void getAudioDetail(String audioId);
        //get all detail ep list
        void getEpisodesDownloadList();
        //get part ep list
        void getEpisodesList(int page, int pageSize);
        /**
         * Takes the same page and pageSize pair as getEpisodesList.
         */
        void preloadEpisodesList(int page, int pageSize);
        void playAudio(int position);

        void nextEpisode();

        void lastEpisode();

        void handlePlayerEvent(int state);

        void updateListState(boolean b);

        void seekProgress(float progress);

        void CollectionAudio();

        void CancelCollectionAudio();

        void init();

        void release();

        void shareAudio();

        void batchDownload(List<EpisodesBean> episodesBeens);

        void downLoadAudio(EpisodesBean episodesBeens);
    }
}
