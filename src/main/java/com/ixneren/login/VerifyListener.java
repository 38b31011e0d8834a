/*
 * Callbacks a verification page calls when its account or mobile check passes.
 */
package com.ixneren.login;

public interface VerifyListener {
    void onAccountSuccess();

    void onMobileSuccess();
}
