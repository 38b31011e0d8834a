/*
 * Exercises the old home screen: its read and listen shelf tabs, shelf folders with their dialogs,
 * the sliding menu, and store books fetched through the okserver DownloadManager, all over the
 * shared DBUtils database. Helpers write BookInfoNew rows, start the activity and wait for its
 * first-run migration to install the pager adapter, and lay grids out at phone size so their tiles
 * exist to read or tap. Tests then check tile names, folder dialogs, started intents and database
 * rows. Static state such as HomeActivity.bookFragment, BookFragment.bookIsDeleteMode and the
 * download manager lives across tests in the process.
 */
package com.ixneren.oldscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeActivity;
import com.ixneren.microbookroom.activity.YunActivity;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.fragment.BookFragment;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.DataUtils;
import com.ixneren.testing.Await;

import org.geometerplus.android.fbreader.FBReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okserver.download.DownloadManager;
import okserver.download.DownloadService;

/** The old home (activity.HomeActivity): read and listen tabs of the local shelf, under a sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {

    /**
     * Type 0 puts a book on the read tab and type 1 on the listen tab, as the tab counts in the
     * first test show; state 4 is the value that downloaded chapters carry.
     */
    private static void book(String id, String name, int type) {
        BookInfoNew book = new BookInfoNew();
        book.setBookId(id);
        book.setBookName(name);
        book.setBookType(type);
        book.setBookState(4);
        DBUtils.getInstance().addBook(book);
    }

    private static int shownBooks(View page) {
        // The shelf grid is the first child of a tab's root view; a grid that is not visible
        // counts as zero books.
        RecyclerView shelf = (RecyclerView) ((android.view.ViewGroup) page).getChildAt(0);
        return shelf.getVisibility() == View.VISIBLE ? shelf.getAdapter().getItemCount() : 0;
    }

    private static HomeActivity start(Intent intent) {
        // A null intent starts the activity with the default launch intent, and any other intent
        // is passed on as given.
        HomeActivity home = (intent == null ? Robolectric.buildActivity(HomeActivity.class)
                : Robolectric.buildActivity(HomeActivity.class, intent)).setup().get();
        ViewPager pager = home.findViewById(R.id.vp_home_pager);
        // The pager adapter is set only after the migration, so its presence is the sign the tabs
        // are ready; the idle then runs the main-thread work still pending.
        Await.until("the old data is migrated and the tabs are shown", () -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** A grid laid out as on a phone screen. */
    private static RecyclerView laidOut(RecyclerView grid) {
        // Views get no size on their own here; measuring and laying out at 1080x1920 makes the
        // RecyclerView create and bind the children that getChildCount and getChildAt read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** A store book on the shelf, once its download from the server has ended in the given state. */
    private static void storeBook(String id, String shId, String name, int state) {
        BookInfoNew book = new BookInfoNew();
        book.setBookId(id);
        book.setBookShId(shId);
        book.setBookName(name);
        // Kind epub with from set to 1 is how these tests mark a store book, as opposed to the
        // local books made by book().
        book.setBookKind("epub");
        book.setBookFrom(1);
        DownloadManager downloads = DownloadService.getDownloadManager();
        // The task is keyed by the shId, which is the key every later getDownloadInfo lookup uses.
        downloads.addTask(id + ".epub", shId, book, null, null, 3);
        // Waiting for the given end state, ERROR or FINISH, makes the setup settle before the row
        // is added; a state that never comes fails the wait.
        Await.until("the download of " + name + " ends", () -> downloads.getDownloadInfo(shId).getState() == state);
        // The shelf row is added only after the download has ended.
        DBUtils.getInstance().addBook(book);
    }

    /** The names on a grid's tiles, books and folders, in their order. */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < laidOut(grid).getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.shelves_bookname_tv);
            // A tile holds either a book-name view or a folder-name view; the book name is tried
            // first and the folder name read when it is missing.
            names.add((name != null ? name : (TextView) grid.getChildAt(i).findViewById(R.id.tv_folder_name)).getText().toString());
        }
        return names;
    }

    /** Taps the folder tile of a shelf page and returns the folder's dialog. */
    private static Dialog openFolder(View page) {
        RecyclerView shelf = laidOut((RecyclerView) ((android.view.ViewGroup) page).getChildAt(0));
        for (int i = 0; i < shelf.getChildCount(); i++) {
            // Every folder tile is clicked; each shelf page in these tests holds one folder, so
            // one dialog opens.
            if (shelf.getChildAt(i).findViewById(R.id.tv_folder_name) != null) shelf.getChildAt(i).performClick();
        }
        // The latest dialog is the folder's only because the clicks above are the last thing that
        // opened one.
        Dialog folder = ShadowDialog.getLatestDialog();
        assertTrue(folder.isShowing());
        return folder;
    }

    /** The tile of a book in a folder's dialog. */
    private static View bookIn(Dialog folder, String name) {
        RecyclerView grid = laidOut(folder.findViewById(R.id.rv_inner_view));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (name.equals(((TextView) tile.findViewById(R.id.shelves_bookname_tv)).getText().toString())) return tile;
        }
        // Fails with the missing name instead of returning null, so a wrong folder grid shows what
        // was absent.
        throw new AssertionError("no " + name + " in the folder");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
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

        HomeActivity home = start(null);
        ViewPager pager = home.findViewById(R.id.vp_home_pager);

        // the read tab: the e-book, and the book the first start puts on the shelf, with its file and cover
        int ebooks = DBUtils.getInstance().getAllBookList(0).size();
        assertTrue(ebooks >= 1);
        assertEquals(ebooks, shownBooks(HomeActivity.bookFragment.getView()));
        // Book 134827 is the one the first start places on the shelf, and both its file and its
        // cover must be written and non-empty.
        BookInfoNew firstBook = DBUtils.getInstance().getBookInfobyBookId("134827");
        assertEquals("股神说", firstBook.getBookName());
        assertTrue(new File(firstBook.getBookPath()).length() > 0);
        assertTrue(new File(firstBook.getBookCoverPath()).length() > 0);

        // Tapping the listen tab moves the pager to page 1, whose fragment holds only book 6002.
        home.findViewById(R.id.tv_tab_listen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, shownBooks(home.getSupportFragmentManager().getFragments().get(1).getView()));

        // The menu has to be open for its cloud-library item to be tapped; that item starts
        // YunActivity with webView set to 1.
        home.findViewById(R.id.ib_shadow_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        home.getSlidingMenu().findViewById(R.id.tv_my_book_yun).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YunActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("webView", 0));
    }

    @Test
    public void aShelfFolderOpensItsBooksIsRenamedAndItsBooksAreSelected() {
        book("6001", "春日随笔", 0);
        book("6002", "夜行者", 1);
        book("6003", "海边的灯塔", 1);
        HomeActivity home = start(null);
        DBUtils db = DBUtils.getInstance();
        // The first-run book and 6001 go into a read-tab folder and the two listen books into a
        // listen-tab folder; both fragments are told to reload because the moves happen after the
        // screen is shown.
        DataUtils.getInstance().moveToNewFolder(Arrays.asList(db.getBookInfobyBookId("134827"), db.getBookInfobyBookId("6001")), "收藏");
        DataUtils.getInstance().moveToNewFolder(Arrays.asList(db.getBookInfobyBookId("6002"), db.getBookInfobyBookId("6003")), "有声");
        HomeActivity.bookFragment.notifyBookFragment();
        home.notifyListenBook();

        Dialog folder = openFolder(HomeActivity.bookFragment.getView());
        assertEquals("收藏", text(folder, R.id.tv_inner_folder_name));
        EditText name = folder.findViewById(R.id.et_inner_folder_name);
        name.setText("常读");
        // Sending the editor action saves the new name, which shows in the header and in the
        // folder row the book points to.
        name.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("常读", text(folder, R.id.tv_inner_folder_name));
        assertEquals("常读", db.getFolderByFolderId(db.getBookInfobyBookId("6001").getFolderId()).getFolderName());

        // the first-run book opens in the reader from the folder
        bookIn(folder, "股神说").performClick();
        assertFalse(folder.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertTrue(new File(reader.getData().getPath()).length() > 0);

        // a long press selects, select-all counts the folder's books, delete closes the folder
        folder = openFolder(HomeActivity.bookFragment.getView());
        // A long press starts selection; select-all then selects both books and changes its own
        // label, and a second press clears the selection and hides the count.
        bookIn(folder, "春日随笔").performLongClick();
        folder.findViewById(R.id.tv_selected_all_inner).performClick();
        assertEquals("2", text(folder, R.id.tv_inner_book_num));
        assertEquals("取消", text(folder, R.id.tv_selected_all_inner));
        folder.findViewById(R.id.tv_selected_all_inner).performClick();
        assertEquals(View.INVISIBLE, folder.findViewById(R.id.tv_inner_book_num).getVisibility());
        // With the selection cleared, the delete button still closes the folder.
        folder.findViewById(R.id.txt_inner_deleteBook).performClick();
        assertFalse(folder.isShowing());

        // the listen tab's folder opens, and its selection is cleared again too
        home.findViewById(R.id.tv_tab_listen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        folder = openFolder(home.getSupportFragmentManager().getFragments().get(1).getView());
        assertEquals("有声", text(folder, R.id.tv_inner_folder_name));
        // The first tile is long-pressed by position because the listen folder's tile order is not
        // checked here.
        laidOut(folder.findViewById(R.id.rv_inner_view)).getChildAt(0).performLongClick();
        folder.findViewById(R.id.tv_selected_all_inner).performClick();
        assertEquals("2", text(folder, R.id.tv_inner_book_num));
        folder.findViewById(R.id.tv_selected_all_inner).performClick();
        assertEquals(View.INVISIBLE, folder.findViewById(R.id.tv_inner_book_num).getVisibility());
    }

    @Test
    public void aFolderOpensWithoutTheStoreBookWhoseDownloadFailed() {
        BookFragment.bookIsDeleteMode = false;  // process-wide: a test before may have left the shelf selecting
        // store books whose file the server does not have, each ahead of another book, on the grid and in a folder
        storeBook("6008", "bk9998", "失联的书", DownloadManager.ERROR);
        storeBook("6011", "bk0001", "春日随笔", DownloadManager.FINISH);
        storeBook("6009", "bk9999", "失传之书", DownloadManager.ERROR);
        storeBook("6012", "bk0003", "海上书简", DownloadManager.FINISH);
        // 6003 is the only local book among the store books here.
        book("6003", "海边的灯塔", 0);
        DBUtils db = DBUtils.getInstance();
        // Of the two failed books only 6009 goes into the folder, between the two finished ones;
        // 6008 stays loose on the grid.
        DataUtils.getInstance().moveToNewFolder(Arrays.asList(db.getBookInfobyBookId("6011"), db.getBookInfobyBookId("6009"),
                db.getBookInfobyBookId("6012")), "收藏");
        start(null);

        RecyclerView shelf = (RecyclerView) ((android.view.ViewGroup) HomeActivity.bookFragment.getView()).getChildAt(0);
        // The folder tile comes first, then the loose books, with the first-run book last; failed
        // 6008 is already gone from the grid.
        assertEquals(Arrays.asList("收藏", "海边的灯塔", "股神说"), names(shelf));
        Dialog folder = openFolder(HomeActivity.bookFragment.getView());
        RecyclerView grid = folder.findViewById(R.id.rv_inner_view);
        laidOut(grid);  // binds the failed book, whose removal is posted
        shadowOf(Looper.getMainLooper()).idle();
        // After the posted removal has run, the folder grid holds only the two finished books.
        assertEquals(Arrays.asList("春日随笔", "海上书简"), names(grid));
        bookIn(folder, "海上书简").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The reader gets the chosen BookInfoNew as mBookInfo, so the tap reached 6012 and not the
        // tile that took the place of the removed 6009.
        assertEquals("6012", ((BookInfoNew) reader.getSerializableExtra("mBookInfo")).getBookId());
        DownloadManager downloads = DownloadService.getDownloadManager();
        // Removing a failed book drops both its download task, keyed by shId, and its shelf row.
        assertEquals(null, downloads.getDownloadInfo("bk9998"));
        assertEquals(null, downloads.getDownloadInfo("bk9999"));
        assertEquals(null, db.getBookInfobyBookId("6008"));
        assertEquals(null, db.getBookInfobyBookId("6009"));
    }

    @Test
    public void aSharedStoreLinkOpensTheOldHomeWhichDownloadsTheBook() {
        // A VIEW intent whose data is a store link, aimed at HomeActivity, makes the home screen
        // download the book named by the link's shId.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app99.readhub.example/DownloadApp?id=4&t=0&f=0&shId=bk0004&bookKind=EPUB"))
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        start(link);
        // The task is found by the shId from the link, and the wait ends only on FINISH.
        Await.until("the store book is downloaded", () -> DownloadManager.getInstance().getDownloadInfo("bk0004") != null
                && DownloadManager.getInstance().getDownloadInfo("bk0004").getState() == DownloadManager.FINISH);
    }
}
