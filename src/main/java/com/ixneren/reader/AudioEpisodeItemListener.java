/*
 * Callbacks from an episode row, each carrying the adapter position and the episode: one to
 * download its audio and one to play it.
 */
package com.ixneren.reader;

import com.ixneren.microbookroom.foundation.template.list.AbsItemViewListener;
import com.ixneren.onlinebookstore.bean.EpisodesBean;

public interface AudioEpisodeItemListener extends AbsItemViewListener {
    void onDownloadAudio(int position, EpisodesBean episodesBean);

    void onPlayAudio(int position, EpisodesBean episodesBean);
}
