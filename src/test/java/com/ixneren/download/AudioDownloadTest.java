/*
 * Drives the audio detail presenter against the stub server, then checks three things: the
 * download manager's tasks, the chapter rows DBUtils returns, and the bytes written to disk. Each
 * test resets the server and restarts the download manager. It then opens a book's detail and
 * download list through the presenter, and ScreenView records what the presenter hands back in
 * shown and downloadLists. Task keys are the audio shId followed by the episode shId, as in
 * au0001ep00002. tearDown frees the file host and removes every task, so nothing held or queued
 * carries into the next test.
 */
package com.ixneren.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.ixneren.onlinebookstore.contract.AudioDetailContract;
import com.ixneren.onlinebookstore.presenter.AudioDetailPresenter;
import com.ixneren.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import stubserver.BookAccess;
import stubserver.StubServer;

/** Audio episodes downloaded from the audio detail screen's presenter (downLoadAudio, batchDownload). */
@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {

    /**
     * Manager from the restart in setUp; the restart test takes its own second manager instead of
     * this one.
     */
    private DownloadManager downloads;
    private AudioDetailPresenter presenter;
    /**
     * Every bean showAudioDetail received; openDownloadList waits until it is non-empty.
     */
    private final List<AudioDetailBean> shown = new ArrayList<>();
    /**
     * One entry per ShowEpisodesDownLoadList call, in order of arrival; downloadList reads the
     * last one.
     */
    private final List<ArrayList<EpisodesBean>> downloadLists = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        // Dropping the okserver singletons gives each test a manager rebuilt from the database
        // rather than one kept from an earlier test.
        downloads = Downloads.restartApp();
        presenter = new AudioDetailPresenter(new ScreenView(), RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        presenter.release();
        // Undoes holdFiles in case a test ended while the file host was still held.
        BookAccess.releaseFiles();
        Downloads.clearTasks();
    }

    /** Opens the audio book's screen and its download list, as the screen does. */
    private ArrayList<EpisodesBean> openDownloadList(String audioShId) {
        // Waits for the detail before asking for the list, keeping the screen's order.
        presenter.getAudioDetail(audioShId);
        Await.until("the audio detail", () -> !shown.isEmpty());
        return downloadList();
    }

    private ArrayList<EpisodesBean> downloadList() {
        // The size before the call lets the wait tell a newly delivered list from one an earlier
        // call left. Without it, a second call in the same test would return the stale list at
        // once.
        int before = downloadLists.size();
        presenter.getEpisodesDownloadList();
        Await.until("the download list", () -> downloadLists.size() > before);
        return downloadLists.get(downloadLists.size() - 1);
    }

    private static ChapterInfoNew chapter(String audioShId, String episodeShId) {
        // Returns null until a row exists for this pair, which is why the waits check for null
        // before reading the state.
        return DBUtils.getInstance().getChapterInfoNewByShId(audioShId, episodeShId);
    }

    @Test
    public void oneEpisodeLandsAndItsChapterIsFinished() throws Exception {
        // Index 1 is the second episode of au0001; the checks below expect its shId, ep00002.
        EpisodesBean second = openDownloadList("au0001").get(1);

        presenter.downLoadAudio(second);

        // State 4 is the one these waits label finished. The row is fetched twice because it may
        // still be null on an early poll.
        Await.until("episode ep00002 finished", () -> chapter("au0001", "ep00002") != null
                && chapter("au0001", "ep00002").getChapterState() == 4);
        ChapterInfoNew row = chapter("au0001", "ep00002");
        // The chapter row carries book id 1 for au0001, and a book row for that id must exist as
        // well.
        assertEquals("1", row.getBookId());
        assertArrayEquals(Downloads.serverFile("audio/ep2.wav"), Downloads.bytes(row.getChapterPath()));
        assertNotNull(DBUtils.getInstance().getBookInfobyBookId("1"));
        // The finished task leaves the list; the chapter row keeps the state.
        Await.until("the finished task is removed", () -> downloads.getDownloadInfo("au0001ep00002") == null);
    }

    @Test
    public void aBatchOfSelectedEpisodesLandsAndAnAlreadyLoadedOneIsSkipped() throws Exception {
        // Episode 0 of au0002 is downloaded alone first, so the batch below contains one episode
        // that is already loaded.
        ArrayList<EpisodesBean> list = openDownloadList("au0002");
        presenter.downLoadAudio(list.get(0));
        Await.until("episode 1 finished", () -> chapter("au0002", "ep00005") != null
                && chapter("au0002", "ep00005").getChapterState() == 4);

        // The list is fetched again after the single download, since the first list was delivered
        // before it.
        list = downloadList();
        // Selects episodes 0 to 2, that is ep00005, ep00006 and ep00007, the first of which is
        // already finished.
        for (int i = 0; i < 3; i++) list.get(i).setSelected(true);
        presenter.batchDownload(list);

        for (String ep : new String[]{"ep00006", "ep00007"}) {
            // Each loop pass has its own ep, so each lambda polls its own episode.
            Await.until(ep + " finished", () -> chapter("au0002", ep) != null && chapter("au0002", ep).getChapterState() == 4);
        }
        assertArrayEquals(Downloads.serverFile("audio/ep7.wav"), Downloads.bytes(chapter("au0002", "ep00007").getChapterPath()));
        // Three chapter rows for book 2 means the batch added two rows and did not add a second
        // one for ep00005.
        assertEquals(3, DBUtils.getInstance().getAllChaptersByBookId("2").size());
        // Exactly one request for ep00005's file, made by the single download, shows the batch
        // skipped that episode.
        assertEquals(1, Downloads.requests("/v3/audio/episode/download/au0002/ep00005?"));
    }

    @Test
    public void aRunningEpisodePausesIsListedAfterARestartAndResumes() throws Exception {
        EpisodesBean third = openDownloadList("au0001").get(2);
        // Holding the file host keeps the transfer running long enough to be paused mid-way.
        BookAccess.holdFiles();
        presenter.downLoadAudio(third);
        Downloads.awaitState("au0001ep00003", DownloadManager.DOWNLOADING);
        // Also waits for the request to reach the server, so the pause hits a transfer that has
        // started.
        Await.until("the file is asked for", () -> Downloads.requests("/v3/audio/episode/download/au0001/ep00003?") == 1);

        downloads.pauseTask("au0001ep00003");
        assertEquals(DownloadManager.PAUSE, downloads.getDownloadInfo("au0001ep00003").getState());

        // The paused task must survive a restart that rereads tasks from the database, keeping its
        // state and its ChapterInfoNew payload.
        DownloadManager afterRestart = Downloads.restartApp();
        DownloadInfo kept = afterRestart.getDownloadInfo("au0001ep00003");
        assertEquals(DownloadManager.PAUSE, kept.getState());
        assertEquals("ep00003", ((ChapterInfoNew) kept.getData()).getAudioEpisodeShId());
        // Freed only after the reread state is checked, so the resumed task can now get the file.
        BookAccess.releaseFiles();

        afterRestart.restartTask("au0001ep00003");

        DownloadInfo done = Downloads.awaitState("au0001ep00003", DownloadManager.FINISH);
        assertArrayEquals(Downloads.serverFile("audio/ep3.wav"), Downloads.bytes(done.getTargetPath()));
        // The task's target path and the chapter row's path must match, so the chapter points at
        // the resumed file.
        assertEquals(chapter("au0001", "ep00003").getChapterPath(), done.getTargetPath());
    }

    @Test
    public void anEpisodeTheServerCannotServeEndsInErrorNotFinished() throws Exception {
        openDownloadList("au0003");
        EpisodesBean foreign = new EpisodesBean();  // an episode of another audio book: the file host answers 404
        foreign.setId(1);
        foreign.setAudioId(3);
        foreign.setShId("ep00001");
        foreign.setName("第1集");

        presenter.downLoadAudio(foreign);

        DownloadInfo task = Downloads.awaitState("au0003ep00001", DownloadManager.ERROR);
        // The chapter row is read without a null check, so it must exist, but it must not reach
        // state 4.
        assertNotEquals(4, chapter("au0003", "ep00001").getChapterState());
        assertEquals(DownloadManager.ERROR, task.getState());
    }

    private class ScreenView implements AudioDetailContract.View {
        @Override
        public void showAudioDetail(AudioDetailBean bean) {
            shown.add(bean);
        }

        @Override
        public void ShowEpisodesList(ArrayList<EpisodesBean> list) {
        }

        @Override
        public void ShowMessage(String message) {
        }

        @Override
        public void ShowEpisodesDownLoadList(ArrayList<EpisodesBean> episodesList) {
            downloadLists.add(episodesList);
        }

        @Override
        public void ShowCollection(Boolean isCollection) {
        }

        @Override
        public void setPlayState(int state) {
        }

        @Override
        public void updateProgress(float progress, int playTime) {
        }

        @Override
        public void updatePlayingText(String s) {
        }

        @Override
        public void initDuration(int max) {
        }

        @Override
        public float getSeekBarValue() {
            return 0;
        }

        @Override
        public void updateCountDownText(String s) {
        }
    }
}
