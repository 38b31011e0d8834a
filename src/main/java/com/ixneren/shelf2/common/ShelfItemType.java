/*
 * Integer view-type codes for shelf rows. SEAT, value 0, marks placeholder rows, and the rest tell
 * book rows from audio rows.
 */
package com.ixneren.shelf2.common;

// 归类全部 ItemView 的类型
public interface ShelfItemType {
    int SEAT = 0;

    int COLLECTION_BOOK = 513;
    int VIEWRECORD_BOOK = 257;
    int LOCAL_BOOK = 769;
    int RESTORE_BOOK = 1025;

    int COLLECTION_AUDIO = 514;
    int VIEWRECORD_AUDIO = 258;
    int LOCAL_AUDIO = 770;
    int RESTORE_AUDIO = 1026;
}
