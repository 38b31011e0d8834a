/*
 * Drives the book and audio ranking screens under Robolectric against the stub server and checks
 * that each of the four tabs loads its own list and shows its top two entries. The tab helper
 * selects a pager page and checks its title. It then waits until the fragment whose "position"
 * argument matches that page has a laid-out list with the expected row count, and list finds that
 * fragment among the activity's fragments. Row texts are read by binding a fresh row, not by
 * reading what is on screen.
 */
package com.ixneren.store;

import static com.ixneren.store.StoreTesting.count;
import static com.ixneren.store.StoreTesting.rowText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.ixneren.microbookroom.R;
import com.ixneren.onlinebookstore.view.HotAudioListActivity;
import com.ixneren.onlinebookstore.view.HotBookListActivity;
import com.ixneren.testing.Await;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The book and audio rankings: four tabs (day, week, month, all time), each its own list. */
@RunWith(RobolectricTestRunner.class)
public class RankingsTest {

    /**
     * Page titles in pager order; index i must match the pager position and the "position"
     * argument that list looks for.
     */
    private static final String[] TABS = {"日榜", "周榜", "月榜", "总榜"};

    @Before
    public void setUp() throws Exception {
        // Resetting clears the server's request log, so counts taken with StoreTesting.sent start
        // from zero in each test.
        StubServer.reset();
    }

    private static <T extends FragmentActivity> T open(Class<T> screen) {
        return StoreTesting.open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Selects tab i and returns its list once the tab's fragment shows its rows. */
    private static RecyclerView tab(FragmentActivity screen, int i, int rows) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        assertEquals(TABS[i], pager.getAdapter().getPageTitle(i));
        pager.setCurrentItem(i);
        // All three conditions are needed: the fragment may not exist yet, its adapter may still
        // hold fewer rows, and a child count above zero shows the rows are laid out; list is
        // looked up again on each check for that reason.
        Await.until("tab " + TABS[i], () -> list(screen, i) != null && count(list(screen, i)) == rows
                && list(screen, i).getChildCount() > 0);
        return list(screen, i);
    }

    private static RecyclerView list(FragmentActivity screen, int i) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The default of -1 keeps fragments without a "position" argument from matching tab 0,
            // and a fragment without a view is skipped because its list is not made yet.
            if (f.getArguments() != null && f.getArguments().getInt("position", -1) == i && f.getView() != null) {
                return ((PullLoadMoreRecyclerView) f.getView().findViewById(R.id.recylerview)).getRecyclerView();
            }
        }
        // Null while no matching fragment has a view; tab's wait treats this as not ready.
        return null;
    }

    @Test
    public void bookRankingsShowTheFourTabsEachRankedByItsClicks() {
        HotBookListActivity screen = open(HotBookListActivity.class);
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter().getCount());
        // {first, second} of each ranking; the list shows the second left of the first, as on a podium
        String[][] top = {{"草原之歌", "小城故事"}, {"故园", "月下独酌"}, {"人工智能浅说", "丝路往事"}, {"春日随笔", "山河记"}};
        // Row 1 must carry the first-ranked name and row 0 the second, so tab 0 expects 草原之歌 at
        // row 1 and 小城故事 at row 0.
        for (int i = 0; i < 4; i++) {
            RecyclerView list = tab(screen, i, 20);
            assertEquals(top[i][0], rowText(list, 1, R.id.hot_book_name_tv));
            assertEquals(top[i][1], rowText(list, 0, R.id.hot_book_name_tv));
        }
    }

    @Test
    public void aBookRankingPagesOnToItsLastPartialPage() {
        HotBookListActivity screen = open(HotBookListActivity.class);
        RecyclerView list = tab(screen, 3, 20);
        long before = StoreTesting.sent("GET /book/totalClick");
        // Scrolling far past the last row reaches the list's end and triggers load-more; the
        // request count taken just before lets awaitMore see only this new request.
        list.scrollBy(0, 100000);  // to the end: load more
        StoreTesting.awaitMore("GET /book/totalClick", before);
        // With 20 a page, the second page adds the last 5 of 25 books, so the last row is index
        // 24; rows past the podium are read through name_tv rather than hot_book_name_tv.
        Await.until("all 25 books", () -> count(list) == 25);
        assertEquals("人工智能浅说", rowText(list, 24, R.id.name_tv));  // the fewest clicks
    }

    @Test
    public void audioRankingsShowTheFourTabsEachRankedByItsClicks() {
        HotAudioListActivity screen = open(HotAudioListActivity.class);
        String[][] top = {{"雾都谜案", "小王子"}, {"雾都谜案", "森林童话"}, {"雾都谜案", "森林童话"}, {"夜行者", "风中的歌"}};
        for (int i = 0; i < 4; i++) {
            // 12 rows fit on one page, so no load-more is needed here.
            RecyclerView list = tab(screen, i, 12);  // every audio book, one page
            assertEquals(top[i][0], rowText(list, 1, R.id.hot_audio_name_tv));
            assertEquals(top[i][1], rowText(list, 0, R.id.hot_audio_name_tv));
        }
    }
}
