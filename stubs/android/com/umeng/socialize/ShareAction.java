/* Stand-in for Umeng share (com.umeng.socialize.ShareAction), written from this app's calls:
 * new ShareAction(Activity).withMedia(UMWeb).setDisplayList(SHARE_MEDIA...).setCallback(UMShareListener).open().
 * No real sharing: open() records this action (read it back with ShareAction.lastShared()) and tells the listener
 * onStart then onCancel, as if the user closed the share panel (no platform app is installed). */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {

    private static volatile ShareAction lastShared;

    private UMWeb media;
    private List<SHARE_MEDIA> displayList = new ArrayList<>();
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList = platforms == null ? new ArrayList<SHARE_MEDIA>() : new ArrayList<>(Arrays.asList(platforms));
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    /**
     * Records the share and reports onStart then onCancel synchronously on the calling thread. The platform passed
     * to the listener is the first one of the display list (WEIXIN when the list is empty).
     */
    public void open() {
        lastShared = this;
        UMShareListener l = callback;
        if (l != null) {
            SHARE_MEDIA platform = displayList.isEmpty() ? SHARE_MEDIA.WEIXIN : displayList.get(0);
            l.onStart(platform);
            l.onCancel(platform);
        }
    }

    /** The last action whose open() was called, or null. */
    public static ShareAction lastShared() {
        return lastShared;
    }

    /** Forgets the recorded share (for tests). */
    public static void clearLastShared() {
        lastShared = null;
    }

    /** Shortcuts to the shared web page's fields (null when no media was set). */
    public String getTitle() {
        return media == null ? null : media.getTitle();
    }

    public String getUrl() {
        return media == null ? null : media.getUrl();
    }

    public String getDescription() {
        return media == null ? null : media.getDescription();
    }
}
