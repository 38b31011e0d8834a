/*
 * Wraps an EpisodesBean as a list row with a single item type, 0. The episodes dialog builds its
 * rows from this class.
 */
package com.ixneren.reader;

import com.ixneren.microbookroom.foundation.template.list.AbsItem;
import com.ixneren.onlinebookstore.bean.EpisodesBean;

public class EpisodeItem extends AbsItem<EpisodesBean> {

    public EpisodeItem(EpisodesBean data) {
        super(data);
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
