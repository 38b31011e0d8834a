/*
 * Builds the content of a sliding side menu with three entries (local bookshelf, cloud bookstore,
 * personal centre) and wires each one to start its activity. A tap on an entry starts that entry's
 * activity and then flips the SlidingMenu. A leftward drag anywhere on the panel also flips the
 * menu. refreshMenu highlights the current entry by first resetting all three entries to their
 * normal icon and white text, then painting one entry in red.
 */
package com.ixneren.microbookroom.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeActivity;
import com.ixneren.microbookroom.activity.PersonalActivity;
import com.ixneren.microbookroom.activity.YunActivity;
import com.ixneren.microbookroom.utils.PackageUtils;
import com.ixneren.microbookroom.utils.UIUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MenuHolder extends BaseHolder implements View.OnClickListener {

	private Activity mContext;
	private SlidingMenu mSlidingMenu;
	private TextView mMyBookShelfTv;
	private TextView mOnlineBookstoreTv;
	private TextView mPersonalCenterTv;
	/**
	 * X coordinate of the current gesture's ACTION_DOWN; after a toggle it becomes negative
	 * infinity, so `x - event.getX()` can't pass 35 again until the next ACTION_DOWN. Example:
	 * down at 200, move to 160 gives 40 > 35 and toggles, and later moves give negative infinity.
	 */
	private float x;
	private TextView mVersion;
	private float y;

	/**
	 * The onClick handler checks slidingMenu for null, so a menu-less holder still launches
	 * activities on tap.
	 */
	public MenuHolder(Activity context,SlidingMenu slidingMenu) {
		this.mContext = context;
		this.mSlidingMenu = slidingMenu;
	}

	@Override
	protected View initView() {
		View view = UIUtils.inflate(R.layout.menu_list);
		// 划出滑动菜单
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = event.getX();
					y = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// A drag of more than 35 pixels to the left of the down point toggles the menu
					// with animation, once per gesture.
					if (x - event.getX() > 35) {
						mSlidingMenu.toggle(true);
						x = Float.NEGATIVE_INFINITY;
					}
					break;
				default:
					break;
				}
				// Returning true consumes ACTION_DOWN, which Android requires before it delivers
				// the following ACTION_MOVE events of the gesture to this listener.
				return true;
			}
		});

		mMyBookShelfTv = (TextView) view.findViewById(R.id.tv_my_book_loacal);
		mOnlineBookstoreTv = (TextView) view
				.findViewById(R.id.tv_my_book_yun);
		mPersonalCenterTv = (TextView) view
				.findViewById(R.id.tv_user_individual_center);
		mVersion = (TextView) view.findViewById(R.id.tv_version);
		// Two literal spaces follow the "V", so version name "2.3" shows as "V  2.3".
		mVersion.setText("V " + " " + PackageUtils.getVersionName());
		
		// Must run after the findViewById calls above, since it attaches listeners to those
		// fields.
		setListens();
		return view;
	}

	private void setListens() {
		mMyBookShelfTv.setOnClickListener(this);
		mOnlineBookstoreTv.setOnClickListener(this);
		mPersonalCenterTv.setOnClickListener(this);
	}

	@Override
	public void refreshView() {
	}

	/**
	 * Tags 0, 1 and 2 highlight the bookshelf, bookstore and personal entries; any other tag
	 * leaves all three in the normal state.
	 */
	public void refreshMenu(int tag) {
		refreash(tag);
	}
	
	/**
	 * 点击事件，选择对应功能
	 */
	@Override
	public void onClick(View v) {
		// Maps the tapped view's id to a function mark (0, 1 or 2) for selFun.
		switch (v.getId()) {
		case R.id.tv_my_book_loacal:
			selFun(0);
			break;
		case R.id.tv_my_book_yun:
			selFun(1);
			break;
		case R.id.tv_user_individual_center:
			selFun(2);
			break;
		default:
			break;
		}
		// Runs for every click, including ids not matched above, so the menu flips even when
		// nothing is launched.
		if (mSlidingMenu != null)
			mSlidingMenu.toggle();
	}

	/**
	 * 选择菜单功能
	 * 
	 * @param funMark
	 *            功能标识
	 */
	private void selFun(int funMark) {
		// Stays null for marks other than 0 to 2, so no activity is started for them.
		Intent intent = null;
		switch (funMark) {
		case 0:
			intent = new Intent(UIUtils.getContext(), HomeActivity.class);
			break;
		case 1:
			intent = new Intent(UIUtils.getContext(), YunActivity.class);
			// The "webView" extra carries the mark itself (1 here, 2 below); HomeActivity gets no
			// extra.
			intent.putExtra("webView", funMark);
			break;
		case 2:
			intent = new Intent(UIUtils.getContext(), PersonalActivity.class);
			intent.putExtra("webView", funMark);
			break;
		default:
			break;
		}
		if (intent != null)
			UIUtils.startActivity(intent);

	}

	/**
	 * 刷新ui
	 * 
	 * @param tag
	 */
	private void refreash(int tag) {
		int color = Color.parseColor("#c74949");
		// Resetting every entry first keeps a single highlight, e.g. refreshMenu(1) then
		// refreshMenu(2) leaves only the personal entry red.
		setMenuFocus();
		switch (tag) {
		case 0:
			mMyBookShelfTv.setCompoundDrawablesWithIntrinsicBounds(UIUtils.getResources().getDrawable(R.drawable.icon_book_local_focus), null, null, null);
			mMyBookShelfTv.setTextColor(color);
			break;
		case 1:
			mOnlineBookstoreTv.setCompoundDrawablesWithIntrinsicBounds(UIUtils.getResources().getDrawable(R.drawable.icon_book_yun_focus), null, null, null);
			mOnlineBookstoreTv.setTextColor(color);
			break;
		case 2:
			mPersonalCenterTv.setCompoundDrawablesWithIntrinsicBounds(UIUtils.getResources().getDrawable(R.drawable.icon_user_focus), null, null, null);
			mPersonalCenterTv.setTextColor(color);
			break;
		}
	}

	/**
	 * Sets all three entries to their "_nor" icon and white text, regardless of which entry was
	 * highlighted before.
	 */
	public void setMenuFocus() {

		int color = Color.parseColor("#ffffff");
		mMyBookShelfTv.setCompoundDrawablesWithIntrinsicBounds(UIUtils.getResources().getDrawable(R.drawable.icon_book_local_nor), null, null, null);
		mMyBookShelfTv.setTextColor(color);

		mOnlineBookstoreTv.setCompoundDrawablesWithIntrinsicBounds(UIUtils.getResources().getDrawable(R.drawable.icon_book_yun_nor), null, null, null);
		mOnlineBookstoreTv.setTextColor(color);

		mPersonalCenterTv.setCompoundDrawablesWithIntrinsicBounds(UIUtils.getResources().getDrawable(R.drawable.icon_user_nor), null, null, null);
		mPersonalCenterTv.setTextColor(color);
	}

}
