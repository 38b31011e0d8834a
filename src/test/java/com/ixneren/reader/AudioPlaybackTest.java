/*
 * Drives AudioReaderService through the bus commands its screens send and checks its replies, the
 * media player, its notification, the server's listening record and the local history.
 * AudioTesting holds the started service and the replies it sends, moves time on by seconds with
 * elapse, and sets episode lengths on the stub server; each test starts from fresh reader state
 * with a logged-in user and releases the service afterwards. send takes a command, the episode
 * list, an episode index and a progress in percent. The tests cover streamed and downloaded
 * episodes, moving between episodes, and what follows an episode's end on wifi, on mobile data,
 * and with stop-after-this-episode set.
 */
package com.ixneren.reader;

import static com.ixneren.reader.AudioReaderService.LAST;
import static com.ixneren.reader.AudioReaderService.MOVE_SUCCESS;
import static com.ixneren.reader.AudioReaderService.NEXT;
import static com.ixneren.reader.AudioReaderService.PAUSE;
import static com.ixneren.reader.AudioReaderService.PAUSE_SUCCESS;
import static com.ixneren.reader.AudioReaderService.PLAY;
import static com.ixneren.reader.AudioReaderService.PLAY_END;
import static com.ixneren.reader.AudioReaderService.PLAY_PROGRESS;
import static com.ixneren.reader.AudioReaderService.PLAY_SUCCESS;
import static com.ixneren.reader.AudioReaderService.RESUME;
import static com.ixneren.reader.AudioReaderService.SEEK;
import static com.ixneren.reader.AudioTesting.episodeLasts;
import static com.ixneren.reader.AudioTesting.episodes;
import static com.ixneren.reader.AudioTesting.listened;
import static com.ixneren.reader.AudioTesting.player;
import static com.ixneren.reader.AudioTesting.send;
import static com.ixneren.reader.AudioTesting.plays;
import static com.ixneren.reader.AudioTesting.streamOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.ixneren.shelves.bean.ViewHisBean;
import com.ixneren.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Audio playback in AudioReaderService, driven by the bus commands the detail screen and the mini player send. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {

    private AudioTesting audio;
    private AudioReaderService service;

    @Before
    public void setUp() throws Exception {
        // State is cleared before login so no session or audio setting from an earlier test
        // carries over.
        ReaderTesting.freshState();
        ReaderTesting.login();
        audio = new AudioTesting();
        service = audio.startService(null);
    }

    @After
    public void tearDown() throws Exception {
        // Releases the service and player so the next test starts a new one.
        audio.release();
    }

    @Test
    public void aStreamedEpisodePlaysPausesResumesAndSeeksAndItsProgressReachesTheServerAndTheHistory() {
        // The service runs in the foreground with its notification on the audio channel.
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals("audio", foreground.getChannelId());
        episodeLasts("ep00001", "01:40");  // 100 s: each second of the ticker is 1 %
        ViewHisBean seen = new ViewHisBean();  // the audio's entry in the local history, as the history sync leaves it
        seen.setBookId("1");
        seen.setResourceType("AUDIO");
        seen.setBookName("夜行者");
        DBUtils.getInstance().addViewHis(seen);
        List<EpisodesBean> list = episodes();

        // Plays episode index 0 from 0 %.
        send(PLAY, list, 0, 0f);
        AudioReaderEvent playing = audio.awaitReply(PLAY_SUCCESS);
        startReachesTheServer();
        assertEquals("ep00001", playing.curPlayData.getShId());
        // The duration of 100 s comes from the length set on the stub server.
        assertEquals(100, playing.duration);
        assertTrue(plays(streamOf("ep00001")));
        assertTrue(player().isPlaying());

        audio.elapse(41);  // the ticker starts a second after the start, at 0 %
        // 41 s after the start the ticker has fired 40 times from 0 %, giving 40 %.
        assertEquals(40f, audio.last(PLAY_PROGRESS).curProgress, 0.01f);

        // PAUSE is sent with the current 40 %; the index of -1 is not used to pick an episode
        // here.
        send(PAUSE, list, -1, 40f);
        audio.awaitReply(PAUSE_SUCCESS);
        assertFalse(player().isPlaying());
        // Pausing posts the seconds listened, 40 of 100, and the history row gets 40 as its
        // percent along with the episode name.
        Await.until("40 s listened reach the server", () -> listened() != null && listened().getIntValue("timestamp") == 40);
        assertEquals(1, listened().getLongValue("audioEpisodeId"));
        assertEquals(40, DBUtils.getInstance().getViewHis("1").getReadNumPer());
        assertEquals("第1集", DBUtils.getInstance().getViewHis("1").getEpisodeName());

        // The reply count is taken, then time passes; an unchanged count means no PLAY_PROGRESS
        // came while paused.
        int ticks = audio.replies.size();
        audio.elapse(5);
        assertEquals("no progress while paused", ticks, audio.replies.size());

        send(RESUME, list, -1, 40f);
        Await.until("playing again", () -> player().isPlaying());
        // Resuming at 40 % of a 100 s episode puts the player at 40000 ms.
        assertEquals(40000, player().getCurrentPosition());
        audio.elapse(10);  // the ticker restarts at once from the resumed place
        // Ten more seconds from 40 % give 50 %.
        assertEquals(50f, audio.last(PLAY_PROGRESS).curProgress, 0.01f);

        send(SEEK, list, -1, 75f);
        // A seek to 75 % of 100 s is 75000 ms, and five seconds later the progress is 80 %.
        Await.until("the seek is done", () -> player().getCurrentPosition() == 75000);
        audio.elapse(5);
        assertEquals(80f, audio.last(PLAY_PROGRESS).curProgress, 0.01f);
        assertTrue(player().isPlaying());
    }

    /**
     * The first episode's start (sent as its first second) is stored on the server before the test goes on, so that
     * it cannot replace a later progress the test then reads.
     */
    private static void startReachesTheServer() {
        // Waiting for exactly timestamp 1 on episode 1 tells the start apart from every later
        // record.
        Await.until("the start reaches the server", () -> listened() != null
                && listened().getLongValue("audioEpisodeId") == 1 && listened().getIntValue("timestamp") == 1);
    }

    /** A downloaded episode, as the download layer leaves it: the audio book's row and the chapter's file. */
    private static File downloaded(String episodeShId, String chapterId) throws Exception {
        // Writes the audio book's row, a four-byte file, and a chapter row with state 4 that
        // points at the file, which lets the service play from the file instead of asking for a
        // stream address.
        Application app = RuntimeEnvironment.getApplication();
        BookInfoNew book = new BookInfoNew();
        book.setBookId("1");
        book.setBookShId("au0001");
        book.setBookName("夜行者");
        book.setBookType(1);
        book.setBookState(4);
        DBUtils.getInstance().addBook(book);
        File file = new File(app.getFilesDir(), episodeShId + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ChapterInfoNew chapter = new ChapterInfoNew();
        chapter.setBookId("1");
        chapter.setChapterId(chapterId);
        chapter.setAudioShId("au0001");
        chapter.setAudioEpisodeShId(episodeShId);
        chapter.setChapterName("第2集");
        chapter.setChapterPath(file.getPath());
        chapter.setChapterState(4);
        DBUtils.getInstance().addChapterInfo(chapter);
        return file;
    }

    @Test
    public void aDownloadedEpisodePlaysFromItsFileAndPreviousAndNextMoveBetweenEpisodes() throws Exception {
        File file = downloaded("ep00002", "2");
        List<EpisodesBean> list = episodes();

        // Index 1 is ep00002, the downloaded episode.
        send(PLAY, list, 1, 0f);
        AudioReaderEvent playing = audio.awaitReply(PLAY_SUCCESS);
        assertEquals("ep00002", playing.curPlayData.getShId());
        // A local file is reported as fully buffered, 100.
        assertEquals(100, playing.bufferProgress);
        assertTrue(plays(file.getAbsolutePath()));
        // No playUrl request for ep00002 shows the stream address was never fetched.
        assertEquals(0, ReaderTesting.requests("playUrl/au0001/ep00002"));
        ViewHisBean history = DBUtils.getInstance().getViewHis("1");
        assertEquals("AUDIO", history.getResourceType());
        assertEquals("第2集", history.getEpisodeName());

        // NEXT to index 2 moves to ep00003 without playing it, and the move comes with a
        // PAUSE_SUCCESS among the replies.
        send(NEXT, list, 2, 0f);
        AudioReaderEvent moved = audio.awaitReply(MOVE_SUCCESS);
        assertEquals(2, moved.position);
        assertEquals("ep00003", moved.curPlayData.getShId());
        assertNotNull(audio.last(PAUSE_SUCCESS));

        // Replies are cleared so each later lookup sees only what the next command produced.
        audio.replies.clear();
        send(LAST, list, 1, 0f);
        assertEquals("ep00002", audio.awaitReply(MOVE_SUCCESS).curPlayData.getShId());

        audio.replies.clear();
        // Indexes -1 and 4 fall before the first and after the last episode, so each gets a hint
        // toast and no move.
        send(LAST, list, -1, 0f);
        Await.until("the first-episode hint", () -> "已经是第一首".equals(ShadowToast.getTextOfLatestToast()));
        send(NEXT, list, 4, 0f);
        Await.until("the last-episode hint", () -> "已经是最后一首".equals(ShadowToast.getTextOfLatestToast()));
        assertNull("no move past either end", audio.last(MOVE_SUCCESS));
    }

    private static void on(int networkType) {
        // Reports a connected network of the given type, which decides what the service does when
        // an episode ends.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void anEpisodeThatEndsIsRecordedWholeAndTheNextOnePlaysOnWifi() {
        on(ConnectivityManager.TYPE_WIFI);
        episodeLasts("ep00001", "00:10");
        List<EpisodesBean> list = episodes();
        send(PLAY, list, 0, 0f);
        audio.awaitReply(PLAY_SUCCESS);
        startReachesTheServer();
        audio.replies.clear();

        // 12 s covers the 10 s episode plus the ticker's one-second start.
        audio.elapse(12);

        assertEquals("ep00001", audio.awaitReply(PLAY_END).curPlayData.getShId());
        // At the end the whole length, 10 s, is posted for episode 1.
        Await.until("the whole episode reaches the server", () -> listened() != null
                && listened().getLongValue("audioEpisodeId") == 1 && listened().getIntValue("timestamp") == 10);
        // On wifi the next episode starts streaming by itself.
        assertEquals("ep00002", audio.awaitReply(PLAY_SUCCESS).curPlayData.getShId());
        assertTrue(plays(streamOf("ep00002")));
    }

    @Test
    public void withStopAfterThisEpisodeSetPlaybackStopsAtItsEndAndTheSettingIsCleared() {
        on(ConnectivityManager.TYPE_WIFI);
        episodeLasts("ep00001", "00:10");
        // justCurrent sets playback to stop at the end of the current episode.
        ReaderBizManager.get().saveAudioConfig(AudioCountDownConfig.justCurrent());
        List<EpisodesBean> list = episodes();
        send(PLAY, list, 0, 0f);
        audio.awaitReply(PLAY_SUCCESS);
        audio.replies.clear();

        audio.elapse(15);

        audio.awaitReply(PLAY_END);
        assertNull("nothing more plays", audio.last(PLAY_SUCCESS));
        // Once the episode has ended, the saved setting is back to NOT_OPEN.
        assertEquals(AudioCountDownConfig.NOT_OPEN, ReaderBizManager.get().readAudioConfig().type);
    }

    @Test
    public void onMobileDataWithoutTheUsersLeaveTheNextEpisodeIsOnlySelected() {
        on(ConnectivityManager.TYPE_MOBILE);
        episodeLasts("ep00001", "00:10");
        List<EpisodesBean> list = episodes();
        send(PLAY, list, 0, 0f);
        audio.awaitReply(PLAY_SUCCESS);
        audio.replies.clear();

        audio.elapse(12);

        audio.awaitReply(PLAY_END);
        // On mobile data the next episode is only selected with MOVE_SUCCESS; the toast points to
        // the streaming setting.
        assertEquals("ep00002", audio.awaitReply(MOVE_SUCCESS).curPlayData.getShId());
        assertEquals("请前往我的——右上角设置允许使用流量播放", ShadowToast.getTextOfLatestToast());
        assertNull("nothing streams", audio.last(PLAY_SUCCESS));
        // No playUrl request for ep00002 shows it was never streamed.
        assertEquals(0, ReaderTesting.requests("playUrl/au0001/ep00002"));
    }
}
