/*
 * Tests an audio book's detail page against the stub server, using Robolectric's media player
 * shadow and the real download service. openAudio builds the page for audio book 1. On the first
 * call in a test it also builds the AudioReaderService the page asked to start, because
 * Robolectric only records the start; later calls reuse that service. Most checks poll the page's
 * texts, the stub Data tables or the local database until asynchronous playback, download and
 * collect requests have landed. setUp resets the server and downloads before each test; tearDown
 * destroys the page and the service, releases any held files and logs out.
 */
package com.ixneren.store;

import static com.ixneren.store.StoreTesting.count;
import static com.ixneren.store.StoreTesting.rowText;
import static com.ixneren.store.StoreTesting.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.reader.AudioEpisodesDialog;
import com.ixneren.reader.AudioReaderService;
import com.ixneren.reader.AudioStateImageView;
import com.ixneren.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okserver.download.DownloadService;
import stubserver.BookAccess;
import stubserver.Data;
import stubserver.StubServer;

/** An audio book's detail page: playing through AudioReaderService, the episode list, downloads, collecting. */
@RunWith(RobolectricTestRunner.class)
public class AudioDetailTest {

    /**
     * Both are kept in fields so tearDown can destroy whatever the test created.
     */
    private ActivityController<AudioDetailActivity> controller;
    private ServiceController<AudioReaderService> service;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        StoreTesting.freshDownloads();
        // The device's decoder: every episode plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        // Each is null if the test never opened the page, which is why both are checked.
        if (controller != null) controller.pause().stop().destroy();
        if (service != null) service.destroy();
        // Releases the files even when a test that held them failed before letting them go, so no
        // later test starts with files held.
        BookAccess.releaseFiles();
        StoreTesting.logout();
    }

    /** The page of audio book 1 (夜行者), as the lists open it, with the player service it starts. */
    private AudioDetailActivity openAudio() {
        // The intent carries both the numeric id and the shId, the way the store lists pass them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioDetailActivity.class);
        intent.putExtra("audioId", 1L);
        intent.putExtra("audioShId", "au0001");
        controller = Robolectric.buildActivity(AudioDetailActivity.class, intent).setup();
        AudioDetailActivity screen = controller.get();
        // Only the first opening in a test creates the service; a page opened again shares the one
        // already running.
        if (service == null) {
            // Android creates the service the page starts; here the test does.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // The recorded start is checked to be for AudioReaderService before a real service is
            // built from it, created and started with flags 0 and start id 1.
            assertEquals(AudioReaderService.class.getName(), started.getComponent().getClassName());
            service = Robolectric.buildService(AudioReaderService.class, started).create().startCommand(0, 1);
        }
        // The name only matches once the server's detail has been shown.
        Await.until("the audio detail", () -> "夜行者".equals(shown(screen, R.id.name_tv)));
        return screen;
    }

    private static String shown(AudioDetailActivity screen, int id) {
        // Searches the whole window from its decor view, not just the content view.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps the play-list button and returns the episode list of the dialog it opens. */
    private static RecyclerView openEpisodes(AudioDetailActivity screen) {
        screen.findViewById(R.id.bofanglist_tv).performClick();
        // The episode list lives in a fragment dialog, so the wait needs three things: the
        // fragment is attached, it has made its Dialog, and that Dialog is showing.
        Await.until("the episode dialog", () -> episodesDialog(screen) != null && episodesDialog(screen).getDialog() != null
                && episodesDialog(screen).getDialog().isShowing());
        RecyclerView list = episodesDialog(screen).getDialog().findViewById(R.id.lv_audio_episodes);
        // Four rows match the four episodes of this audio book in the stub data.
        Await.until("the episodes", () -> count(list) == 4);
        return list;
    }

    private static AudioEpisodesDialog episodesDialog(AudioDetailActivity screen) {
        // Returns the first attached AudioEpisodesDialog, or null, which the wait above treats as
        // not open yet.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioEpisodesDialog) return (AudioEpisodesDialog) f;
        }
        return null;
    }

    private static ChapterInfoNew chapter(String episodeShId) {
        // Reads the episode from the local database by the audio book's shId au0001 and the
        // episode's shId.
        return DBUtils.getInstance().getChapterInfoNewByShId("au0001", episodeShId);
    }

    private static boolean downloaded(String episodeShId) {
        // An episode with no database row counts as not downloaded; one with a row counts only
        // when its state equals 4.
        return chapter(episodeShId) != null && chapter(episodeShId).getChapterState() == 4;
    }

    private static byte[] serverFile(String name) throws Exception {
        // The expected bytes come from the stub server's own file, so a byte-for-byte match shows
        // the whole file arrived.
        return Files.readAllBytes(new File(StubServer.DIR, "files/audio/" + name).toPath());
    }

    @Test
    public void anEpisodeTappedInTheEpisodeListPlaysThroughThePlayerService() {
        // Login and wifi are set before the page opens, so it starts in that state.
        StoreTesting.login();
        StoreTesting.onWifi();
        AudioDetailActivity screen = openAudio();
        assertEquals("主播1", shown(screen, R.id.tv_broadcast));
        // The first episode becomes current before anything is tapped.
        Await.until("the first episode is ready", () -> "当前播放：第1集".equals(shown(screen, R.id.tv_playing)));

        RecyclerView list = openEpisodes(screen);
        // Rows count from 0, so row 1 is the second episode.
        assertEquals("第2集", rowText(list, 1, R.id.tv_audio_name));
        StoreTesting.clickInRow(list, 1, R.id.tv_audio_name);

        AudioStateImageView state = screen.findViewById(R.id.iv_state);
        // Reads the view's mState field directly and waits for it to reach 2, together with the
        // playing text for episode 2.
        Await.until("episode 2 playing", () -> state.mState == 2 && "正在播放：第2集".equals(shown(screen, R.id.tv_playing)));
        synchronized (StubServer.log) {
            // The stream for the tapped episode came from a play URL built from au0001 and
            // ep00002.
            assertTrue(StubServer.log.stream().anyMatch(l -> l.startsWith("GET ") && l.contains("/audio/playUrl/au0001/ep00002")));
        }
        // The service tells the server which episode is being listened to.
        Await.until("the listening progress", () -> !history().isEmpty() && history().get(0).getLongValue("audioEpisodeId") == 2);

        state.performClick();  // pause
        Await.until("paused", () -> state.mState == 3 && "暂停播放：第2集".equals(shown(screen, R.id.tv_playing)));
    }

    private static List<JSONObject> history() {
        // Listening history rows for owner 10001 and audio resource 1; the checks read the first
        // match.
        return Data.where("history", h -> "10001".equals(h.getString("owner")) && "AUDIO".equals(h.getString("resourceType"))
                && h.getLongValue("resourceId") == 1);
    }

    @Test
    public void thePageStartsAtTheEpisodeTheServerKeptForTheListener() {
        // The history row is added before the login and before the page opens, so the page's first
        // request already finds it.
        JSONObject row = new JSONObject();  // listened to episode 3 of 夜行者 before
        row.put("owner", "10001");
        row.put("resourceType", "AUDIO");
        row.put("resourceId", 1L);
        row.put("audioEpisodeId", 3L);
        // The row carries the same fields the service's own progress rows are matched on above,
        // plus a timestamp.
        row.put("timestamp", 1L);
        Data.add("history", row);
        StoreTesting.login();

        AudioDetailActivity screen = openAudio();
        Await.until("episode 3 is ready", () -> "当前播放：第3集".equals(shown(screen, R.id.tv_playing)));
    }

    @Test
    public void oneEpisodeDownloadsFromTheEpisodeList() throws Exception {
        StoreTesting.login();
        StoreTesting.onWifi();
        AudioDetailActivity screen = openAudio();
        RecyclerView list = openEpisodes(screen);
        // Files are held from here until releaseFiles below, so the second tap comes while episode
        // 3 is still downloading.
        BookAccess.holdFiles();
        // Row 2 is the third episode.
        StoreTesting.clickInRow(list, 2, R.id.iv_download);
        // The download manager keys the episode by the audio shId joined to the episode shId.
        Await.until("episode 3 downloading", () -> DownloadService.getDownloadManager().getDownloadInfo("au0001ep00003") != null);
        // a second tap while it downloads queues nothing more
        StoreTesting.clickInRow(openEpisodes(screen), 2, R.id.iv_download);
        // The toast is the check that the repeat tap was refused.
        assertTrue(ShadowToast.showedToast("已加入下载列表，请下载其他的"));
        // Releasing the files lets the held download finish.
        BookAccess.releaseFiles();

        Await.until("episode 3 downloaded", () -> downloaded("ep00003"));
        // The file is read from the path the database records for the episode.
        assertArrayEquals(serverFile("ep3.wav"), Files.readAllBytes(new File(chapter("ep00003").getChapterPath()).toPath()));
        // The episode list opened again marks it as downloaded.
        RecyclerView again = openEpisodes(screen);
        // Creates and binds a fresh holder for row 2 by hand, so the row's views can be checked
        // whatever the list has laid out.
        RecyclerView.ViewHolder row = again.getAdapter().createViewHolder(again, again.getAdapter().getItemViewType(2));
        again.getAdapter().bindViewHolder(row, 2);
        // The downloaded mark shows, and the download button is gone, not merely hidden.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_downloaded).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.iv_download).getVisibility());
    }

    @Test
    public void aBatchOfEpisodesDownloadsFromTheDownloadButton() throws Exception {
        StoreTesting.login();
        StoreTesting.onWifi();
        AudioDetailActivity screen = openAudio();
        screen.findViewById(R.id.down_tv).performClick();
        // The dialog is found as the latest one shown, once it contains the select-all view.
        Await.until("the batch dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.select_all_tv) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The batch dialog lists the same four episodes as the episode list.
        assertEquals(4, ((ListView) dialog.findViewById(R.id.listview)).getAdapter().getCount());
        dialog.findViewById(R.id.select_all_tv).performClick();
        // Select all, then download, queues every episode in one go.
        dialog.findViewById(R.id.relation_download).performClick();

        for (String ep : new String[]{"ep00001", "ep00002", "ep00003", "ep00004"}) {
            // Each episode is awaited in turn; waiting in this order does not require them to
            // finish in this order.
            Await.until(ep + " downloaded", () -> downloaded(ep));
        }
        assertArrayEquals(serverFile("ep4.wav"), Files.readAllBytes(new File(chapter("ep00004").getChapterPath()).toPath()));
        // A batch download also records the audio book itself in the local database.
        assertNotNull(DBUtils.getInstance().getBookInfoByShId("au0001"));
    }

    @Test
    public void collectingTheAudioBookAndUncollectingIt() {
        StoreTesting.login();
        AudioDetailActivity screen = openAudio();
        // The page starts uncollected because setUp reset the server.
        assertEquals("收藏", shown(screen, R.id.collection_tv));

        screen.findViewById(R.id.collection_tv).performClick();
        Await.until("collected", () -> "取消收藏".equals(shown(screen, R.id.collection_tv)));
        // Exactly one collection row is written for owner 10001, with type AUDIO and resource id
        // 1.
        List<JSONObject> rows = Data.where("collections", c -> "10001".equals(c.getString("owner")));
        assertEquals(1, rows.size());
        assertEquals("AUDIO", rows.get(0).getString("resourceType"));
        assertEquals(1L, rows.get(0).getLongValue("resourceId"));

        screen.findViewById(R.id.collection_tv).performClick();
        Await.until("uncollected", () -> "收藏".equals(shown(screen, R.id.collection_tv)));
        // Every collections row is gone, not just this owner's.
        assertTrue(Data.where("collections", c -> true).isEmpty());
    }
}
