/*
 * Base fragment whose onCreateView inflates the layout named by initLayoutId, caches the host
 * activity and root view, and then runs initView, initData and initListener in order. Its toast,
 * navigation and loading-dialog helpers all go through the cached activity.
 */
package com.ixneren.onlinebookstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixneren.microbookroom.foundation.view.dialog.GlobalLoadingDialog;
import com.squareup.picasso.Picasso;

/**
 *
 * Scope fragment基类
 *
 */
public abstract class BaseFragment extends Fragment {
	public String Tag="BaseFragment";
	public Activity parentActivity;
	public View parentView;
	public Picasso picasso;

	public BaseFragment() {
	}

	/**
	 * Searches parentView, so it works only once onCreateView has inflated the layout.
	 */
	protected <T extends View> T bindId(int id) {
		return (T)parentView.findViewById(id);
	}

	protected <T extends View> T bindId(View view, int id) {
		return view.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		parentActivity = getActivity();
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		parentView = inflater.inflate(initLayoutId(), container, false);
		// initView runs before Tag and picasso are set, so only initData and initListener can rely
		// on them.
		initView();
		Tag=getClass().getSimpleName();
		picasso = Picasso.with(parentActivity);
		initData();
		initListener();
		return parentView;
	}

	public abstract int initLayoutId();

	public abstract void initView();

	public abstract void initData();

	public abstract void initListener();

	public void showShortToast(String msg) {
		Toast.makeText(parentActivity, msg, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int resId) {
		Toast.makeText(parentActivity, resId, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String msg) {
		Toast.makeText(parentActivity, msg, Toast.LENGTH_LONG).show();
	}

	public void showLongToast(int resId) {
		Toast.makeText(parentActivity, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Launches through the cached parentActivity, which stays null until onCreateView has run.
	 */
	public void startActivity(Class<? extends Activity> target) {
		Intent intent = new Intent(parentActivity, target);
		parentActivity.startActivity(intent);
	}

	/**
	 * 显示进度条
	 */
	public void showDialg() {
		GlobalLoadingDialog.get("").show(parentActivity);
	}

	/**
	 * 取消进度条
	 */
	public void disMissDialog() {
		GlobalLoadingDialog.get("").close();
	}
}
