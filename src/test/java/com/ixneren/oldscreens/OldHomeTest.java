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
import java.util.Arrays;

import okserver.download.DownloadManager;
import okserver.download.DownloadService;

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

    private static HomeActivity start(Intent intent) {
        HomeActivity home = (intent == null ? Robolectric.buildActivity(HomeActivity.class)
                : Robolectric.buildActivity(HomeActivity.class, intent)).setup().get();
        ViewPager pager = home.findViewById(R.id.vp_home_pager);
        Await.until("the old data is migrated and the tabs are shown", () -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** A grid laid out as on a phone screen. */
    private static RecyclerView laidOut(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** Taps the folder tile of a shelf page (its only row) and returns the folder's dialog. */
    private static Dialog openFolder(View page) {
        laidOut((RecyclerView) ((android.view.ViewGroup) page).getChildAt(0)).getChildAt(0).performClick();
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
        BookInfoNew firstBook = DBUtils.getInstance().getBookInfobyBookId("134827");
        assertEquals("股神说", firstBook.getBookName());
        assertTrue(new File(firstBook.getBookPath()).length() > 0);
        assertTrue(new File(firstBook.getBookCoverPath()).length() > 0);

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

    @Test
    public void aShelfFolderOpensItsBooksIsRenamedAndItsBooksAreSelected() {
        book("6001", "春日随笔", 0);
        book("6002", "夜行者", 1);
        book("6003", "海边的灯塔", 1);
        HomeActivity home = start(null);
        DBUtils db = DBUtils.getInstance();
        DataUtils.getInstance().moveToNewFolder(Arrays.asList(db.getBookInfobyBookId("134827"), db.getBookInfobyBookId("6001")), "收藏");
        DataUtils.getInstance().moveToNewFolder(Arrays.asList(db.getBookInfobyBookId("6002"), db.getBookInfobyBookId("6003")), "有声");
        HomeActivity.bookFragment.notifyBookFragment();
        home.notifyListenBook();

        Dialog folder = openFolder(HomeActivity.bookFragment.getView());
        assertEquals("收藏", text(folder, R.id.tv_inner_folder_name));
        EditText name = folder.findViewById(R.id.et_inner_folder_name);
        name.setText("常读");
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
        bookIn(folder, "春日随笔").performLongClick();
        folder.findViewById(R.id.tv_selected_all_inner).performClick();
        assertEquals("2", text(folder, R.id.tv_inner_book_num));
        assertEquals("取消", text(folder, R.id.tv_selected_all_inner));
        folder.findViewById(R.id.tv_selected_all_inner).performClick();
        assertEquals(View.INVISIBLE, folder.findViewById(R.id.tv_inner_book_num).getVisibility());
        folder.findViewById(R.id.txt_inner_deleteBook).performClick();
        assertFalse(folder.isShowing());

        // the listen tab's folder opens, and its selection is cleared again too
        home.findViewById(R.id.tv_tab_listen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        folder = openFolder(home.getSupportFragmentManager().getFragments().get(1).getView());
        assertEquals("有声", text(folder, R.id.tv_inner_folder_name));
        laidOut(folder.findViewById(R.id.rv_inner_view)).getChildAt(0).performLongClick();
        folder.findViewById(R.id.tv_selected_all_inner).performClick();
        assertEquals("2", text(folder, R.id.tv_inner_book_num));
        folder.findViewById(R.id.tv_selected_all_inner).performClick();
        assertEquals(View.INVISIBLE, folder.findViewById(R.id.tv_inner_book_num).getVisibility());
    }

    @Test
    public void aFolderOpensWithoutTheStoreBookWhoseDownloadFailed() {
        book("6001", "春日随笔", 0);
        BookInfoNew failed = new BookInfoNew();  // a store book whose file the server does not have
        failed.setBookId("6009");
        failed.setBookShId("bk9999");
        failed.setBookName("失传之书");
        failed.setBookKind("epub");
        failed.setBookFrom(1);
        DBUtils db = DBUtils.getInstance();
        db.addBook(failed);
        DownloadManager downloads = DownloadService.getDownloadManager();
        downloads.addTask("6009.epub", "bk9999", failed, null, null, 3);
        Await.until("the download fails", () -> downloads.getDownloadInfo("bk9999").getState() == DownloadManager.ERROR);
        DataUtils.getInstance().moveToNewFolder(Arrays.asList(db.getBookInfobyBookId("6001"), db.getBookInfobyBookId("6009")), "收藏");
        start(null);

        Dialog folder = openFolder(HomeActivity.bookFragment.getView());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = laidOut(folder.findViewById(R.id.rv_inner_view));
        assertEquals(1, grid.getAdapter().getItemCount());
        bookIn(folder, "春日随笔");
        assertEquals(null, downloads.getDownloadInfo("bk9999"));
        assertEquals(null, db.getBookInfobyBookId("6009"));
    }

    @Test
    public void aSharedStoreLinkOpensTheOldHomeWhichDownloadsTheBook() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app99.readhub.example/DownloadApp?id=4&t=0&f=0&shId=bk0004&bookKind=EPUB"))
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        start(link);
        Await.until("the store book is downloaded", () -> DownloadManager.getInstance().getDownloadInfo("bk0004") != null
                && DownloadManager.getInstance().getDownloadInfo("bk0004").getState() == DownloadManager.FINISH);
    }
}
