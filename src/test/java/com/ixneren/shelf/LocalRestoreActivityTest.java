/*
 * Checks that the restore screen offers only entries that this device's server shelf lists and the
 * device lacks, and that a batch restore downloads them again. The server shelf gets two books and
 * two episodes of one audio book for this device, plus a book for another device. Book 13 is
 * written straight into the local database. The test opens the screen from the home's Mine tab,
 * checks its grids, selects and restores everything, then waits for the downloads.
 */
package com.ixneren.shelf;

import static com.ixneren.shelf.ShelfTesting.all;
import static com.ixneren.shelf.ShelfTesting.state;
import static com.ixneren.shelf.ShelfTesting.texts;
import static com.ixneren.shelf.ShelfTesting.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixneren.home.HomeActivity;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.foundation.util.AppUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.shelf2.localrestore.LocalRestoreActivity;
import com.ixneren.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.ShelvesAccess;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocalRestoreActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        // Downloads are cleared so only the row this test writes counts as present on the device.
        ShelfTesting.clearDownloads();
        ShelfTesting.login();
    }

    @After
    public void tearDown() {
        ShelfTesting.closeAll();
        ShelfTesting.clearDownloads();
        ShelfTesting.logout();
    }

    private static List<RecyclerView> grids(LocalRestoreActivity screen) {
        return all(screen.findViewById(R.id.vp_content), RecyclerView.class);
    }

    @Test
    public void entriesOnTheServerShelfButNotOnTheDeviceAreRestoredInABatch() {
        // Shelf entries are keyed by this device's id; the entry stored under another id must not
        // be offered, as the check on bk0016 at the end shows.
        String device = AppUtil.getIMEI();
        ShelvesAccess.addShelf(device, "book", 13, null);
        ShelvesAccess.addShelf(device, "book", 15, null);
        // Episodes 1 and 2 of audio 1 are added separately, yet the screen shows them as one audio
        // row.
        ShelvesAccess.addShelf(device, "audio", 1, 1L);
        ShelvesAccess.addShelf(device, "audio", 1, 2L);
        ShelvesAccess.addShelf("another-device", "book", 16, null);
        // book 13 is still on this device
        BookInfoNew kept = new BookInfoNew();
        kept.setBookId("13");
        kept.setBookShId("bk0013");
        kept.setBookName("远方的信");
        kept.setBookType(0);
        kept.setBookFrom(1);
        DBUtils.getInstance().addBook(kept);

        // reached from the Mine tab of the home
        HomeActivity home = ShelfTesting.launch(HomeActivity.class, null);
        Await.updateChecked(home);  // its update dialog comes now, not later as the latest dialog
        ShelfTesting.settle();
        home.findViewById(R.id.tv_restore).performClick();
        // The restore button starts the screen through an intent, which the test then launches
        // itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LocalRestoreActivity.class.getName(), intent.getComponent().getClassName());
        LocalRestoreActivity screen = ShelfTesting.launch(LocalRestoreActivity.class, intent);
        // Book grid: only book 15; audio grid: one row for audio 1, though two episodes are
        // missing.
        until("the restorable entries", () -> grids(screen).size() == 2 && grids(screen).get(0).getAdapter().getItemCount() == 1
                && grids(screen).get(1).getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("代码之美"), texts(grids(screen).get(0), R.id.tv_name));
        assertEquals(Arrays.asList("夜行者"), texts(grids(screen).get(1), R.id.tv_name));

        TextView batch = screen.findViewById(R.id.tv_batch);
        assertEquals(View.VISIBLE, batch.getVisibility());
        batch.performClick();
        ShelfTesting.settle();
        View bar = ShelfTesting.dialog(screen, "BatchManagerDialog");
        assertEquals("恢复", ((TextView) bar.findViewById(R.id.tv_handle)).getText().toString());
        bar.findViewById(R.id.layout_select).performClick();
        // Select-all counts one book and one audio book, hence 2.
        assertEquals("已选择 2 本书", ((TextView) bar.findViewById(R.id.tv_count)).getText().toString());
        bar.findViewById(R.id.tv_handle).performClick();
        ShelfTesting.settle();
        // Starting the restore asks about mobile data; that prompt is answered before the
        // confirmation dialog is looked up.
        ShelfTesting.allowMobileDataOnce();
        ShelfTesting.settle();
        ShelfTesting.dialog(screen, "TipDialog").findViewById(R.id.tv_confirm).performClick();

        // the book and both episodes download again
        until("the restored downloads", () -> state("bk0015") == 4
                && DBUtils.getInstance().isChapterDownloadSuccessByShId("au0001", "ep00001")
                && DBUtils.getInstance().isChapterDownloadSuccessByShId("au0001", "ep00002"));
        assertEquals("代码之美", DBUtils.getInstance().getBookInfoByShId("bk0015").getBookName());
        // Book 16 sits on another device's shelf, so no download task exists for it.
        assertEquals(-1, state("bk0016"));
    }
}
