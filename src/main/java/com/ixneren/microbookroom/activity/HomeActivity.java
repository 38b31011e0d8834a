/*
 * Hosts a two-page ViewPager (book page, listen page) with tab labels and a sliding cursor, and
 * starts book downloads from scanned codes, VIEW intents or the first install. onCreate shows a
 * loading dialog and runs DataMigration on a background thread; its message to handler dismisses
 * the dialog and only then runs firstLoad, builds the views, fragments and cursor. Until that
 * message arrives, the view fields and both fragment fields are null. onResume and onNewIntent
 * each have a one-second throttle and pass the current intent to downloadFromIntent, and onPause
 * clears the intent data. rootView and bookFragment are static so other code can reach them
 * without an instance.
 */
package com.ixneren.microbookroom.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixneren.microbookroom.MyTingBookListDialog;
import com.ixneren.microbookroom.OnChapterNumberChangedListener;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.DownloadInfo;
import com.ixneren.microbookroom.bean.UrlInfo;
import com.ixneren.microbookroom.download.DownloadHandle;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.fragment.BookFragment;
import com.ixneren.microbookroom.fragment.ListenFragment;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.DataMigration;
import com.ixneren.microbookroom.utils.FileUtils;
import com.ixneren.microbookroom.utils.LoadingDialog;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class HomeActivity extends BaseActivity implements View.OnClickListener, OnChapterNumberChangedListener {
	
	 /* 扫描二维码返回结果 */
	public static final int SCANNER_REQUEST_CODE = 21;
	private List<Fragment> mMainFragments;
	private ViewPager mPager;// 页卡内容
	/**
	 * Decor view of the most recently created instance; the static size getters below read it, so
	 * they need a live instance, as it is null before the first onCreate and after the owning
	 * instance is destroyed.
	 */
	private static View rootView;
	private MPagerAdapter mAdapter;
	
	private TextView tabLookBook;
	private TextView tabListenBook;
	private ImageView iv_tab_cursor;	
	
	private ImageView shadowOpen;
	private ImageView codeScan;
	private ImageView iv_bookcity_online;
	
	/**
	 * Assigned in initViewPager, so it stays null until the migration message has been handled.
	 */
	public static BookFragment bookFragment;
	private LinearLayout ll_tabs_menu_parent ;

	private final String mTag = "HomeActivity";
	final int MIN_CLICK_DELAY_TIME = 1000; // 防止二维码扫描错误，连续二次点击的间隔时间控制在1000毫秒
	long lastClickTime = 0;
	private MyTingBookListDialog mChapterSelectedDialog;	
	private ListenFragment listenFragment;
	
	/**
	 * Last scanned result; request code 2 downloads it again through download(null).
	 */
	private String mUrl ;
	private long lastResumeTime = 0 ;
	private long lastNewIntentTime = 0;
	private LoadingDialog dialog;
	/**
	 * Set in onDestroy so a migration message that arrives later does not touch dismissed dialogs
	 * or views.
	 */
	private boolean destroyed = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i(mTag, "----HomeOnCreate-");
		rootView = getWindow().getDecorView();

		// Posted 500 ms after creation on the main thread, so the update check does not compete
		// with the first layout.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((FBReaderApplication)getApplication()).checkUpdate();
			}
		}, 500);
		setContentView(R.layout.activity_home);
		dialog = new LoadingDialog(this,R.style.dialog);
		dialog.setMessage("数据迁移中...");
		dialog.show();
		// Migration runs off the main thread under the DataMigration class lock, so two instances
		// cannot migrate at once; the message is sent after the lock is released.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchronized (DataMigration.class) {
					DataMigration dataMigration = new DataMigration();
					dataMigration.dataMigration();
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * Handles only ACTION_VIEW intents with data. The text after "DownloadApp?" is rebuilt into an
	 * app download URL; for example "…/DownloadApp?id=5" becomes "http:" + BASE_URL_WITH_APP +
	 * "DownloadApp/index?id=5". A download starts only if the database has no book with that id.
	 */
	private void downloadFromIntent(Intent intent){
		//下载
		if(intent.getAction()!=null&&intent.getAction().equals(Intent.ACTION_VIEW)){
			Uri uri = intent.getData();
			if (uri != null) {
				int urlIndex = uri.toString().indexOf("DownloadApp?");
				// URIs containing "t=1" are skipped and keep their data; onPause clears it
				// instead.
				if(!uri.toString().contains("t=1")){
					// The marker must sit after position 0; a URI that starts with it is ignored.
					if(urlIndex>0){
						String url = "http:" + WebParams.BASE_URL_WITH_APP + "DownloadApp/index?"+uri.toString().substring(urlIndex+"DownloadApp?".length());
						UrlInfo urlInfo = ConstantUtil.handlerUrl(url);
						BookInfoNew bookInfoNew = DBUtils.getInstance().getBookInfobyBookId(urlInfo.getBookId());
						if(bookInfoNew==null){
							DownloadHandle.getInstance().handleDownload(url, false, "",bookFragment,listenFragment,HomeActivity.this,null);
						}else {
							ToastUtils.showToast("当前图书已存在，请前往书架查看。");
						}
					}
					// Cleared so the same URI is not handled again on the next resume.
					intent.setData(null);
				}
			}
		}
	}
	
	public static int getWindowWidth() {
		return rootView.getMeasuredWidth();
	}
	
	public static int getWindowHeight() {
		return rootView.getMeasuredHeight();
	}
	
	/**
	 * Returns the top edge of the window's visible frame, which this code treats as the status bar
	 * height.
	 */
	public static int getStatueBarHeight(){
		Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        return frame.top;
	}
	
	@Override
	public int getMenuTag(){
		// Reads the "webView" extra, 0 when absent; the online book city button starts YunActivity
		// with 1.
		return getIntent().getIntExtra("webView", 0);
	}
	
	/**
	 * Copies the bundled sample book and downloads any URL embedded in the APK only while the
	 * "firstInstall" preference is true, then stores false so this runs once.
	 */
	private void firstLoad(){
		boolean firstInstall = ConstantUtil.getPreference(HomeActivity.this, "firstInstall");
		if(firstInstall){
			copyBook("134827.txt","134827.png","134827","股神说");
			String url = FileUtils.getUrlFromApk(HomeActivity.this);
			if(url!=null&&!url.isEmpty()){
				DownloadHandle.getInstance().handleDownload(url, false, "",bookFragment,listenFragment,HomeActivity.this,null);	
			}
		}
		ConstantUtil.savePreference(HomeActivity.this, "firstInstall", false);
	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views; firstLoad runs before initView.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (destroyed) {
				return;
			}
			dialog.dismiss();
			firstLoad();
			initView();
			InitImageView();
		}
	};

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		FBReaderApplication.CURRENT_ACTIVITY = this;
		LogUtils.e("-------onResume",this.getIntent()+"onResume");
		long currentTime = System.currentTimeMillis();
		// Resumes within one second of the last handled one are skipped; for example, a resume at
		// 5000 ms is handled and one at 5600 ms is not.
		if((currentTime - lastResumeTime) > 1000){
			lastResumeTime = currentTime;
			downloadFromIntent(this.getIntent());
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.e("-------onNewIntent",intent+"onNewIntent");
		long currentTime = System.currentTimeMillis();
		// A new intent arriving within one second of the last adopted one is dropped, and the old
		// intent stays current.
		if((currentTime - lastNewIntentTime) > 1000){
			lastNewIntentTime = currentTime;
			setIntent(intent);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Clearing the data here stops a kept URI from being downloaded again on the next resume.
		getIntent().setData(null);
		LogUtils.e("------onPause","onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.e("------onStop","onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Drops a pending migration message; a message sent after this point is stopped by the
		// destroyed flag.
		handler.removeCallbacksAndMessages(null);
		dialog.dismiss();
		// Cleared only if it still belongs to this instance, so a newer instance's view is kept.
		if (rootView == getWindow().getDecorView()) {
			rootView = null;
		}
		LogUtils.e("------onDestroy","onDestroy");
	}

	private void initView() {	
		initViewPager();	
		shadowOpen = (ImageView) findViewById(R.id.ib_shadow_open);
		shadowOpen.setOnClickListener(this);
		codeScan = (ImageView) findViewById(R.id.ib_scan_code);
		codeScan.setOnClickListener(this);

		iv_bookcity_online = (ImageView) findViewById(R.id.iv_bookcity_online);
		iv_bookcity_online.setOnClickListener(this);
		
		ll_tabs_menu_parent = (LinearLayout)findViewById(R.id.ll_tabs_menu_parent);
		tabLookBook = (TextView) findViewById(R.id.tv_tab_look);
		// Tab indices 0 and 1 match the fragment order built in initViewPager.
		tabLookBook.setOnClickListener(new MyOnClickListener(0));
		tabListenBook = (TextView) findViewById(R.id.tv_tab_listen);
		tabListenBook.setOnClickListener(new MyOnClickListener(1));
		iv_tab_cursor = (ImageView) findViewById(R.id.iv_tab_cursor);
	}

	private void initViewPager() {
		// List order defines the pages: 0 is the book fragment, 1 the listen fragment.
		mMainFragments = new ArrayList<Fragment>();
		bookFragment = new BookFragment();
		mMainFragments.add(bookFragment);	
	    listenFragment = new ListenFragment();
	    mMainFragments.add(listenFragment);
		mPager = (ViewPager) findViewById(R.id.vp_home_pager);
		mPager.setAdapter(new MPagerAdapter(getSupportFragmentManager()));

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Same value as SCANNER_REQUEST_CODE; a cancelled scan downloads nothing.
		case 21:
			if (resultCode == RESULT_OK) {
				download(data);
			}
			break;
		case 2:
			// Repeats the last scanned URL whatever the result code.
			download(null);
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Page where the cursor animation last ended; the next animation starts from it.
	 */
	private int currIndex = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.ib_shadow_open:
			if(sm != null)
				sm.toggle();
			break;
		case R.id.ib_scan_code:
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// The first tap always passes because lastClickTime starts at 0; a tap at 10800 ms
			// after one at 10000 ms is ignored.
			if(currentTime - lastClickTime > MIN_CLICK_DELAY_TIME){
				lastClickTime = currentTime;
				scanCode();
			}
			break;
		case R.id.iv_bookcity_online :
				Intent intent = new Intent(this,YunActivity.class);
				intent.putExtra("webView",1);
				startActivity(intent);
			break; 
		default:
			break;
		}
	}



	private void scanCode() {
		Intent intent = new Intent(HomeActivity.this, CaptureActivity.class);
		startActivityForResult(intent, SCANNER_REQUEST_CODE);
	}

	private void download(Intent data) {
		String scanResult = mUrl;
		// A returned scan result replaces mUrl; with no data the previous mUrl is used, which is
		// null if nothing has been scanned yet.
		if(data != null){
			scanResult = data.getExtras().getString("result");	
			mUrl = scanResult;
		}
		Log.e("HomeActivity","scanResult="+scanResult);
		DownloadHandle.getInstance().handleDownload(scanResult, false, "",bookFragment,listenFragment,HomeActivity.this,null);
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private int currentPos = 0;
		private int currentPageScrollStatus;
		@Override
		public void onPageSelected(int position) {
			
			// 第一页全屏可滑出侧边菜单，其他页仅边缘可滑出
			switch(position){
			case 0:
				getSlidingMenu().setTouchModeAbove(1);
				break;
				default:				
					getSlidingMenu().setTouchModeAbove(0);
				break;
				
			}

			setCurrentPos(position);
		
			// Keeps the previous width when the label has not been laid out yet and reports 0.
			if(tabLookBook.getWidth() != 0){				
				textViewWidth = tabLookBook.getWidth();		
			}
			// The cursor moves by whole label widths; with 200 px labels, going from page 0 to 1
			// translates it from 0 to 200 px.
			Animation animation = new TranslateAnimation(
					textViewWidth * currIndex, textViewWidth * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			iv_tab_cursor.startAnimation(animation);
			setTextTitleSelectedColor(position);
			// The cursor is one third of a label wide, e.g. 66 px for a 200 px label.
			setImageViewWidth(textViewWidth/3);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// While on page 1 and dragging with zero pixel offset, the user is pulling past the
			// last page, so YunActivity opens; the status is reset to idle so one drag opens it
			// once.
			if(currentPos == 1 && positionOffsetPixels == 0 && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING){
				currentPageScrollStatus = ViewPager.SCROLL_STATE_IDLE;
				Intent intent = new Intent(HomeActivity.this,YunActivity.class);
				startActivity(intent);
			}
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			currentPageScrollStatus = state;
			
		}	
		public void setCurrentPos(int position ){
			currentPos = position;
		}
	}

	public class MPagerAdapter extends FragmentPagerAdapter {

		public MPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Backed by mMainFragments, so the pager shows exactly the fragments built in
			// initViewPager.
			return mMainFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mMainFragments.get(position);
		}

	}
	
	public void notifyListenBook() {
		listenFragment.addNewListenTask() ;
	}
	
	/**
	 * Static, so the last measured label width outlives this instance.
	 */
	private static int textViewWidth = 0;
	private void setTextTitleSelectedColor(int index){
		TextView mTextView;
		// The pager's current child-view count sets how many tab labels are recoloured; child i of
		// the tab row gets the first colour when it is the selected page, otherwise the second.
		int count = mPager.getChildCount();
		for(int i = 0; i < count; i++){
			mTextView = (TextView)ll_tabs_menu_parent.getChildAt(i);
			if(index == i)
				mTextView.setTextColor(0xffc74949);
			else
				mTextView.setTextColor(0xffc7c7cc);
		}
	}
	
	private void setImageViewWidth(int width){
		// Layout params are reassigned only when the width changes, avoiding a layout pass on
		// every page change.
		if(width != iv_tab_cursor.getWidth() ){
		ViewGroup.LayoutParams laParams = iv_tab_cursor.getLayoutParams();
		laParams.width = width;
		iv_tab_cursor.setLayoutParams(laParams);
		}
	}
	
	/**
	 * 设置滑动条的位移初始值
	 */	
	private void InitImageView() {
	
		Matrix matrix = new Matrix();
		// A zero translation resets the cursor image to its starting offset.
		matrix.postTranslate(0, 0);
		iv_tab_cursor.setImageMatrix(matrix);
	}
	

	@Override
	public void onChapterNumberChanged(DownloadInfo downloadInfo) {
	}

	/** 下载管理器通知首页添加图书，转给MyBookFragment */
	public void addDownloadInfo(BookInfo bookInfo) {
		// Forwards the book to every MyBookFragment the fragment manager holds; with none, nothing
		// happens.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MyBookFragment)
				((MyBookFragment) fragment).addDownloadInfo(bookInfo);
		}
	}

	private void copyBook(String bookName,String pictureName,String bookId,String bookNameOut){
		// Both asset files are copied on every call, even when the book record already exists.
		String folderPath = ConstantUtil.getSDCardPath() + File.separator + "MicrobookRoom/Books";
		String localBookPath = folderPath+File.separator+bookName;
		FileUtils.copyFileFromAssets(this, bookName, localBookPath);
		String localCoverPath = ConstantUtil.getCoverPath(pictureName);
		FileUtils.copyFileFromAssets(this, pictureName, localCoverPath);
		BookInfoNew bookInfoNew = DBUtils.getInstance().getBookInfobyBookId(bookId);
		// A record is inserted only when no book with this id exists, so repeated calls add no
		// duplicates.
		if(bookInfoNew==null){
			BookInfoNew bookInfo = new BookInfoNew();
			bookInfo.setBookId(bookId);
			bookInfo.setBookCoverPath(localCoverPath);
			bookInfo.setBookPath(localBookPath);
			bookInfo.setReadNumPer(-1);
			bookInfo.setReadNum(-1);
			bookInfo.setBookState(4);
			bookInfo.setBookType(0);
			bookInfo.setBookName(bookNameOut);
			DBUtils.getInstance().addBook(bookInfo);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back key down shows an exit confirmation and returns true to consume the key; the
		// activity finishes only from the confirm button, while every other key goes to the
		// superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
			
			SweetAlertDialog.OnSweetClickListener confirmListener = new SweetAlertDialog.OnSweetClickListener() {
				
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					finish();
				}
			};
			SweetAlertDialog.OnSweetClickListener cancelListener = new SweetAlertDialog.OnSweetClickListener() {
				
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
				}
			};
			ConstantUtil.showMyAlertDialog(HomeActivity.this, "退出提示","确认退出微书房吗？", "退出", "取消", confirmListener, cancelListener,false);
			
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	

}
