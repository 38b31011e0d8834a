/*
 * Plays a book's audio chapters in a bound, sticky Android service and mirrors the playback state
 * in an ongoing status-bar notification. Clients bind, get a Stub, and call openBook to load the
 * book's chapters from DBUtils into the static playList; they then play, pause, seek or move
 * between chapters, and most calls are forwarded to the service and on to the shared MultiPlayer.
 * saveStatus writes the recent-book mark and the playing position back to the database when a book
 * is replaced, paused, stopped or sought, and after each open. The notification's buttons send
 * broadcasts, and the receiver registered in onCreate turns them back into play and pause calls.
 * When a chapter finishes, the next one in playList is opened automatically.
 */
package com.ixneren.microbookroom.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaPlayerService extends Service {

    private String mTag = MediaPlayerService.class.getSimpleName();
    private int mShuffleMode = SHUFFLE_NONE;
    private int mRepeatMode = REPEAT_NONE;
    /**
     * Taken from MultiPlayer.getInstance in onCreate, then released and nulled in onTaskRemoved or
     * onDestroy; only the focus listener and reset check it for null.
     */
    private MultiPlayer mPlayer;

    /**
     * Static chapter list indexed by currCapterPos; it is replaced by openBook (only when the book
     * has chapters) and by Stub.refreshPlayList.
     */
    private static List<ChapterInfoNew> playList;
    /**
     * Set only by openBook; while it is null, saveStatus and cancleNotifacation do nothing.
     */
    private static BookInfoNew mBookInfo;                  // 当前播放读物

    private boolean mServiceInUse = false;
    private BroadcastReceiver mReceiver;
    /**
     * One Stub per service, handed to every client that binds.
     */
    private final IBinder mBinder = new Stub(this);

    /**
     * Index into playList of the loaded chapter; changed by openBook, playChapter, previous, next,
     * reset and the completion listener.
     */
    public static int currCapterPos;
    public static long currDuration;
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;
    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;
    public static final int SHUFFLE_AUTO = 2;
    /**
     * Name of the SharedPreferences file in which openBook stores currentBookId.
     */
    public static String CURRENT_OPEN_MEDIA = "currentOpenMedia";
    /**
     * Static so that cancleNotifacation can reach it without an instance; set in onCreate and set
     * again in play if it is null.
     */
    public static NotificationManager mNotificationManager;

    /**
     * Id used by every notify and cancel call, so each update replaces the same single
     * notification entry.
     */
    public static final int PLAYBACKSERVICE_STATUS = 11;
    /**
     * Actions of the notification buttons' broadcasts; the receiver in onCreate matches on these
     * same strings.
     */
    private static final String statusPlayBack = "WSF_STATUS_PLAY_BACK";
    private static final String statusClearBack = "WSF_STATUS_CLEAR_BACK";
    /**
     * pendButtonIntent, status and views are built in notification() on the first play; the
     * receiver, play and pause change views and then post status again.
     */
    private PendingIntent pendButtonIntent;
    private Notification status;
    private RemoteViews views;

    /**
     * 绑定服务时返回Binder
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The flag is set on bind, and the shared Stub is handed back.
        mServiceInUse = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        mPlayer = MultiPlayer.getInstance();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Play/pause toggles on isPlaying, swaps the button icon and posts the notification again;
        // close pauses and removes the notification. The button broadcasts come from
        // notification(), which also sets views and status.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(
                        statusPlayBack)) {
                    if (isPlaying()) {
                        MediaPlayerService.this.pause();
                        views.setImageViewResource(R.id.iv_media_play_notify, R.drawable.btn_playback_ic_play_small);
                    } else {
                        MediaPlayerService.this.play();
                        views.setImageViewResource(R.id.iv_media_play_notify, R.drawable.btn_playback_ic_pause_small);
                    }
                    // RemoteViews changes appear only once the notification is posted again.
                    mNotificationManager.notify(PLAYBACKSERVICE_STATUS, status);
                }
                if (intent.getAction().equals(
                        statusClearBack)) {
                    // 停止后台播放
                    MediaPlayerService.this.pause();
                    // 关闭
                    mNotificationManager.cancel(PLAYBACKSERVICE_STATUS);
                }
            }
        };
        IntentFilter f = new IntentFilter();
        f.addAction(statusPlayBack);
        f.addAction(statusClearBack);
        f.addAction("MENORY_DURATION");
        registerReceiver(mReceiver, f);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it kills it; the start intent
        // itself is ignored.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is swiped away, the player is released and the control removed,
        // since the notification cannot be dismissed by the user. The service stops too, so the
        // next player screen starts a new one with a new player.
        mPlayer.release();
        mPlayer = null;
        mNotificationManager.cancel(PLAYBACKSERVICE_STATUS);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // onTaskRemoved may have released the player already.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mNotificationManager.cancel(PLAYBACKSERVICE_STATUS);
        super.onDestroy();
    }

    /**
     * Pauses on transient or permanent loss of audio focus; regaining focus does not resume
     * playback.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // 暂时失去焦点,暂停播放
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // 重新获得焦点时不做处理
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // 失去焦点
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
            } else if (focusChange == 0) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
            }
        }
    };

    /**
     * 创建通知栏
     */
    private void notification() {

        // The button starts with the pause icon because play() calls this right after starting
        // playback.
        views = new RemoteViews(getPackageName(), R.layout.statusbar);

        views.setImageViewResource(R.id.icon_music, R.drawable.fbreader);
        views.setImageViewResource(R.id.iv_media_play_notify, R.drawable.btn_playback_ic_pause_small);

        views.setTextViewText(R.id.trackname, "微书房");
        // The second line shows GloableParams.currentBookName as it is at build time; play()
        // updates it on later calls.
        views.setTextViewText(R.id.artistalbum, GloableParams.currentBookName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            views.setViewVisibility(R.id.iv_media_play_notify, View.VISIBLE);
        }
        // Built through the legacy Notification fields, with the custom layout as contentView.
        status = new Notification();
        status.contentView = views;

        Intent intent = new Intent(statusPlayBack); // 播放暂停
        // Both button intents use request code 0, but their actions differ, so FLAG_UPDATE_CURRENT
        // keeps them as two separate PendingIntents.
        pendButtonIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.iv_media_play_notify, pendButtonIntent);

        Intent intent2 = new Intent(statusClearBack); // 关闭
        pendButtonIntent = PendingIntent.getBroadcast(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.iv_media_del_notify, pendButtonIntent);

        // FLAG_NO_CLEAR stops the user from swiping it away; only the close button, onTaskRemoved,
        // onDestroy and cancleNotifacation remove it.
        status.flags |= Notification.FLAG_NO_CLEAR;
        status.icon = R.drawable.fbreader;
        // Tapping the body opens the playback screen by action; FLAG_ACTIVITY_NEW_TASK is needed
        // because a service starts it, not an activity.
        status.contentIntent = PendingIntent.getActivity(this, 0,
                new Intent("com.ixneren.microbookroom.music.PLAYBACK_VIEWER")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_CANCEL_CURRENT);
        mNotificationManager.notify(PLAYBACKSERVICE_STATUS, status);
    }

    /**
     * 打开读物
     *
     * @param bookInfo 书籍信息
     * @param posetion 书籍音频章节位置
     * @return 实际打开的章节位置,没有章节时返回-1
     */
    public int openBook(BookInfoNew bookInfo, int posetion) {
        // Saves the progress of the book that was playing before mBookInfo and playList are
        // replaced.
        saveStatus();
        List<ChapterInfoNew> chapters = DBUtils.getInstance().getChaptersByBookId(bookInfo.getBookId(), 4);
        if (chapters != null && chapters.size() > 0) {
            mBookInfo = bookInfo;
            playList = chapters;
            // An out-of-range position falls back to the first chapter: with 5 chapters, posetion
            // 7 becomes 0.
            if (playList.size() <= posetion) {
                posetion = 0;
            }
            ChapterInfoNew cin = playList.get(posetion);
            currCapterPos = posetion;
            // Resumes at the chapter's stored play number, which open() passes to seekTo.
            open(cin.getChapterDecPath(this),cin.getPlayNum());
            //------------------------------打开书籍
            SharedPreferences bookMark = getSharedPreferences(
                    CURRENT_OPEN_MEDIA, 0);
            // commit() writes synchronously, so the id is on disk before the method returns.
            bookMark.edit().putString("currentBookId", bookInfo.getBookId())
                    .commit();
            return currCapterPos;
        } else {
            // No chapters: nothing is opened, and mBookInfo and playList still point at the book
            // that plays.
            return -1;
        }
    }

    private void saveStatus() {
        LogUtils.e("---------", "保存进度111");
        if (mBookInfo == null) {
            return;
        }
        LogUtils.e("---------", "保存进度222");
        // The book is marked recent even when nothing is playing.
        DBUtils.getInstance().updateRecentNo(mBookInfo.getBookId());

        // The position is saved only while playing, which is why pause and stop call this before
        // halting the player.
        if (isPlaying() && playList != null) {
            LogUtils.e("---------", "保存进度333");
            String capterId = playList.get(currCapterPos).getChapterId();
            String bookId = mBookInfo.getBookId();
            DBUtils.getInstance().updateCurrChapterPlayNum(bookId, capterId, getPosition());
        }

    }

    public void previous() {
        // At chapter 0 this shows a toast instead of moving.
        if (currCapterPos >= 1) {
            playChapter(--currCapterPos, 0);
        } else {
            Toast.makeText(this, "已经是第一章", Toast.LENGTH_SHORT).show();
        }
    }

    public void next() {
        // playList must already be set by openBook. With 3 chapters, position 1 moves to 2, and
        // position 2 shows the last-chapter toast.
        if (currCapterPos < playList.size() - 1 && playList.size() >= 2) {
            playChapter(++currCapterPos, 0);
        } else {
            Toast.makeText(this, "已经是最后一章", Toast.LENGTH_SHORT).show();
        }
    }


    public long getDuration() {
        return mPlayer.getDuration();
    }

    /**
     * 播放指定章节
     *
     * @param chapterIndex 音频文件位置
     * @param playNum      音频播放进度
     */
    public void playChapter(int chapterIndex, long playNum) {
        currCapterPos = chapterIndex;
        if (playList != null && playList.size() > 0) {
            if (chapterIndex < playList.size()) {
                String chapterDecPath = playList.get(chapterIndex).getChapterDecPath(this);
                open(chapterDecPath, playNum);
            }
        }
    }

    private void open(String path, long playNum) {
        if (path == null) {
            return;
        }
        try {
            LogUtils.i(mTag, path);
            // Order matters: the source is set, play() requests focus, starts and shows the
            // notification, and only then is playback sought to playNum.
            mPlayer.setDataSource(path); // 设置播放路径
            play();//播放音频
            mPlayer.seekTo(playNum);
            // Set on every open; when a chapter ends, the next one opens from 0, and after the
            // last chapter playback simply stops.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (currCapterPos < playList.size() - 1) {
                        ++currCapterPos;
                        ChapterInfoNew chapterInfoNew = playList.get(currCapterPos);
                        String chapterDecPath = chapterInfoNew.getChapterDecPath(MediaPlayerService.this);
                        open(chapterDecPath, 0);
                        LogUtils.e(mTag, "播放完毕，自动播放下一首，capterpos" + currCapterPos);
                    }
                }
            });
            // Saving after the start records the recent book and the position while isPlaying is
            // true.
            saveStatus();
        } catch (Exception e) {
            // Player errors are printed and swallowed, so callers get no failure signal.
            e.printStackTrace();
        }
    }

    public long getPosition() {
        return mPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public long seekTo(long pos) {
        // Clamps to the track: with a duration of 60000, -5 becomes 0 and 70000 becomes 60000.
        // Returns -1 when the player is not initialized.
        if (mPlayer.isInitialized()) {
            if (pos < 0) {
                pos = 0;
            }
            if (pos > mPlayer.getDuration())
                pos = mPlayer.getDuration();
            // Saves the pre-seek position before jumping.
            saveStatus();
            return mPlayer.seekTo(pos);
        }
        return -1;
    }


    private void play() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Request audio focus for playback
        audioManager.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus, others may duck.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        // The notification is still shown even when the player has no source to start.
        if (mPlayer.isInitialized()) {
            mPlayer.play();
        }

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The first call builds the notification, which already has the pause icon and the book
        // name, so no refresh is needed.
        if (status == null || views == null) {
            notification();
            return;
        }
        // Later calls refresh the icon and the book name on the existing notification.
        views.setImageViewResource(R.id.iv_media_play_notify, R.drawable.btn_playback_ic_pause_small);
        views.setTextViewText(R.id.artistalbum, GloableParams.currentBookName);
        mNotificationManager.notify(PLAYBACKSERVICE_STATUS, status);
    }

    private void pause() {
        // Does nothing when not playing; otherwise it saves first, while isPlaying still lets
        // saveStatus record the position.
        if (mPlayer.isPlaying()) {
            saveStatus();
            mPlayer.pause();
            if (views != null) {
                views.setImageViewResource(R.id.iv_media_play_notify, R.drawable.btn_playback_ic_play_small);
                mNotificationManager.notify(PLAYBACKSERVICE_STATUS, status);
            }
        }
    }

    private void stop() {
        // Same save-then-halt order as pause, but the notification is left as it is.
        if (mPlayer.isPlaying()) {
            saveStatus();
            mPlayer.stop();

        }
    }

    private void reset(int position) {
        if (mPlayer != null) {
            // Loads the chapter at position without starting it, then stores the player's current
            // position as that chapter's progress.
            mPlayer.reset();
            if (position < playList.size()) {
                currCapterPos = position;
                ChapterInfoNew chapterInfoNew = playList.get(position);
                String path = playList.get(position).getChapterDecPath(this);
                mPlayer.setDataSource(path); // 设置播放路径
                // 更新书籍播放进度
                DBUtils.getInstance().updateCurrChapterPlayNum(chapterInfoNew.getBookId(), chapterInfoNew.getChapterId(),
                        getPosition());
            }
        }
    }


    /**
     * Binder接口调用类
     */
    public class Stub extends Binder {
        /**
         * Most Stub methods forward through this reference to the service instance.
         */
        WeakReference<MediaPlayerService> mService;

        public Stub(MediaPlayerService service) {
            mService = new WeakReference<MediaPlayerService>(service);
        }

        /**
         * 返回当前Service的实例
         */
        public MediaPlayerService getService() {
            // Returns the enclosing instance, the same object passed to the constructor when
            // mBinder is built.
            return MediaPlayerService.this;
        }

        /**
         * 打开指定音频文件
         *
         * @param path 音频文件路径
         */
        public void open(String path) {
            // Opens the path from 0 without changing playList or currCapterPos.
            mService.get().open(path, 0);
        }

        /**
         * 打开读物
         *
         * @param bookInfo 书籍信息
         * @param position 书籍音频章节位置
         */
        public int openBook(BookInfoNew bookInfo, int position) {
            return mService.get().openBook(bookInfo, position);
        }

        /**
         * 播放指定章节
         *
         * @param chapterIndex 音频文件位置
         * @param playNum      音频播放进度
         */
        public void playChapter(int chapterIndex, long playNum) {
            mService.get().playChapter(chapterIndex, playNum);
        }

        /**
         * 播放动作
         */
        public void play() {
            mService.get().play();
        }

        public void pause() {
            mService.get().pause();
        }

        public void stop() {
            mService.get().stop();
        }

        public void reset(int position) {
            mService.get().reset(position);

        }

        public void refreshPlayList(String bookId) {

            // Replaces the static list directly; currCapterPos and mBookInfo are not changed.
            playList = DBUtils.getInstance().getChaptersByBookId(bookId, 4);
        }


        /**
         * 判断是否在播放
         */
        public boolean isPlaying() {
            return mService.get().isPlaying();
        }

        /**
         * 指定播放位置
         *
         * @param position 毫秒计量
         */
        public long seekTo(long position) {
            return mService.get().seekTo(position);
        }

        /**
         * 设置循环模式
         *
         * @param repeatmode 循环模式
         */
        public void setRepeatMode(int repeatmode) {
            // Locks on this Stub while storing the mode in the service.
            synchronized (this) {
                mRepeatMode = repeatmode;
            }
        }

        public long getPosition() {
            return mService.get().getPosition();
        }

        public long duration() {
            return mService.get().getDuration();
        }

        public List<ChapterInfoNew> getBookMedias() {
            // Returns the live static list itself, which may be null before openBook or
            // refreshPlayList.
            return mService.get().getBookMedias();
        }

        public void next() {
            mService.get().next();
        }

        public void previous() {
            mService.get().previous();
        }

    }

    private List<ChapterInfoNew> getBookMedias() {
        return playList;
    }

    /**
     * 删除状态栏通知
     *
     * @param bookId 书籍ID
     */
    public static void cancleNotifacation(String bookId) {
        // 删除通知
        if (mNotificationManager != null && mBookInfo != null && bookId.equals(mBookInfo.getBookId())) {
            // Cancels only when bookId matches the loaded book; bookId must not be null, since
            // equals is called on it.
            mNotificationManager.cancel(PLAYBACKSERVICE_STATUS);
        }
    }
}
