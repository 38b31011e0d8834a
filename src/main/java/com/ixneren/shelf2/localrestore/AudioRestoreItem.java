/*
 * Audio restore entry: inherits every book accessor and only reports view type 1026 instead of
 * 1025.
 */
package com.ixneren.shelf2.localrestore;

public class AudioRestoreItem extends BookRestoreItem {
    public AudioRestoreItem(Object dataBean) {
        super(dataBean);
    }

    @Override
    public int getItemType() {
        return 1026;
    }
}
