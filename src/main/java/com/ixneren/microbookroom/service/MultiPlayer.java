/*
 * Wraps one shared MediaPlayer for chapter playback. setDataSource resets, loads and prepares it,
 * and sets mIsInitialized only on success. The playback and query methods check that flag, so on
 * an unprepared player they skip the call or return 0. The completion listener lives in a field
 * and is read when playback ends, so it may be set before or after a track is loaded. Errors,
 * stop() and reset() clear the flag, so a new setDataSource is needed before play() works again.
 */
package com.ixneren.microbookroom.service;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * MediaPlayer 封装（单例），供 MediaPlayerService 播放本地音频章节。
 * setDataSource prepares synchronously, so play() and seekTo() can follow it at once.
 * After release() the next getInstance() returns a new player.
 */
public class MultiPlayer {
    private static final String TAG = "MultiPlayer";
    private static MultiPlayer sInstance;

    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private boolean mIsInitialized = false;
    private MediaPlayer.OnCompletionListener mCompletionListener;

    private MultiPlayer() {
    }

    public static synchronized MultiPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new MultiPlayer();
        }
        return sInstance;
    }

    /**
     * 设置播放路径并同步准备；失败时 isInitialized() 为 false
     */
    public void setDataSource(String path) {
        // Cleared first so that any failure below leaves the player reported as not ready.
        mIsInitialized = false;
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            // Listeners are set on every load; the completion callback reads mCompletionListener
            // when it fires rather than capturing it here.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(mp);
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "MediaPlayer error " + what + "," + extra);
                    mIsInitialized = false;
                    mMediaPlayer.reset();
                    // true: handled, so onCompletion is not called for the error.
                    return true;
                }
            });
            mIsInitialized = true;
        } catch (Exception e) {
            Log.e(TAG, "setDataSource failed: " + path);
            // Returns the player to the idle state so the next setDataSource can start cleanly
            // from reset.
            mMediaPlayer.reset();
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public void play() {
        if (mIsInitialized) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        // The isPlaying check means pausing an already paused or finished track does nothing.
        if (mIsInitialized && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void stop() {
        if (mIsInitialized) {
            mMediaPlayer.stop();
        }
        // A stopped player must be prepared again before it can play.
        mIsInitialized = false;
    }

    public void reset() {
        mMediaPlayer.reset();
        mIsInitialized = false;
    }

    /**
     * 释放播放器；之后 getInstance() 会创建新的实例
     */
    public void release() {
        mIsInitialized = false;
        mMediaPlayer.release();
        synchronized (MultiPlayer.class) {
            // Clears the shared slot only while it still holds this object, so releasing an old
            // instance cannot drop a newer one.
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    public boolean isPlaying() {
        try {
            return mIsInitialized && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * 时长（毫秒），未准备好时为 0
     */
    public long getDuration() {
        return mIsInitialized ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * 当前位置（毫秒），未准备好时为 0
     */
    public long getCurrentPosition() {
        return mIsInitialized ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 跳到指定位置（毫秒），返回该位置
     */
    public long seekTo(long whereto) {
        if (mIsInitialized) {
            // MediaPlayer.seekTo takes an int, so the position is narrowed; the requested value is
            // returned whether or not a seek ran.
            mMediaPlayer.seekTo((int) whereto);
        }
        return whereto;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }
}
