/*
 * Opens BookCatalogsActivity with a book and its reader extras and checks its two pages. The
 * catalog comes from the database's catalog entries. The bookmarks come from the reader's book
 * collection for epub files and from the database for the pdf. Choosing a chapter finishes the
 * activity with result code 3 and the entry. A pdf bookmark finishes with result 5 and a page, and
 * an epub bookmark starts FBReader at the mark. The catalog fills in after opening, so its count
 * is awaited, while the bookmark list is read right after the looper idles.
 */
package com.ixneren.oldscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.BookCatalogsActivity;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.BookMarkInfoNew;
import com.ixneren.microbookroom.bean.CatalogInfoNew;
import com.ixneren.microbookroom.fragment.BookCatalogsFragment;
import com.ixneren.microbookroom.fragment.BookMarksFragment;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.testing.Await;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.FBReaderApplication;
import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** BookCatalogsActivity: a book's table of contents and bookmarks; the chosen entry goes back to the reader. */
@RunWith(RobolectricTestRunner.class)
public class BookCatalogTest {

    /**
     * currentBookType is 0 for the epub books and 1 for the pdf book in these tests. The reader's
     * Book is attached with FBReaderIntents as well as through the plain extras.
     */
    private static BookCatalogsActivity open(int bookType, Book book, BookInfoNew info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCatalogsActivity.class);
        intent.putExtra("currentBookType", bookType);
        intent.putExtra("mFileName", book.getPath());
        intent.putExtra("bookID", info.getBookId());
        intent.putExtra("mBookInfo", info);
        FBReaderIntents.putBookExtra(intent, book);
        BookCatalogsActivity activity = Robolectric.buildActivity(BookCatalogsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Finds the page by fragment type and takes its root view as the list. A missing page fails
     * the test.
     */
    private static ListView page(BookCatalogsActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (ListView) f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Every test stores its own BookInfoNew under a distinct id, so the records do not mix.
     */
    private static BookInfoNew book(String id) {
        BookInfoNew info = new BookInfoNew();
        info.setBookId(id);
        info.setBookName("春日随笔");
        DBUtils.getInstance().addBook(info);
        return info;
    }

    @Test
    public void anEBookListsItsChaptersAndBookmarksAndReturnsTheChosenChapter() {
        BookInfoNew info = book("8001");
        List<CatalogInfoNew> chapters = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            CatalogInfoNew c = new CatalogInfoNew();
            c.setBookId("8001");
            c.setCatalogName("第" + i + "章");
            c.setLevel(1);
            // Chapter i starts at paragraph i * 10, so the second chapter's paragraph index is 20,
            // as checked at the end.
            c.setCatalogMark(new ZLTextMark(i * 10, 0, 5));
            chapters.add(c);
        }
        DBUtils.getInstance().addCatalogInfoList(chapters);
        Book book = new Book(8001, "/books/8001.epub", "春日随笔");
        BookCollectionShadow collection = new BookCollectionShadow();
        collection.saveBook(book);
        // The spaces around this text are expected to be trimmed in the bookmark row.
        collection.saveBookmark(new Bookmark(8001, "  春眠不觉晓  "));
        collection.saveBookmark(new Bookmark(8001, "处处闻啼鸟"));

        BookCatalogsActivity activity = open(0, book, info);
        ListView catalog = page(activity, BookCatalogsFragment.class);
        Await.until("the chapters are read", () -> catalog.getAdapter().getCount() == 3);
        // The right tab button switches to the bookmarks page.
        activity.findViewById(R.id.ib_tab_button_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView marks = page(activity, BookMarksFragment.class);
        assertEquals(2, marks.getAdapter().getCount());
        assertEquals("春眠不觉晓", ((android.widget.TextView) marks.getAdapter().getView(0, null, marks)
                .findViewById(R.id.tv_bookmarks_item)).getText().toString());

        // Row 1 is the second chapter, so the result carries that chapter and paragraph 20.
        catalog.performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(3, shadow.getResultCode());
        CatalogInfoNew chosen = (CatalogInfoNew) shadow.getResultIntent().getSerializableExtra("catalogInfo");
        assertEquals("第2章", chosen.getCatalogName());
        assertEquals(20, chosen.getCatalogMark().ParagraphIndex);
    }

    @Test
    public void aTrialBookOpensOnlyItsFirstThreeChaptersUntilTheReaderLogsIn() {
        BookInfoNew info = book("8004");
        // A trial book lets a reader who is not logged in open only rows 0 to 2. Row 3 is refused
        // with a toast, and the activity stays open.
        info.setTry(true);
        List<CatalogInfoNew> chapters = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            CatalogInfoNew c = new CatalogInfoNew();
            c.setBookId("8004");
            c.setCatalogName("第" + i + "章");
            c.setLevel(1);
            c.setCatalogMark(new ZLTextMark(i, 0, 1));
            chapters.add(c);
        }
        DBUtils.getInstance().addCatalogInfoList(chapters);
        // ISLOGIN is a static flag, so this value stays set for any later test in the same
        // process.
        FBReaderApplication.ISLOGIN = false;

        BookCatalogsActivity activity = open(0, new Book(8004, "/books/8004.epub", "春日随笔"), info);
        ListView catalog = page(activity, BookCatalogsFragment.class);
        Await.until("the chapters are read", () -> catalog.getAdapter().getCount() == 5);
        catalog.performItemClick(null, 3, 3);
        assertEquals("请登陆后，阅读后续章节！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Row 2, the third chapter, is the last one allowed and returns normally with result 3.
        catalog.performItemClick(null, 2, 2);
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals("第3章", ((CatalogInfoNew) shadowOf(activity).getResultIntent().getSerializableExtra("catalogInfo")).getCatalogName());
    }

    @Test
    public void anEBookBookmarkOpensTheReaderAtTheMark() {
        BookInfoNew info = book("8002");
        Book book = new Book(8002, "/books/8002.epub", "春日随笔");
        BookCollectionShadow collection = new BookCollectionShadow();
        collection.saveBook(book);
        collection.saveBookmark(new Bookmark(8002, "夜来风雨声"));

        BookCatalogsActivity activity = open(0, book, info);
        ListView marks = page(activity, BookMarksFragment.class);
        // No catalog entries are stored here, and the single bookmark from the collection is
        // listed at once.
        assertEquals(1, marks.getAdapter().getCount());
        marks.performItemClick(null, 0, 0);

        assertTrue(activity.isFinishing());
        // The reader is started through the application, so the started intent is read from the
        // application's shadow rather than the activity's.
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("夜来风雨声", FBReaderIntents.getBookmarkExtra(reader).getText());
    }

    @Test
    public void aPdfBookmarkReturnsItsPage() {
        BookInfoNew info = book("8003");
        BookMarkInfoNew mark = new BookMarkInfoNew();
        mark.setBookId("8003");
        mark.setMarkId(1);
        mark.setMarkName("第12页");
        mark.setPageNum(12);
        DBUtils.getInstance().addBookmarkInfo(mark);

        BookCatalogsActivity activity = open(1, new Book(8003, "/books/8003.pdf", "春日随笔"), info);
        ListView marks = page(activity, BookMarksFragment.class);
        assertEquals(1, marks.getAdapter().getCount());
        marks.performItemClick(null, 0, 0);

        // A pdf bookmark finishes with result code 5, unlike a chapter's 3, and the stored page 12
        // is returned as 11.
        assertEquals(5, shadowOf(activity).getResultCode());
        // PDF pages count from 0 in the viewer
        assertEquals(11, shadowOf(activity).getResultIntent().getIntExtra("skipPage", -1));
    }
}
