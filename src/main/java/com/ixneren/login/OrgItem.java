/*
 * Wraps an OrgInfo or RegionInfo bean as a list item of type 0, and orders items by the first
 * letter of the pinyin of that bean's name. Any other bean type gives an empty name and an empty
 * letter.
 */
package com.ixneren.login;

import android.support.annotation.NonNull;

import com.ixneren.microbookroom.foundation.template.list.AbsBean;
import com.ixneren.microbookroom.foundation.template.list.AbsItem;
import com.ixneren.microbookroom.utils.PinyinUtil;

public class OrgItem extends AbsItem implements Comparable<OrgItem> {

    public OrgItem(AbsBean dataBean) {
        super(dataBean);
    }

    @Override
    public int getItemType() {
        return 0;
    }

    protected String getName() {
        if (dataBean instanceof OrgInfo) {
            return ((OrgInfo) dataBean).name;
        } else if (dataBean instanceof RegionInfo) {
            return ((RegionInfo) dataBean).name;
        }
        return "";
    }

    /**
     * Returns the first character of PinyinUtil's spelling of the bean's name, or an empty string
     * for any other bean type.
     */
    protected String getFirstLetter() {
        if (dataBean instanceof OrgInfo) {
            return PinyinUtil.getPinyin(((OrgInfo) dataBean).name).substring(0, 1);
        } else if (dataBean instanceof RegionInfo) {
            return PinyinUtil.getPinyin(((RegionInfo) dataBean).name).substring(0, 1);
        }
        return "";
    }

    /**
     * Only first letters are compared, so two items that start with the same letter compare as
     * equal, and an empty letter sorts before any non-empty one.
     */
    @Override
    public int compareTo(@NonNull OrgItem orgItem) {
        return getFirstLetter().compareTo(orgItem.getFirstLetter());
    }
}
