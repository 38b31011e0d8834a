/*
 * Tests the shelf tab of the main home for a logged-in user whose owner id matches the seeded
 * records. Each test seeds book and audio history on the stub server, opens the shelf tab, and
 * waits until the two grids hold the records plus a seat. The first test covers record order and
 * progress labels, pull to refresh, the detail screens opened by a record, and the three entry
 * buttons. The second covers batch management: selecting one record, then all of them, then
 * confirming the delete. It then checks that the server holds no history and the grids are back to
 * the seat. Screens are started through ShelfTesting, so tearDown can destroy them before logging
 * out.
 */
package com.ixneren.shelf;

import static com.ixneren.shelf.ShelfTesting.all;
import static com.ixneren.shelf.ShelfTesting.texts;
import static com.ixneren.shelf.ShelfTesting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.ixneren.shelf2.collection.MyCollectionActivity;
import com.ixneren.shelf2.localbook.LocalBookActivity;
import com.ixneren.shelves.view.DownLoadMangerActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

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
public class ShelfFragmentTest {

    /**
     * The owner id derived from the login token; every seeded record uses it, so the shelf shows
     * them for this user.
     */
    private String owner;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        // Login must come first: the owner is looked up from the token that login returns.
        owner = ShelvesAccess.ownerOf(ShelfTesting.login());
    }

    @After
    public void tearDown() {
        ShelfTesting.closeAll();
        ShelfTesting.logout();
    }

    /**
     * Starts the home through ShelfTesting.launch, so closeAll destroys it, then clicks the shelf
     * entry of the bottom bar.
     */
    private static HomeNewActivity openShelfTab() {
        HomeNewActivity home = ShelfTesting.launch(HomeNewActivity.class, null);
        home.findViewById(R.id.txt_bookshelf).performClick();
        return home;
    }

    /** The record grids of the shelf tab: book page first, audio page second. */
    private static List<RecyclerView> grids(HomeNewActivity home) {
        return all(home.findViewById(R.id.vp_content), RecyclerView.class);
    }

    @Test
    public void recordsShowAsCoverGridsRefreshAndOpenTheirDetails() {
        ShelvesAccess.addHistory(owner, "BOOK", 1, "30", "2024-05-01 10:00:00");
        ShelvesAccess.addHistory(owner, "BOOK", 2, "", "2024-05-02 10:00:00");
        ShelvesAccess.addListenHistory(owner, 1, 1, 1, "2024-05-03 10:00:00");
        HomeNewActivity home = openShelfTab();

        // Three items are two books plus the seat; the size check guards get(0) until both pages
        // exist.
        until("the book grid", () -> grids(home).size() == 2 && grids(home).get(0).getAdapter().getItemCount() == 3);
        RecyclerView books = grids(home).get(0);
        // newest first, then the seat that leads to the store
        assertEquals(Arrays.asList("山河记", "春日随笔"), texts(books, R.id.tv_name));
        // Book 2 was added later, so it comes first: its empty progress reads 未读, while book 1's
        // "30" reads 已读30.0%. Three items give only two names because texts skips rows without a
        // tv_name text view.
        assertEquals(Arrays.asList("未读", "已读30.0%"), texts(books, R.id.tv_progress));
        RecyclerView audios = grids(home).get(1);
        assertEquals(Arrays.asList("夜行者"), texts(audios, R.id.tv_name));
        assertEquals("已听50.0%", texts(audios, R.id.tv_progress).get(0));

        // read elsewhere meanwhile: pulling the grid down shows it
        ShelvesAccess.addHistory(owner, "BOOK", 3, "", "2024-05-04 10:00:00");
        // The swipe goes to the nearest SmartRefreshLayout around the book grid, not to the grid
        // itself.
        ShelfTesting.pullDown(ShelfTesting.ancestor(books, SmartRefreshLayout.class));
        // Four items: the new record, the two earlier ones and the seat.
        until("the refreshed grid", () -> grids(home).get(0).getAdapter().getItemCount() == 4);
        // Book 3 is the newest, so it heads the grid after the refresh.
        assertEquals("星空漫游", texts(grids(home).get(0), R.id.tv_name).get(0));

        // The first row is now book 3, so its detail screen must receive that book's shId.
        grids(home).get(0).getChildAt(0).performClick();
        Intent book = shadowOf(home).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("bk0003", book.getStringExtra("shId"));

        // The audio grid's first row opens the audio detail, keyed by the audio's own shId extra.
        grids(home).get(1).getChildAt(0).performClick();
        Intent audio = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioDetailActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("au0001", audio.getStringExtra("audioShId"));

        // the three doors of the shelf
        home.findViewById(R.id.tv_local).performClick();
        // Each click is followed at once by getNextStartedActivity, which takes the started
        // intents in order, so each assert sees only its own click's screen.
        assertEquals(LocalBookActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tv_download).performClick();
        assertEquals(DownLoadMangerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tv_collection).performClick();
        assertEquals(MyCollectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Seeds three records across both grids, selects them through the batch bar, deletes them, and
     * checks both the server and the screen.
     */
    @Test
    public void batchDeleteRemovesTheSelectedRecordsOnTheServer() {
        ShelvesAccess.addHistory(owner, "BOOK", 1, "30", "2024-05-01 10:00:00");
        ShelvesAccess.addHistory(owner, "BOOK", 2, "", "2024-05-02 10:00:00");
        ShelvesAccess.addListenHistory(owner, 1, 1, 1, "2024-05-03 10:00:00");
        HomeNewActivity home = openShelfTab();
        until("the book grid", () -> grids(home).size() == 2 && grids(home).get(0).getAdapter().getItemCount() == 3);

        TextView batch = home.findViewById(R.id.tv_batch);
        batch.performClick();
        // Lets the posted dialog transaction run; dialog() throws if BatchManagerDialog is not
        // showing yet.
        ShelfTesting.settle();
        assertEquals("取消", batch.getText().toString());
        View bar = ShelfTesting.dialog(home, "BatchManagerDialog");
        // one record picked by hand, then all of them
        grids(home).get(0).getChildAt(0).performClick();
        assertEquals("已选择 1 本书", ((TextView) bar.findViewById(R.id.tv_count)).getText().toString());
        // Select-all counts the two books and the audio, 3 in all; the seats are not counted.
        bar.findViewById(R.id.layout_select).performClick();
        assertEquals("已选择 3 本书", ((TextView) bar.findViewById(R.id.tv_count)).getText().toString());

        bar.findViewById(R.id.tv_handle).performClick();
        // Settling first lets the TipDialog show before it is looked up.
        ShelfTesting.settle();
        ShelfTesting.dialog(home, "TipDialog").findViewById(R.id.tv_confirm).performClick();

        // Waits on the server's history of each type, BOOK and AUDIO, rather than on the screen.
        until("the records are gone", () -> ShelvesAccess.resourceIds("history", owner, "BOOK").isEmpty()
                && ShelvesAccess.resourceIds("history", owner, "AUDIO").isEmpty());
        // Both grids end with only their seat.
        until("the emptied grids", () -> grids(home).get(0).getAdapter().getItemCount() == 1
                && grids(home).get(1).getAdapter().getItemCount() == 1);
        // With no records left, the batch button is gone and the bar has closed.
        assertEquals(View.GONE, batch.getVisibility());
        assertFalse(ShelfTesting.showing(home, "BatchManagerDialog"));
    }
}
