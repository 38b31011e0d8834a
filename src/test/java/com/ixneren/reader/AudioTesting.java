package com.ixneren.reader;

import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.foundation.media.RxAudioPlayerHook;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.ixneren.reader.floatview.FloatWindowManager;
import com.ixneren.testing.Await;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stubserver.Data;

/**
 * The audio service as a test runs it: every audio source decodes (as a device's player would), the service's clocks
 * (its progress ticker, its sleep timer: RxJava 1 computation timers) run on a test clock that the test moves, and
 * the replies the service posts on "audio_server_event" are recorded.
 */
final class AudioTesting {
    final TestScheduler clock = new TestScheduler();
    final List<AudioReaderEvent> replies = new ArrayList<>();
    private final Observer<AudioReaderEvent> recorder = replies::add;
    private ServiceController<AudioReaderService> service;

    AudioTesting() throws Exception {
        dropMiniPlayer();
        FloatWindowManager.get().init(RuntimeEnvironment.getApplication());  // as the Application does
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30 * 60 * 1000, 0));
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        LiveEventBus.get().with("audio_server_event", AudioReaderEvent.class).observeForever(recorder);
        Await.until("the recorder is on", () -> true);
    }

    void release() throws Exception {
        if (service != null) service.destroy();
        LiveEventBus.get().with("audio_server_event", AudioReaderEvent.class).removeObserver(recorder);
        shadowOf(Looper.getMainLooper()).idle();
        RxJavaHooks.setOnComputationScheduler(null);
        dropMiniPlayer();
    }

    /**
     * The mini player is made once per process: the JVM keeps it from test to test, bound to the first test's
     * Application (its lifecycle callbacks, its window manager). It is dropped with its bus observers, so that it is
     * made again for this test's app, and for the next test's.
     */
    static void dropMiniPlayer() throws Exception {
        FloatWindowManager.get().hide();
        for (String name : new String[]{"instance", "hasInit", "floatView", "windowManager", "wmParams", "isShowing",
                "isOnFront", "audioDetailVisible", "isPlaying"}) {
            Field f = FloatWindowManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
    }

    /** Starts the service the way the system does for the Intent the app sent (or a plain one). */
    AudioReaderService startService(Intent intent) {
        service = intent == null ? Robolectric.buildService(AudioReaderService.class)
                : Robolectric.buildService(AudioReaderService.class, intent);
        return service.create().get();
    }

    /** Runs what is due on the test clock now (a timer's first tick), then the main thread. */
    void tick() {
        clock.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the test clock on second by second, letting the main thread take each tick. */
    void elapse(int seconds) {
        for (int i = 0; i < seconds; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The newest reply with this command, waiting for it. */
    AudioReaderEvent awaitReply(int command) {
        Await.until("the service's reply " + command, () -> last(command) != null);
        return last(command);
    }

    AudioReaderEvent last(int command) {
        for (int i = replies.size() - 1; i >= 0; i--) {
            if (replies.get(i).command == command) return replies.get(i);
        }
        return null;
    }

    /** The player the service plays on now. */
    static MediaPlayer player() {
        return RxAudioPlayerHook.getInstance().getMediaPlayer();
    }

    /** Whether the player plays this file path or address. */
    static boolean plays(String source) {
        return DataSource.toDataSource(source).equals(shadowOf(player()).getDataSource());
    }

    /** The address the server gives the player for an episode of au0001. */
    static String streamOf(String episodeShId) {
        return "https://resources.readhub.example/v3/audio/episode/player/au0001/" + episodeShId + "?token="
                + UserInfoManager.get().getUserToken(true);
    }

    /** The audio book au0001 as the detail screen has it. */
    static AudioDetailBean audio() {
        AudioDetailBean audio = new AudioDetailBean();
        audio.setId(1);
        audio.setShId("au0001");
        audio.setName("夜行者");
        audio.setCoverImgUrl("https://resources.readhub.example/covers/c1.png");
        return audio;
    }

    /** Gives an episode of the server's sample a length ("mm:ss"). */
    static void episodeLasts(String shId, String length) {
        Data.find("episodes", "shId", shId).put("audioTimeMi", length);
    }

    /** The episodes of au0001 as the app fetches them. */
    static List<EpisodesBean> episodes() {
        return ReaderTesting.first(ReaderBizManager.get().getEpisodesList("au0001", 1, 1000)).getList();
    }

    /** A command as the detail screen's presenter builds it. */
    static void send(int command, List<EpisodesBean> list, int seekPosition, float seekProgress) {
        LiveEventBus.get().with("audio_client_event", AudioReaderEvent.class).post(new AudioReaderEvent.Builder()
                .audioDetail(audio()).playList(list).seekPosition(seekPosition).seekProgress(seekProgress)
                .command(command).client());
    }

    /** reader01's listening record of au0001 on the server, or null. */
    static JSONObject listened() {
        List<JSONObject> rows = Data.where("history", r -> "10001".equals(r.getString("owner"))
                && "AUDIO".equals(r.getString("resourceType")) && r.getLongValue("resourceId") == 1);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
