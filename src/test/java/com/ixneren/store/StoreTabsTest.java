/*
 * Hosts the online store fragment in a bare FragmentActivity and walks its five pager pages
 * against the stub server: the home page's shelves and links, the newest and popular book and
 * audio lists, the journal web page and the book and audio categories. page() selects a pager
 * position and waits until a child fragment of the wanted class has a view, and find() picks that
 * fragment out of the store's child fragment manager. Taps are checked through the host's next
 * started Intent, so each assertion reads the Intent of the tap just made. Any login a test makes
 * is undone in tearDown, so the logged-in state does not carry into the next test.
 */
package com.ixneren.store;

import static com.ixneren.store.StoreTesting.count;
import static com.ixneren.store.StoreTesting.rowText;
import static com.ixneren.store.StoreTesting.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.ixneren.microbookroom.R;
import com.ixneren.onlinebookstore.bean.ClassifyBean;
import com.ixneren.onlinebookstore.view.AudioListFragment;
import com.ixneren.onlinebookstore.view.AuthorListActivity;
import com.ixneren.onlinebookstore.view.BookListFragment;
import com.ixneren.onlinebookstore.view.ClassifyAudioListActivity;
import com.ixneren.onlinebookstore.view.ClassifyFragment;
import com.ixneren.onlinebookstore.view.HotBookListActivity;
import com.ixneren.onlinebookstore.view.JournalFragment;
import com.ixneren.onlinebookstore.view.MoreBookListActivity;
import com.ixneren.onlinebookstore.view.OnLineBookStoreFragment;
import com.ixneren.onlinebookstore.view.OnLineBookStoreHomeFragment;
import com.ixneren.onlinebookstore.view.SearchActivity;
import com.ixneren.testing.Await;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Data;
import stubserver.StubServer;

/** The online store tab (OnLineBookStoreFragment, hosted as HomeNewActivity hosts it) and its five pages. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabsTest {

    /**
     * Started Intents are read from this activity's shadow, since the store and its pages start
     * their screens through it.
     */
    private FragmentActivity host;
    /**
     * Made anew in each setUp, so no page state carries between tests.
     */
    private OnLineBookStoreFragment store;

    @Before
    public void setUp() throws Exception {
        // Resetting clears the server's request log before the store is added and sends its first
        // requests.
        StubServer.reset();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        store = new OnLineBookStoreFragment();
        // commitNow adds the fragment synchronously, so store.getView() exists when a test starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commitNow();
    }

    @After
    public void tearDown() {
        // UserInfoManager.get() is shared across tests, so a login made in one test would
        // otherwise still hold in the next.
        StoreTesting.logout();
    }

    /** Selects page i of the store and returns its fragment once its view is made. */
    private <T extends Fragment> T page(int i, Class<T> type) {
        ((ViewPager) store.getView().findViewById(R.id.viewPager)).setCurrentItem(i);
        // The pager may not have made the page's fragment yet, so find is called again on each
        // check until the fragment exists and has its view.
        Await.until("page " + i, () -> find(type) != null && find(type).getView() != null);
        return find(type);
    }

    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : store.getChildFragmentManager().getFragments()) {
            // Returns the first child of the type; each page class is expected only once among the
            // store's children.
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static RecyclerView grid(Fragment page, int id) {
        // These ids are plain RecyclerViews, unlike the wrapped lists pullList unwraps.
        return page.getView().findViewById(id);
    }

    private static RecyclerView pullList(Fragment page, int id) {
        return ((PullLoadMoreRecyclerView) page.getView().findViewById(id)).getRecyclerView();
    }

    /** Taps the view and returns the screen it started. */
    private Intent tap(View v) {
        v.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        // Fails with a clear message when the tap started nothing, rather than a
        // NullPointerException at the caller's getComponent().
        if (next == null) throw new AssertionError("nothing started");
        return next;
    }

    @Test
    public void theStoreShowsFivePagesAndTitlesItWithTheLibraryOnceLoggedIn() {
        ViewPager pager = store.getView().findViewById(R.id.viewPager);
        String[] titles = {"首页", "图书", "听书", "期刊", "分类"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        // Before login the title shows the store's name; after login it changes to the library's
        // name, which arrives later, hence the wait.
        assertEquals("书香中国", text(store.getView(), R.id.web_title_btn));
        assertEquals(SearchActivity.class.getName(), tap(store.getView().findViewById(R.id.img_search)).getComponent().getClassName());

        StoreTesting.login();
        Await.until("the library's name", () -> "市图书馆".equals(text(store.getView(), R.id.web_title_btn)));
    }

    @Test
    public void theHomePageShowsItsShelvesAndItsLinksOpenTheLists() {
        OnLineBookStoreHomeFragment home = page(0, OnLineBookStoreHomeFragment.class);
        // Only the newest shelf and the first prize shelf are waited for; the other shelves are
        // read without waiting, on the expectation that they have loaded by then.
        Await.until("the home shelves", () -> count(grid(home, R.id.newbook_gridview)) == 3
                && count(grid(home, R.id.wenxue_rv_bookShelves1)) > 0);
        assertEquals("草原之歌", rowText(grid(home, R.id.newbook_gridview), 0, R.id.textView));  // the newest
        assertEquals(5, count(grid(home, R.id.recommendbook_gridview)));
        assertEquals(4, count(grid(home, R.id.audiogridview)));  // the four recommended audio books
        assertEquals(4, count(grid(home, R.id.author_recelyerview)));
        assertEquals(4, count(grid(home, R.id.classic_book_gridview)));
        assertEquals(3, count(grid(home, R.id.hot_book_recelyerview)));
        assertEquals(3, count(grid(home, R.id.hot_audio_recelyerview)));
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.cp_home).getVisibility());
        // one shelf per prize the server knows (the third is hidden when there are two)
        int prizes = Data.table("prizes").size();
        int[] shelves = {R.id.wenxue_rv_bookShelves1, R.id.wenxue_rv_bookShelves2, R.id.wenxue_rv_bookShelves3};
        // The expected visibility comes from the same data the server answers with: with 2 prizes,
        // shelves 1 and 2 are visible and shelf 3 is gone.
        for (int i = 0; i < 3; i++) {
            assertEquals(i < prizes ? View.VISIBLE : View.GONE, home.getView().findViewById(shelves[i]).getVisibility());
        }
        assertEquals("茅盾文学奖", text(home.getView(), R.id.wenxue_title1));

        // The first prize shelf's link passes the prize's code and title as extras, the same ones
        // moreBooks puts in StoreListsTest.
        Intent prize = tap(home.getView().findViewById(R.id.wenxue1_more_tv));
        assertEquals(MoreBookListActivity.class.getName(), prize.getComponent().getClassName());
        assertEquals("P1", prize.getStringExtra("code"));
        assertEquals("茅盾文学奖", prize.getStringExtra("typeTitle"));
        // Each tap pops its own Intent from the host's shadow, so these checks read the Intents in
        // the order of the taps.
        assertEquals("新书速递", tap(home.getView().findViewById(R.id.newbook_more_tv)).getStringExtra("typeTitle"));
        assertEquals(HotBookListActivity.class.getName(), tap(home.getView().findViewById(R.id.hot_book_img)).getComponent().getClassName());
        assertEquals(AuthorListActivity.class.getName(), tap(home.getView().findViewById(R.id.author_more_tv)).getComponent().getClassName());
    }

    @Test
    public void theBooksAndAudioPagesListTheNewestAndThePopular() {
        BookListFragment books = page(1, BookListFragment.class);
        RecyclerView bookList = pullList(books, R.id.book_recylerview);
        // The page shows 20 of the 25 books and the total of 25; both must be in place before row
        // 0 is read.
        Await.until("the books page", () -> count(bookList) == 20 && "25本".equals(text(books.getView(), R.id.total_tv)));
        assertEquals("草原之歌", rowText(bookList, 0, R.id.name_tv));
        // hot_tv switches the same list to popularity order, so the wait watches row 0 change.
        books.getView().findViewById(R.id.hot_tv).performClick();
        Await.until("the popular books", () -> "春日随笔".equals(rowText(bookList, 0, R.id.name_tv)));

        AudioListFragment audio = page(2, AudioListFragment.class);
        RecyclerView audioList = pullList(audio, R.id.audio_recylerview);
        // All 12 audio books fit on one page, with the total shown as 12.
        Await.until("the audio page", () -> count(audioList) == 12 && "12集".equals(text(audio.getView(), R.id.total_tv)));
        assertEquals("古诗词精讲", rowText(audioList, 0, R.id.audio_name_tv));  // the newest
        audio.getView().findViewById(R.id.hot_tv).performClick();
        Await.until("the popular audio books", () -> "夜行者".equals(rowText(audioList, 0, R.id.audio_name_tv)));
    }

    @Test
    public void theJournalPageLoadsTheJournalAddressFromTheServer() {
        JournalFragment journal = page(3, JournalFragment.class);
        WebView web = journal.getView().findViewById(R.id.online_bookstore_webview);
        // The address comes from the server, so the wait matches only its path end before the full
        // address is checked.
        Await.until("the journal page", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/magazine/page.html"));
        assertEquals("http://cahd.readhub.example/magazine/page.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theCategoryPageListsBookAndAudioCategoriesAndOpensTheirLists() {
        ClassifyFragment categories = page(4, ClassifyFragment.class);
        GridView grid = categories.getView().findViewById(R.id.classify_gridview);
        // Three book categories are shown first.
        Await.until("the book categories", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // With a null view, position 1 is still passed to the grid's item listener, which starts
        // that category's list.
        grid.performItemClick(null, 1, 0);  // 历史
        Intent books = shadowOf(host).getNextStartedActivity();
        assertEquals(MoreBookListActivity.class.getName(), books.getComponent().getClassName());
        assertEquals("历史", books.getStringExtra("typeTitle"));
        // The category id is read as a long, so the extra must be put as a long for 2 to come back
        // instead of the default 0.
        assertEquals(2L, books.getLongExtra("categoryId", 0));

        // audio_tv fills the same grid with the four audio categories.
        categories.getView().findViewById(R.id.audio_tv).performClick();
        Await.until("the audio categories", () -> grid.getAdapter().getCount() == 4);
        assertEquals("悬疑", ((ClassifyBean) grid.getAdapter().getItem(1)).getName());
        grid.performItemClick(null, 1, 0);
        Intent audio = shadowOf(host).getNextStartedActivity();
        assertEquals(ClassifyAudioListActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals(12L, audio.getLongExtra("categoryId", 0));
        // The sub category carries its parent id, matching the extras StoreListsTest uses to open
        // the audio sub category list.
        assertEquals(11L, audio.getLongExtra("parentId", 0));
    }
}
