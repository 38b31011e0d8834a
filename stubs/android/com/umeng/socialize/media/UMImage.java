/* Stand-in for Umeng share (com.umeng.socialize.media.UMImage), written from this app's calls:
 * new UMImage(Context, int drawableRes) and new UMImage(Context, String url). Nothing reads the values back,
 * so none is kept. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
