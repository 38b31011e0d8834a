/* Stand-in for Sophix hotfix (com.taobao.sophix.listener.PatchLoadStatusListener), written from this app's calls:
 * the single onLoad callback BaseApplication implements. */
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
