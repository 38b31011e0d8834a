/* Stand-in for Umeng share (com.umeng.socialize.UMShareAPI), written from this app's calls:
 * get(Context) and onActivityResult(int, int, Intent). No platform activity is ever started, so results are ignored. */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public final class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // nothing to deliver: the stand-in never starts a share activity
    }
}
