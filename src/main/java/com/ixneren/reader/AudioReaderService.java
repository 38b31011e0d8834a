/*
 * Runs as a foreground audiobook player that other parts of the app reach through LiveEventBus
 * channels rather than by binding. Client commands arrive on "audio_client_event" and go to
 * handleAudioClientEvent. It updates the shared playlist, current index and audio detail, then
 * fetches an episode path through ReaderBizManager, requests audio focus and hands the path to
 * RxAudioPlayerHook. While audio plays, a once-per-second ticker posts percentage progress on
 * "audio_server_event"; when its remaining time runs out, playEnd records progress and may advance
 * to the next episode. A sleep countdown and several stop and pause channels act on the same
 * player state; many of the state-changing methods are synchronized on the service, and the focus
 * flags are guarded by focusLock.
 */
package com.ixneren.reader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.foundation.media.PlayConfigHook;
import com.ixneren.microbookroom.foundation.media.RxAudioPlayerHook;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.SharedPreferenceUtil;
import com.ixneren.microbookroom.utils.StringUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.ixneren.reader.floatview.FloatWindowManager;
import com.ixneren.shelves.bean.ViewHisBean;
import com.jeremyliao.liveeventbus.LiveEventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Acts as its own focus listener, so both the pre-O and the O+ branches of requestFocus pass this
 * instance.
 */
public class AudioReaderService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Built once on Android O and above and kept, so releaseAudioFocus can abandon the same
     * request object.
     */
    private AudioAttributes mAudioAttributes;
    private AudioFocusRequest mFocusRequest;
    private Observer<AudioReaderEvent> mAudioEventObserver;
    private AudioManager mAudioManager;
    private Observer<AudioCountDownConfig> mConfigObserver;
    private Observer<AudioReaderEvent> mConfirmReqObserver;
    /**
     * Set when playback completes and only logged against startTime.
     */
    private long endTime;

    private Observer<Boolean> mExitEventObserver;
    private Observer<String> mOfflineObserver;
    private Observer<Boolean> mPauseEventObserver;
    /**
     * Sleep-timer ticker; startCountDown replaces it and stopCountDown cancels it.
     */
    private Subscription mCountDownSubscription;

    /**
     * Holds either the one-second start delay from playAudio or the progress ticker from
     * loadProgress; stopLoadProgress cancels whichever is active.
     */
    private Subscription mProgressSubscription;

    /**
     * Pending episode-path fetch; pause and stopPlay cancel it so a late result cannot start a
     * stale episode.
     */
    private Subscription mReadFileSubscription;

    /**
     * Active playback stream from RxAudioPlayerHook; disposing it stops delivery of the start,
     * error and completion callbacks.
     */
    private Disposable mPlayDisposable;

    private SharedPreferenceUtil sp;

    /**
     * Zero means playback has been requested but has not started yet; pauseCurrent uses this to
     * tell a preparing stream from a playing one.
     */
    private long startTime;
    
    /**
     * Codes 257 to 263 are commands received from clients; 513 to 520 are results this service
     * posts back.
     */
    public static final int PLAY = 258;
    /**
     * -1 means no episode is selected; getCurPlayData then returns null and sendCommand posts
     * nothing.
     */
    private int mCurIndex = -1;
    /**
     * Guards resumeOnFocusGain, playbackDelayed and playbackNowAuthorized across focus callbacks
     * and focus requests.
     */
    final Object focusLock = new Object();
    /**
     * Set on a transient focus loss only when audio was playing, so a later focus gain resumes
     * only what the loss interrupted.
     */
    private boolean resumeOnFocusGain = false;
    private boolean playbackDelayed = false;
    private boolean playbackNowAuthorized = false;
    /**
     * True after the player completes or after a still-preparing stream is cancelled; RESUME then
     * fetches the episode again instead of resuming the player.
     */
    private boolean pauseAsComplete = false;
    private List<EpisodesBean> mPlayList;
    private AudioDetailBean mAudioDetail;
    /**
     * Chosen in playAudio by whether the path starts with "http"; a local source reports 100
     * percent buffered and skips the network check on SEEK.
     */
    private boolean isLocalSource = false;

     public static final int TRY = 257;
     public static final int PAUSE = 259;
     public static final int RESUME = 260;
     public static final int LAST = 261;
     public static final int NEXT = 262;
     public static final int SEEK = 263;

     public static final int PLAY_SUCCESS = 513;
     public static final int PLAY_END = 514;
     public static final int PLAY_ERROR = 515;
     public static final int PLAY_PROGRESS = 516;
     public static final int PAUSE_SUCCESS = 517;
     public static final int RESUME_SUCCESS = 518;
     public static final int STOP_SUCCESS = 519;
     public static final int MOVE_SUCCESS = 520;

    /**
     * Last percentage (0 to 100) posted by the ticker; reset to 0 for a new episode and set to 100
     * at its end, and uploadProgress rounds and stores it.
     */
    private float tmpProgress = 0f;

    /**
     * Marks the service as running, goes foreground with notification id 1, and only then
     * subscribes to the event bus.
     */
    public void onCreate() {
        super.onCreate();
        this.sp = new SharedPreferenceUtil(this);
        this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ReaderBizManager.get().setReaderServiceState(true);
        Notification notification = new Notification();
        // From Android O on, a foreground service's notification needs a channel and a small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("audio", "听书播放", NotificationManager.IMPORTANCE_LOW));
            notification = new Notification.Builder(this, "audio").setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle("正在听书").build();
        }


        // Before Android O the bare Notification gets no builder, so these flags are all that mark
        // it as ongoing and not clearable.
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        notification.flags |= Notification.FLAG_NO_CLEAR;

        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        startForeground(1, notification);

        observeSth();
    }

    /**
     * Returning null means the service cannot be bound; all communication goes through the event
     * bus channels.
     */
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }



    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    /**
     * Progress is uploaded before stopPlay, because isPlaying reads the live player and would be
     * false after stopping. Observers are removed next so no event arrives during teardown.
     */
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("onDestroy", "音频服务关闭");
        if (isPlaying()) {
            uploadProgress();
        }
        removeObserver();
        releaseAudioFocus();
        stopPlay(false);

        FloatWindowManager.get().hide();
        stopCountDown();
        // A minute-based timer does not outlive the service and is reset to not-open; a
        // just-current setting is left as stored.
        if (ReaderBizManager.get().readAudioConfig().type == AudioCountDownConfig.WITH_MINUTES) {
            ReaderBizManager.get().saveAudioConfig(AudioCountDownConfig.notOpen());
        }
        ReaderBizManager.get().setReaderServiceState(false);
        
    }

    /**
     * Focus changes arrive from the system; pausing and resuming go through the same methods the
     * client commands use.
     */
    public void onAudioFocusChange(int state) {
        // Any other state, including AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, changes nothing.
        if (state == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            LogUtils.d("onAudioFocusChange", "短暂失去焦点");
            synchronized (this.focusLock) {
                // Captured under the lock before pausing, since pauseCurrent stops the player and
                // isPlaying would then read false.
                this.resumeOnFocusGain = isPlaying();
                this.playbackDelayed = false;
            }
            // Called outside focusLock; pauseCurrent synchronizes on the service itself.
            pauseCurrent();
        } else if (state == AudioManager.AUDIOFOCUS_LOSS) {
            LogUtils.d("onAudioFocusChange", "永久失去焦点");
            synchronized (this.focusLock) {
                // A permanent loss never auto-resumes, so the resume flag is cleared rather than
                // captured.
                this.resumeOnFocusGain = false;
                this.playbackDelayed = false;
            }
            pauseCurrent();
        } else if (state == AudioManager.AUDIOFOCUS_GAIN) {
            LogUtils.d("onAudioFocusChange", "获取到焦点");
            // Regaining focus clears the flags and resumes playback after a transient loss.
            if (this.playbackDelayed || this.resumeOnFocusGain) {
                // Read before the flags are cleared inside the lock; a gain that follows a delayed
                // request only clears flags and does not resume.
                boolean isResume = this.resumeOnFocusGain == true;
                synchronized (this.focusLock) {
                    this.playbackDelayed = false;
                    this.resumeOnFocusGain = false;
                }
                if (isResume) {
                    // A progress of 0 skips the seek in resumeCurrent and continues from the
                    // current position.
                    resumeCurrent(0.0f);
                }
            }
        }
    }

    /**
     * Cancels a pending fetch and any in-flight playback stream, stops the ticker and pauses the
     * player. Unlike pauseCurrent it neither records progress nor sets pauseAsComplete. It returns
     * true on every path, so the check in readAudioFileToPlay does not block.
     */
    private synchronized boolean pause(boolean isNotify) {
        if (!(this.mReadFileSubscription == null || this.mReadFileSubscription.isUnsubscribed())) {
            this.mReadFileSubscription.unsubscribe();
        }
        if (!(this.mPlayDisposable == null || this.mPlayDisposable.isDisposed())) {
            this.mPlayDisposable.dispose();
        }
        stopLoadProgress();
        if (isPlaying()) {
            getPlayer().pause();
        }
        // PAUSE_SUCCESS is posted only when a playlist exists, and sendCommand further drops it
        // when the current index is out of range.
        if (isNotify && this.mPlayList != null && !this.mPlayList.isEmpty()) {
            sendCommand(PAUSE_SUCCESS);
        }

        return true;
    }

    /**
     * Same teardown as pause but stops the player; STOP_SUCCESS reaches clients only when isNotify
     * is set and a current episode exists.
     */
    private synchronized boolean stopPlay(boolean isNotify) {
        if (!(this.mReadFileSubscription == null || this.mReadFileSubscription.isUnsubscribed())) {
            this.mReadFileSubscription.unsubscribe();
        }
        if (!(this.mPlayDisposable == null || this.mPlayDisposable.isDisposed())) {
            this.mPlayDisposable.dispose();
        }
        stopLoadProgress();
        if (isPlaying()) {
            getPlayer().stopPlay();
        }
        if (isNotify) {
            sendCommand(STOP_SUCCESS);
        }
        return true;
    }

    /**
     * False while the player has not been created yet.
     */
    private boolean isPlaying() {
        MediaPlayer player = getPlayer().getMediaPlayer();
        return player != null && player.isPlaying();
    }

    private RxAudioPlayerHook getPlayer() {
        return RxAudioPlayerHook.getInstance();
    }

    /**
     * Progress is a percentage from 0 to 100: with a 300000 ms duration, 25 seeks to 75000 ms.
     * Ignored while the duration is unknown.
     */
    private void seekProgress(float progress) {
        MediaPlayer player = getPlayer().getMediaPlayer();
        if (player != null && getDuration() > 0) {
            player.seekTo((int) ((((float) getDuration()) * progress) / 100.0f));
        }
    }

    private float getProgress() {
        int position = getPlayer().progress();
        int duration = getDuration();
        if (duration > 0) {
            return (float) ((position * 100) / (((float) duration) / 1000.0f));
        }
        return 0.0f;
    }

    /**
     * Returns milliseconds, preferring the episode's listed length; the player's own duration is
     * used only when the listed length is 0 and a player exists.
     */
    private int getDuration() {
        MediaPlayer player = getPlayer().getMediaPlayer();
        int duration = getEpisodeDuration(getCurPlayData());
        return (duration != 0 || player == null) ? duration : player.getDuration();
    }

    // Episode length is given as "mm:ss"; returns milliseconds
    private int getEpisodeDuration(EpisodesBean episodesBean) {
        int duration = 0;
        if (!(episodesBean == null || TextUtils.isEmpty(episodesBean.getAudioTimeMi()))) {
            String[] params = episodesBean.getAudioTimeMi().split(":");
            // For "12:05" this gives (12 * 60 + 5) * 1000 = 725000. A value without a colon or
            // with non-numeric parts throws from split indexing or parseInt.
            duration = ((Integer.parseInt(params[0]) * 60) + Integer.parseInt(params[1])) * 1000;
        }
        return duration;
    }

    /**
     * Returns whole seconds, truncated: a 725000 ms duration at position 125000 gives 600.
     */
    private int getRemainDuration() {
        MediaPlayer player = getPlayer().getMediaPlayer();
        if (player != null) {
            return (getDuration() - player.getCurrentPosition()) / 1000;
        }
        return 0;
    }

    /**
     * Plays the episode at startPage after fetching its path. The current index changes only once
     * the path arrives, so a failed fetch leaves the previous episode selected.
     */
    private synchronized void readAudioFileToPlay(final int startPage, final float initProgress) {
        int pageCount;
        // pageCount is the last valid index; an empty or missing list makes the whole call a
        // no-op.
        if (!(this.mPlayList == null || this.mPlayList.isEmpty() || (pageCount = this.mPlayList.size() - 1) < 0)) {
            int page = startPage;
            if (page < 0) {
                page = 0;
            }
            // A negative start is clamped to 0, and a start past the end does nothing;
            // pause(false) first cancels any previous fetch or stream.
            if (page <= pageCount && pause(false)) {
                final int toPlayPosition = page;
                this.mReadFileSubscription = ReaderBizManager.get().getAudioFilePath(this.mAudioDetail.getId(), this.mAudioDetail.getShId(), this.mPlayList.get(page)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                    public void onCompleted() {
                    }

                    // The error is reported against the still-current episode, so PLAY_ERROR is
                    // dropped when no valid index is selected yet.
                    public void onError(Throwable e) {
                        ToastUtils.showToast("资源文件获取失败：请检查网络");
                        AudioReaderService.this.sendCommand(PLAY_ERROR);
                    }

                    public void onNext(String path) {
                        LogUtils.d("readAudioFileToPlay", path);
                        AudioReaderService.this.mCurIndex = toPlayPosition;
                        tmpProgress = 0.0f;
                        // tmpProgress is reset first, so the newly selected episode is recorded
                        // with progress 0 before it plays.
                        AudioReaderService.this.uploadProgress();
                        // When focus is refused the path is discarded and nothing plays; a delayed
                        // grant also returns true and playback starts.
                        if (AudioReaderService.this.requestFocus()) {

                            AudioReaderService.this.playAudio(path, initProgress);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true for a granted or delayed request and false otherwise, showing a toast on
     * failure.
     */
    private boolean requestFocus() {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mFocusRequest == null) {
                if (mAudioAttributes == null) {
                    mAudioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();
                }
                mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(mAudioAttributes)
                        .setWillPauseWhenDucked(true)
                        .setOnAudioFocusChangeListener(this)
                        .build();
            }
            result = mAudioManager.requestAudioFocus(mFocusRequest);
        } else {
            result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        synchronized (focusLock) {
            switch (result) {
                case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                    playbackNowAuthorized = true;
                    LogUtils.d("requestFocus", "焦点获取成功");
                    return true;
                case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                    // Marks the delay so the next AUDIOFOCUS_GAIN in onAudioFocusChange clears it.
                    playbackDelayed = true;
                    playbackNowAuthorized = false;
                    LogUtils.d("requestFocus", "焦点延时获取成功");
                    return true;
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    playbackNowAuthorized = false;
                    LogUtils.d("requestFocus", "焦点获取失败");
                    ToastUtils.showToast("音频服务请求失败");
                    return false;
                default:
                    ToastUtils.showToast("音频服务请求失败");
                    return false;
            }
        }


    }


    /**
     * Uses the stored request when one was built on Android O and above, otherwise the
     * listener-based call; any exception is only logged.
     */
    public void releaseAudioFocus() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mFocusRequest != null) {
                mAudioManager.abandonAudioFocusRequest(mFocusRequest);
            } else {
                mAudioManager.abandonAudioFocus(this);
            }
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
    }


    /**
     * Starts the player for one path and wires its three callbacks: start posts PLAY_SUCCESS and
     * schedules the ticker, error posts PLAY_ERROR, and completion checks whether only the
     * buffered part was played.
     */
    private synchronized void playAudio(String path, final float initProgress) {
        this.pauseAsComplete = false;

        PlayConfigHook.Builder playConfigHook;
        if (path.startsWith("http")) {
            playConfigHook = PlayConfigHook.url(path).streamType(AudioManager.STREAM_MUSIC);
            this.isLocalSource = false;
        } else {
            playConfigHook = PlayConfigHook.file(new File(path)).streamType(AudioManager.STREAM_MUSIC);
            this.isLocalSource = true;
        }
        RxAudioPlayerHook.PlayEventReceiver playEventReceiver = new RxAudioPlayerHook.PlayEventReceiver() {

            // Restarts the ticker from the new position, since SEEK stops it before seeking.
            @Override
            public void onSeekComplete() {
                if (isPlaying()) {
                    loadProgress();
                }
            }
        };
        // Clearing startTime marks the stream as preparing until the start callback fires.
        this.startTime = 0;
        this.endTime = 0;
        this.mPlayDisposable = getPlayer().play(playConfigHook.build(), playEventReceiver).
                subscribeOn(Schedulers.io()).
                observeOn(com.ixneren.microbookroom.foundation.rxandroid2.schedulers.AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Boolean>() {
                    public void accept(Boolean aBoolean) throws Exception {
                        startTime = System.currentTimeMillis();

                        sendCommand(PLAY_SUCCESS);
                        // Waits one second before applying the initial seek and starting the
                        // ticker; it is stored in mProgressSubscription so a pause during that
                        // second cancels it.
                        mProgressSubscription = Observable.timer(1, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                            public void call(Long aLong) {
                                if (initProgress > 0.0f) {
                                    seekProgress(initProgress);
                                }
                                loadProgress();
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    public void accept(Throwable throwable) throws Exception {
                        sendCommand(PLAY_ERROR);
                        stopLoadProgress();
                        // The buffer is reset on failure so a later attempt does not reuse a
                        // partial download.
                        getPlayer().resetBuffer();
                    }
                }, new Action() {
                    public void run() throws Exception {

                        endTime = System.currentTimeMillis();
                        LogUtil.d("播放结束，实际播放时长：" + (endTime - startTime));

                        // Set before the buffer check so RESUME fetches the episode again whether
                        // or not playback was interrupted.
                        pauseAsComplete = true;
                        int bufferPercent = getBufferedPecent();

                        // A buffered share strictly between 0 and 100 means the player ran out of
                        // downloaded data: at 40 percent it pauses and shows a toast. Local
                        // sources report 100, so they skip this branch.
                        if (!(bufferPercent == 0 || bufferPercent >= 100)) {
                            LogUtil.d("只是播完了缓冲文件，置为暂停状态" + getPlayer().progress());
                            pauseCurrent();

                            ToastUtils.showToast("缓冲资源播放完毕");
                        }
                        getPlayer().resetBuffer();
                    }
                });
    }

    // Ticks once per second over the remaining time and reports progress as a percentage
    private void loadProgress() {
        stopLoadProgress();
        // Whole seconds, used as the denominator of the percentage below.
        final int duration = getDuration() / 1000;
        final int remain = getRemainDuration();
        LogUtil.d("剩余时长：" + remain);
        // Nothing left to play goes straight to playEnd, so the end of an episode is driven by
        // this timer and not by player completion.
        if (remain > 0) {
            // take(remain + 1) gives ticks that count down from remain to 0. With a 600 s duration
            // and 450 s remaining, the first percent is (600 - 450) * 100 / 600 = 25 and the last
            // is 100.
            this.mProgressSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .onBackpressureDrop()
                    .take(remain + 1)
                    .map(new Func1<Long, Long>() {
                        public Long call(Long aLong) {
                            return Long.valueOf(((long) remain) - aLong.longValue());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        // Runs after the tick for 0, that is roughly remain seconds after
                        // starting, unless stopLoadProgress cancels it first.
                        public void onCompleted() {
                            playEnd();
                        }

                        public void onError(Throwable e) {
                        }

                        public void onNext(Long count) {
                            LogUtil.d(String.valueOf(count));

                            // duration is at least 1 here, because a duration under 1000 ms makes
                            // remain 0 and takes the playEnd path instead.
                            float percent = (duration - count.longValue()) * 100.0f / duration;

                            tmpProgress = percent;
                            sendCommand(PLAY_PROGRESS, percent);
                        }
                    });
            return;
        }
        playEnd();
    }

    /**
     * Posts PLAY_END, records the episode as 100 percent and then either stops or advances.
     */
    private void playEnd() {
        LogUtil.d("当前剧集倒计时结束");
        sendCommand(514);
        stopLoadProgress();
        tmpProgress = 100;
        uploadProgress();
        // A play-until-end-of-episode timer is consumed here: the config returns to not-open and
        // no next episode starts.
        if (ReaderBizManager.get().readAudioConfig().type == AudioCountDownConfig.JUST_CURRENT) {
            LogUtil.d("当前设置为 播完当前剧集");
            ReaderBizManager.get().saveAudioConfig(AudioCountDownConfig.notOpen());
            updateCountDownText("定时关闭");
            return;
        }
        // Automatic advance happens only for a logged-in user; otherwise playback just stays
        // ended.
        if (UserInfoManager.get().isLogin()) {
            playNext(true, mCurIndex + 1);
        }
    }

    /**
     * Safe to call repeatedly; it only unsubscribes a still-active subscription.
     */
    private void stopLoadProgress() {
        if (this.mProgressSubscription != null && !this.mProgressSubscription.isUnsubscribed()) {
            this.mProgressSubscription.unsubscribe();
        }
    }




    /**
     * Applies one client command. The incoming event's audioDetail is read without a null check,
     * so every event must carry one.
     */
    private synchronized void handleAudioClientEvent(AudioReaderEvent audioPlayEvent) {
        int command = audioPlayEvent.command;
        // A different audio title, or none loaded yet, resets the index to -1 and stops the player
        // silently before the command runs.
        if (!(this.mAudioDetail != null && this.mAudioDetail.getId() == audioPlayEvent.audioDetail.getId())) {
            mCurIndex = -1;
            stopPlay(false);
        }
        switch (command) {
            case TRY:
                LogUtils.d("handleAudioClientEvent", "试听");
                this.mAudioDetail = audioPlayEvent.audioDetail;
                this.mPlayList = audioPlayEvent.playList;
                // A trial always starts from the first episode.
                readAudioFileToPlay(0, audioPlayEvent.seekProgress);
                return;
            case PLAY:
                LogUtils.d("handleAudioClientEvent", "播放");
                int startPage = audioPlayEvent.seekPosition;
                // A seekPosition of -1 or below keeps the current index; after the reset above
                // that index is -1, which readAudioFileToPlay clamps to 0.
                if (startPage <= -1) {
                    startPage = this.mCurIndex;
                }
                this.mAudioDetail = audioPlayEvent.audioDetail;
                this.mPlayList = audioPlayEvent.playList;
                readAudioFileToPlay(startPage, audioPlayEvent.seekProgress);
                return;
            case PAUSE:
                LogUtils.d("handleAudioClientEvent", "暂停");
                pauseCurrent();
                return;
            case RESUME:
                LogUtils.d("handleAudioClientEvent", "继续");
                if (requestFocus()) {

                    // After completion or a cancelled start the player holds nothing to resume, so
                    // the current episode is fetched again at the requested progress.
                    if (this.pauseAsComplete) {
                        this.pauseAsComplete = false;

                        readAudioFileToPlay(this.mCurIndex, audioPlayEvent.seekProgress);
                        return;
                    } else if (audioPlayEvent.isReplay) {
                        readAudioFileToPlay(this.mCurIndex, 0.0f);
                        return;
                    } else {
                        resumeCurrent(audioPlayEvent.seekProgress);
                        return;
                    }
                } else {
                    return;
                }
            case LAST:
                LogUtils.d("handleAudioClientEvent", "上一首");
                pauseCurrent();
                this.mAudioDetail = audioPlayEvent.audioDetail;
                this.mPlayList = audioPlayEvent.playList;
                // LAST and NEXT only move the index and post MOVE_SUCCESS; nothing starts playing
                // here.
                playLast(audioPlayEvent.seekPosition);
                return;
            case NEXT:
                LogUtils.d("handleAudioClientEvent", "下一首");
                pauseCurrent();
                this.mAudioDetail = audioPlayEvent.audioDetail;
                this.mPlayList = audioPlayEvent.playList;
                playNext(false, audioPlayEvent.seekPosition);
                return;
            case SEEK:
                LogUtils.d("handleAudioClientEvent", "调整进度");
                // Seeking a streamed source needs the network. Without it, playback is paused instead.
                if (!this.isLocalSource && !ConstantUtil.isNetworkConnected(this)) {
                    ToastUtils.showToast("请检查网络连接");
                    pauseCurrent();
                    return;
                }
                // The ticker is stopped before seeking and restarted by onSeekComplete if audio is
                // still playing.
                stopLoadProgress();
                seekProgress(audioPlayEvent.seekProgress);
                return;
            default:
                return;
        }
    }

    /**
     * dstPosition is the target index chosen by the client; only negative values are rejected
     * here.
     */
    private synchronized void playLast(int dstPosition) {
        if (this.mPlayList != null && !this.mPlayList.isEmpty()) {
            if (dstPosition >= 0) {
                this.mCurIndex = dstPosition;

                // 520 is MOVE_SUCCESS; sendCommand drops it if the index lies beyond the list.
                sendCommand(520);

            } else {
                ToastUtils.showToast("已经是第一首");
            }
        }
    }

    /**
     * Automatic advance from playEnd plays at once only on Wi-Fi or when the stored "wifi"
     * preference is true; otherwise it just moves the index. A manual next always just moves.
     */
    private synchronized void playNext(boolean isAuto, int dstPosition) {
        if (this.mPlayList != null && !this.mPlayList.isEmpty()) {
            if (dstPosition > this.mPlayList.size() - 1) {
                ToastUtils.showToast("已经是最后一首");
            } else if (isAuto) {
                if (ConstantUtil.isNetworkConnected(this)) {

                    if (ConstantUtil.isWifi(this) || ((Boolean) this.sp.getData("wifi", false)).booleanValue()) {
                        readAudioFileToPlay(dstPosition, 0.0f);
                        return;
                    } else {
                        ToastUtils.showToast("请前往我的——右上角设置允许使用流量播放");
                        moveToNext(dstPosition);
                        return;
                    }
                } else {
                    ToastUtils.showToast("请检查网络");
                    moveToNext(dstPosition);
                }
            } else {
                moveToNext(dstPosition);
            }
        }
    }

    /**
     * Stops the player without notifying, updates the index and posts MOVE_SUCCESS (520), so the
     * client decides whether to start playback.
     */
    private void moveToNext(int dstPosition) {
        if (isPlaying()) {
            stopPlay(false);
        }
        this.mCurIndex = dstPosition;

        sendCommand(520);
    }

    /**
     * Unlike pause(), this records progress first and leaves a pending fetch running. It cancels
     * a playback subscription only while still preparing, in which case a later RESUME fetches
     * again.
     */
    private synchronized void pauseCurrent() {
        uploadProgress();
        // startTime is still 0 only before the start callback has fired.
        if (this.startTime == 0 && !(this.mPlayDisposable == null || this.mPlayDisposable.isDisposed())) {
            this.mPlayDisposable.dispose();
            this.pauseAsComplete = true;
        }
        stopLoadProgress();
        if (isPlaying()) {
            getPlayer().pause();
        }

        if (this.mPlayList != null && !this.mPlayList.isEmpty()) {
            sendCommand(PAUSE_SUCCESS);
        }
    }

    /**
     * Does nothing while the duration is unknown or audio is already playing; otherwise it applies
     * an optional percentage seek, resumes, and restarts the ticker from the new remaining time.
     */
    private synchronized void resumeCurrent(float initProgerss) {
        if (getDuration() > 0 && !isPlaying()) {
            if (initProgerss > 0.0f) {
                seekProgress(initProgerss);
            }
            getPlayer().resume();

            loadProgress();

        }
    }

    /**
     * Stores the rounded tmpProgress for the current episode locally and on the server; does
     * nothing without an audio detail or a valid current index.
     */
    private void uploadProgress() {
        float progress = tmpProgress;
        EpisodesBean curPlayData = getPlayData(mCurIndex);
        if (!(this.mAudioDetail == null || curPlayData == null)) {
            LogUtil.d("上报剧集：" + this.mAudioDetail.getName() + "-" + curPlayData.getShId() + curPlayData.getName());


            int percent = Math.round(progress);

            // With a local file for the episode, a full history record is built from the stored
            // book info; otherwise only the listen history keyed by the audio id is updated.
            if (!TextUtils.isEmpty(ReaderBizManager.get().getLocalAudioFilePath(this.mAudioDetail.getShId(), curPlayData))) {
                ViewHisBean viewHis = new ViewHisBean();
                BookInfoNew bookInfoNew = DBUtils.getInstance().getBookInfoByShId(this.mAudioDetail.getShId());
                viewHis.setBookName(bookInfoNew.getBookName());
                viewHis.setEpisodeName(curPlayData.getName());
                viewHis.setBookShId(this.mAudioDetail.getShId());
                viewHis.setBookDecPath(bookInfoNew.getBookDecPath());
                viewHis.setBookCoverPath(bookInfoNew.getBookCoverPath());
                viewHis.setResourceType("AUDIO");
                viewHis.setDate(StringUtils.date2String2(new Date()));
                viewHis.setBookId("" + this.mAudioDetail.getId());
                viewHis.setReadNumPer(percent);
                DBUtils.getInstance().addViewHis(viewHis);
            } else {
                DBUtils.getInstance().updateListenViewHis(this.mAudioDetail.getId() + "", percent, curPlayData.getName());
            }


            DBUtils.getInstance().updateBookListenProcess(this.mAudioDetail.getShId(), curPlayData.getShId(), curPlayData.getName(), percent);
            // Listened seconds derived from the percentage: 600 s at 25 percent gives 150. A
            // result of 0 is sent as 1.
            int realDuration = (int) ((((float) getDuration()) / 1000.0f) * progress / 100.0f);

            ReaderBizManager.get().uploadAudioProgressFix(this.mAudioDetail.getShId(), curPlayData.getShId(), realDuration > 0 ? realDuration : 1).subscribe(new Subscriber<String>() {
                public void onCompleted() {
                }

                public void onError(Throwable e) {
                }

                public void onNext(String s) {


                    // Each successful upload notifies "read_back" listeners with an empty payload;
                    // upload errors are ignored.
                    LiveEventBus.get().with("read_back").post("");

                    LogUtil.d(s);
                }
            });
        }
    }

    /**
     * observeForever ties these observers to no lifecycle, so removeObserver in onDestroy must
     * unregister each one.
     */
    private void observeSth() {
        LiveEventBus.get().with("audio_client_event", AudioReaderEvent.class).observeForever(getAudioEventObserver());
        LiveEventBus.get().with("exit_success", Boolean.class).observeForever(getExitEventObserver());
        LiveEventBus.get().with("offline_success", String.class).observeForever(getOfflineObserver());
        LiveEventBus.get().with("pause_success", Boolean.class).observeForever(getPauseEventObserver());

        LiveEventBus.get().with("audio_countdown_config", AudioCountDownConfig.class).observeForever(getConfigEventObserver());
        LiveEventBus.get().with("audio_play_confirm", Boolean.class).observeForever(getConfirmReqObserver());

        // Installs a process-wide RxJava 2 error handler that only logs, replacing the default
        // behaviour for errors that cannot be delivered.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            public void accept(Throwable throwable) throws Exception {
                LogUtils.d("RxError", throwable.getMessage());
            }
        });
    }

    /**
     * Works because the lazy getters return the same cached instances that observeSth registered.
     */
    private void removeObserver() {
        LiveEventBus.get().with("audio_client_event", AudioReaderEvent.class).removeObserver(getAudioEventObserver());

        LiveEventBus.get().with("exit_success", Boolean.class).removeObserver(getExitEventObserver());

        LiveEventBus.get().with("offline_success").removeObserver(getOfflineObserver());
        LiveEventBus.get().with("pause_success", Boolean.class).removeObserver(getPauseEventObserver());

        LiveEventBus.get().with("audio_countdown_config", AudioCountDownConfig.class).removeObserver(getConfigEventObserver());
        LiveEventBus.get().with("audio_play_confirm", Boolean.class).removeObserver(getConfirmReqObserver());
    }

    /**
     * Each getter creates its observer once and caches it, so registration and removal use the
     * same object.
     */
    private Observer getAudioEventObserver() {
        if (this.mAudioEventObserver == null) {
            this.mAudioEventObserver = new Observer<AudioReaderEvent>() {
                public void onChanged(@Nullable AudioReaderEvent audioPlayEvent) {
                    handleAudioClientEvent(audioPlayEvent);
                }
            };
        }
        return this.mAudioEventObserver;
    }

    /**
     * Progress is uploaded here and again in onDestroy while audio is still playing; stopSelf then
     * runs the teardown there.
     */
    private Observer getExitEventObserver() {
        if (this.mExitEventObserver == null) {
            this.mExitEventObserver = new Observer<Boolean>() {
                public void onChanged(@Nullable Boolean aBoolean) {
                    if (isPlaying()) {
                        uploadProgress();
                    }
                    AudioReaderService.this.stopSelf();
                }
            };
        }
        return this.mExitEventObserver;
    }

    private Observer getOfflineObserver() {
        if (this.mOfflineObserver == null) {
            this.mOfflineObserver = new Observer<String>() {
                public void onChanged(@Nullable String message) {
                    if (isPlaying()) {
                        uploadProgress();
                    }
                    AudioReaderService.this.stopSelf();
                }
            };
        }
        return this.mOfflineObserver;
    }

    /**
     * An external pause request takes the same path as a client PAUSE, including the progress
     * upload.
     */
    private Observer getPauseEventObserver() {
        if (this.mPauseEventObserver == null) {
            this.mPauseEventObserver = new Observer<Boolean>() {
                public void onChanged(@Nullable Boolean aBoolean) {
                    pauseCurrent();
                }
            };
        }
        return this.mPauseEventObserver;
    }

    /**
     * A not-open or just-current setting cancels the minute timer and posts its label; playEnd
     * handles the just-current stop. Any other type starts a timer only when minutes is positive.
     */
    private Observer getConfigEventObserver() {
        if (this.mConfigObserver == null) {
            this.mConfigObserver = new Observer<AudioCountDownConfig>() {
                public void onChanged(@Nullable AudioCountDownConfig config) {
                    if (config.type == AudioCountDownConfig.NOT_OPEN) {
                        stopCountDown();
                        updateCountDownText("定时关闭");
                    } else if (config.type == AudioCountDownConfig.JUST_CURRENT) {
                        stopCountDown();
                        updateCountDownText("当前剧集");
                    } else if (config.minutes > 0) {
                        startCountDown(config.minutes);
                    }
                }
            };
        }
        return this.mConfigObserver;
    }

    // Answers whether the requested episode is available as a local file
    private Observer getConfirmReqObserver() {
        if (this.mConfirmReqObserver == null) {
            this.mConfirmReqObserver = new Observer<AudioReaderEvent>() {
                public void onChanged(@Nullable AudioReaderEvent audioPlayEvent) {
                    AudioDetailBean audioDetailBean = audioPlayEvent.audioDetail;
                    if (audioDetailBean == null) {
                        LiveEventBus.get().with("audio_play_response").post(false);
                        return;
                    }
                    List<EpisodesBean> playList = audioPlayEvent.playList;
                    switch (audioPlayEvent.command) {
                        case AudioReaderService.TRY:
                        case AudioReaderService.PLAY:
                            // Uses the same index rule as PLAY: a seekPosition above -1 wins, and
                            // a negative result is clamped to 0.
                            int position = mCurIndex;
                            if (audioPlayEvent.seekPosition > -1) {
                                position = audioPlayEvent.seekPosition;
                            }
                            if (position < 0) {
                                position = 0;
                            }
                            boolean useLocal = !TextUtils.isEmpty(ReaderBizManager.get().getLocalAudioFilePath(audioDetailBean.getShId(), playList.get(position)));
                            LiveEventBus.get().with("audio_play_response").post(useLocal);
                            return;
                        case AudioReaderService.RESUME:
                            // RESUME checks the episode already stored in the service, not the one
                            // in the event.
                            boolean useLocal2 = !TextUtils.isEmpty(ReaderBizManager.get().getLocalAudioFilePath(audioDetailBean.getShId(), mPlayList.get(mCurIndex)));
                            LiveEventBus.get().with("audio_play_response").post(useLocal2);
                            return;
                        default:
                            return;
                    }
                }
            };
        }
        return this.mConfirmReqObserver;
    }

    private void stopCountDown() {
        if (this.mCountDownSubscription != null && !this.mCountDownSubscription.isUnsubscribed()) {
            this.mCountDownSubscription.unsubscribe();
        }
    }

    /**
     * Replaces any running countdown. For 30 minutes, countTime is 1800 and ticks run from 1800
     * down to 0, posted as "mm:ss", so 1799 shows "29:59".
     */
    private void startCountDown(int minutes) {
        stopCountDown();
        final int countTime = minutes * 60;
        this.mCountDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .take(countTime + 1)
                .map(new Func1<Long, Long>() {
                    public Long call(Long aLong) {
                        return Long.valueOf(((long) countTime) - aLong.longValue());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    // After the tick for 0 it pauses any playing audio and resets the config to
                    // not-open.
                    public void onCompleted() {
                        LogUtil.d("倒计时结束");
                        if (isPlaying()) {
                            pauseCurrent();
                        }
                        ReaderBizManager.get().saveAudioConfig(AudioCountDownConfig.notOpen());
                        updateCountDownText("定时关闭");
                    }

                    public void onError(Throwable e) {
                    }

                    public void onNext(Long time) {
                        long minute = (long) (time.longValue() / 60);
                        long second = (long) ((int) (time.longValue() % 60));
                        LiveEventBus.get().with("audio_countdown_time", String.class).post(formatNumber(minute) + ":" + formatNumber(second));
                    }
                });
    }

    /**
     * Pads values below 10 to two digits: 5 becomes "05", while 75 and larger values keep all
     * their digits.
     */
    private String formatNumber(long number) {
        if (number < 10) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    /**
     * Posts a label on the same channel as the ticking time, so the UI shows either a label or a
     * countdown.
     */
    private void updateCountDownText(String text) {
        LiveEventBus.get().with("audio_countdown_time").post(text);
    }

    /**
     * Posts a command with progress 0; progress matters only for PLAY_PROGRESS.
     */
    private void sendCommand(int command) {
        sendCommand(command, 0.0f);
    }

    /**
     * Sends a snapshot of the service state: duration in whole seconds, current index, episode,
     * progress and buffered percent. Nothing is posted when no current episode exists.
     */
    private synchronized void sendCommand(int command, float progress) {
        EpisodesBean curEpisodesBean = getCurPlayData();
        if (curEpisodesBean == null) {
            return;
        }

        AudioReaderEvent.Builder builder = new AudioReaderEvent.Builder();
        builder.audioDetail(this.mAudioDetail).playList(this.mPlayList).duration(getDuration() / 1000).position(this.mCurIndex).curPlayData(curEpisodesBean).curProgress(progress).bufferProgress(getBufferedPecent()).command(command);

        LiveEventBus.get().with("audio_server_event", AudioReaderEvent.class).post(builder.client());
    }

    /**
     * Returns null for a missing or empty list or an out-of-range index, which also silences
     * sendCommand.
     */
    private EpisodesBean getCurPlayData() {
        if (this.mPlayList == null || this.mPlayList.isEmpty()) {
            return null;
        }
        int size = this.mPlayList.size();
        if (this.mCurIndex < 0 || this.mCurIndex >= size) {
            return null;
        }
        return this.mPlayList.get(this.mCurIndex);
    }

    /**
     * Same bounds checks as getCurPlayData, but for any index.
     */
    private EpisodesBean getPlayData(int page) {
        if (this.mPlayList == null || this.mPlayList.isEmpty()) {
            return null;
        }
        int size = this.mPlayList.size();
        if (page < 0 || page >= size) {
            return null;
        }
        return this.mPlayList.get(page);
    }



    /**
     * Local files count as fully buffered, which keeps the partial-buffer branch in playAudio's
     * completion handler from firing.
     */
    private int getBufferedPecent() {
        if (this.isLocalSource) {
            return 100;
        }
        return getPlayer().bufferedPercent();
    }


}
