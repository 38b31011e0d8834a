/*
 * Drives the audio screens end to end against the playback service that AudioTesting runs on a
 * test clock. The sleep timer, episode list and mini player are each checked through their views
 * and through the commands and replies that pass between screen and service on the event bus.
 * Before each test the app's state is fresh, a reader is logged in and a Wi-Fi network is
 * connected. A test that opens the detail screen keeps its controller in detailScreen so that
 * tearDown can take it down. openDetail, dialog and rowWith carry each step from a tap to a shown
 * dialog and then to a chosen row.
 */
package com.ixneren.reader;

import static com.ixneren.reader.AudioReaderService.PAUSE_SUCCESS;
import static com.ixneren.reader.AudioReaderService.PLAY;
import static com.ixneren.reader.AudioReaderService.PLAY_PROGRESS;
import static com.ixneren.reader.AudioReaderService.PLAY_SUCCESS;
import static com.ixneren.reader.AudioTesting.episodeLasts;
import static com.ixneren.reader.AudioTesting.episodes;
import static com.ixneren.reader.AudioTesting.player;
import static com.ixneren.reader.AudioTesting.plays;
import static com.ixneren.reader.AudioTesting.send;
import static com.ixneren.reader.AudioTesting.streamOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.R;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.reader.floatview.FloatWindowLayout;
import com.ixneren.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The audio screens around the service: the sleep timer and episode list dialogs of the detail screen, the mini player. */
@RunWith(RobolectricTestRunner.class)
public class AudioScreensTest {

    private AudioTesting audio;
    private ActivityController<AudioDetailActivity> detailScreen;

    @Before
    public void setUp() throws Exception {
        ReaderTesting.freshState();
        ReaderTesting.login();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported, so code that checks connectivity before fetching
        // or streaming goes ahead.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        audio = new AudioTesting();
    }

    @After
    public void tearDown() throws Exception {
        // detailScreen stays null in a test that never opens the detail screen, such as the mini
        // player test. The screen is taken down before audio.release() destroys the service and
        // resets the clock hook.
        if (detailScreen != null) detailScreen.pause().stop().destroy();
        audio.release();
    }

    /** The detail screen of au0001 as the store opens it, and the playback service it starts. */
    private AudioDetailActivity openDetail() {
        Activity store = ReaderTesting.host();
        // The extras give the book's numeric id 1 and its id string au0001. The mini player test
        // later expects the same two values back in the Intent it opens.
        store.startActivity(new Intent(store, AudioDetailActivity.class).putExtra("audioId", 1L).putExtra("audioShId", "au0001"));
        detailScreen = Robolectric.buildActivity(AudioDetailActivity.class,
                ReaderTesting.started(store, AudioDetailActivity.class)).setup();
        AudioDetailActivity detail = detailScreen.get();
        Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioReaderService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a started service and never runs it, so the recorded Intent is
        // handed to AudioTesting, which creates the service.
        audio.startService(service);
        return detail;
    }

    private static View dialog(AudioDetailActivity detail, String tag) {
        // Waits until the fragment with this tag is added and its dialog is showing. A dialog
        // fragment is shown asynchronously after the tap.
        Await.until("the dialog " + tag, () -> {
            DialogFragment f = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        View root = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .getWindow().getDecorView();
        // The decor view is laid out so that list rows exist as children before rowWith looks
        // through them.
        ReaderTesting.layout(root);
        return root;
    }

    private static boolean showing(AudioDetailActivity detail, String tag) {
        DialogFragment f = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag);
        // Reads false both before the fragment is added and after it is dismissed, so tests can
        // wait on it for a dialog to close.
        return f != null && f.getDialog() != null && f.getDialog().isShowing();
    }

    /** The row of a list holding a text view that reads text. */
    private static View rowWith(RecyclerView list, int id, String text) {
        // Only attached child views are searched, so the row must already be laid out and on
        // screen. A row scrolled off or not yet bound is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void theSleepTimerStoresItsChoiceAndPausesPlaybackWhenTheTimeIsUp() {
        // The episode is made 20 minutes long, longer than the 10-minute timer, so the pause that
        // follows comes from the timer and not from the episode's end.
        episodeLasts("ep00001", "20:00");
        AudioDetailActivity detail = openDetail();
        TextView playing = detail.findViewById(R.id.tv_playing);
        // The label changes only after the episode list has loaded, so tapping play earlier could
        // find nothing to play.
        Await.until("the episodes are ready", () -> "当前播放：第1集".equals(playing.getText().toString()));
        detail.findViewById(R.id.iv_state).performClick();
        audio.awaitReply(PLAY_SUCCESS);

        detail.findViewById(R.id.tv_countdown).performClick();
        View timer = dialog(detail, "AudioCountDownDialog");
        rowWith(timer.findViewById(R.id.lv_audio_countdown), R.id.tv_label, "10分钟后").performClick();

        Await.until("the dialog closes", () -> !showing(detail, "AudioCountDownDialog"));
        JSONObject stored = JSON.parseObject(RuntimeEnvironment.getApplication()
                .getSharedPreferences("phone", Context.MODE_PRIVATE).getString("audioconfig", null));
        // The choice is stored as JSON in the "phone" preferences under "audioconfig", with a type
        // and a number of minutes.
        assertEquals(AudioCountDownConfig.WITH_MINUTES, stored.getIntValue("type"));
        assertEquals(10, stored.getIntValue("minutes"));
        TextView countdown = detail.findViewById(R.id.tv_countdown);
        // tick() runs the timer's first action, which is due at once, so the label shows the full
        // 10:00 before any time passes.
        audio.tick();
        Await.until("the countdown shows", () -> "10:00".equals(countdown.getText().toString()));

        // 300 one-second steps leave 600 - 300 = 300 seconds, which is shown as 05:00. Playback is
        // still running at that point.
        audio.elapse(300);
        assertEquals("05:00", countdown.getText().toString());
        assertTrue(player().isPlaying());
        // 301 more steps bring the total to 601 seconds, one past the 600 that 10 minutes make, so
        // the timer fires and the service pauses.
        audio.elapse(301);

        audio.awaitReply(PAUSE_SUCCESS);
        assertFalse(player().isPlaying());
        assertEquals("定时关闭", countdown.getText().toString());
        // Once it fires, the timer turns itself off in the stored config, and the label goes back
        // to its idle text.
        assertEquals(AudioCountDownConfig.NOT_OPEN, ReaderBizManager.get().readAudioConfig().type);
    }

    @Test
    public void theEpisodeListPlaysTheChosenEpisode() {
        AudioDetailActivity detail = openDetail();
        TextView name = detail.findViewById(R.id.name_tv);  // a chosen episode plays with this detail
        Await.until("the audio detail", () -> "夜行者".equals(name.getText().toString()));

        detail.findViewById(R.id.bofanglist_tv).performClick();
        View list = dialog(detail, "AudioEpisodesDialog");
        RecyclerView rows = list.findViewById(R.id.lv_audio_episodes);
        // The dialog fetches its rows asynchronously. The sample audio book has four episodes.
        Await.until("four episodes", () -> ReaderTesting.count(rows) == 4);
        // The list is laid out again after its adapter fills, so that all four rows are attached
        // children for rowWith.
        ReaderTesting.layout(rows);
        rowWith(rows, R.id.tv_audio_name, "第3集").findViewById(R.id.tv_audio_name).performClick();

        AudioReaderEvent playing = audio.awaitReply(PLAY_SUCCESS);
        assertEquals("ep00003", playing.curPlayData.getShId());
        // position is a zero-based index into the play list: the third episode is at 2.
        assertEquals(2, playing.position);
        // The player's data source must equal the address built for ep00003 with the current user
        // token, not the address of the first episode.
        assertTrue(plays(streamOf("ep00003")));
        Await.until("the list closes", () -> !showing(detail, "AudioEpisodesDialog"));
    }

    private static FloatWindowLayout miniPlayer() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        // Only views added through the window manager are seen. The result is null when the mini
        // player was never shown.
        for (View v : shadow.getViews()) {
            if (v instanceof FloatWindowLayout) return (FloatWindowLayout) v;
        }
        return null;
    }

    private static int icon(ImageView view) {
        // Gives the resource id the drawable was created from, so the shown icon can be compared
        // with a mipmap id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theMiniPlayerShowsOverOtherScreensAndTogglesPlayback() throws Exception {
        // Without overlay permission the mini player window would not be added.
        ShadowSettings.setCanDrawOverlays(true);
        episodeLasts("ep00001", "01:40");
        ReaderTesting.host(); // another screen of the app is in front
        // A plain Intent is used: the service is started without a detail screen, as if the user
        // had left it.
        audio.startService(null);
        List<com.ixneren.onlinebookstore.bean.EpisodesBean> list = episodes();
        // Asks for the first episode, at index 0, from its start (progress 0f), in the same form
        // the detail screen's presenter sends.
        send(PLAY, list, 0, 0f);
        audio.awaitReply(PLAY_SUCCESS);
        audio.elapse(3);

        FloatWindowLayout mini = miniPlayer();
        assertNotNull("the mini player shows", mini);
        assertEquals("夜行者-第1集", ((TextView) mini.findViewById(R.id.tv_title)).getText().toString());
        // After three one-second steps the label reads 00:02 of the episode's 01:40, that is 100
        // seconds.
        assertEquals("00:02/01:40", ((TextView) mini.findViewById(R.id.tv_progress)).getText().toString());
        ImageView state = mini.findViewById(R.id.iv_state);
        assertEquals(R.mipmap.ic_floatview_playing, icon(state));

        state.performClick();
        audio.awaitReply(PAUSE_SUCCESS);
        assertFalse(player().isPlaying());
        assertEquals(R.mipmap.ic_floatview_pause, icon(state));
        // The close button is checked while playback is paused.
        assertEquals(View.VISIBLE, mini.findViewById(R.id.iv_close).getVisibility());

        // Earlier replies are cleared so that last(PLAY_PROGRESS) below can only find a progress
        // reply sent after playback resumed.
        audio.replies.clear();
        state.performClick();
        Await.until("playing again", () -> player().isPlaying());
        audio.elapse(2);
        assertNotNull(audio.last(PLAY_PROGRESS));
        assertEquals(R.mipmap.ic_floatview_playing, icon(state));

        View content = mini.findViewById(R.id.layout_content);
        // The mini player is laid out so that getLeft and getTop of the content are real positions
        // to touch.
        ReaderTesting.layout(mini);
        long t = SystemClock.uptimeMillis();
        // The touch lands 5 pixels inside the content's top-left corner.
        float x = content.getLeft() + 5, y = content.getTop() + 5;
        mini.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart make a tap rather than a drag, and the tap
        // opens the detail screen.
        mini.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent opened = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AudioDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1L, opened.getLongExtra("audioId", 0));
        assertEquals("au0001", opened.getStringExtra("audioShId"));
    }
}
