/*
 * Drives the audio-book download screen against a stub server that holds back episode files, so
 * queued chapter downloads stay DOWNLOADING until the test releases them. The test queues chapters
 * through the store's database insert, waits on the process-wide DownloadManager, then opens the
 * screen for one book id and works its rows: pause, resume through the mobile-data dialog, and
 * finally release the files so the chapters finish. setUp forces a connected mobile network before
 * anything is queued. tearDown empties the shared DownloadManager so the next test's task count
 * starts at zero.
 */
package com.ixneren.oldscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.ListenBookDownloadManagerActivity;
import com.ixneren.microbookroom.download.OnlineBookstoreDownload;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.SystemUtils;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.ixneren.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import stubserver.BookAccess;
import stubserver.Data;
import stubserver.StubServer;

/** ListenBookDownloadManagerActivity: the unfinished chapter downloads of one audio book. */
@RunWith(RobolectricTestRunner.class)
public class ListenDownloadManagerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        // A connected TYPE_MOBILE network is what makes the resume click below open a confirmation
        // dialog instead of resuming at once.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The server sends no episode file until the test lets it: the downloads stay under way.
        BookAccess.holdFiles();
    }

    @After
    public void tearDown() {
        // Releasing here undoes the hold from setUp even when a test failed before its own
        // release.
        BookAccess.releaseFiles();
        // DownloadManager is a singleton for the whole process, so leftover tasks would break the
        // next test's wait for exactly three tasks.
        for (DownloadInfo info : DownloadManager.getInstance().getAllTask()) {
            DownloadManager.getInstance().removeTask(info.getTaskKey(), true);
        }
    }

    /** Queues an episode download the way the store's download does. */
    private static void queueEpisode(String audioId) {
        JSONObject audio = Data.find("audios", "id", audioId);
        // The episode index is the number of chapters of this audio already in the local database,
        // read before the insert: the first call for audio 1 takes index 0 and the second takes
        // index 1, so two calls queue its first two episodes.
        JSONObject ep = Data.where("episodes", e -> audioId.equals(e.getString("audioId"))).get(queued(audioId));
        AudioDetailBean a = new AudioDetailBean();
        a.setId(audio.getLongValue("id"));
        a.setShId(audio.getString("shId"));
        a.setName(audio.getString("name"));
        EpisodesBean e = new EpisodesBean();
        e.setId(ep.getLongValue("id"));
        e.setAudioId(ep.getLongValue("audioId"));
        e.setShId(ep.getString("shId"));
        e.setName(ep.getString("name"));
        // The download URL is built from the audio's shId and then the episode's shId; the
        // three-task wait in the test relies on this insert also starting the download.
        new OnlineBookstoreDownload().insertAudioIntoDB(a, e, "https://resources.readhub.example/v3/audio/episode/download/"
                + a.getShId() + "/" + e.getShId() + "?token=");
    }

    /**
     * Counts every chapter row of the book whatever its state, which makes it usable as the next
     * episode index in queueEpisode.
     */
    private static int queued(String audioId) {
        return DBUtils.getInstance().getAllChaptersByBookId(audioId).size();
    }

    private static List<JSONObject> serverShelf(String audioId) {
        // Matches the stub server's shelf rows of kind audio for this book whose sequenceNo is
        // this device's IMEI, so only this device's postings are counted.
        return Data.where("shelf", r -> "audio".equals(r.getString("kind")) && audioId.equals(r.getString("bookId"))
                && SystemUtils.getIMEI().equals(r.getString("sequenceNo")));
    }

    private static TextView stateText(ListView list, int row) {
        // getChildAt counts the children on screen, so a row index equals an adapter position only
        // while the list has not been scrolled.
        return list.getChildAt(row).findViewById(R.id.tv_book_download_statu);
    }

    @Test
    public void pausesAndResumesOneBooksChaptersThenMarksAndPostsTheFinishedOnes() {
        // Audio 1 gets two chapters and audio 2 one; the screen opened for book 1 must then list
        // only two rows.
        queueEpisode("1");
        queueEpisode("1");
        queueEpisode("2");
        // Every task must be DOWNLOADING and there must be three; the held files keep them in that
        // state.
        Await.until("three downloads under way", () -> {
            for (DownloadInfo info : DownloadManager.getInstance().getAllTask()) {
                if (info.getState() != DownloadManager.DOWNLOADING) return false;
            }
            return DownloadManager.getInstance().getAllTask().size() == 3;
        });

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListenBookDownloadManagerActivity.class);
        // The book id travels in the mBookId extra, and the row count below shows the screen keeps
        // only that book's tasks.
        intent.putExtra("mBookId", "1");
        ListenBookDownloadManagerActivity activity = Robolectric.buildActivity(ListenBookDownloadManagerActivity.class, intent)
                .setup().get();
        // Runs the main-thread work left after setup, such as the list's first layout, so rows
        // exist before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = activity.findViewById(R.id.lv_download_list);
        assertEquals("only book 1's chapters", 2, list.getAdapter().getCount());
        assertEquals("第1集", ((TextView) list.getChildAt(0).findViewById(R.id.tv_book_title)).getText().toString());
        assertEquals("正在下载", stateText(list, 0).getText().toString());

        // The row's DownloadInfo is kept so later waits read its state directly instead of through
        // a view that may be rebound.
        DownloadInfo first = (DownloadInfo) list.getAdapter().getItem(0);
        list.getChildAt(0).findViewById(R.id.ib_download_statu).performClick();
        // The pause is already in effect right after the click, while the row's label only changes
        // once the looper has run.
        assertEquals(DownloadManager.PAUSE, first.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("暂停下载", stateText(list, 0).getText().toString());

        // on mobile data, resuming asks first
        list.getChildAt(0).findViewById(R.id.ib_download_statu).performClick();
        // The second click on the same button is a resume, and on mobile data it shows this dialog
        // instead of resuming.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.wifi_dialog_negative).performClick(); // 允许本次
        // The task only goes back to DOWNLOADING if the tapped dialog button let this one resume
        // go ahead.
        Await.until("the chapter downloads again", () -> first.getState() == DownloadManager.DOWNLOADING);

        // With files released both chapters finish, and the two waits show they are marked in the
        // local database with state 4 and posted to the server shelf.
        BookAccess.releaseFiles();
        Await.until("both chapters are marked downloaded", () -> DBUtils.getInstance().getChaptersByBookId("1", 4).size() == 2);
        Await.until("both chapters are on the server's audio shelf", () -> serverShelf("1").size() == 2);
        // Once no unfinished chapter of book 1 is left, the screen finishes itself.
        Await.until("the screen closes when nothing is left", activity::isFinishing);
    }
}
