package com.ixneren.microbookroom.foundation.media;

import android.media.MediaPlayer;

import com.ixneren.microbookroom.foundation.util.LogUtil;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * One process-wide MediaPlayer driven through an Observable.
 * <p>
 * play() makes a new player (releasing the old one), prepares it asynchronously and starts it:
 * the Observable emits true when playback starts, completes when playback completes and errors
 * on a player error. Disposing the subscription only stops the events; the player keeps its
 * state, so pause()/resume() still act on it afterwards. The player's own callbacks (prepared,
 * completion, error, buffering, seek) arrive on the main thread when the player is created on a
 * thread without a Looper (e.g. subscribeOn(Schedulers.io())).
 */
public class RxAudioPlayerHook {
    private static final String TAG = "RxAudioPlayerHook";

    private volatile static RxAudioPlayerHook instance;

    private MediaPlayer mPlayer;
    private volatile int mBufferedPercent;

    private RxAudioPlayerHook() {
    }

    public static RxAudioPlayerHook getInstance() {
        if (instance == null) {
            synchronized (RxAudioPlayerHook.class) {
                if (instance == null) {
                    instance = new RxAudioPlayerHook();
                }
            }
        }
        return instance;
    }

    /**
     * 播放：emits true once started, then completes at the end of the audio.
     */
    public Observable<Boolean> play(final PlayConfigHook config, final PlayEventReceiver receiver) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                MediaPlayer player;
                try {
                    player = create(config, receiver, emitter);
                } catch (Exception e) {
                    LogUtil.d(TAG, "play failed: " + e);
                    stopPlay();
                    emitter.tryOnError(e);
                    return;
                }
                try {
                    synchronized (RxAudioPlayerHook.this) {
                        // A newer play() already replaced (and released) this player.
                        if (player != mPlayer) {
                            return;
                        }
                        player.prepareAsync();
                    }
                } catch (IllegalStateException e) {
                    synchronized (RxAudioPlayerHook.this) {
                        if (player == mPlayer) {
                            releasePlayer();
                        }
                    }
                    emitter.tryOnError(e);
                }
            }
        });
    }

    /**
     * Releases any current player and sets up a new one with the source and the listeners.
     */
    private synchronized MediaPlayer create(PlayConfigHook config, final PlayEventReceiver receiver,
                                            final ObservableEmitter<Boolean> emitter) throws Exception {
        if (config == null) {
            throw new IllegalArgumentException("PlayConfigHook is null");
        }
        releasePlayer();
        mBufferedPercent = 0;

        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        if (config.streamType >= 0) {
            player.setAudioStreamType(config.streamType);
        }
        if (config.type == PlayConfigHook.TYPE_URL) {
            player.setDataSource(config.url);
        } else {
            File file = config.file;
            if (file == null || !file.exists()) {
                throw new IllegalArgumentException("audio file not found: " + file);
            }
            player.setDataSource(file.getAbsolutePath());
        }

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                synchronized (RxAudioPlayerHook.this) {
                    // A newer play() replaced this player, or the subscriber went away: do not
                    // start. A disposed-but-current player stays prepared, so resume() can start it.
                    if (mp != mPlayer || emitter.isDisposed()) {
                        return;
                    }
                    mp.start();
                }
                emitter.onNext(true);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mPlayer) {
                    emitter.onComplete();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.d(TAG, "MediaPlayer error what=" + what + " extra=" + extra);
                synchronized (RxAudioPlayerHook.this) {
                    if (mp == mPlayer) {
                        releasePlayer();
                    }
                }
                emitter.tryOnError(new IllegalStateException("MediaPlayer error what=" + what + " extra=" + extra));
                // Handled: no onCompletion after an error.
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mPlayer) {
                    mBufferedPercent = percent;
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp == mPlayer && receiver != null) {
                    receiver.onSeekComplete();
                }
            }
        });
        return player;
    }

    /**
     * 暂停。False when nothing is playing.
     */
    public synchronized boolean pause() {
        if (mPlayer == null) {
            return false;
        }
        try {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                return true;
            }
        } catch (IllegalStateException e) {
            LogUtil.d(TAG, "pause: " + e);
        }
        return false;
    }

    /**
     * 继续播放。False when there is no player or it cannot start in its current state.
     */
    public synchronized boolean resume() {
        if (mPlayer == null) {
            return false;
        }
        try {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
            }
            return true;
        } catch (IllegalStateException e) {
            LogUtil.d(TAG, "resume: " + e);
            return false;
        }
    }

    /**
     * 停止并释放播放器。getMediaPlayer() returns null afterwards.
     */
    public synchronized boolean stopPlay() {
        if (mPlayer == null) {
            return false;
        }
        releasePlayer();
        return true;
    }

    /**
     * The current player, or null before the first play() and after stopPlay() or an error.
     */
    public synchronized MediaPlayer getMediaPlayer() {
        return mPlayer;
    }

    /**
     * 当前播放位置，单位秒
     */
    public synchronized int progress() {
        if (mPlayer == null) {
            return 0;
        }
        try {
            return mPlayer.getCurrentPosition() / 1000;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * 缓冲进度清零
     */
    public void resetBuffer() {
        mBufferedPercent = 0;
    }

    /**
     * Last buffering percentage (0-100) the player reported for a streamed source.
     */
    public int bufferedPercent() {
        return mBufferedPercent;
    }

    private void releasePlayer() {
        MediaPlayer player = mPlayer;
        mPlayer = null;
        if (player == null) {
            return;
        }
        try {
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.setOnBufferingUpdateListener(null);
            player.setOnSeekCompleteListener(null);
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            LogUtil.d(TAG, "stop: " + e);
        }
        player.release();
    }

    /**
     * 播放事件回调
     */
    public interface PlayEventReceiver {
        void onSeekComplete();
    }
}
