/*
 * Drives the store tab of a Robolectric-built HomeActivity against the stub server, checking what
 * each tab page shows and which activity each tap starts. setUp builds the home, takes the
 * StoreFragment's view and lays it out tall, and every helper works from that view. Pages of a
 * pager are read through reflection on DynamicPagerAdapter and LazyView, so a page is reachable
 * only once its adapter has made it. Text is found by polling with Await and laying the view out
 * again, because rows arrive from the server asynchronously and a RecyclerView only makes the rows
 * that fit its height. Some tests change the stub Data first and then build a second home to see
 * the change.
 */
package com.ixneren.start;

import static com.ixneren.start.StartTesting.opened;
import static com.ixneren.start.StartTesting.texts;
import static com.ixneren.start.StartTesting.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixneren.home.HomeActivity;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.adapter.DynamicPagerAdapter;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;
import com.ixneren.onlinebookstore.bean.AuthorBean;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.onlinebookstore.view.AuthorDetailActivity;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.ixneren.onlinebookstore.view.ClassifyAudioListActivity;
import com.ixneren.onlinebookstore.view.HotBookListActivity;
import com.ixneren.onlinebookstore.view.MoreBookListActivity;
import com.ixneren.reader.H5WebActivity;
import com.ixneren.store2.StoreFragment;
import com.ixneren.testing.Await;
import com.ixneren.login.LoginResult;
import com.ixneren.login.UserInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.Data;
import stubserver.StubServer;

/** The Kotlin home's store tab (store2): the home sections and their taps, the book and audio lists, the journal, the categories. */
@RunWith(RobolectricTestRunner.class)
public class Store2Test {

    /**
     * Kept so a test can take this home through pause, stop and destroy.
     */
    private ActivityController<HomeActivity> homeScreen;
    private HomeActivity home;
    /**
     * Root view of the StoreFragment found in setUp; it is the view tab and the tests search.
     */
    private View store;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the new home starts from whatever state freshState
        // sets up.
        StartTesting.freshState();
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeScreen.get();   // opens on the store tab
        // Walks every attached fragment; if more than one were a StoreFragment, the last one would
        // win.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof StoreFragment) store = f.getView();
        }
        // Without a measure and layout the view has no size, and its RecyclerViews would make no
        // rows to search.
        tall(store);
    }

    /** Lays a view out tall enough for every row of its lists to be made. */
    private static void tall(View view) {
        // EXACTLY specs force 1080 by 20000 pixels whatever the layout params ask, so a list of,
        // say, twenty rows of a few hundred pixels each is made in full.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // Layout after measure is the step that positions the children and lets a RecyclerView
        // bind its rows.
        view.layout(0, 0, 1080, 20000);
    }

    /** The view of page i of a pager of lazy pages. */
    private static View page(View pager, int i) throws Exception {
        // The adapter keeps its pages in the private field mLazyViews, one LazyView per page, and
        // each LazyView holds its made view in the private field view; setAccessible opens both.
        Field views = DynamicPagerAdapter.class.getDeclaredField("mLazyViews");
        views.setAccessible(true);
        Field view = LazyView.class.getDeclaredField("view");
        view.setAccessible(true);
        List<?> pages = (List<?>) views.get(((ViewPager) pager).getAdapter());
        // Returns null when that LazyView has not made its view yet, and throws
        // IndexOutOfBoundsException when i is past the last page.
        return (View) view.get(pages.get(i));
    }

    /** Taps a tab of the store's indicator row (首页 图书 听书 期刊 分类) and waits for its page. */
    private View tab(int i) throws Exception {
        // Child i of the indicator row is taken as tab i, which holds only while every tab is laid
        // out as a child, in order.
        RecyclerView tabs = store.findViewById(R.id.rv_indicator);
        tabs.getChildAt(i).performClick();
        // Idling the main looper runs the posted page switch and page creation before the pager is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = store.findViewById(R.id.vp_content);
        assertEquals(i, pages.getCurrentItem());
        // Lays out again because the new page's views were added after the last layout.
        tall(store);
        return page(pages, i);
    }

    /** Waits until the text shows under root (laid out tall) and returns its view. */
    private static View shows(View root, String text) {
        // A one-slot array lets the lambda hand the found view back out.
        View[] found = new View[1];
        Await.until("\"" + text + "\" shows", () -> {
            // Lays out on each poll so rows bound from newly arrived data become children that
            // withText can reach.
            tall(root);
            return (found[0] = withText(root, text)) != null;
        });
        return found[0];
    }

    /** Taps a view as a finger would: the nearest view (itself or a parent) that listens for taps. */
    private static void tap(View view) {
        // Climbs from the view through its parents and stops at the first one with a click
        // listener; a row's text view usually has none, so the tap lands on the row that holds it.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        // Reaching the root with no listener fails the test rather than letting the tap do
        // nothing.
        throw new AssertionError("nothing to tap at " + view);
    }

    /** The home section whose title is this text. */
    private static View section(View homePage, String title) {
        // The title view's grandparent is taken as the section, which assumes the title sits two
        // levels inside the section's layout.
        return (View) shows(homePage, title).getParent().getParent();
    }

    /** The first view of this type under v. */
    private static <T extends View> T find(View v, Class<T> type) {
        // Pre-order search: the view itself comes first, then each child's whole subtree before
        // the next child's.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Pulls a list's refresh layout up past its footer and lets go, as a finger would to load more. */
    private static void pullUp(View page) {
        // The events go straight to the refresh layout and bypass its parents; all of them share
        // one timestamp.
        View refresh = page.findViewById(R.id.layout_refresh);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1500, 0));
        // Twelve moves in 100-pixel steps, from y 1400 to 300; with the down at 1500 and the up at
        // 300, the finger travels 1200 pixels upward.
        for (int y = 1400; y >= 300; y -= 100) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 300, 0));
    }

    /**
     * Counts stub server log lines that start with this request; the log is read under its own
     * lock, as the tests below also do.
     */
    private static long sent(String request) {
        synchronized (StubServer.log) {
            return StubServer.log.stream().filter(l -> l.startsWith(request)).count();
        }
    }

    @Test
    public void theStoreHomeShowsItsSectionsAndEachOpensItsPage() throws Exception {
        // The home page is page 0, which already exists when the store opens.
        View homePage = page(store.findViewById(R.id.vp_content), 0);
        // Waiting for the newest book ensures the server's data is in before the titles are
        // collected.
        shows(homePage, "草原之歌");   // the newest book
        // All of the page's texts are collected once, so that a failed assertion can print them.
        List<String> shown = texts(homePage);
        for (String title : new String[]{"新书上架", "好书推荐", "听书推荐", "推荐作家", "精品书单", "茅盾文学奖", "鲁迅文学奖",
                "经典必读", "图书排行榜", "听书排行榜", "春日随笔", "夜行者"}) {
            assertTrue(title + " in " + shown, shown.contains(title));
        }

        // Each tap below is followed by opened, and the Intent it returns is checked for the extra
        // the page passed.
        tap(withText(section(homePage, "新书上架"), "草原之歌"));
        assertEquals("bk0023", opened(home, BookDetailActivity.class).getStringExtra("shId"));
        // tv_more is looked up inside this section, so it is this section's more link that gets
        // tapped and not another's.
        section(homePage, "新书上架").findViewById(R.id.tv_more).performClick();
        assertEquals("新书速递", opened(home, MoreBookListActivity.class).getStringExtra("typeTitle"));
        tap(section(homePage, "听书推荐").findViewById(R.id.layout_star));
        assertEquals("au0009", opened(home, AudioDetailActivity.class).getStringExtra("audioShId"));
        tap(withText(section(homePage, "推荐作家"), "张伟"));
        assertEquals("张伟", ((AuthorBean) opened(home, AuthorDetailActivity.class).getSerializableExtra("authorbean")).getName());
        // The prize title's direct parent holds its more link, one level up rather than the two
        // levels that section uses.
        View prize = (View) shows(homePage, "茅盾文学奖").getParent();
        prize.findViewById(R.id.tv_more).performClick();
        Intent prizeList = opened(home, MoreBookListActivity.class);
        assertEquals("茅盾文学奖", prizeList.getStringExtra("typeTitle"));
        // The prize list is opened with its code as well as its title.
        assertEquals("P1", prizeList.getStringExtra("code"));
        tap(shows(homePage, "图书排行榜"));
        opened(home, HotBookListActivity.class);
        RecyclerView banners = homePage.findViewById(R.id.rv_banner);
        // tap climbs from the first banner row to whichever view listens for the tap.
        tap(banners.getChildAt(0));
        Intent banner = opened(home, H5WebActivity.class);
        // Only the start of the URL is checked, so any activity page under that path passes.
        assertTrue(banner.getStringExtra("init_url").startsWith("http://mobile.readhub.example/activity/"));
    }

    @Test
    public void aClosedHomeNoLongerReloadsItsStoreOnLogin() throws Exception {
        // The page of this first home is kept, so that it can still be checked after the home is
        // destroyed.
        View closedPage = page(store.findViewById(R.id.vp_content), 0);
        shows(closedPage, "草原之歌");
        // The first home is destroyed before a second is built, so only the second is open when
        // the login happens.
        homeScreen.pause().stop().destroy();
        View openPage = null;
        // The second home's store home page is found the same way setUp finds the first.
        for (Fragment f : Robolectric.buildActivity(HomeActivity.class).setup().get().getSupportFragmentManager().getFragments()) {
            if (f instanceof StoreFragment) openPage = page(f.getView().findViewById(R.id.vp_content), 0);
        }
        // Copied into a final local so the lambdas below can use it.
        View reloaded = openPage;
        shows(reloaded, "草原之歌");

        // With the newest book removed from the stub data, any page that reloads loses it, so its
        // absence marks a reload.
        Data.remove("books", b -> b.getString("shId").equals("bk0023"));
        LoginResult[] answer = new LoginResult[1];
        // Logs in through the app's own manager: loginCheck fetches the server's answer, and
        // loginSuccess below hands its result on.
        UserInfoManager.get().loginCheck("reader01", "read2024").subscribe(r -> answer[0] = r);
        Await.until("the login answer", () -> answer[0] != null);
        UserInfoManager.get().loginSuccess(answer[0].result);
        // The open home counts as reloaded once the removed book has gone from it.
        Await.until("the open home reloaded", () -> {
            tall(reloaded);
            return withText(reloaded, "草原之歌") == null;
        });
        // the closed page's answer, had it asked, would come within a second of the open one's
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Idles the main looper every 20 ms for a full second, so a late answer to the closed
            // page would be applied before that page is checked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        tall(closedPage);
        // The closed page still showing the removed book means it did not reload.
        assertNotNull(withText(closedPage, "草原之歌"));
    }

    @Test
    public void theStoreHomeShowsARankingOfFewerThanThreeAudioBooks() throws Exception {
        // Keeps only the audio books au0001 and au0002, so the ranking has two entries.
        Data.remove("audios", a -> !a.getString("shId").equals("au0001") && !a.getString("shId").equals("au0002"));
        // A new home is built after the change because setUp's home has already loaded the full
        // list.
        HomeActivity fewer = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View homePage = null;
        for (Fragment f : fewer.getSupportFragmentManager().getFragments()) {
            if (f instanceof StoreFragment) homePage = page(f.getView().findViewById(R.id.vp_content), 0);
        }
        // section waits for the ranking title, which in turn waits for the new home's data.
        View ranking = section(homePage, "听书排行榜");
        assertNotNull(withText(ranking, "夜行者"));
        assertNotNull(withText(ranking, "风中的歌"));
    }

    @Test
    public void theBookAndAudioListsShowTheLatestAndThePopularPageByPage() throws Exception {
        // Tab 1 is the book list; its own pager holds the latest list as page 0 and the popular
        // list as page 1.
        View books = tab(1);
        View latest = page(books.findViewById(R.id.vp_content), 0);
        // The total text matches the 25 books in the stub data.
        shows(books, "25本");
        RecyclerView rows = find(latest, RecyclerView.class);
        // The first page holds 20 rows, so the second page brings the remaining 5 for a total of
        // 25.
        Await.until("the first page", () -> rows.getAdapter().getItemCount() == 20);
        tall(latest);
        assertNotNull("the newest first", withText(rows.getChildAt(0), "草原之歌"));

        // Counts the searches sent before the pull, so the end of the test can tell exactly how
        // many more went out.
        long before = sent("GET /book/search");
        pullUp(latest);
        Await.until("the second page", () -> rows.getAdapter().getItemCount() == 25);
        synchronized (StubServer.log) {
            // The request that brought the second page asked for page=2.
            assertTrue(StubServer.log.stream().anyMatch(l -> l.startsWith("GET /book/search") && l.contains("page=2")));
        }
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(latest);   // the last page is in: nothing more is asked
        shadowOf(Looper.getMainLooper()).idle();
        // Across both pulls only one more search was sent: the one for page 2.
        assertEquals(before + 1, sent("GET /book/search"));
        tap(withText(rows, "故园"));
        assertEquals("bk0011", opened(home, BookDetailActivity.class).getStringExtra("shId"));

        // The popular list is reached by tapping the tv_popular header rather than by swiping the
        // inner pager.
        books.findViewById(R.id.tv_popular).performClick();
        View popular = page(books.findViewById(R.id.vp_content), 1);
        shows(popular, "春日随笔");   // the most read

        View audio = tab(2);
        // The audio tab's total text reflects the stub server's audio data.
        shows(audio, "12集");
        View audioLatest = page(audio.findViewById(R.id.vp_content), 0);
        // tap climbs from the title text to the row's listener.
        tap(shows(audioLatest, "古诗词精讲"));
        assertEquals("au0011", opened(home, AudioDetailActivity.class).getStringExtra("audioShId"));
        // The latest audio list holds 12 rows in all.
        assertEquals(12, find(audioLatest, RecyclerView.class).getAdapter().getItemCount());
        audio.findViewById(R.id.tv_popular).performClick();
        shows(page(audio.findViewById(R.id.vp_content), 1), "夜行者");
    }

    @Test
    public void theJournalPageAndTheCategoriesOpenTheirLists() throws Exception {
        View journal = tab(3);
        // The journal tab holds a WebView; its last loaded URL stays null until it has been told
        // to load.
        WebView web = find(journal, WebView.class);
        Await.until("the journal page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/magazine/page.html"));

        View categories = tab(4);
        // The categories tab's inner pager shows book categories on page 0 and, after tv_audio is
        // tapped, audio categories on page 1.
        View bookCategories = page(categories.findViewById(R.id.vp_content), 0);
        shows(bookCategories, "文学");
        tap(shows(bookCategories, "历史"));
        Intent byCategory = opened(home, MoreBookListActivity.class);
        assertEquals("历史", byCategory.getStringExtra("typeTitle"));
        // getLongExtra falls back to 0, so a missing id fails the check against 2 instead of
        // throwing.
        assertEquals(2L, byCategory.getLongExtra("categoryId", 0));

        categories.findViewById(R.id.tv_audio).performClick();
        View audioCategories = page(categories.findViewById(R.id.vp_content), 1);
        tap(shows(audioCategories, "悬疑"));
        Intent audioCategory = opened(home, ClassifyAudioListActivity.class);
        // An audio category opens its list with both its own id and its parent's id.
        assertEquals(12L, audioCategory.getLongExtra("categoryId", 0));
        assertEquals(11L, audioCategory.getLongExtra("parentId", 0));
    }
}
