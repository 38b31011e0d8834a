/*
 * Callback from a countdown row to the dialog, carrying the config the user tapped.
 */
package com.ixneren.reader;

import com.ixneren.microbookroom.foundation.template.list.AbsItemViewListener;

public interface AudioCountDownItemListener extends AbsItemViewListener {
    void onCheck(AudioCountDownConfig countDownConfig);
}
