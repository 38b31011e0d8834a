/*
 * Audio record item that reuses BookRecordItem's cover, name, date and id lookups but computes
 * progress from playback position and reports its own item type.
 */
package com.ixneren.shelf2.viewrecord;

import com.ixneren.shelves.bean.AudioPlayProgressBean;
import com.ixneren.shelves.bean.ViewBookBean;
import com.ixneren.shelves.bean.ViewHisBean;

import java.util.List;

public class AudioRecordItem extends BookRecordItem {
    public AudioRecordItem(Object dataBean) {
        super(dataBean);
    }

    @Override
    public String getName() {
        return super.getName();
    }

    /**
     * History beans supply a ready percentage. A ViewBookBean uses only the first play-progress
     * entry, so a timestamp of 90 over an episode length of 360 gives 25.0. A null or empty list,
     * a non-positive length or any other bean type yields 0. The result is not capped at 100.
     */
    @Override
    public float getProgress() {
        float progress;

        if (dataBean instanceof ViewHisBean) {
            progress = ((ViewHisBean) dataBean).getReadNumPer();
        } else if (dataBean instanceof ViewBookBean) {
            ViewBookBean viewBookBean = (ViewBookBean) dataBean;
            List<AudioPlayProgressBean> audioPlayProgressList = viewBookBean.getAccountAudioPlayProgressVoList();
            if ( audioPlayProgressList != null && !audioPlayProgressList.isEmpty() ) {
                AudioPlayProgressBean audioPlayProgress = audioPlayProgressList.get(0);
                int finishTime = audioPlayProgress.getTimestamp();
                int totalDuration = audioPlayProgress.getEpisodeLength();
                if (totalDuration <=0 ) {
                    progress = 0;
                } else {
                    progress = finishTime * 100f / totalDuration;
                }
            } else {
                progress = 0;
            }
        } else {
            progress = 0;
        }
        return progress;
    }

    @Override
    public int getItemType() {
        return 258;
    }
}
