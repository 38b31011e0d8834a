/*
 * Checks the legacy download screen, whose list comes from chapter rows in the old DataBaseAdapter
 * database. setUp clears DownloadService's static manager by reflection so the next access reloads
 * tasks from that database, then each test writes a book with chapters in chosen xUtils states
 * before starting the screen for one book id. The tests show which states the list keeps, in what
 * order, and that the row buttons write state changes back to the database and warn before a
 * resume on mobile data.
 */
package com.ixneren.oldscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.microbookroom.DataBaseAdapter;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.DownLoadManagerActivity;
import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.bean.Chapter;
import com.ixneren.microbookroom.download.DownloadService;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** DownLoadManagerActivity: the unfinished chapter downloads the old (xUtils) download manager keeps for one book. */
@RunWith(RobolectricTestRunner.class)
public class OldDownloadManagerTest {

    /**
     * A fresh handle per test on the same old database the screen reads, used both to write
     * fixtures and to read back changed states.
     */
    private DataBaseAdapter legacy;

    @Before
    public void setUp() throws Exception {
        // A new process: the old manager reads its task list from the old database when it is first asked for.
        Field manager = DownloadService.class.getDeclaredField("sDownloadManager");
        manager.setAccessible(true);
        // The field is static, so set takes null as its target; nulling it makes DownloadService
        // build a new manager that sees the rows this test is about to write.
        manager.set(null, null);
        legacy = new DataBaseAdapter(RuntimeEnvironment.getApplication());
    }

    /**
     * Adds an audio book (type 1) with one chapter per given state; ids are bookId-n counting from
     * 1, so CANCELLED, WAITING, SUCCESS for 7001 give chapters 7001-1, 7001-2 and 7001-3.
     */
    private void audioBook(String bookId, HttpHandler.State... chapterStates) {
        BookInfo book = new BookInfo();
        book.setBookId(bookId);
        book.setBookName("book " + bookId);
        book.setBookType(1);
        book.setState(HttpHandler.State.LOADING);
        legacy.addBook(book);
        for (int i = 0; i < chapterStates.length; i++) {
            Chapter chapter = new Chapter();
            chapter.setBookId(bookId);
            chapter.setChapterId(bookId + "-" + (i + 1));
            chapter.setChapterName("第" + (i + 1) + "集");
            chapter.setDownloadUrl("http://shelf.bookhub.example/interface/abookshelf/audio/1/download/" + (i + 1));
            chapter.setState(chapterStates[i]);
            legacy.addChapterInfo(chapter);
        }
    }

    @Test
    public void listsTheUnfinishedChaptersOfTheBookAndStopsOne() throws Exception {
        // Book 7001's SUCCESS chapter must be left out, and book 7002 is a second book whose
        // chapter must not show on 7001's screen.
        audioBook("7001", HttpHandler.State.CANCELLED, HttpHandler.State.WAITING, HttpHandler.State.SUCCESS);
        audioBook("7002", HttpHandler.State.CANCELLED);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadManagerActivity.class);
        intent.putExtra("mBookId", "7001");
        DownLoadManagerActivity activity = Robolectric.buildActivity(DownLoadManagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ListView list = activity.findViewById(R.id.lv_download_list);
        assertEquals("the finished chapter and the other book are not listed", 2, list.getAdapter().getCount());
        // The title view shows the chapter id, not the chapter name the fixture sets.
        assertEquals("7001-1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_book_title)).getText().toString());
        assertEquals("7001-2", ((TextView) list.getChildAt(1).findViewById(R.id.tv_book_title)).getText().toString());

        // the waiting chapter is stopped, and stays stopped in the database
        list.getChildAt(1).findViewById(R.id.ib_download_statu).performClick();
        // The click on the WAITING row cancels it, and the state is read back from the database
        // rather than the view.
        assertEquals(HttpHandler.State.CANCELLED, legacy.getChapterInfoById("7001", "7001-2").getState());

        // a stopped chapter is resumed: on mobile data the screen asks first
        list.getChildAt(0).findViewById(R.id.ib_download_statu).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        // Comparing the message with GPRS_alert shows this is the mobile-data warning and not some
        // other dialog.
        assertEquals(activity.getString(R.string.GPRS_alert), ((TextView) question.findViewById(R.id.content_text)).getText().toString());
    }

    @Test
    public void aFailedChapterAheadOfOthersLeavesTheList() {
        // A FAILURE chapter ahead of two CANCELLED ones: the failed chapter is dropped and the
        // other two keep their order.
        audioBook("7003", HttpHandler.State.FAILURE, HttpHandler.State.CANCELLED, HttpHandler.State.CANCELLED);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadManagerActivity.class);
        intent.putExtra("mBookId", "7003");
        DownLoadManagerActivity activity = Robolectric.buildActivity(DownLoadManagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ListView list = activity.findViewById(R.id.lv_download_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("7003-2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_book_title)).getText().toString());
        assertEquals("7003-3", ((TextView) list.getChildAt(1).findViewById(R.id.tv_book_title)).getText().toString());
    }
}
