/*
 * Exercises the download manager screen over a queue held on the stub server. setUp logs in, holds
 * file downloads, queues episodes 1 to 3 of audio book 1 and then books 15 and 13, and waits until
 * the three episodes run (state 2) while the two books wait (state 1). In these tests state 3
 * follows a pause, 4 a finished download and -1 a removed task. tearDown closes screens, releases
 * held files, clears tasks and logs out. Each test then acts on rows or the start-all and
 * clear-all buttons and checks task states, database rows and list contents.
 */
package com.ixneren.shelf;

import static com.ixneren.shelf.ShelfTesting.all;
import static com.ixneren.shelf.ShelfTesting.row;
import static com.ixneren.shelf.ShelfTesting.state;
import static com.ixneren.shelf.ShelfTesting.texts;
import static com.ixneren.shelf.ShelfTesting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixneren.login.LoginActivity;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.foundation.util.AppUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.shelves.view.DownLoadMangerActivity;

import okserver.download.DownloadManager;
import okserver.download.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.BookAccess;
import stubserver.ShelvesAccess;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownLoadMangerActivityTest {

    /**
     * Task keys of the three episodes queued in setUp, in queue order.
     */
    private static final String[] EPISODES = {"au0001ep00001", "au0001ep00002", "au0001ep00003"};

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        ShelfTesting.clearDownloads();
        ShelfTesting.login();
        // three episodes hang on the server (the manager runs three at a time), so the two books wait behind them
        BookAccess.holdFiles();
        // The episodes are queued first so they take the three running slots and the books queued
        // after them must wait.
        for (long id = 1; id <= 3; id++) ShelfTesting.downloadEpisode(1, id);
        ShelfTesting.downloadBook(15);
        ShelfTesting.downloadBook(13);
        // Waiting for all five states keeps the tests from acting while tasks are still being
        // added.
        until("the queue", () -> state(EPISODES[0]) == 2 && state(EPISODES[1]) == 2 && state(EPISODES[2]) == 2
                && state("bk0015") == 1 && state("bk0013") == 1);
    }

    @After
    public void tearDown() {
        ShelfTesting.closeAll();
        // Held files are released so no request of this test stays open into the next one.
        BookAccess.releaseFiles();
        ShelfTesting.clearDownloads();
        ShelfTesting.logout();
    }

    private static DownLoadMangerActivity open() {
        // The book and audio lists load separately, so the screen is only handed back once the
        // book list has its 2 rows and the audio count reads 3.
        DownLoadMangerActivity screen = ShelfTesting.launch(DownLoadMangerActivity.class, new Intent(RuntimeEnvironment.getApplication(), DownLoadMangerActivity.class));
        // the two lists are loaded apart
        until("the download lists", () -> lists(screen).size() == 2 && lists(screen).get(0).getChildCount() == 2
                && "3".equals(text(screen, R.id.tv_audio_num)));
        return screen;
    }

    /** The book list (first) and the audio list. */
    private static List<RecyclerView> lists(DownLoadMangerActivity screen) {
        // Collects the pager's RecyclerViews in view order, so index 0 is the book list and index
        // 1 the audio list.
        return all(screen.findViewById(R.id.vp_content), RecyclerView.class);
    }

    private static String text(DownLoadMangerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void unfinishedDownloadsArePausedResumedOneByOneAndStartedOrPausedAll() {
        DownLoadMangerActivity screen = open();
        RecyclerView books = lists(screen).get(0);
        assertEquals("2", text(screen, R.id.tv_book_num));
        assertEquals("3", text(screen, R.id.tv_audio_num));
        // Both books are still waiting behind the running episodes, and with tasks active the
        // button offers to pause all.
        assertEquals(Arrays.asList("等待下载", "等待下载"), texts(books, R.id.shelves_bookstate_tv));
        assertEquals("全部暂停", text(screen, R.id.txt_startall));

        View pdf = row(books, R.id.shelves_bookname_tv, "代码之美");
        // A click on a waiting row pauses it (state 3, "已暂停"); a second click resumes it.
        pdf.performClick();
        until("the paused row", () -> state("bk0015") == 3
                && "已暂停".equals(((TextView) pdf.findViewById(R.id.shelves_bookstate_tv)).getText().toString()));
        pdf.performClick();
        // allowMobileDataOnce is called so the resume goes ahead; the book returns to waiting (1),
        // not running, because the episodes still hold the slots.
        ShelfTesting.allowMobileDataOnce();
        until("the resumed row", () -> state("bk0015") == 1
                && "等待下载".equals(((TextView) pdf.findViewById(R.id.shelves_bookstate_tv)).getText().toString()));

        // Pause-all moves all five tasks to state 3 and the button switches to start-all.
        screen.findViewById(R.id.txt_startall).performClick();
        until("everything paused", () -> state("bk0015") == 3 && state("bk0013") == 3 && state(EPISODES[0]) == 3
                && state(EPISODES[1]) == 3 && state(EPISODES[2]) == 3);
        assertEquals("全部开始", text(screen, R.id.txt_startall));

        screen.findViewById(R.id.txt_startall).performClick();
        assertEquals("全部暂停", text(screen, R.id.txt_startall));
        screen.findViewById(R.id.tv_audio).performClick();  // the books finish while the audio tab shows
        // Releasing the held files lets all five downloads finish.
        BookAccess.releaseFiles();
        until("the finished downloads", () -> state("bk0015") == 4 && state("bk0013") == 4
                && DBUtils.getInstance().isChapterDownloadSuccessByShId("au0001", "ep00003")
                && DBUtils.getInstance().isChapterDownloadSuccessByShId("au0001", "ep00001"));
        // Finished tasks leave both lists, and the book count view is hidden once the book list is
        // empty.
        until("both lists emptied", () -> lists(screen).get(0).getAdapter().getItemCount() == 0
                && lists(screen).get(1).getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_book_num).getVisibility());
        // Each finished download is added to this device's shelf on the server, keyed by the
        // device id: books 15 and 13 and audio 1.
        until("the device shelf on the server", () -> ShelvesAccess.shelfBookIds(AppUtil.getIMEI(), "book").containsAll(Arrays.asList("15", "13"))
                && ShelvesAccess.shelfBookIds(AppUtil.getIMEI(), "audio").contains("1"));
    }

    @Test
    public void oneRowIsDeletedAndTheRestClearedTogether() {
        DownLoadMangerActivity screen = open();
        RecyclerView books = lists(screen).get(0);
        // 代码之美 is book 15 and comes first, so deleting row 0 removes book 15.
        assertEquals(Arrays.asList("代码之美", "远方的信"), texts(books, R.id.shelves_bookname_tv));

        books.getChildAt(0).findViewById(R.id.delete_img).performClick();
        ShelfTesting.settle();
        ShelfTesting.dialog(screen, "TipDialog").findViewById(R.id.tv_confirm).performClick();
        until("the deleted row", () -> books.getAdapter().getItemCount() == 1 && books.getChildCount() == 1);
        assertNull(DBUtils.getInstance().getBookInfoByShId("bk0015"));
        // Deleting a row removes both the local book record and its download task.
        assertEquals(-1, state("bk0015"));
        // the row left in place now acts on the other book
        assertEquals(Arrays.asList("远方的信"), texts(books, R.id.shelves_bookname_tv));
        // The same row view is reused for book 13, so clicking it must pause book 13 rather than
        // the deleted book.
        books.getChildAt(0).performClick();
        until("the other book paused", () -> state("bk0013") == 3);

        // Clear-all, once confirmed, removes every remaining task (book 13 and all three
        // episodes), shows 清空成功, and leaves the tab menu invisible.
        screen.findViewById(R.id.txt_clearall).performClick();
        ShelfTesting.settle();
        ShelfTesting.dialog(screen, "TipDialog").findViewById(R.id.tv_confirm).performClick();
        until("nothing left to download", () -> state("bk0013") == -1 && state(EPISODES[0]) == -1
                && state(EPISODES[1]) == -1 && state(EPISODES[2]) == -1);
        assertTrue(ShadowToast.showedToast("清空成功"));
        until("the emptied lists", () -> lists(screen).get(0).getAdapter().getItemCount() == 0
                && lists(screen).get(1).getAdapter().getItemCount() == 0);
        assertNull(DBUtils.getInstance().getBookInfoByShId("bk0013"));
        assertNull(DBUtils.getInstance().getBookInfobyBookId("1"));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tab_menu).getVisibility());
    }

    @Test
    public void aRowWhoseTaskIsGoneLeavesTheListWhenDeleted() {
        // Each list must lose the row even though its task was already removed: books go from 2 to
        // 1, episodes from 3 to 2.
        DownLoadMangerActivity screen = open();
        RecyclerView books = lists(screen).get(0);
        deleteRowWithoutItsTask(screen, books, "bk0015", R.id.shelves_bookname_tv, "代码之美");
        until("the book row gone", () -> books.getAdapter().getItemCount() == 1);

        screen.findViewById(R.id.tv_audio).performClick();
        RecyclerView audios = lists(screen).get(1);
        deleteRowWithoutItsTask(screen, audios, EPISODES[0], R.id.shelves_chapter_tv, "第1集");
        until("the episode row gone", () -> audios.getAdapter().getItemCount() == 2);
    }

    /** Removes the task behind a row (found by its text), redraws the list and deletes that row with its delete button. */
    private static void deleteRowWithoutItsTask(DownLoadMangerActivity screen, RecyclerView list, String taskKey, int textId, String text) {
        // With its task removed first, the delete button acts on a row whose task no longer
        // exists.
        DownloadService.getDownloadManager().removeTask(taskKey);
        // The rows are redrawn so they bind without the removed task before the delete is clicked.
        list.getAdapter().notifyDataSetChanged();
        ShelfTesting.settle();
        row(list, textId, text).findViewById(R.id.delete_img).performClick();
        ShelfTesting.settle();
        ShelfTesting.dialog(screen, "TipDialog").findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void anEpisodeFinishedWithoutItsFileKeepsTheBookWhileAnotherEpisodeRemains() {
        DownLoadMangerActivity screen = open();
        screen.findViewById(R.id.tv_audio).performClick();
        ShelfTesting.settle();
        DownloadManager manager = DownloadService.getDownloadManager();
        ((ChapterInfoNew) manager.getDownloadInfo(EPISODES[0]).getData()).setChapterPath("/nowhere/missing.mp3");
        ChapterInfoNew third = (ChapterInfoNew) manager.getDownloadInfo(EPISODES[2]).getData();
        manager.removeTask(EPISODES[2], true);
        DBUtils.getInstance().deleteChapterById(third.getBookId(), third.getChapterId());

        BookAccess.releaseFiles();
        // Of the three chapters, episode 3 was deleted and episode 1 is expected gone for its
        // missing file, leaving 1: episode 2. With one chapter left, book 1's record must stay.
        until("the episodes done", () -> DBUtils.getInstance().isChapterDownloadSuccessByShId("au0001", "ep00002")
                && DBUtils.getInstance().getAllChaptersByBookId("1").size() == 1);
        assertNotNull(DBUtils.getInstance().getBookInfobyBookId("1"));
    }

    @Test
    public void aVisitorCanPauseButStartingNeedsALogin() {
        // Logged out, pause-all still works, but resuming a row or all rows must send the visitor
        // to LoginActivity.
        ShelfTesting.logout();
        DownLoadMangerActivity screen = open();
        screen.findViewById(R.id.txt_startall).performClick();
        until("everything paused", () -> state("bk0015") == 3 && state(EPISODES[0]) == 3);

        lists(screen).get(0).getChildAt(0).performClick();
        assertTrue(ShadowToast.showedToast("登录后可下载"));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.txt_startall).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ShelfTesting.settle();
        // Both refused starts leave the tasks paused and the button still offering to start all.
        assertEquals(3, state("bk0015"));
        assertEquals(3, state(EPISODES[0]));
        assertEquals("全部开始", text(screen, R.id.txt_startall));
    }
}
