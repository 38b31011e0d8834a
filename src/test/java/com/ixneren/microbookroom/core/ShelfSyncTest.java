/*
 * Checks that PostBookShelfData and the home screen keep the stub server's shelf in step with
 * local BookHistory rows. serverShelf filters the server's shelf records by book id and this
 * device's IMEI. postFlag reports "1" once a local row for that book has postFlag 1. Each test
 * waits on both sides: the server record appearing or leaving, and the local flag changing.
 */
package com.ixneren.microbookroom.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.bean.BookHistory;
import com.ixneren.microbookroom.download.PostBookShelfData;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.SystemUtils;
import com.ixneren.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import stubserver.Data;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShelfSyncTest {

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
    }

    private static List<JSONObject> serverShelf(String bookId) {
        // Only book records from this device for the given book id are counted.
        return Data.where("shelf", r -> "book".equals(r.getString("kind")) && bookId.equals(r.getString("bookId"))
                && SystemUtils.getIMEI().equals(r.getString("sequenceNo")));
    }

    /**
     * Returns "1" if any row with postFlag 1 has this book id, and "0" otherwise, including when
     * no such row exists.
     */
    private static String postFlag(String bookId) {
        for (BookHistory h : DBUtils.getInstance().getBookHistoryByPostFlag("1")) {
            if (bookId.equals(h.getBookId())) return "1";
        }
        return "0";
    }

    @Test
    public void aBookAddedToTheShelfIsSyncedToTheServer() {
        new PostBookShelfData().addBookShelfData(RuntimeEnvironment.getApplication(), "3", "EPUB", "bk0003");

        Await.until("the server shelf holds book 3", () -> serverShelf("3").size() == 1);
        Await.until("the local row is marked as sent", () -> "1".equals(postFlag("3")));
        assertEquals("bk0003", serverShelf("3").get(0).getString("shId"));
    }

    @Test
    public void unsentRowsAreSentAgainWhenTheHomeResumes() {
        BookHistory unsent = new BookHistory();
        unsent.setBookId("5");
        unsent.setBookType("PDF");
        unsent.setShId("bk0005");
        // postFlag 0 marks the row as not yet sent.
        unsent.setPostFlag("0");
        // sequenceNo must be this device's IMEI, since serverShelf counts only records carrying
        // it.
        unsent.setSequenceNo(SystemUtils.getIMEI());
        DBUtils.getInstance().addBookHistory(unsent);

        // setup() takes the home activity through onResume, the step the test name ties the resend
        // to.
        Robolectric.buildActivity(HomeNewActivity.class).setup();
        // Advances the main looper six seconds so work the home screen posted with a delay gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        Await.until("the server shelf holds book 5", () -> serverShelf("5").size() == 1);
        Await.until("the local row is marked as sent", () -> "1".equals(postFlag("5")));
    }

    @Test
    public void aBookDeletedLocallyIsDeletedOnTheServerShelf() {
        new PostBookShelfData().addBookShelfData(RuntimeEnvironment.getApplication(), "7", "TXT", "bk0007");
        Await.until("the server shelf holds book 7", () -> serverShelf("7").size() == 1);

        new PostBookShelfData().deleteBookShelfData("7", SystemUtils.getIMEI());

        Await.until("book 7 left the server shelf", () -> serverShelf("7").isEmpty());
        // No row may keep deleteFlag 0 once the delete has gone through.
        Await.until("the local row is marked as deleted", () -> DBUtils.getInstance().getBookHistoryByDeleteFlag("0").isEmpty());
        // At least one row must carry deleteFlag 1; other rows may also carry it, hence the lower
        // bound rather than an exact count.
        assertTrue(DBUtils.getInstance().getBookHistoryByDeleteFlag("1").size() >= 1);
    }
}
