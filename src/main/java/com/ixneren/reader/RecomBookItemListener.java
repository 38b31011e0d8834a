/*
 * Callback through which a tapped recommendation row hands its book to the screen.
 */
package com.ixneren.reader;

import com.ixneren.microbookroom.foundation.template.list.AbsItemViewListener;

public interface RecomBookItemListener extends AbsItemViewListener {
    void onClickRecomBook(RecomBook recomBook);
}
