/*
 * Downloads store books through OnlineBookstoreDownload, using details fetched from the stub
 * server. It then checks the task, the BookInfoNew row, the file and the server's shelf records.
 * Each test resets the server and restarts the download manager. The cases are a finished download
 * that survives a restart and is not repeated, a delete through ShelfManager, and a book the
 * server cannot serve.
 */
package com.ixneren.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.download.OnlineBookstoreDownload;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.SystemUtils;
import com.ixneren.onlinebookstore.bean.BookDetailBean;
import com.ixneren.shelf2.ShelfManager;
import com.ixneren.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okserver.download.DownloadManager;
import stubserver.Data;
import stubserver.StubServer;

/** A store book downloaded from its detail (BookDetailPresenter.DownLoad → OnlineBookstoreDownload.download). */
@RunWith(RobolectricTestRunner.class)
public class StoreBookDownloadTest {

    private DownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        downloads = Downloads.restartApp();
    }

    @After
    public void tearDown() {
        Downloads.clearTasks();
    }

    private static List<JSONObject> serverShelf(String bookId) {
        // Counts only book records with this book id and this device's IMEI as sequenceNo, so
        // other books and devices are ignored.
        return Data.where("shelf", r -> "book".equals(r.getString("kind")) && bookId.equals(r.getString("bookId"))
                && SystemUtils.getIMEI().equals(r.getString("sequenceNo")));
    }

    @Test
    public void aStoreBookLandsIsKeptAsFinishedAndReachesTheServerShelf() throws Exception {
        BookDetailBean bean = Downloads.bookDetail("bk0001");
        // The detail's default type is passed on as the kind argument.
        String kind = bean.getBookResourceVo().getDefaultType();

        new OnlineBookstoreDownload().download(false, kind, bean, null, null, RuntimeEnvironment.getApplication());

        Downloads.awaitState("bk0001", DownloadManager.FINISH);
        BookInfoNew book = DBUtils.getInstance().getBookInfoByShId("bk0001");
        assertEquals("1", book.getBookId());
        assertEquals(1, book.getBookFrom());
        assertArrayEquals(Downloads.serverFile("books/book1.epub"), Downloads.bytes(book.getBookPath()));
        // The shelf record arrives after the task finishes, so it is polled for; exactly one must
        // exist.
        Await.until("the server shelf holds book 1", () -> serverShelf("1").size() == 1);
        assertEquals("bk0001", serverShelf("1").get(0).getString("shId"));
        // Kept after a new start of the app: the shelf lists a store book by its finished task.
        assertEquals(DownloadManager.FINISH, Downloads.restartApp().getDownloadInfo("bk0001").getState());

        // A second tap on download starts nothing.
        new OnlineBookstoreDownload().download(false, kind, bean, null, null, RuntimeEnvironment.getApplication());
        // The repeated call must end in this toast, which points to the shelf.
        assertEquals("无需再次下载，请直接到书架查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingABookFromTheShelfRemovesItsTaskAndFile() throws Exception {
        new OnlineBookstoreDownload().download(false, "PDF", Downloads.bookDetail("bk0003"), null, null,
                RuntimeEnvironment.getApplication());
        Downloads.awaitState("bk0003", DownloadManager.FINISH);
        BookInfoNew book = DBUtils.getInstance().getBookInfoByShId("bk0003");
        // The file must exist before the delete, so its absence afterwards shows the delete
        // removed it.
        assertTrue(new File(book.getBookPath()).isFile());

        List<Boolean> done = new ArrayList<>();
        // The test waits on the single value deleteLocalBooks emits.
        ShelfManager.get().deleteLocalBooks(Collections.singletonList(book)).subscribe(done::add);
        Await.until("the shelf delete", () -> !done.isEmpty());

        assertNull(downloads.getDownloadInfo("bk0003"));
        // Gone both from the live manager and from the tasks a restarted manager reads back.
        assertNull(Downloads.restartApp().getDownloadInfo("bk0003"));
        assertFalse(new File(book.getBookPath()).exists());
        assertNull(DBUtils.getInstance().getBookInfoByShId("bk0003"));
    }

    @Test
    public void aBookTheServerCannotServeEndsInErrorWithoutRowOrFile() throws Exception {
        BookDetailBean bean = Downloads.bookDetail("bk0002");
        bean.setShId("bk9999");  // a book the resources host has no file for: it answers 404

        new OnlineBookstoreDownload().download(false, "TXT", bean, null, null, RuntimeEnvironment.getApplication());

        // The failure shows only as a toast naming the book, so the test polls both the toast
        // count and its text.
        Await.until("the failure is reported", () -> ShadowToast.shownToastCount() > 0
                && "山河记下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(downloads.getDownloadInfo("bk9999"));
        assertNull(DBUtils.getInstance().getBookInfoByShId("bk9999"));
        // No file named by book id and kind is left in the manager's target folder.
        assertFalse(new File(new File(downloads.getTargetFolder()), "2.TXT").exists());
        // A failed download adds no shelf record on the server.
        assertEquals(0, serverShelf("2").size());
    }
}
