/*
 * Static fields shared across the app: an action name for closing a book plus mutable values for
 * current playback, such as book id, name, chapter and Uri.
 */
package com.ixneren.microbookroom;

import android.net.Uri;

import com.ixneren.microbookroom.bean.BookInfo;

public class GloableParams {
    public static final String closeBook = "com.ixneren.action.closebook";
    public static String tempUrl;
    public static int notReadMessageCount = 0;//未读消息条数
    public static int pre = -1;
    public static Uri currentUri;
    public static String currentPlayBookID;
    public static String currentBookName = "";
    public static int currentPlayChapter;
    public static BookInfo musicTempBookInfo;
}
