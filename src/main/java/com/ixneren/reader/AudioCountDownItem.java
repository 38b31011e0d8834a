/*
 * Wraps one AudioCountDownConfig as a list item and gives it a display label and a checked state.
 * The checked state compares the item against the config saved by ReaderBizManager.
 */
package com.ixneren.reader;

import com.ixneren.microbookroom.foundation.template.list.AbsItem;

public class AudioCountDownItem extends AbsItem<AudioCountDownConfig> {

    public AudioCountDownItem(AudioCountDownConfig dataBean) {
        super(dataBean);
    }

    @Override
    public int getItemType() {
        // The adapter's getHolderByType ignores viewType, so a single type covers every row.
        return 0;
    }

    public String getLabel() {
        if (dataBean != null) {
            if (dataBean.type == AudioCountDownConfig.JUST_CURRENT) {
                return "播完当前剧集";
            } else if (dataBean.type == AudioCountDownConfig.WITH_MINUTES) {
                return dataBean.minutes + "分钟后";
            }
        }
        // Any other type is normalized to "not open"
        dataBean.type = AudioCountDownConfig.NOT_OPEN;
        return "不开启";
    }

    /**
     * Compares type and minutes with the saved config, the same test as
     * AudioCountDownConfig.isSame. When nothing is saved, no row is checked.
     */
    public boolean isChecked() {
        AudioCountDownConfig countDownConfig = ReaderBizManager.get().readAudioConfig();
        if (dataBean == null || countDownConfig == null) {
            return false;
        }
        if (dataBean.type == countDownConfig.type && dataBean.minutes == countDownConfig.minutes) {
            return true;
        }
        return false;
    }
}
