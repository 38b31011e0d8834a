/*
 * Opens the store's list screens with the Intents the app builds for them and checks their rows
 * against the stub server's data. It covers more-lists chosen by prize code, category id or title,
 * the audio category list for a parent or a sub category, the author list and an author's page.
 * awaitRows waits for an adapter to reach a row count. Each tap is followed by reading the next
 * started Intent, which is sometimes opened as the next screen. Paging tests first add rows to the
 * server's tables so that lists run past one page, then drive the load-more footer until every row
 * shows.
 */
package com.ixneren.store;

import static com.ixneren.store.StoreTesting.count;
import static com.ixneren.store.StoreTesting.footer;
import static com.ixneren.store.StoreTesting.offersMore;
import static com.ixneren.store.StoreTesting.rows;
import static com.ixneren.store.StoreTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.ixneren.microbookroom.R;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.onlinebookstore.view.AuthorDetailActivity;
import com.ixneren.onlinebookstore.view.AuthorListActivity;
import com.ixneren.onlinebookstore.view.MoreAudioListActivity;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.ixneren.onlinebookstore.view.ClassifyAudioListActivity;
import com.ixneren.onlinebookstore.view.MoreBookListActivity;
import com.ixneren.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The store's list screens: more-lists, the audio category list, the authors and an author's page. */
@RunWith(RobolectricTestRunner.class)
public class StoreListsTest {

    @Before
    public void setUp() throws Exception {
        // Resetting clears the request log, so request counts start from zero in each test.
        StubServer.reset();
    }

    /** MoreBookListActivity with the extras the home page and the category tab put. */
    private static MoreBookListActivity moreBooks(String typeTitle, String code, long categoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreBookListActivity.class);
        intent.putExtra("typeTitle", typeTitle);
        // code and categoryId are put only when given, so a screen with neither has only typeTitle
        // to go by; the tests expect different titles to give different lists.
        if (code != null) intent.putExtra("code", code);
        if (categoryId != 0) intent.putExtra("categoryId", categoryId);
        return StoreTesting.open(MoreBookListActivity.class, intent);
    }

    private static ListView awaitRows(Activity screen, int listId, int rows) {
        ListView list = screen.findViewById(listId);
        // count goes through rows(), so the pull header and the load-more footer are not counted.
        Await.until(rows + " rows", () -> count(list) == rows);
        return list;
    }

    private static List<String> bookNames(ListView list) {
        List<String> names = new ArrayList<>();
        // A list, not a set, because the tests check order: index 0 is the newest book and index
        // 24 the oldest.
        for (int i = 0; i < count(list); i++) names.add(((BookBean) rows(list).getItem(i)).getName());
        return names;
    }

    @Test
    public void moreListsByPrizeCodeCategoryAndFixedTitleOpenTheBook() {
        MoreBookListActivity prize = moreBooks("茅盾文学奖", "P1", 0);
        // Five books carry prize code P1.
        ListView list = awaitRows(prize, R.id.book_xlistview, 5);
        assertEquals("茅盾文学奖", text(prize.getWindow().getDecorView(), R.id.text_common_title));
        assertEquals("雨夜来信", bookNames(list).get(0));  // P1's newest book

        // Category 1 and the two fixed titles each give their own list; only their counts are
        // checked here.
        awaitRows(moreBooks("文学", null, 1), R.id.book_xlistview, 9);
        awaitRows(moreBooks("重磅推荐", null, 0), R.id.book_xlistview, 6);
        ListView classic = awaitRows(moreBooks("新时代经典", null, 0), R.id.book_xlistview, 4);
        assertTrue(bookNames(classic).contains("量子入门"));

        // clickRow adds the header count, so 1 is the second book row; the detail Intent carries
        // that book's shId and numeric id.
        StoreTesting.clickRow(list, 1);
        Intent detail = shadowOf(prize).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("bk0020", detail.getStringExtra("shId"));
        assertEquals(20L, detail.getLongExtra("bookId", 0));
    }

    @Test
    public void aMoreListPagesOnToItsLastPartialPage() {
        MoreBookListActivity screen = moreBooks("新书速递", null, 0);  // all 25 books, newest first, 20 a page
        ListView list = awaitRows(screen, R.id.book_xlistview, 20);
        assertTrue(offersMore(list));

        // Tapping the footer loads the next page, and the last 5 books bring the count to 25.
        footer(list).performClick();
        Await.until("the last 5 books", () -> count(list) == 25);
        // After the last partial page the footer no longer has a click listener.
        assertFalse(offersMore(list));
        assertEquals("量子入门", bookNames(list).get(24));  // the oldest
    }

    @Test
    public void theAudioCategoryListShowsTheCategoryAndItsSubCategories() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassifyAudioListActivity.class);
        intent.putExtra("typeTitle", "有声小说");
        // Category 11 with parent 0 is a top category and lists the audio books of both its sub
        // categories (8). Category 12 with parent 11 lists one sub category (4).
        intent.putExtra("categoryId", 11L);
        intent.putExtra("parentId", 0L);
        ClassifyAudioListActivity novels = StoreTesting.open(ClassifyAudioListActivity.class, intent);
        ListView list = awaitRows(novels, R.id.book_xlistview, 8);  // 悬疑 and 言情
        assertEquals("有声小说", text(novels.getWindow().getDecorView(), R.id.text_common_title));

        // The same Intent is reused; putExtra replaces the earlier values under these keys.
        intent.putExtra("typeTitle", "悬疑");
        intent.putExtra("categoryId", 12L);
        intent.putExtra("parentId", 11L);
        ListView mystery = awaitRows(StoreTesting.open(ClassifyAudioListActivity.class, intent), R.id.book_xlistview, 4);
        assertEquals("城市声音", ((AudioBean) rows(mystery).getItem(0)).getName());

        // list belongs to the first screen, so its shadow holds the Intent this tap starts.
        StoreTesting.clickRow(list, 0);
        Intent detail = shadowOf(novels).getNextStartedActivity();
        assertEquals(AudioDetailActivity.class.getName(), detail.getComponent().getClassName());
        AudioBean first = (AudioBean) rows(list).getItem(0);
        assertEquals(first.getShId(), detail.getStringExtra("audioShId"));
        // The extras are compared with the bean of the tapped row, not with fixed values.
        assertEquals(first.getId(), detail.getLongExtra("audioId", 0));
    }

    @Test
    public void theAuthorListOpensAnAuthorsPageWithTheirBooks() {
        AuthorListActivity authors = StoreTesting.open(AuthorListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthorListActivity.class));
        // Four authors exist before any rows are added.
        ListView list = awaitRows(authors, R.id.xlistview, 4);
        assertEquals("名家作者", text(authors.getWindow().getDecorView(), R.id.text_common_title));

        StoreTesting.clickRow(list, 1);  // 王芳
        // openStarted checks that the started Intent names AuthorDetailActivity and opens it with
        // that Intent, so the page gets the extras the app put.
        AuthorDetailActivity page = StoreTesting.openStarted(authors, AuthorDetailActivity.class);
        ListView books = awaitRows(page, R.id.book_xlistview, 6);
        assertEquals("王芳", text(page.getWindow().getDecorView(), R.id.author_tv));
        assertEquals("历史学者。", text(page.getWindow().getDecorView(), R.id.intro_tv));
        assertEquals("王芳", text(page.getWindow().getDecorView(), R.id.text_common_title));
        // Every book on the page belongs to the tapped author.
        for (int i = 0; i < 6; i++) assertEquals("王芳", ((BookBean) rows(books).getItem(i)).getAuthor());

        StoreTesting.clickRow(books, 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((BookBean) rows(books).getItem(0)).getShId(), detail.getStringExtra("shId"));
    }

    @Test
    public void authorAndAudioListsPageOnToTheirLastPartialPage() {
        // The added rows must exist before a screen opens, since each list asks the server when it
        // opens; 23 authors arrive as pages of 20 and 3.
        StoreTesting.more("authors", 4, 19, (a, i) -> a.put("name", "作者" + i));             // 23 authors, 20 a page
        // Six copies of sample book 2 join the author's six books, and 12 arrive as pages of 10
        // and 2.
        StoreTesting.more("books", 2, 6, (b, i) -> b.put("shId", "bk1" + i));                 // 王芳 writes 12, 10 a page
        // Nineteen recommended copies join the four recommended audio books, and 23 arrive as
        // pages of 20 and 3.
        StoreTesting.more("audios", 1, 19, (a, i) -> a.put("recommend", true));               // 23 recommended, 20 a page
        AuthorListActivity authors = StoreTesting.open(AuthorListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthorListActivity.class));
        ListView list = authors.findViewById(R.id.xlistview);
        StoreTesting.pagesToTheEnd(list, 20, 23);

        // Row 1 is still the same author after the added authors, whose copies are appended as
        // rows of their own.
        StoreTesting.clickRow(list, 1);  // 王芳
        AuthorDetailActivity page = StoreTesting.openStarted(authors, AuthorDetailActivity.class);
        // The page's list is found through the screen that openStarted opened.
        StoreTesting.pagesToTheEnd(page.findViewById(R.id.book_xlistview), 10, 12);

        MoreAudioListActivity audios = StoreTesting.open(MoreAudioListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreAudioListActivity.class).putExtra("typeTitle", "精品听书"));
        StoreTesting.pagesToTheEnd(audios.findViewById(R.id.book_xlistview), 20, 23);
    }

    @Test
    public void theAuthorListAsksAgainWhenItsNoNetworkPictureIsTapped() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the author list shows its
        // no-network picture.
        shadowOf(cm).setActiveNetworkInfo(null);
        AuthorListActivity authors = StoreTesting.open(AuthorListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthorListActivity.class));
        View retry = authors.findViewById(R.id.online_bookstore_webbg);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The connection is restored before the tap, so tapping the picture asks the server again,
        // fills the list and hides the picture.
        StoreTesting.onWifi();
        retry.performClick();
        awaitRows(authors, R.id.xlistview, 4);
        assertEquals(View.GONE, retry.getVisibility());
    }
}
