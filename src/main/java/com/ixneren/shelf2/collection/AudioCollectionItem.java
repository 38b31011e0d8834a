/*
 * Adapts a bean for audio entries on the collection shelf. It reuses the book item's cover and
 * shelf id lookups but overrides the type code, name and progress. Progress comes from the first
 * play-progress record of a ViewBookBean, as a percentage of the episode length.
 */
package com.ixneren.shelf2.collection;

import com.ixneren.shelves.bean.AudioPlayProgressBean;
import com.ixneren.shelves.bean.ViewBookBean;

import java.util.List;

public class AudioCollectionItem extends BookCollectionItem {

    public AudioCollectionItem(Object dataBean) {
        super(dataBean);
    }

    @Override
    public int getItemType() {
        // Differs from the 513 returned by BookCollectionItem.
        return 514;
    }

    @Override
    public String getName() {
        if (dataBean instanceof ViewBookBean) {
            return ((ViewBookBean) dataBean).getName();
        }
        return null;
    }

    @Override
    public float getProgress() {
        float progress = 0;

        if (dataBean instanceof ViewBookBean) {
            ViewBookBean bookBean = (ViewBookBean) dataBean;
            List<AudioPlayProgressBean> accountAudioPlayProgressVoList = bookBean.getAccountAudioPlayProgressVoList();

            if (accountAudioPlayProgressVoList != null && !accountAudioPlayProgressVoList.isEmpty()) {
                // Only the first record counts; e.g. timestamp 90 with episodeLength 360 gives 90
                // * 100 / 360 = 25.0.
                int timestamp = accountAudioPlayProgressVoList.get(0).getTimestamp();
                int episodeLength = accountAudioPlayProgressVoList.get(0).getEpisodeLength();

                if (episodeLength > 0) {
                    // Casting timestamp first makes the multiply and divide run in float, so no
                    // integer truncation happens.
                    progress = (float) (timestamp) * 100 / episodeLength;
                }
            }
        }
        return progress;
    }

}
