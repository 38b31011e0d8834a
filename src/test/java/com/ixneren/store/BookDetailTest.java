/*
 * Tests a store book's detail page against the stub server, opening it the way the store lists do
 * (with the book's shId and id) and waiting for the server's detail to fill in the name. Checks
 * read a view's text through the window's decor view, the stub collections table, the local
 * database, or the intent the page starts. setUp resets the server and downloads; tearDown logs
 * out, so a test that logs in does not leave the next one logged in.
 */
package com.ixneren.store;

import static com.ixneren.store.StoreTesting.count;
import static com.ixneren.store.StoreTesting.rowText;
import static com.ixneren.store.StoreTesting.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.ixneren.login.LoginActivity;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.ixneren.onlinebookstore.view.ChapterListActivity;
import com.ixneren.reader.OnlineReaderActivity;
import com.ixneren.testing.Await;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.umeng.socialize.ShareAction;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import stubserver.Data;
import stubserver.StubServer;

/** A store book's detail page: texts, chapters, collecting, downloading, reading, sharing. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        StoreTesting.freshDownloads();
    }

    @After
    public void tearDown() {
        StoreTesting.logout();
    }

    /** The detail page of a store book, as the lists open it; waits for the server's detail. */
    private static BookDetailActivity openBook(String shId, long bookId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("shId", shId);
        intent.putExtra("bookId", bookId);
        BookDetailActivity screen = StoreTesting.open(BookDetailActivity.class, intent);
        // The name fills in only after the detail has come from the server, so every later read
        // sees server data.
        Await.until("the detail of " + name, () -> name.equals(shown(screen, R.id.name_tv)));
        return screen;
    }

    private static String shown(BookDetailActivity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static List<JSONObject> collections() {
        // Collection rows owned by 10001, the owner these tests collect as once logged in.
        return Data.where("collections", c -> "10001".equals(c.getString("owner")));
    }

    @Test
    public void showsTheBookAndItsChaptersAndOpensTheChapterList() {
        BookDetailActivity screen = openBook("bk0004", 4, "长河落日");
        assertEquals("陈静", shown(screen, R.id.author_tv));
        assertEquals("长河落日", shown(screen, R.id.bookname_tv));
        assertEquals("人民文学出版社", shown(screen, R.id.bookpublish_tv));
        assertEquals("2020-05-01", shown(screen, R.id.bookpublishdate_tv));
        assertEquals("《长河落日》的内容简介。", String.valueOf(((ExpandableTextView) screen.findViewById(R.id.expand_text_view)).getText()));
        assertEquals("收藏此书", shown(screen, R.id.collection_tv));
        assertEquals("立即试读", shown(screen, R.id.read_tv));
        assertEquals("全书下载", shown(screen, R.id.download_tv));
        // The cover is awaited on its own because it arrives after the texts.
        Await.until("the cover", () -> ((ImageView) screen.findViewById(R.id.cover2_img)).getDrawable() != null);
        // The chapter count arrives separately from the detail, so it is awaited as well.
        Await.until("the chapters", () -> "共3章节".equals(shown(screen, R.id.chapter_more_tv)));

        screen.findViewById(R.id.chapter_more_tv).performClick();
        // openStarted builds the activity the detail page started, here the chapter list.
        ChapterListActivity chapters = StoreTesting.openStarted(screen, ChapterListActivity.class);
        RecyclerView list = chapters.findViewById(R.id.xlistview);
        assertEquals(3, count(list));
        // Rows count from 0, so row 1 is the second chapter.
        assertEquals("第2章", rowText(list, 1, R.id.tv_chapter_name));
        // The chapter list's title bar shows the book's name.
        assertEquals("长河落日", text(chapters.getWindow().getDecorView(), R.id.text_common_title));
    }

    @Test
    public void collectingNeedsALoginThenCollectsAndUncollects() {
        BookDetailActivity visitor = openBook("bk0004", 4, "长河落日");
        // With no login the page does not collect; it shows a toast and starts the login screen
        // instead.
        visitor.findViewById(R.id.collection_tv).performClick();
        assertEquals("登录后可操作", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());
        // No collection row was written for the visitor.
        assertTrue(collections().isEmpty());

        StoreTesting.login();
        // A fresh page is opened after the login so it starts with the login already in place.
        BookDetailActivity screen = openBook("bk0004", 4, "长河落日");
        screen.findViewById(R.id.collection_tv).performClick();
        Await.until("collected", () -> "取消收藏".equals(shown(screen, R.id.collection_tv)));
        assertEquals(1, collections().size());
        assertEquals("BOOK", collections().get(0).getString("resourceType"));
        assertEquals(4L, collections().get(0).getLongValue("resourceId"));
        // The server keeps it: the page opened again shows the book as collected.
        assertEquals("取消收藏", shown(openBook("bk0004", 4, "长河落日"), R.id.collection_tv));

        // The first page, still open, can uncollect after a second page of the same book was
        // opened.
        screen.findViewById(R.id.collection_tv).performClick();
        Await.until("uncollected", () -> "收藏此书".equals(shown(screen, R.id.collection_tv)));
        assertTrue(collections().isEmpty());
    }

    @Test
    public void downloadingTheBookLandsItsFileAndThePageShowsItDownloaded() throws Exception {
        StoreTesting.login();
        StoreTesting.onWifi();
        BookDetailActivity screen = openBook("bk0004", 4, "长河落日");
        // Once logged in, the read button reads 立即阅读 instead of 立即试读.
        assertEquals("立即阅读", shown(screen, R.id.read_tv));  // logged in

        screen.findViewById(R.id.download_tv).performClick();
        // The button's text turns to 已下载 once the download has finished.
        Await.until("the page shows the download", () -> "已下载".equals(shown(screen, R.id.download_tv)));
        BookInfoNew book = DBUtils.getInstance().getBookInfoByShId("bk0004");
        assertNotNull(book);
        // The saved file matches the server's epub byte for byte, read from the path the database
        // records.
        assertArrayEquals(Files.readAllBytes(new File(StubServer.DIR, "files/books/book4.epub").toPath()),
                Files.readAllBytes(new File(book.getBookPath()).toPath()));
        // A newly opened page of the same book also shows it as downloaded.
        assertEquals("已下载", shown(openBook("bk0004", 4, "长河落日"), R.id.download_tv));

        // Now on the device: reading opens the downloaded file in the book reader.
        screen.findViewById(R.id.read_tv).performClick();
        // Idles the main looper for a second so a delayed start of the reader has run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The reader is taken from the application's record of started activities.
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("bk0004", ((BookInfoNew) reader.getSerializableExtra(FBReader.EXTRA_BOOK_INFO)).getBookShId());
    }

    @Test
    public void readingABookNotOnTheDeviceOpensTheOnlineReader() {
        // Book 3 has not been downloaded in this test, and no one is logged in.
        BookDetailActivity screen = openBook("bk0003", 3, "星空漫游");
        screen.findViewById(R.id.read_tv).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnlineReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("bk0003", reader.getStringExtra("shid"));
        assertEquals(3L, reader.getLongExtra("bookid", 0));
        // The online reader gets the shId, the numeric id and the book's type.
        assertEquals("PDF", reader.getStringExtra("booktype"));
    }

    @Test
    public void sharingHandsTheBooksTitleAndLinkToTheSharePanel() {
        // Clears the last share, so a share left over from another test cannot make this one pass.
        ShareAction.clearLastShared();
        BookDetailActivity screen = openBook("bk0004", 4, "长河落日");
        screen.findViewById(R.id.share_tv).performClick();
        ShareAction shared = ShareAction.lastShared();
        assertNotNull(shared);
        assertEquals("好书推荐-我正在阅读《长河落日》", shared.getTitle());
        // The URL must carry the book id, its shId and its kind; if the check fails, the URL is
        // shown as the message.
        assertTrue(shared.getUrl(), shared.getUrl().contains("id=4&t=0") && shared.getUrl().contains("shId=bk0004")
                && shared.getUrl().endsWith("bookKind=EPUB"));
    }
}
