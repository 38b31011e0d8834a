/*
 * Runs the audiobook player screen. It starts and binds MediaPlayerService for a book, taken from
 * the launching intent or, if absent, from the book id saved in shared preferences. It mirrors the
 * service's duration, position and play state onto the time labels, the 0–1000 progress bar and
 * the pause button. A Handler loop calls refreshNow and reschedules itself with the delay
 * refreshNow returns. Chapter changes come from the list page, the prev/next buttons or the
 * service's static currCapterPos. A two-page ViewPager holds a cover page and the chapter list,
 * with two dot views marking the selected page.
 */
package com.ixneren.microbookroom.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.fragment.MusicFragment;
import com.ixneren.microbookroom.fragment.MusicListFragment;
import com.ixneren.microbookroom.fragment.MusicPlayDetailFragment;
import com.ixneren.microbookroom.music.MusicUtils;
import com.ixneren.microbookroom.music.RepeatingImageButton;
import com.ixneren.microbookroom.service.MediaPlayerService;
import com.ixneren.microbookroom.utils.BitmapHelp;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ShareUtil;
import com.ixneren.microbookroom.utils.UIUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class MediaPlayerActivity extends FragmentActivity implements View.OnClickListener {

	private final String mTag="MediaPlaybackActivity";
	private static final int REFRESH = 1;
	private static final int QUIT = 2;
	/**
	 * Held in a static field, so it is shared by every instance of this screen; it is set on
	 * connect and nulled on disconnect, and most paths check it for null first.
	 */
	private static MediaPlayerService.Stub mService;
	
	private RepeatingImageButton mPrevButton;
	private ImageButton mPauseButton;
	private RepeatingImageButton mNextButton;
	private TextView mCurrentTime;
	private TextView mTotalTime;
	private boolean mSeeking = false;
	private boolean mDeviceHasDpad;
	private long mStartSeekPos = 0;
	/**
	 * Time of the last seek sent to the service; seeks from the bar are throttled to one every 250
	 * ms.
	 */
	private long mLastSeekEventTime;
	private ImageButton mBackButton;
	private TextView mAlbumName;
	

	private long mDuration;
	private LinearLayout mMusicBackground;
	private ViewPager mViewPager;
	private boolean paused;
	private int seekmethod;
	
	/**
	 * Position in ms to display instead of the service position while the user seeks; -1 means no
	 * override.
	 */
	private long mPosOverride = -1;
	private boolean mFromTouch = false;
	private ImageView mAudioPlayer;
	private List<MusicFragment> resFragments;
	private int currentPagerItem = 0;
	private List<View> dots;
	private BookInfoNew mBookInfo;
	private List<ChapterInfoNew> mChapters = new ArrayList<ChapterInfoNew>();
	SharedPreferences sharedPreferences;

	private boolean isTheSameBook;
	private TextView mTv_edit;
	private RelativeLayout mListen_edit;
	private boolean isEdit = false;
	/**
	 * Index into mChapters of the chapter this screen believes is playing; each refresh compares
	 * it with MediaPlayerService.currCapterPos.
	 */
	private int playCapterPos = 0;
	private Uri playCapterUri;
	private BitmapUtils mBitmapUtils;
	private ProgressBar mProgress;
	private ImageButton mPlayerFavour;
	private ImageButton mPlayerShare;
	/**
	 * Once bound, opens the book in the service at the chapter whose id matches the book's current
	 * chapter id.
	 */
	ServiceConnection osc = new ServiceConnection() {
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			mService = (MediaPlayerService.Stub) obj;

			// Picks the last chapter whose id matches; if none matches, playCapterPos keeps its
			// earlier value (0, or the service's index when the book was restored from
			// preferences).
			for (int i = 0; i < mChapters.size(); i++) {
				if (mChapters.get(i).getChapterId().equals(mBookInfo.getCurChapterId())) {
					playCapterPos = i;
				}
			}

			// The index returned by the service replaces the local guess.
			playCapterPos = mService.openBook(mBookInfo,playCapterPos);


			// onCreate's own call may return early while the service is unbound, so the title and
			// duration are filled in here.
			updateTrackInfo();
		}

		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audio_player);
		// Makes the hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mAudioPlayer = (ImageView) findViewById(R.id.iv_audio_player);
		mBitmapUtils = BitmapHelp.getBitmapUtils(UIUtils.getContext(),ConstantUtil.getCoverDir());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.book_bg);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.background);
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		mListen_edit = (RelativeLayout) findViewById(R.id.listen_edit);
		mListen_edit.setOnClickListener(this);
		mTv_edit = (TextView)findViewById(R.id.tv_edit);
		mTv_edit.setText("编辑");
		
		mBackButton = ((ImageButton) findViewById(R.id.ib_audio_player_back));
		mBackButton.setOnClickListener(this);
		mAlbumName = ((TextView) findViewById(R.id.tv_now_play_music_name));
		mMusicBackground =  ((LinearLayout) findViewById(R.id.ll_music_background));
		mCurrentTime = (TextView) findViewById(R.id.currenttime);
		mTotalTime = (TextView) findViewById(R.id.totaltime);
		mProgress = (ProgressBar) findViewById(android.R.id.progress);
		mViewPager = (ViewPager) findViewById(R.id.vp_list_music);

		mPrevButton = (RepeatingImageButton) findViewById(R.id.prev);
		mPrevButton.setOnClickListener(this);

		mPauseButton = (ImageButton) findViewById(R.id.pause);
		mPauseButton.requestFocus();
		mPauseButton.setOnClickListener(this);

		mNextButton = (RepeatingImageButton) findViewById(R.id.next);
		mNextButton.setOnClickListener(this);

		mPlayerFavour = (ImageButton) findViewById(R.id.ib_player_favour);
		mPlayerFavour.setOnClickListener(this);
		mPlayerShare = (ImageButton) findViewById(R.id.ib_player_share);
		mPlayerShare.setOnClickListener(this);


		seekmethod = 1;
		mDeviceHasDpad = (getResources().getConfiguration().navigation == Configuration.NAVIGATION_DPAD);

		mBookInfo = (BookInfoNew) getIntent().getSerializableExtra("mBookInfo");
		 isTheSameBook = getIntent().getBooleanExtra("isTheSameBook", false);
		LogUtils.i(mTag, isTheSameBook+"isTheSameBook");
		LogUtils.i(mTag,"mBookInfo="+ mBookInfo);
		// Without a book in the intent, falls back to the book id stored under "currentBookId" and
		// the service's current chapter index.
		if(mBookInfo == null){
			SharedPreferences preferences = getSharedPreferences(MediaPlayerService.CURRENT_OPEN_MEDIA,
					FBReaderApplication.MODE_PRIVATE);

			mBookInfo = DBUtils.getInstance().getBookInfobyBookId(preferences.getString("currentBookId", ""));
			playCapterPos = MediaPlayerService.currCapterPos;
		}
		// Fills the same list instance the chapter-list fragment was built with (that fragment is
		// created during field initialisation), so addAll keeps both sharing it.
		mChapters.addAll(DBUtils.getInstance().getChaptersByBookId(mBookInfo.getBookId(),4));
		Intent i = new Intent(FBReaderApplication.getApplication(), MediaPlayerService.class);
		// Starting the service as well as binding keeps it running after onDestroy unbinds.
		startService(i);
		
		bindService(i, osc, Context.BIND_AUTO_CREATE);



		mAudioPlayer.setBackgroundResource(R.drawable.rectangle);
		
		// Needs mBookInfo for the cover path, so it must run after the book lookup above.
		initResFragments();
		
		if (mProgress instanceof SeekBar) {
			SeekBar seeker = (SeekBar) mProgress;
			
			seeker.setOnSeekBarChangeListener(mSeekListener);
		}
		
		// Progress is kept in thousandths of the duration; refreshNow and the seek listener both
		// scale by 1000.
		mProgress.setMax(1000);
		
		updateTrackInfo();
		
		// Starts the refresh loop; refreshNow returns the delay before the next tick.
		queueNextRefresh(refreshNow());
	}
	protected void onStart() {
		super.onStart();
	};
	/**
	 * Created during field initialisation, before onCreate, and bound to the mChapters list
	 * reference; its callbacks use mService without a null check.
	 */
	MusicListFragment mMusicFragment = new MusicListFragment(mChapters, new MusicListFragment.Actions() {
		@Override
		public void playMedia(int position) {
			playCapterPos = position;
			isTheSameBook = true;
			ChapterInfoNew cin = mChapters.get(position);
			// Also marks the book as the same one, then refreshes the title and total time.
			mService.playChapter(position, 0);
			updateTrackInfo();
		}

		@Override
		public void reset(int listen_edit) {
			mService.reset(listen_edit);
			// When the argument equals the service's media count (e.g. 5 of 5), both time labels
			// are cleared to 00:00; otherwise the total time is re-read from the service.
			if (listen_edit==mService.getBookMedias().size()){
				mCurrentTime.setText("00:00");
				mTotalTime.setText("00:00");
			}else {
				mDuration = mService.duration();
				mTotalTime.setText(MusicUtils.makeTimeString(MediaPlayerActivity.this, mDuration / 1000));
			}
			GloableParams.currentPlayBookID = "";
		}

		@Override
		public void refreshPlayList(String currentPlayBookId) {
			mService.refreshPlayList(currentPlayBookId);
		}

	});
	@Override
	protected void onResume() {
        updateTrackInfo();

		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Removing pending REFRESH messages stops the handler from calling refreshNow after the
		// screen is gone.
		mHandler.removeMessages(REFRESH);
		unbindService(osc);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to HomeNewActivity, launching it first when it is not running, then closes
		// this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!isExsitMianActivity(HomeNewActivity.class)) {
				Intent intent = new Intent(this, HomeNewActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return false;
	}

	/**
	 * Resolves the activity's component, then scans up to 10 running tasks and returns true if any
	 * task's base activity is that component. It returns false when the component does not resolve
	 * or no task matches.
	 */
	private boolean isExsitMianActivity(Class<HomeNewActivity> homeTabActivityClass) {
		Intent intent = new Intent(this,homeTabActivityClass);
		ComponentName cmpName = intent.resolveActivity(getPackageManager());
		boolean flag = false;
		if (cmpName != null) { // 说明系统中存在这个activity
			ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
			for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
				if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
					return true;
				}
			}
		}
		return flag;
	}

	
	/**
	 * Does nothing until the service is bound. It refreshes the list page, shows the book name,
	 * and stores the service duration (ms) in mDuration, which the seek and progress maths rely
	 * on.
	 */
	private void updateTrackInfo() {
		if (mService == null) {
			return;
		}

		resFragments.get(1).refreshView();
		String path = mBookInfo.getBookName();
		if (path != null) {
			mAlbumName.setText(path);
		}
		mDuration = mService.duration();
		mTotalTime.setText(MusicUtils.makeTimeString(this, mDuration / 1000));
		
	}
	
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			mLastSeekEventTime = 0;
			mFromTouch = true;
		}
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser || (mService == null)) return;
			long now = SystemClock.elapsedRealtime();
			// onStartTrackingTouch resets mLastSeekEventTime to 0, so the first drag movement
			// seeks at once.
			if ((now - mLastSeekEventTime) > 250) {
				mLastSeekEventTime = now;
				// E.g. duration 200000 ms and progress 250 give a seek to 50000 ms.
				mPosOverride = mDuration * progress / 1000;
				try {
					mService.seekTo(mPosOverride);
					// Seeking while paused also starts playback.
					if (!mService.isPlaying()) {
						mService.play();
						setPauseButtonImage();
					}
				} catch (Exception e) {
					
				}

				// trackball event, allow progress updates
				if (!mFromTouch) {
					// For non-touch input the display is refreshed at once and the override
					// dropped; during a touch drag the override stays until tracking stops.
					refreshNow();
					mPosOverride = -1;
				}
			}
		}
		public void onStopTrackingTouch(SeekBar bar) {
			// Clearing the override makes the refresh loop show the service position again.
			mPosOverride = -1;
			mFromTouch = false;
		}
	};
	class MyPagerAdapter extends FragmentPagerAdapter {

		private List<MusicFragment> resFragments;

		public MyPagerAdapter(FragmentManager fm,List<MusicFragment> resFragments) {
			super(fm);
			this.resFragments = resFragments;
		}
		@Override
		public Fragment getItem(int position) {
			return resFragments.get(position);
		}
		@Override
		public int getCount() {
			return resFragments.size();
		}
	}
	/**
	 * Moves the dot highlight from the previously selected page to the new one; dots has only two
	 * entries, matching the two pages.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {

		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		@Override
		public void onPageSelected(int position) {
			currentPagerItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
	}
	private static final int AUTO_TAG  = 211;
	private static final int HAND_TAG  = 212;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_audio_player_back:
			if(!isExsitMianActivity(HomeNewActivity.class)) {
				Intent intent = new Intent(this, HomeNewActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.ib_player_share:
			shareBook();
			break;
		case R.id.listen_edit:
			// Editing needs both pages present; entering edit mode also switches the pager to the
			// list page.
			if (!isEdit) {
				if (resFragments.size()==2) {
					isEdit = true;
					resFragments.get(1).editListenList(isEdit);
					mTv_edit.setText("完成");
					mViewPager.setCurrentItem(1);
				}
			}else {
				if (resFragments.size()==2) {
					isEdit = false;
					mTv_edit.setText("编辑");
					resFragments.get(1).editListenList(isEdit);
				}
			}
			break;
		case R.id.pause:
			doPauseResume();
			break;
			
		case R.id.next:
			if (mService == null) return;
			prevAndNextAct(true,HAND_TAG);
			break;
		case R.id.prev:
			if (mService == null) return;
			prevAndNextAct(false,HAND_TAG);
			break;
		}
	}
	
	/**
	 * Page 0 is the cover and page 1 the chapter list; other methods reach the list through
	 * resFragments.get(1).
	 */
	private void initResFragments() {
		dots = new ArrayList<View>();
	
        dots.add(findViewById(R.id.v_dot0));
        dots.add(findViewById(R.id.v_dot1));
     
        resFragments = new ArrayList<MusicFragment>();
        
        resFragments.add(new MusicPlayDetailFragment(mBookInfo.getBookCoverPath()));

		resFragments.add(mMusicFragment);

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), resFragments);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());

	}
	/**
	 * A playing service shows the media_play drawable; paused or unbound shows media_pause.
	 */
	private void setPauseButtonImage() {
		try {
			if (mService != null && mService.isPlaying()) {
				mPauseButton.setBackgroundResource(R.drawable.media_play);
			} else {
				mPauseButton.setBackgroundResource(R.drawable.media_pause);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doPauseResume() {
		try {
			if (mService != null) {
				// Pausing clears GloableParams.currentPlayBookID and playing sets it to this
				// book's id; the display is then refreshed at once.
				if (mService.isPlaying()) {
					mService.pause();
					GloableParams.currentPlayBookID = "";
				} else {
					mService.play();
					GloableParams.currentPlayBookID = mBookInfo.getBookId();
				}
				refreshNow();
				setPauseButtonImage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	
	private void prevAndNextAct(boolean isNext,int Action_TAG) {
		if(isNext){
			mService.next();
		} else {
			mService.previous();
		}
		// Takes the service's new chapter index so refreshNow does not treat the change as a
		// mismatch.
		playCapterPos = MediaPlayerService.currCapterPos;
		resFragments.get(1).refreshView();
		updateTrackInfo();
	}

 
    /**
     * Any pending REFRESH is removed first, so at most one is queued; nothing is scheduled while
     * paused is true.
     */
    private void queueNextRefresh(long delay) {
        if (!paused) {
            Message msg = mHandler.obtainMessage(REFRESH);
            mHandler.removeMessages(REFRESH);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }
   
    /**
     * Returns the delay in ms until the next refresh: the time to the next whole second of
     * playback, or 500 when unbound or on an exception.
     */
    private long refreshNow() {
    	if(mService == null) {
    		return 500;
    	}
		try {
			// A chapter change made by the service refreshes the list and the track info.
			if (playCapterPos != MediaPlayerService.currCapterPos) {
				resFragments.get(1).refreshView();
				updateTrackInfo();
			}
			long pos = mPosOverride < 0 ? mService.getPosition() : mPosOverride;
			// A position past the duration is replaced by the override; with no override that is
			// -1, which falls to the 00:00 branch.
			if (pos > mDuration){
				pos=mPosOverride;
			}
			// E.g. position 61250 ms gives 750, so the next tick lands at 62000.
			long remaining = 1000 - (pos % 1000);
			if ((pos >= 0) && (mDuration > 0)) {
				mCurrentTime.setText(MusicUtils.makeTimeString(this, pos / 1000));
				
				// E.g. position 30000 of 120000 ms gives progress 250.
				mProgress.setProgress((int) (1000 * pos / mDuration));
			} else {
				// With an unknown duration or no valid position, shows 00:00 and a full bar.
				mCurrentTime.setText("00:00");
				mProgress.setProgress(1000);
			}


			setPauseButtonImage();
			return remaining;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 500;
    }
    private void shareBook() {
  		ShareUtil.setShareContent(this, mBookInfo);
  	}
  
    /**
     * REFRESH runs refreshNow and queues the next tick with its returned delay; QUIT and other
     * codes do nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
           
                case REFRESH:
                    long next = refreshNow();
                    queueNextRefresh(next);
                    break;
                
                case QUIT:
                    break;

                default:
                    break;
            }
        }
    };


	
}
