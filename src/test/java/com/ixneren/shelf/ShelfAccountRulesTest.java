/*
 * Checks that the shelf tab follows the login state, with the shelf fragment hosted alone in a
 * bare activity. History records are seeded for two owners, and the shelf is checked three times.
 * As a visitor it shows only the store seat in each grid, a not-logged-in toast, no history
 * request and no batch button. After login it shows one of the two records and the batch button.
 * After logout it returns to the seat. Each test starts with the stub server reset and logged out,
 * and afterwards closes its screens and logs out again.
 */
package com.ixneren.shelf;

import static com.ixneren.shelf.ShelfTesting.all;
import static com.ixneren.shelf.ShelfTesting.texts;
import static com.ixneren.shelf.ShelfTesting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.ixneren.microbookroom.R;
import com.ixneren.shelf2.ShelfFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ShelvesAccess;
import stubserver.StubServer;

/** The shelf tab follows the account: a visitor sees no records and asks nothing, a login shows only that user's. */
@RunWith(RobolectricTestRunner.class)
public class ShelfAccountRulesTest {

    @Before
    public void setUp() throws Exception {
        // Clears the seeded history and the request log, so the count in historyRequests starts at
        // zero.
        StubServer.reset();
        ShelfTesting.logout();
    }

    @After
    public void tearDown() {
        ShelfTesting.closeAll();
        ShelfTesting.logout();
    }

    /**
     * Collects every RecyclerView under the pager in layout order: the book grid at index 0, the
     * audio grid at index 1.
     */
    private static List<RecyclerView> grids(FragmentActivity host) {
        return all(host.findViewById(R.id.vp_content), RecyclerView.class);
    }

    /**
     * Copies the log while holding its lock and counts outside it, so server threads appending
     * lines cannot disturb the loop; only lines naming /book/history count.
     */
    private static int historyRequests() {
        List<String> log;
        synchronized (StubServer.log) {
            log = new ArrayList<>(StubServer.log);
        }
        int n = 0;
        for (String line : log) if (line.contains("/book/history")) n++;
        return n;
    }

    @Test
    public void aVisitorSeesOnlyTheStoreSeatsAndALoginShowsThatUsersRecords() {
        // The two records belong to different owners, so after login only the logged-in owner's
        // one may show.
        ShelvesAccess.addHistory("10001", "BOOK", 1, "30", "2024-05-01 10:00:00");
        ShelvesAccess.addHistory("10002", "BOOK", 2, "", "2024-05-02 10:00:00");
        FragmentActivity host = ShelfTesting.launch(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShelfFragment()).commitNow();
        // One item per grid is the store seat alone; the size check comes first, so get(0) and
        // get(1) run only once both pages exist.
        until("the seats", () -> grids(host).size() == 2 && grids(host).get(0).getAdapter().getItemCount() == 1
                && grids(host).get(1).getAdapter().getItemCount() == 1);
        assertTrue(ShadowToast.showedToast("您还未登录"));
        // Zero history requests shows that a visitor's shelf never asks the server.
        assertEquals(0, historyRequests());
        assertFalse(host.findViewById(R.id.tv_batch).isShown());

        ShelfTesting.login();
        // Two items are the user's single record plus the seat.
        until("reader01's records", () -> grids(host).get(0).getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("春日随笔"), texts(grids(host).get(0), R.id.tv_name));
        assertTrue(host.findViewById(R.id.tv_batch).isShown());

        ShelfTesting.logout();
        // After logout the book grid falls back to the seat alone.
        until("the seats again", () -> grids(host).get(0).getAdapter().getItemCount() == 1);
    }
}
