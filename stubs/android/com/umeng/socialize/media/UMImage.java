/* Stand-in for Umeng share (com.umeng.socialize.media.UMImage), written from this app's calls:
 * new UMImage(Context, int drawableRes) and new UMImage(Context, String url). Only holds the values. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final Context context;
    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.context = context;
        this.resId = 0;
        this.url = url;
    }

    public Context getContext() {
        return context;
    }

    /** The drawable resource id, 0 when built from a URL. */
    public int getResId() {
        return resId;
    }

    /** The image URL, null when built from a resource id. */
    public String getUrl() {
        return url;
    }
}
