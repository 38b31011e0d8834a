/*
 * A base fragment that defers work until it is shown to the user, driven by the user-visible hint.
 * inflateRootView inflates getLayoutId(), runs initViews, and calls onVisible if the hint is
 * already true. Later hint changes call onVisible or onUserUnvisible, but only while a root view
 * exists. onVisible sends the first showing to onFirstVisible and every later one to
 * onUserVisible.
 */
package com.ixneren.microbookroom.foundation.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.microbookroom.foundation.util.LogUtil;

public abstract class BaseLazyFragment extends Fragment {
    /**
     * True from inflation until onDestroyView; hint changes outside that window are only logged.
     */
    private boolean isRootViewInit = false;

    /**
     * Never set back to true, so onFirstVisible runs at most once per fragment instance, even when
     * the view is recreated.
     */
    private boolean isFirstVisible = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflateRootView(inflater, container);
    }

    protected View inflateRootView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        isRootViewInit = true;
        initViews(rootView);
        // Catches a hint that became true before the view existed, since that earlier
        // setUserVisibleHint call was only logged.
        if (getUserVisibleHint()) {
            onVisible();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isRootViewInit) {
            if (isVisibleToUser) {
                onVisible();
            } else {
                onUserUnvisible();
            }
        } else {
            LogUtil.d(getClass().getSimpleName(), "rootview not init yet");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, hint changes are only logged until a new root view is inflated.
        isRootViewInit = false;
    }

    protected void onVisible() {
        if (isFirstVisible) {
            isFirstVisible = false;
            onFirstVisible();
        } else {
            onUserVisible();
        }
    }

    protected abstract int getLayoutId();

    protected void initViews(View rootView) {

    }

    protected void onFirstVisible() {

    }

    protected void onUserUnvisible() {

    }

    protected void onUserVisible() {

    }
}
