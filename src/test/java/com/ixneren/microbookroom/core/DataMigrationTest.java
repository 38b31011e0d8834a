/*
 * Writes rows into the old DataBaseAdapter store, runs DataMigration and checks what DBUtils then
 * reads from the LitePal tables. Three legacy books are added: 101 of type 0, and 102 and 103 of
 * type 1. Only book 102 gets a chapter. The test checks the copied names and states, the book that
 * stays behind, the cleared preference, and that a second run adds nothing.
 */
package com.ixneren.microbookroom.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ixneren.microbookroom.DataBaseAdapter;
import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.Chapter;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.DataMigration;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataMigrationTest {

    /**
     * Builds a legacy BookInfo with only its id, name, type and download state set.
     */
    private static BookInfo legacyBook(String id, int type, HttpHandler.State state) {
        BookInfo book = new BookInfo();
        book.setBookId(id);
        book.setBookName("book " + id);
        book.setBookType(type);
        book.setState(state);
        return book;
    }

    @Test
    public void legacyRowsMoveIntoTheLitePalTables() {
        DataBaseAdapter legacy = new DataBaseAdapter(RuntimeEnvironment.getApplication());
        legacy.addBook(legacyBook("101", 0, HttpHandler.State.SUCCESS));
        legacy.addBook(legacyBook("102", 1, HttpHandler.State.SUCCESS));
        legacy.addBook(legacyBook("103", 1, HttpHandler.State.SUCCESS));
        Chapter chapter = new Chapter();
        chapter.setBookId("102");
        chapter.setChapterId("1");
        chapter.setChapterName("第1集");
        chapter.setState(HttpHandler.State.SUCCESS);
        legacy.addChapterInfo(chapter);

        new DataMigration().dataMigration();

        BookInfoNew ebook = DBUtils.getInstance().getBookInfobyBookId("101");
        assertEquals("book 101", ebook.getBookName());
        // A legacy SUCCESS state becomes book state 4 in the new table.
        assertEquals(4, ebook.getBookState());
        assertEquals("book 102", DBUtils.getInstance().getBookInfobyBookId("102").getBookName());
        // The chapter of book 102 comes over with state 4.
        assertEquals(1, DBUtils.getInstance().getChaptersByBookId("102", 4).size());
        // an audio book with no downloaded chapter stays behind
        assertNull(DBUtils.getInstance().getBookInfobyBookId("103"));
        assertFalse(ConstantUtil.getPreference(RuntimeEnvironment.getApplication(), "dataMigration"));

        // the flag is cleared: a second run copies nothing again
        new DataMigration().dataMigration();
        // Still two books, 101 and 102, after both runs, so the second run duplicated nothing.
        assertEquals(2, DBUtils.getInstance().getAllBookList().size());
    }
}
