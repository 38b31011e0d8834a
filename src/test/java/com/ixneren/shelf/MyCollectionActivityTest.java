/*
 * Tests the collections screen against the stub server. Collections are seeded for the logged-in
 * owner with rising timestamps, and the screen shows books and audio books in two grids, newest
 * first. One test pages through 23 collections, checks that loading more stops at the last page,
 * then opens a detail screen from each grid. The other test selects one book and one audio book,
 * deletes them in a batch, and checks the server and the reloaded grids.
 */
package com.ixneren.shelf;

import static com.ixneren.shelf.ShelfTesting.all;
import static com.ixneren.shelf.ShelfTesting.texts;
import static com.ixneren.shelf.ShelfTesting.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixneren.microbookroom.R;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.ixneren.shelf2.collection.MyCollectionActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubserver.ShelvesAccess;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    /**
     * Owner key under which ShelvesAccess stores this user's collections, derived from the login
     * result.
     */
    private String owner;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        // Unlike the download tests, nothing is downloaded here, so downloads are neither cleared
        // nor needed.
        owner = ShelvesAccess.ownerOf(ShelfTesting.login());
    }

    @After
    public void tearDown() {
        ShelfTesting.closeAll();
        ShelfTesting.logout();
    }

    private static MyCollectionActivity open() {
        return ShelfTesting.launch(MyCollectionActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyCollectionActivity.class));
    }

    /**
     * Counts stub server log lines containing the path, holding the log's lock while iterating.
     * The paging test compares two counts to show that no request was made.
     */
    private static int requests(String path) {
        int n = 0;
        synchronized (StubServer.log) {
            for (String line : StubServer.log) if (line.contains(path)) n++;
        }
        return n;
    }

    private static List<RecyclerView> grids(MyCollectionActivity screen) {
        return all(screen.findViewById(R.id.vp_content), RecyclerView.class);
    }

    @Test
    public void bookAndAudioTabsLoadMorePagesAndOpenTheirDetails() {
        // 21 books, then 2 audio books collected last: the first page of 20 holds both audio books and 18 books
        for (int id = 1; id <= 21; id++) ShelvesAccess.addCollection(owner, "BOOK", id, 1000L + id);
        ShelvesAccess.addCollection(owner, "AUDIO", 1, 2000L);
        ShelvesAccess.addCollection(owner, "AUDIO", 2, 2001L);
        MyCollectionActivity screen = open();

        // Collection times rise with the id, so the first page holds audio 2 and 1 and books 21
        // down to 4. The book grid shows 19 items for those 18 books, one more than its entries,
        // and the audio grid shows 3 for 2.
        until("the first page", () -> grids(screen).size() == 2 && grids(screen).get(0).getAdapter().getItemCount() == 19);
        RecyclerView audios = grids(screen).get(1);
        assertEquals(3, audios.getAdapter().getItemCount());
        // Audio 2 was collected last, so it is listed first.
        assertEquals(Arrays.asList("风中的歌", "夜行者"), texts(audios, R.id.tv_name));

        // the user scrolls to the end of the book grid and pushes on
        RecyclerView books = grids(screen).get(0);
        // Index 18 is the last of 19 items; pushing up at the end loads the next page, adding
        // books 3 to 1 for 22 items.
        books.scrollToPosition(18);
        ShelfTesting.settle();
        ShelfTesting.pushUp(ShelfTesting.ancestor(books, SmartRefreshLayout.class));
        until("the second page", () -> grids(screen).get(0).getAdapter().getItemCount() == 22);
        // that was the last page: pushing on asks nothing more
        int asked = requests("collectionList");
        books.scrollToPosition(21);
        ShelfTesting.settle();
        ShelfTesting.pushUp(ShelfTesting.ancestor(books, SmartRefreshLayout.class));
        ShelfTesting.settle();
        assertEquals(asked, requests("collectionList"));
        assertEquals(22, books.getAdapter().getItemCount());

        // The first audio row is audio 2, whose detail receives the id au0002.
        audios.getChildAt(0).performClick();
        Intent audio = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioDetailActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("au0002", audio.getStringExtra("audioShId"));
        books.scrollToPosition(0);
        ShelfTesting.settle();
        // Book 21, collected most recently among the books, heads the grid and opens its detail
        // with shId bk0021.
        assertEquals("未来城市", texts(books, R.id.tv_name).get(0));
        books.getChildAt(0).performClick();
        Intent book = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("bk0021", book.getStringExtra("shId"));
    }

    @Test
    public void batchDeleteRemovesTheSelectedCollectionsOnTheServer() {
        // Books 1 and 2 and audio 1; the book grid shows three items for these two books.
        ShelvesAccess.addCollection(owner, "BOOK", 1, 1000L);
        ShelvesAccess.addCollection(owner, "BOOK", 2, 1001L);
        ShelvesAccess.addCollection(owner, "AUDIO", 1, 1002L);
        MyCollectionActivity screen = open();
        until("the grids", () -> grids(screen).size() == 2 && grids(screen).get(0).getAdapter().getItemCount() == 3);

        screen.findViewById(R.id.tv_batch).performClick();
        ShelfTesting.settle();
        View bar = ShelfTesting.dialog(screen, "BatchManagerDialog");
        // In batch mode a row click selects the row instead of opening a detail: book 2 and the
        // single audio row are picked.
        ShelfTesting.row(grids(screen).get(0), R.id.tv_name, "山河记").performClick();
        grids(screen).get(1).getChildAt(0).performClick();
        bar.findViewById(R.id.tv_handle).performClick();
        ShelfTesting.settle();
        ShelfTesting.dialog(screen, "TipDialog").findViewById(R.id.tv_confirm).performClick();

        // The server is polled first, then the grids, which reload after the delete; only book 1
        // remains.
        until("the server forgot them", () -> ShelvesAccess.resourceIds("collections", owner, "AUDIO").isEmpty()
                && ShelvesAccess.resourceIds("collections", owner, "BOOK").equals(Arrays.asList(1L)));
        until("the reloaded grids", () -> grids(screen).get(0).getAdapter().getItemCount() == 2
                && grids(screen).get(1).getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("春日随笔"), texts(grids(screen).get(0), R.id.tv_name));
    }
}
