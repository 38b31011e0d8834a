/*
 * Exercises the search screen against the stub server. Typing a key and pressing the keyboard's
 * search key, or tapping a saved history tag, shows a book tab and an audio tab of results and
 * stores the key in the search history database. Each search makes a new book tab fragment, so
 * awaitResults waits for an audio search request newer than a count taken beforehand and for a
 * book tab other than the previous one. Other tests switch the book filter and page results with
 * the list footer.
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

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.bean.SearchHisBean;
import com.ixneren.onlinebookstore.view.SearchActivity;
import com.ixneren.onlinebookstore.view.SearchAudioFragment;
import com.ixneren.onlinebookstore.view.SearchBookFragment;
import com.ixneren.testing.Await;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        // Resetting clears the request log, so the counts of "GET /audio/search" and "GET
        // /book/search" start from zero in each test.
        StubServer.reset();
    }

    private static SearchActivity openSearch() {
        // setup() runs create, start and resume, so the history tags and the input field exist
        // when a test reads them.
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Types the key and presses the keyboard's search key; waits for both result tabs. */
    private static void search(SearchActivity screen, String key) {
        // The count is taken before typing, so awaitMore waits for this search's request and not
        // an earlier one.
        long before = StoreTesting.sent("GET /audio/search");
        // Remembering the current book tab lets awaitResults tell new results from an earlier
        // search's tab on the same screen; it is null before the first search.
        SearchBookFragment old = bookTab(screen);
        EditText edit = screen.findViewById(R.id.edit_key);
        edit.setText(key);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitResults(screen, before, old);
    }

    /** Waits for the result tabs of this search (a new pair of tabs per search). */
    private static void awaitResults(SearchActivity screen, long audioSearchesBefore, SearchBookFragment old) {
        StoreTesting.awaitMore("GET /audio/search", audioSearchesBefore);
        // content_frame being visible is not enough on a second search, since the old tabs were
        // already showing; only a different book tab that has its view marks the new results.
        Await.until("the result tabs", () -> screen.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE
                && bookTab(screen) != null && bookTab(screen) != old && bookTab(screen).getView() != null);
    }

    private static <T extends Fragment> T tab(SearchActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Only a fragment that is attached counts, and the first one of the type found is
            // returned.
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    private static SearchBookFragment bookTab(SearchActivity screen) {
        return tab(screen, SearchBookFragment.class);
    }

    private static ListView bookList(SearchActivity screen) {
        // Needs the book tab and its view to exist, which holds only after awaitResults.
        return bookTab(screen).getView().findViewById(R.id.book_xlistview);
    }

    private static ListView audioList(SearchActivity screen) {
        return tab(screen, SearchAudioFragment.class).getView().findViewById(R.id.audio_xlistview);
    }

    private static Set<String> bookNames(ListView list) {
        Set<String> names = new HashSet<>();
        // A set, so a repeated row lowers the size; the paging test uses this to detect repeats.
        for (int i = 0; i < count(list); i++) names.add(((BookBean) rows(list).getItem(i)).getName());
        return names;
    }

    @Test
    public void findsBooksAndAudioByKeywordAndKeepsTheKeyInTheHistory() {
        SearchActivity screen = openSearch();
        search(screen, "李明");

        assertEquals(7, count(bookList(screen)));  // 李明's books
        assertEquals(3, count(audioList(screen)));  // and audio books
        // The first audio row's author equals the key, so audio results match on author.
        assertEquals("李明", ((AudioBean) rows(audioList(screen)).getItem(0)).getAuthor());
        List<SearchHisBean> history = DBUtils.getInstance().getSearchHis();
        // One entry after the first search; a second, different key makes it two.
        assertEquals(1, history.size());
        assertEquals("李明", history.get(0).getKey());

        // Another search on the same screen shows its own results.
        search(screen, "海");
        assertEquals(new HashSet<>(java.util.Arrays.asList("海边的灯塔", "航海时代")), bookNames(bookList(screen)));
        assertEquals(1, count(audioList(screen)));
        assertEquals(2, DBUtils.getInstance().getSearchHis().size());
    }

    @Test
    public void aHistoryTagSearchesAgainAndClearingEmptiesTheHistory() {
        // The search on a first screen stores the key; a second screen opened afterwards reads the
        // history and shows one tag for it.
        search(openSearch(), "王芳");
        SearchActivity screen = openSearch();
        TagFlowLayout tags = screen.findViewById(R.id.id_flowlayout);
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals(1, tags.getChildCount());

        long before = StoreTesting.sent("GET /audio/search");
        tags.getChildAt(0).performClick();
        // old is null because this screen has shown no results yet, so any book tab with a view
        // counts as new.
        awaitResults(screen, before, null);
        assertEquals(6, count(bookList(screen)));
        // Tapping the tag also writes its key into the search field.
        assertEquals("王芳", ((EditText) screen.findViewById(R.id.edit_key)).getText().toString());

        // No wait follows, so clearing is expected to update the database and hide the tags before
        // performClick returns.
        screen.findViewById(R.id.clearhis_img).performClick();
        assertTrue(DBUtils.getInstance().getSearchHis().isEmpty());
        assertEquals(View.GONE, tags.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.book_nodata).getVisibility());
    }

    @Test
    public void theBookFiltersSearchAllTitlesAuthorsOrPublishers() {
        SearchActivity screen = openSearch();
        search(screen, "明");  // 李明's seven books and 《明清笔记》
        View tab = bookTab(screen).getView();
        ListView list = bookList(screen);
        assertEquals(8, count(list));

        // Each pair is a filter button and the count it should leave for the key: titles only 1,
        // authors 7, all fields 8.
        int[][] filters = {{R.id.name_tv, 1}, {R.id.author_tv, 7}, {R.id.together_tv, 8}};
        for (int[] filter : filters) {
            long before = StoreTesting.sent("GET /book/search");
            tab.findViewById(filter[0]).performClick();
            StoreTesting.awaitMore("GET /book/search", before);
            // The same list object is read on every check, so each filter refills the existing
            // list rather than making a new tab.
            Await.until("the filtered list", () -> count(list) == filter[1]);
        }
        assertTrue(bookNames(list).contains("明清笔记"));

        long before = StoreTesting.sent("GET /book/search");
        tab.findViewById(R.id.publish_tv).performClick();  // no publisher has 明 in its name
        StoreTesting.awaitMore("GET /book/search", before);
        // An empty result shows the no-data view with the key in its text and hides the list,
        // rather than showing zero rows.
        Await.until("the empty result", () -> tab.findViewById(R.id.book_nodata).getVisibility() == View.VISIBLE);
        assertEquals("没有搜索到关于明的图书", text(tab, R.id.nodata_tv));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void resultsPageOnByTensWithoutRepeats() {
        SearchActivity screen = openSearch();
        search(screen, "出版社");  // the books of 人民文学出版社 and 科学出版社
        ListView list = bookList(screen);
        // The first page holds 10 of the 17 matching books, so the footer still offers more.
        assertEquals(10, count(list));
        assertTrue(offersMore(list));

        long before = StoreTesting.sent("GET /book/search");
        footer(list).performClick();
        StoreTesting.awaitMore("GET /book/search", before);
        Await.until("17 books", () -> count(list) == 17);
        // 17 distinct names show that the second page added the remaining 7 without repeating any
        // of the first 10.
        assertEquals(17, bookNames(list).size());
        assertFalse(offersMore(list));
    }

    @Test
    public void audioResultsPageOnToTheLastPartialPage() {
        StoreTesting.more("audios", 1, 19, (a, i) -> a.put("name", "有声书" + i));  // with the 12 of 有声出版社: 31
        SearchActivity screen = openSearch();
        search(screen, "有声");
        // At 10 a page, 31 rows arrive as 10, 20 and 30, then a last page of 1, so the footer is
        // tapped three times.
        StoreTesting.pagesToTheEnd(audioList(screen), 10, 31);
    }
}
