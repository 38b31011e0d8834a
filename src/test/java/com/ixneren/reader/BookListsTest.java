/*
 * Drives the reader area's two paged book lists under Robolectric against the stub server: the
 * books pushed since the stored install time, and a theme's books. Each test seeds extra rows into
 * the stub data and opens the screen from the Intent the app itself started. It waits with Await
 * for the rows, then fires load-more with a drag gesture and counts logged requests to prove
 * paging stops once every row is shown. Taps are checked through the next started Intent and, for
 * recommendations, through the local record of the read book.
 */
package com.ixneren.reader;

import static com.ixneren.reader.ReaderTesting.count;
import static com.ixneren.reader.ReaderTesting.host;
import static com.ixneren.reader.ReaderTesting.layout;
import static com.ixneren.reader.ReaderTesting.loadMore;
import static com.ixneren.reader.ReaderTesting.open;
import static com.ixneren.reader.ReaderTesting.requests;
import static com.ixneren.reader.ReaderTesting.settle;
import static com.ixneren.reader.ReaderTesting.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.home.HomeActivity;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.fragment.RecommendFragment;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.ixneren.testing.Await;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.Data;

/** The book lists of the reader area: the recommended (pushed) books and a theme's books, paged. */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest {

    @Before
    public void setUp() throws Exception {
        // Resetting the server matters here because the counts asserted below (8 sample notices,
        // 25 sample theme books) assume none of an earlier test's added rows survive.
        ReaderTesting.freshState();
    }

    /** Books pushed after the sample ones: the sample has 8, these make 13, two pages of 10. */
    private static void moreNoticesPushed() {
        // Each new notice copies every field of sample notice 1 and then overrides only its
        // identity, name, book ids, detail address and push time; the HashMap copy keeps those
        // puts off the sample row itself.
        JSONObject sample = Data.find("notices", "id", 1);
        // Ids 9 to 13 follow the 8 sample notices, giving 13 in all: a first page of 10 and a
        // second of 3.
        for (int i = 9; i <= 13; i++) {
            JSONObject n = new JSONObject(new java.util.HashMap<>(sample));
            n.put("id", i);
            n.put("name", "推荐书" + i);
            // Zero-padded to four digits, so notice 13 gets "bk0013", the shId the tap test
            // expects.
            n.put("shid", String.format("bk%04d", i));
            n.put("bookId", i);
            n.put("detailUrl", "https://resources.readhub.example/v3/book/detail/push" + i);
            // The day of the month is i + 1, so notice 13 is the newest push, on day 14; that is
            // why the first row shows a date ending in 14.
            n.put("pushTime", String.format("2026-12-%02d 09:00:00", i + 1));
            Data.add("notices", n);
        }
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row with no view yet, so callers lay the
     * list out first.
     */
    private static TextView rowText(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void recommendedBooksOpenFromTheMineTabPageByTenAndATapMarksTheBookReadAndOpensIt() {
        // the app keeps the install day (SplashActivity); the list shows what was pushed since
        RuntimeEnvironment.getApplication().getSharedPreferences("phone", Context.MODE_PRIVATE).edit()
                .putString("first_install_date", "2026-12-01 08:00:00").commit();
        // The list shows the newest push first, so row 0 is book 13 once the extra notices exist.
        moreNoticesPushed();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_recom).performClick();
        // started checks that the click launched RecomBookActivity, and open builds the screen
        // from that same Intent.
        RecomBookActivity recom = open(RecomBookActivity.class, started(home, RecomBookActivity.class));
        RecyclerView list = recom.findViewById(R.id.listview_recom_book);

        Await.until("the first page", () -> count(list) == 10);
        assertEquals("好书推荐", ((TextView) recom.findViewById(R.id.tv_title)).getText().toString());
        layout(list);
        assertEquals("推荐书13", rowText(list, 0, R.id.tv_name).getText().toString());
        assertEquals("2026-12-14", rowText(list, 0, R.id.tv_push_date).getText().toString());
        // A visible iv_read marks a book not yet opened; the tap below must hide it.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_read).getVisibility());

        // The first drag fetches page two (3 rows, 10 to 13). The second drag, after the load-more
        // animation has settled, must not ask for a third page.
        loadMore(recom.findViewById(R.id.layout_refresh), list);
        Await.until("the second page", () -> count(list) == 13);
        settle(500);
        loadMore(recom.findViewById(R.id.layout_refresh), list);
        // The count below subtracts requests containing pageSize=1000 because that text also
        // contains pageSize=10. What remains are the two list pages, so a third request would make
        // it 3.
        settle(500);
        // (the unread count asks for one page of 1000 meanwhile)
        assertEquals("all 13 shown, no third page asked", 2, requests("GET", "listPushedBook", "pageSize=10") - requests("pageSize=1000"));

        // loadMore left the list scrolled to its end, so it is scrolled back and laid out again
        // before row 0 has a view to click.
        list.scrollToPosition(0);
        layout(list);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        first.performClick();
        Intent detail = started(recom, BookDetailActivity.class);
        assertEquals("bk0013", detail.getStringExtra("shId"));
        assertEquals(Long.valueOf(13), detail.getSerializableExtra("bookId"));
        assertEquals(View.GONE, first.findViewById(R.id.iv_read).getVisibility());
        // The tap also stores the book locally, keyed by its detail address and push time, so
        // exactly one record must match book 13's values.
        assertEquals(1, DBUtils.getInstance().getRecomBookByTime(
                "https://resources.readhub.example/v3/book/detail/push13", "2026-12-14 09:00:00").size());
    }

    @Test
    public void theOldRecommendationsPageShowsEachPushedBookWithItsDay() {
        RuntimeEnvironment.getApplication().getSharedPreferences("phone", Context.MODE_PRIVATE).edit()
                .putString("first_install_date", "2026-12-01 08:00:00").commit();
        // The older home screen has no tab leading here, so the fragment is added by hand in the
        // same container the side menu uses.
        HomeNewActivity home = open(HomeNewActivity.class, new Intent(host(), HomeNewActivity.class));
        // the side menu adds the page over the home's tabs
        home.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, RecommendFragment.newInstance("好书推荐")).commitNow();
        ListView list = home.findViewById(R.id.bookshelf_xlistview);
        // The ListView's adapter counts header and footer rows too, so both are subtracted before
        // comparing with the 8 sample notices.
        Await.until("the pushed books", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 8);
        // The first data row sits right after the headers, so getView is asked for the position
        // equal to the header count.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("2026-12-09", ((TextView) first.findViewById(R.id.pushdate_tv)).getText().toString());
    }

    @Test
    public void withNothingPushedSinceInstallTheListSaysSo() {
        RuntimeEnvironment.getApplication().getSharedPreferences("phone", Context.MODE_PRIVATE).edit()
                .putString("first_install_date", "2026-12-20 08:00:00").commit();
        RecomBookActivity recom = open(RecomBookActivity.class, new Intent(host(), RecomBookActivity.class));
        TextView nodata = recom.findViewById(R.id.tv_nodata);
        Await.until("the empty answer", () -> nodata.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, recom.findViewById(R.id.listview_recom_book).getVisibility());
    }

    /** A theme of 45 books: the 25 sample books and 20 more. */
    private static void bigTheme() {
        // Sample books 1 to 25 plus copies 101 to 120 make 45: a page of 30, then one of 15.
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i <= 25; i++) ids.add(i);
        JSONObject sample = Data.find("books", "id", 2);
        for (int i = 101; i <= 120; i++) {
            JSONObject b = new JSONObject(new java.util.HashMap<>(sample));
            b.put("id", i);
            // "bk0" followed by the three-digit id gives "bk0120" for the last copy, the shId the
            // tap test expects.
            b.put("shId", "bk0" + i);
            b.put("name", "专题书" + i);
            Data.add("books", b);
            ids.add(i);
        }
        JSONObject theme = new JSONObject();
        theme.put("name", "四十五本");
        // The theme lists the ids in order, so the last row is book 120.
        theme.put("bookIds", ids);
        Data.add("themes", theme);
    }

    /** Load-more is turned on again when a request completes, which comes apart from its rows. */
    private static boolean loadMoreOn(ThemeBookActivity themes) throws Exception {
        // The private flag is read by reflection; the waits below combine it with the row count so
        // the next drag is not sent while load-more is still off and would be dropped.
        Field on = SmartRefreshLayout.class.getDeclaredField("enableLoadMore");
        on.setAccessible(true);
        return on.getBoolean(themes.findViewById(R.id.layout_refresh));
    }

    @Test
    public void aThemesBooksPageByThirtyAndATapOpensTheBook() {
        bigTheme();
        Activity page = host();
        ThemeBookActivity.start(page, "四十五本");
        ThemeBookActivity themes = open(ThemeBookActivity.class, started(page, ThemeBookActivity.class));
        RecyclerView list = themes.findViewById(R.id.listview_recom_book);

        Await.until("the first page", () -> count(list) == 30 && loadMoreOn(themes));
        assertEquals("四十五本", ((TextView) themes.findViewById(R.id.tv_title)).getText().toString());
        layout(list);
        // Row 0 is sample book 1, whose author and publisher are joined with "|".
        assertEquals("春日随笔", rowText(list, 0, R.id.tv_name).getText().toString());
        assertEquals("李明|人民文学出版社", rowText(list, 0, R.id.tv_publisher).getText().toString());

        loadMore(themes.findViewById(R.id.layout_refresh), list);
        Await.until("the second page", () -> count(list) == 45 && loadMoreOn(themes));
        settle(500);
        loadMore(themes.findViewById(R.id.layout_refresh), list);
        settle(500);
        // Paging of 30 over 45 books needs exactly two theme requests; a third drag after the last
        // page must not add one.
        assertEquals("all 45 shown, no third page asked", 2, requests("GET", "thematic/activity"));

        layout(list);
        // After the scroll to the end, the last child on screen holds adapter position 44, book
        // 120.
        list.findViewHolderForAdapterPosition(list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)))
                .itemView.performClick();
        assertEquals("bk0120", started(themes, BookDetailActivity.class).getStringExtra("shId"));
    }

    @Test
    public void anUnknownThemeShowsTheServersReasonAndNoList() {
        Activity page = host();
        ThemeBookActivity.start(page, "不存在的专题");
        ThemeBookActivity themes = open(ThemeBookActivity.class, started(page, ThemeBookActivity.class));
        // The toast carries the server's refusal text after the app's own prefix; the test waits
        // for the empty view separately because it may appear later.
        Await.until("the refusal", () -> "数据请求失败：专题不存在".equals(ShadowToast.getTextOfLatestToast()));
        Await.until("the empty state", () -> themes.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertFalse(count(themes.findViewById(R.id.listview_recom_book)) > 0);
    }
}
