/*
 * Exercises the older shelf fragment by hosting it in a bare FragmentActivity and switching pages
 * through its popup menu. Each test seeds server history, collections or downloads and waits for
 * the page's list to show the expected names. It then opens the matching delete screen through the
 * shelf's right icon, deletes entries, and checks the server, the local database, files and task
 * state. Helpers host the fragment, find the shown list, launch the delete screen from the
 * recorded intent and confirm the delete question.
 */
package com.ixneren.shelf;

import static com.ixneren.shelf.ShelfTesting.row;
import static com.ixneren.shelf.ShelfTesting.texts;
import static com.ixneren.shelf.ShelfTesting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.foundation.util.AppUtil;
import com.ixneren.microbookroom.mupdf.MuPDFActivity;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.shelves.bean.ViewHisBean;
import com.ixneren.shelves.view.MyCollectionDeleteActivity;
import com.ixneren.shelves.view.MyDownLoadDeleteActivity;
import com.ixneren.shelves.view.MyViewDeleteActivity;
import com.ixneren.shelves.view.ShelvesFragment;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stubserver.ShelvesAccess;
import stubserver.StubServer;

/** The old shelf (shelves.view.ShelvesFragment and the delete screens it opens), which no screen hosts any more. */
@RunWith(RobolectricTestRunner.class)
public class OldShelfScreensTest {

    /**
     * Owner key for the logged-in user's server history and collections.
     */
    private String owner;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        ShelfTesting.clearDownloads();
        owner = ShelvesAccess.ownerOf(ShelfTesting.login());
    }

    @After
    public void tearDown() {
        ShelfTesting.closeAll();
        ShelfTesting.clearDownloads();
        ShelfTesting.logout();
    }

    /** The old shelf in a plain activity, switched to one of its pages through its popup menu. */
    private static FragmentActivity shelf(int menuItem) {
        // commitNow adds the fragment synchronously, so its views exist before the menu button is
        // clicked.
        FragmentActivity host = ShelfTesting.launch(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShelvesFragment()).commitNow();
        // The view-records page is reached without a menu click, so it is the page shown first;
        // other pages are chosen from the popup.
        if (menuItem != R.id.my_view_tv) {
            host.findViewById(R.id.text_common_left).performClick();
            // The popup is the latest one Robolectric recorded for the application.
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(menuItem).performClick();
        }
        ShelfTesting.settle();
        return host;
    }

    /** The visible list of the old shelf's page. */
    private static ListView list(FragmentActivity host, int id) {
        // Several pages may hold lists with the same id; only the shown one is returned, and the
        // test fails with an AssertionError if none is shown.
        for (ListView l : ShelfTesting.all(host.findViewById(R.id.myshelves_container), ListView.class)) {
            if (l.getId() == id && l.isShown()) return l;
        }
        throw new AssertionError("no list shown");
    }

    /** The delete screen the shelf's delete icon opens, started with the extras it was given. */
    private static <T extends Activity> T openDelete(FragmentActivity host, Class<T> type) {
        host.findViewById(R.id.img_common_right).performClick();
        // The shelf starts the delete screen with extras; the test checks the class and launches
        // it with that same intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = ShelfTesting.launch(type, intent);
        ShelfTesting.settle();
        return screen;
    }

    /** Confirms the delete question (HandleBookDialog). */
    private static void confirm() {
        // Relies on the delete question being the latest dialog shown; its right button confirms.
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(R.id.rl_assign_right).performClick();
    }

    @Test
    public void viewRecordsMergeTheLocalHistoryAndAreDeleted() {
        // The record times set the order: the listen record is newest, then book 2, then book 3
        // read online, then the local record for book 5.
        ShelvesAccess.addHistory(owner, "BOOK", 2, "40", "2024-05-02 10:00:00");
        ShelvesAccess.addListenHistory(owner, 1, 1, 1, "2024-05-03 10:00:00");
        ShelvesAccess.addHistory(owner, "BOOK", 3, "", "2024-05-01 12:00:00");  // read online, no percent; the book is downloaded
        BookInfoNew downloaded = new BookInfoNew();
        downloaded.setBookId("3");
        downloaded.setBookName("星空漫游");
        DBUtils.getInstance().addBook(downloaded);
        // A history row kept only in the local database, which the shelf merges with the server's
        // records.
        ViewHisBean local = new ViewHisBean();
        local.setBookId("5");
        local.setBookName("古城旧事");
        local.setResourceType("BOOK");
        local.setLocalFlag(0);
        local.setDate("2024-05-01 10:00:00");
        DBUtils.getInstance().addViewHis(local);

        FragmentActivity host = shelf(R.id.my_view_tv);
        until("the merged records", () -> texts(list(host, R.id.book_xlistview), R.id.shelves_bookname_tv).size() == 4);
        // Names follow the newest-first order of the seeded times.
        assertEquals(Arrays.asList("夜行者", "山河记", "星空漫游", "古城旧事"), texts(list(host, R.id.book_xlistview), R.id.shelves_bookname_tv));

        MyViewDeleteActivity delete = openDelete(host, MyViewDeleteActivity.class);
        ListView rows = delete.findViewById(R.id.book_xlistview);
        assertEquals(4, rows.getAdapter().getCount());
        // Selecting all and confirming clears the server history of both types and the local
        // record, and shows a success toast.
        delete.findViewById(R.id.allselect_tv).performClick();
        delete.findViewById(R.id.delete_tv).performClick();
        confirm();
        until("the emptied list", () -> rows.getAdapter().getCount() == 0);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertTrue(ShelvesAccess.resourceIds("history", owner, "BOOK").isEmpty());
        assertTrue(ShelvesAccess.resourceIds("history", owner, "AUDIO").isEmpty());
        assertNull(DBUtils.getInstance().getViewHis("5"));
    }

    @Test
    public void collectionsAreListedAndTheSelectedOnesDeleted() {
        // Audio 1 is collected after book 2, so it is listed first.
        ShelvesAccess.addCollection(owner, "BOOK", 2, 1000L);
        ShelvesAccess.addCollection(owner, "AUDIO", 1, 1001L);
        ShelvesAccess.addHistory(owner, "BOOK", 2, "", "2024-05-02 10:00:00");  // read online, no percent; the book is downloaded
        BookInfoNew downloaded = new BookInfoNew();
        downloaded.setBookId("2");
        DBUtils.getInstance().addBook(downloaded);
        FragmentActivity host = shelf(R.id.my_collection_tv);
        until("the collections", () -> texts(list(host, R.id.book_xlistview), R.id.shelves_bookname_tv).size() == 2);
        assertEquals(Arrays.asList("夜行者", "山河记"), texts(list(host, R.id.book_xlistview), R.id.shelves_bookname_tv));

        MyCollectionDeleteActivity delete = openDelete(host, MyCollectionDeleteActivity.class);
        ListView rows = delete.findViewById(R.id.book_xlistview);
        // Only the audio row is selected, so book 2 stays on the server and in the list.
        row(rows, R.id.shelves_bookname_tv, "夜行者").performClick();
        delete.findViewById(R.id.delete_tv).performClick();
        confirm();
        until("the remaining collection", () -> rows.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("山河记"), texts(rows, R.id.shelves_bookname_tv));
        assertTrue(ShelvesAccess.resourceIds("collections", owner, "AUDIO").isEmpty());
        assertEquals(Arrays.asList(2L), ShelvesAccess.resourceIds("collections", owner, "BOOK"));
    }

    @Test
    public void downloadsAreListedOpenedAndDeletedWithTheirFilesAndShelfEntries() {
        ShelfTesting.downloadBook(15);
        ShelfTesting.downloadEpisode(1, 1);
        String device = AppUtil.getIMEI();
        // Finished downloads are added to this device's shelf on the server; the test waits for
        // both before reading the book row.
        until("the downloads on the device shelf", () -> ShelvesAccess.shelfBookIds(device, "book").contains("15")
                && ShelvesAccess.shelfBookIds(device, "audio").contains("1"));
        BookInfoNew pdf = DBUtils.getInstance().getBookInfoByShId("bk0015");

        FragmentActivity host = shelf(R.id.my_down_tv);
        until("the downloads", () -> texts(list(host, R.id.rv_bookShelves), R.id.shelves_bookname_tv).size() == 2);
        ListView downloads = list(host, R.id.rv_bookShelves);
        assertTrue(texts(downloads, R.id.shelves_bookname_tv).containsAll(Arrays.asList("代码之美", "夜行者")));
        row(downloads, R.id.shelves_bookname_tv, "代码之美").performClick();
        // Each poll consumes one started intent, so intents started before the PDF viewer are
        // skipped until the viewer's intent comes up.
        until("the PDF viewer", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && MuPDFActivity.class.getName().equals(next.getComponent().getClassName());
        });

        String file = pdf.getBookPath();
        MyDownLoadDeleteActivity delete = openDelete(host, MyDownLoadDeleteActivity.class);
        delete.findViewById(R.id.allselect_tv).performClick();
        delete.findViewById(R.id.delete_tv).performClick();
        confirm();
        // Deleting all clears the local book list and the device shelf on the server, and also
        // removes the PDF file and the download task.
        until("the books are gone", () -> DBUtils.getInstance().getAllBookList().isEmpty());
        until("the device shelf on the server is emptied", () -> ShelvesAccess.shelfBookIds(device, "book").isEmpty()
                && ShelvesAccess.shelfBookIds(device, "audio").isEmpty());
        assertFalse(new File(file).exists());
        assertEquals(-1, ShelfTesting.state("bk0015"));
        // The delete screen lists entries in a RecyclerView that has the same id as the shelf's
        // ListView.
        RecyclerView left = delete.findViewById(R.id.rv_bookShelves);
        until("the emptied delete list", () -> left.getAdapter().getItemCount() == 0);
    }

    @Test
    public void theDownloadPageOpensAfterDownloadsWereAnnouncedAndLeadsToItsDeleteScreen() {
        // This test downloads while logged out; tearDown's logout still runs afterwards.
        ShelfTesting.logout();
        ShelfTesting.downloadBook(15);
        until("the download", () -> ShelfTesting.state("bk0015") == 4);
        // the book detail screen announces its downloads to the shelves (a sticky event)
        LiveEventBus.get().with("update_down_shelf", Integer.class).post(0);

        // The shelf is created only after the post, so the download page must pick up the earlier
        // event and list the book.
        FragmentActivity host = shelf(R.id.my_down_tv);
        until("the download is listed", () -> texts(list(host, R.id.rv_bookShelves), R.id.shelves_bookname_tv).contains("代码之美"));
        MyDownLoadDeleteActivity delete = openDelete(host, MyDownLoadDeleteActivity.class);
        RecyclerView rows = delete.findViewById(R.id.rv_bookShelves);
        // The delete screen lists the single download.
        until("the delete list", () -> rows.getAdapter().getItemCount() == 1);
    }
}
