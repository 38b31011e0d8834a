/*
 * Two callbacks, one per login page, which LoginActivity implements and hands to both page views.
 */
package com.ixneren.login;

public interface LoginListener {

    public void onAccountSuccess();

    public void onMobileSuccess();
}
