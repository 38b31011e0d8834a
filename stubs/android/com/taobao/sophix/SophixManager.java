/* Stand-in for Sophix hotfix (com.taobao.sophix.SophixManager), written from this app's calls:
 * getInstance(), chainable setContext/setAppVersion/setAesKey/setEnableDebug/setPatchLoadStatusStub, initialize(),
 * queryAndLoadNewPatch(). No network and no patch is ever loaded. */
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public final class SophixManager {

    /* Our own convention for what queryAndLoadNewPatch() reports (not taken from the real SDK):
     * mode MODE_QUERY (1) = the result of a patch query, code CODE_NO_NEW_PATCH (6) = no patch available,
     * handlePatchVersion 0 = no patch applied. */
    public static final int MODE_QUERY = 1;
    public static final int CODE_NO_NEW_PATCH = 6;
    public static final String INFO_NO_NEW_PATCH = "no new patch (hotfix stand-in never fetches patches)";

    private static final SophixManager INSTANCE = new SophixManager();

    private PatchLoadStatusListener listener;

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application application) {
        return this;
    }

    public SophixManager setAppVersion(String version) {
        return this;
    }

    public SophixManager setAesKey(String key) {
        return this;
    }

    public SophixManager setEnableDebug(boolean debug) {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener l) {
        this.listener = l;
        return this;
    }

    public void initialize() {
    }

    /** Reports (synchronously, on the calling thread) MODE_QUERY / CODE_NO_NEW_PATCH to the listener, if one is set. */
    public void queryAndLoadNewPatch() {
        PatchLoadStatusListener l = listener;
        if (l != null) {
            l.onLoad(MODE_QUERY, CODE_NO_NEW_PATCH, INFO_NO_NEW_PATCH, 0);
        }
    }
}
