package com.ixneren.oldscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeActivity;
import com.ixneren.microbookroom.activity.YunActivity;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old home (activity.HomeActivity): read and listen tabs of the local shelf, under a sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {

    private static void book(String id, String name, int type) {
        BookInfoNew book = new BookInfoNew();
        book.setBookId(id);
        book.setBookName(name);
        book.setBookType(type);
        book.setBookState(4);
        DBUtils.getInstance().addBook(book);
    }

    private static int shownBooks(View page) {
        RecyclerView shelf = (RecyclerView) ((android.view.ViewGroup) page).getChildAt(0);
        return shelf.getVisibility() == View.VISIBLE ? shelf.getAdapter().getItemCount() : 0;
    }

    @Test
    public void showsTheLocalShelfInItsTabsAndOpensTheCloudLibraryFromItsMenu() {
        book("6001", "春日随笔", 0);
        book("6002", "夜行者", 1);
        ChapterInfoNew chapter = new ChapterInfoNew();
        chapter.setBookId("6002");
        chapter.setChapterId("1");
        chapter.setChapterName("第1集");
        chapter.setChapterState(4);
        DBUtils.getInstance().addChapterInfo(chapter);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.vp_home_pager);
        Await.until("the old data is migrated and the tabs are shown", () -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();

        // the read tab: the e-book, and the book the first start puts on the shelf
        int ebooks = DBUtils.getInstance().getAllBookList(0).size();
        assertTrue(ebooks >= 1);
        assertEquals(ebooks, shownBooks(HomeActivity.bookFragment.getView()));

        home.findViewById(R.id.tv_tab_listen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, shownBooks(home.getSupportFragmentManager().getFragments().get(1).getView()));

        home.findViewById(R.id.ib_shadow_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        home.getSlidingMenu().findViewById(R.id.tv_my_book_yun).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YunActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("webView", 0));
    }
}
