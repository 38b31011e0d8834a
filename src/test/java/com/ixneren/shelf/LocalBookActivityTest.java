/*
 * Drives the local downloads screen under Robolectric against the stub server. Two books and one
 * audio episode are downloaded first. The test then checks the screen's two grids and clicks each
 * entry to see which screen it starts. Last, it confirms a select-all batch delete and checks that
 * database rows, task states and files on disk are gone and that the batch button is hidden. Each
 * test starts from a reset stub server, no downloads and a logged-in user, and undoes these
 * afterwards.
 */
package com.ixneren.shelf;

import static com.ixneren.shelf.ShelfTesting.all;
import static com.ixneren.shelf.ShelfTesting.row;
import static com.ixneren.shelf.ShelfTesting.state;
import static com.ixneren.shelf.ShelfTesting.texts;
import static com.ixneren.shelf.ShelfTesting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.mupdf.MuPDFActivity;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.shelf2.localbook.LocalBookActivity;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocalBookActivityTest {

    @Before
    public void setUp() throws Exception {
        // Server and download state are wiped before logging in, so downloads left by an earlier
        // test cannot show up in the grids.
        StubServer.reset();
        ShelfTesting.clearDownloads();
        ShelfTesting.login();
    }

    @After
    public void tearDown() {
        // Closes launched screens, drops downloads and logs out, so the next test starts from
        // nothing on the device.
        ShelfTesting.closeAll();
        ShelfTesting.clearDownloads();
        ShelfTesting.logout();
    }

    /**
     * Every RecyclerView under the view pager; the assertions rely on the book grid coming first
     * and the audio grid second.
     */
    private static List<RecyclerView> grids(LocalBookActivity screen) {
        return all(screen.findViewById(R.id.vp_content), RecyclerView.class);
    }

    @Test
    public void downloadedBooksAndAudioAreListedOpenedAndDeletedWithTheirFiles() {
        ShelfTesting.downloadBook(15);  // 代码之美, PDF (book ids below 13 are audio ids too)
        ShelfTesting.downloadBook(13);  // 远方的信, EPUB
        ShelfTesting.downloadEpisode(1, 1);
        // Waits until both book tasks report state 4 and the episode is marked downloaded in the
        // database; the PDF's book row is read only after that.
        until("the downloads", () -> state("bk0015") == 4 && state("bk0013") == 4
                && DBUtils.getInstance().isChapterDownloadSuccessByShId("au0001", "ep00001"));
        BookInfoNew pdf = DBUtils.getInstance().getBookInfoByShId("bk0015");

        LocalBookActivity screen = ShelfTesting.launch(LocalBookActivity.class, new Intent(RuntimeEnvironment.getApplication(), LocalBookActivity.class));
        // In each grid the child count is one more than the listed names: three children for two
        // books, two for one audio book. That single extra item is also what remains after the
        // delete below.
        until("the local grids", () -> grids(screen).size() == 2 && grids(screen).get(0).getChildCount() == 3
                && grids(screen).get(1).getChildCount() == 2);
        RecyclerView books = grids(screen).get(0);
        assertTrue(texts(books, R.id.tv_name).containsAll(Arrays.asList("代码之美", "远方的信")));
        assertEquals(Arrays.asList("夜行者"), texts(grids(screen).get(1), R.id.tv_name));

        // a PDF opens in the PDF viewer, an e-book in the reader, an audio book in its detail
        Application app = RuntimeEnvironment.getApplication();
        row(books, R.id.tv_name, "代码之美").performClick();
        // The PDF and e-book intents are read from the application's shadow, while the audio
        // detail intent is read from the screen's shadow.
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the book's decoded path as its data URI and the book row itself as the
        // mBookInfo extra.
        assertEquals(pdf.getBookDecPath(app), viewer.getData().toString());
        assertEquals("bk0015", ((BookInfoNew) viewer.getSerializableExtra("mBookInfo")).getBookShId());
        row(books, R.id.tv_name, "远方的信").performClick();
        assertEquals(FBReader.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        grids(screen).get(1).getChildAt(0).performClick();
        Intent audio = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioDetailActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("au0001", audio.getStringExtra("audioShId"));

        // select all, delete, confirm: rows, tasks and files go
        String pdfFile = pdf.getBookPath();
        // The episode file is found through the chapters of book id 1, the audio book just
        // downloaded.
        String episodeFile = DBUtils.getInstance().getAllChaptersByBookId("1").get(0).getChapterPath();
        assertTrue(new File(pdfFile).exists());
        assertTrue(new File(episodeFile).exists());
        // Batch mode opens a BatchManagerDialog bar; select-all then the handle button raises a
        // TipDialog whose confirm runs the delete, and settle lets each dialog appear before it is
        // looked up.
        screen.findViewById(R.id.tv_batch).performClick();
        ShelfTesting.settle();
        View bar = ShelfTesting.dialog(screen, "BatchManagerDialog");
        bar.findViewById(R.id.layout_select).performClick();
        bar.findViewById(R.id.tv_handle).performClick();
        ShelfTesting.settle();
        ShelfTesting.dialog(screen, "TipDialog").findViewById(R.id.tv_confirm).performClick();

        // Each grid drops to its one extra item once every entry is deleted.
        until("the emptied grids", () -> grids(screen).get(0).getAdapter().getItemCount() == 1
                && grids(screen).get(1).getAdapter().getItemCount() == 1);
        assertNull(DBUtils.getInstance().getBookInfoByShId("bk0015"));
        assertNull(DBUtils.getInstance().getBookInfoByShId("bk0013"));
        assertNull(DBUtils.getInstance().getBookInfobyBookId("1"));
        // The download state lookup gives -1 once the book's task is gone.
        assertEquals(-1, state("bk0015"));
        assertFalse(new File(pdfFile).exists());
        assertFalse(new File(episodeFile).exists());
        assertTrue(DBUtils.getInstance().getAllChaptersByBookId("1").isEmpty());
        // The decoded copy is removed too, not only the downloaded file.
        assertFalse(new File(pdf.getBookDecPath()).exists());
        // The batch button stays in the layout but is hidden when nothing is left to manage.
        assertNotNull(screen.findViewById(R.id.tv_batch));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_batch).getVisibility());
    }
}
