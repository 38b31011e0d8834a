/*
 * Checks that a store book, once downloaded from its detail page, is opened by the matching
 * reader. An e-book goes to FBReader and a PDF to MuPDFActivity, and each is checked by its shown
 * title, its file path and a byte-for-byte match with the server's file. The second test checks
 * the store's two PDF screens: one fetches the whole document into its cache, and the other loads
 * pages and reports a failed load with a toast. setUp resets the state, clears the download
 * singletons and connects Wi-Fi before logging in. downloadAndRead and tagged carry each test from
 * the detail page's buttons to the text of the reader that opens.
 */
package com.ixneren.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.mupdf.MuPDFActivity;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.bean.BookDetailBean;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.ixneren.onlinebookstore.view.PdfViewActivity;
import com.ixneren.onlinebookstore.view.PdfWebViewActivity;
import com.ixneren.widgets.PdfViewFlipper;
import com.ixneren.testing.Await;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import okserver.download.DownloadManager;
import okserver.download.db.DownloadDBManager;
import stubserver.StubServer;

/** A downloaded book opens in the e-book engine's stand-in, a downloaded PDF in the PDF viewer's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookEnginesTest {

    @Before
    public void setUp() throws Exception {
        ReaderTesting.freshState();
        // the download manager as a new start of the app finds it (its singletons outlive a test)
        for (Class<?> c : new Class<?>[]{DownloadManager.class, DownloadDBManager.class}) {
            // Each class keeps its singleton in a static "instance" field. Setting it to null
            // makes the next access build a new one for this test's app.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported so that the downloads are allowed to start.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ReaderTesting.login();
    }

    /** Downloads a store book from its detail page, then taps read there; the screen the app starts. */
    private static Intent downloadAndRead(String shId, long id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("shId", shId).putExtra("bookId", id);
        BookDetailActivity detail = ReaderTesting.open(BookDetailActivity.class, intent);
        TextView download = detail.findViewById(R.id.download_tv);
        Await.until("the detail of " + name, () -> name.equals(((TextView) detail.findViewById(R.id.name_tv)).getText().toString()));
        download.performClick();
        // Downloading runs asynchronously, and the button's label changes only once the file is
        // saved.
        Await.until("the download", () -> "已下载".equals(download.getText().toString()));
        detail.findViewById(R.id.read_tv).performClick();
        // settle gives the read tap time to start its screen, which is read back just below.
        ReaderTesting.settle(1000);
        // Returns null when the tap started no screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String tagged(Activity screen, String tag) {
        // findViewWithTag returns null when no view has the tag, so a missing tag fails here with
        // a NullPointerException.
        return ((TextView) screen.getWindow().getDecorView().findViewWithTag(tag)).getText().toString();
    }

    @Test
    public void aDownloadedEbookOpensInTheEngineAndADownloadedPdfInTheViewer() throws Exception {
        Intent ebook = downloadAndRead("bk0004", 4, "长河落日");
        FBReader reader = ReaderTesting.open(FBReader.class, ebook);
        BookInfoNew book = DBUtils.getInstance().getBookInfoByShId("bk0004");
        assertEquals("长河落日", tagged(reader, "fbreader.title"));
        String path = tagged(reader, "fbreader.path");
        // The engine must be given the path recorded for the book in the local database, and the
        // file at that path must be the server's EPUB unchanged.
        assertEquals(book.getBookDecPath(reader), path);
        assertArrayEquals(Files.readAllBytes(new File(StubServer.DIR, "files/books/book4.epub").toPath()),
                Files.readAllBytes(new File(path).toPath()));
        // FBReader keeps the opened book in a static field, which must hold the book that was just
        // downloaded.
        assertEquals("bk0004", FBReader.mBookInfo.getBookShId());

        Intent pdf = downloadAndRead("bk0003", 3, "星空漫游");
        // The same read button starts MuPDFActivity for a PDF.
        assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
        MuPDFActivity viewer = ReaderTesting.open(MuPDFActivity.class, pdf);
        assertEquals("星空漫游", tagged(viewer, "mupdf.title"));
        assertEquals(DBUtils.getInstance().getBookInfoByShId("bk0003").getBookDecPath(viewer), tagged(viewer, "mupdf.path"));
        assertArrayEquals(Files.readAllBytes(new File(StubServer.DIR, "files/books/book3.pdf").toPath()),
                Files.readAllBytes(new File(tagged(viewer, "mupdf.path")).toPath()));
        // The sample PDF has a single page.
        assertEquals("1 / 1", tagged(viewer, "mupdf.pages"));
    }

    @Test
    public void theStorePdfScreensFetchTheirDocumentAndShowIt() throws Exception {
        // the pager screen opens the PDF of the book it is given
        BookBean chosen = new BookBean();
        chosen.setShId("bk0015");
        PdfViewActivity pager = ReaderTesting.open(PdfViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PdfViewActivity.class).putExtra("bookbean", chosen));
        Await.until("the document", () -> pager.findViewById(R.id.pdfViewPager) != null);
        // A pager with one page is expected for this document.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pdfViewPager)).getAdapter().getCount());
        byte[] expected = Files.readAllBytes(new File(StubServer.DIR, "files/books/book15.pdf").toPath());
        File shown = new File(pager.getCacheDir(), "pdf");
        // The file is written to "pdf" in the cache folder asynchronously, so the test waits until
        // its bytes equal the server's book15.pdf.
        Await.until("the chosen book's file", () -> shown.exists() && Arrays.equals(expected, Files.readAllBytes(shown.toPath())));

        // the page-by-page screen downloads the book's first page into its temp folder and shows it
        BookDetailBean book = new BookDetailBean();
        book.setShId("bk0015");
        // The book is said to have three pages. The test waits only for the first to be shown.
        book.setTotalPage(3);
        PdfWebViewActivity.start(ReaderTesting.host(), book);
        PdfWebViewActivity pages = ReaderTesting.open(PdfWebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        PdfViewFlipper flipper = pages.findViewById(R.id.flipper);
        // A child in the flipper means the first page has been fetched and added.
        Await.until("the first page", () -> flipper.getChildCount() > 0);

        // a book the server has no pages of: the loading dialog closes and the failure is shown
        BookDetailBean missing = new BookDetailBean();
        missing.setShId("bk9999");
        missing.setTotalPage(1);
        PdfWebViewActivity.start(ReaderTesting.host(), missing);
        PdfWebViewActivity failed = ReaderTesting.open(PdfWebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // bk9999 has no pages on the server, so the failure toast is expected.
        Await.until("the failure", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        Fragment loading = failed.getSupportFragmentManager().findFragmentByTag("GlobalLoadingDialog");
        // Either result passes: the loading dialog was removed, or it is still added but no longer
        // showing.
        assertTrue(loading == null || !((DialogFragment) loading).getDialog().isShowing());
    }
}
