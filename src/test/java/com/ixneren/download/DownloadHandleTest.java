/*
 * Feeds DownloadHandle the links the app itself builds, then checks where each book or episode
 * ends up. The store and cloud tests share a BookInfoNew through ShareUtil, take the link from the
 * last ShareAction and pass it to handleDownload. The audio test goes through OnLineAudioDownload
 * and its episode dialog instead. Success means the task reaches FINISH, DBUtils returns the row,
 * and the saved bytes equal the stub server's file. tearDown logs out any user a test logged in
 * and removes all tasks.
 */
package com.ixneren.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixneren.login.LoginResult;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.MyTingBookListDialog;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.download.DownloadHandle;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.OnLineAudioDownload;
import com.ixneren.microbookroom.utils.ShareUtil;
import com.ixneren.testing.Await;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadManager;
import stubserver.StubServer;

/** Links handed to DownloadHandle: a book shared from a shelf, an audio episode link of the store. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHandleTest {

    /**
     * A fully set-up activity, used as the context for sharing, for downloads and for the episode
     * dialog.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        // Called only for its effect of rebuilding the okserver singletons from the database;
        // tests reach the manager through Downloads.
        Downloads.restartApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Only the cloud test logs in; the check keeps offline from running when nobody is logged
        // in.
        if (UserInfoManager.get().isLogin()) UserInfoManager.get().offline();
        Downloads.clearTasks();
    }

    @Test
    public void aSharedStoreBookLinkIsDownloadedByTheStoreDownloader() throws Exception {
        BookInfoNew shared = new BookInfoNew();  // a store book on the sharer's shelf
        shared.setBookId("4");
        shared.setBookShId("bk0004");
        shared.setBookName("书四");
        shared.setBookKind("EPUB");
        // bookFrom 1 is what the finished row must still carry after the download.
        shared.setBookFrom(1);
        shared.setBookType(0);
        // The link is read back from what ShareUtil handed to ShareAction, so the test uses the
        // same address a share would send.
        ShareUtil.setShareContent(activity, shared);
        String link = ShareAction.lastShared().getUrl();

        // Only the link and the activity are real arguments; the rest are false, an empty string
        // or null.
        DownloadHandle.getInstance().handleDownload(link, false, "", null, null, activity, null);

        // A store book's task is keyed by its shId, bk0004.
        Downloads.awaitState("bk0004", DownloadManager.FINISH);
        BookInfoNew book = DBUtils.getInstance().getBookInfoByShId("bk0004");
        assertEquals(1, book.getBookFrom());
        assertArrayEquals(Downloads.serverFile("books/book4.epub"), Downloads.bytes(book.getBookPath()));
    }

    @Test
    public void aSharedCloudBookLinkNeedsALoginAndIsDownloadedFromTheCloud() throws Exception {
        // Makes the ConnectivityManager report an active, connected Wi-Fi network to any code that
        // asks.
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        BookInfoNew shared = new BookInfoNew();  // a book the sharer got from the cloud (bookFrom 2)
        shared.setBookId("5");
        shared.setBookShId("bk0005");
        shared.setBookName("书五");
        shared.setBookKind("TXT");
        shared.setBookFrom(2);
        shared.setBookType(0);
        ShareUtil.setShareContent(activity, shared);
        String link = ShareAction.lastShared().getUrl();

        DownloadHandle.getInstance().handleDownload(link, false, "", null, null, activity, null);
        // Without a login, the link only raises this toast and writes no book row.
        assertEquals("登录后可下载", ShadowToast.getTextOfLatestToast());
        assertNull(DBUtils.getInstance().getBookInfoByShId("bk0005"));

        List<LoginResult> login = new ArrayList<>();
        // loginCheck answers asynchronously, so its result is collected, awaited and then passed
        // to loginSuccess to mark the user logged in.
        UserInfoManager.get().loginCheck("reader01", "read2024").subscribe(login::add);
        Await.until("the login", () -> !login.isEmpty());
        UserInfoManager.get().loginSuccess(login.get(0).result);
        // The same link again, now with a logged-in user.
        DownloadHandle.getInstance().handleDownload(link, false, "", null, null, activity, null);

        Downloads.awaitState("5", DownloadManager.FINISH);  // cloud books are kept under their id
        BookInfoNew book = DBUtils.getInstance().getBookInfoByShId("bk0005");
        assertEquals(2, book.getBookFrom());
        assertArrayEquals(Downloads.serverFile("books/book5.txt"), Downloads.bytes(book.getBookPath()));
    }

    @Test
    public void anAudioLinkOffersTheEpisodesAndDownloadsTheChosenOne() throws Exception {
        // Starts from an audio link's values: book au0001, episode ep00002 and two further
        // strings.
        new OnLineAudioDownload().downloadAudioBook(activity, "au0001", "ep00002", "app1", "reader01");

        // The dialog appears only after the episode list arrives, so the test polls for it.
        Await.until("the episode dialog", () -> ShadowDialog.getLatestDialog() instanceof MyTingBookListDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = ((PullToRefreshListView) dialog.findViewById(android.R.id.list)).getRefreshableView();
        ListAdapter rows = list.getAdapter();
        // Header and footer rows of the pull-to-refresh list are not episodes, so they are
        // subtracted; au0001 lists four episodes.
        assertEquals(4, rows.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The second episode sits one row after the headers.
        int row = list.getHeaderViewsCount() + 1;
        ChapterInfoNew second = (ChapterInfoNew) rows.getItem(row);
        // Clicking the row's chapter view ticks it, and the dialog's right button confirms the
        // choice.
        rows.getView(row, null, list).findViewById(R.id.ll_chapter_view).performClick();  // tick episode 2
        dialog.findViewById(R.id.tv_sure_right).performClick();

        // The chapter is looked up by book id 1 and chapter id 2, not by shId.
        Await.until("episode 2 finished", () -> DBUtils.getInstance().isChapterDownloadSuccess("1", "2"));
        assertEquals("ep00002", second.getAudioEpisodeShId());
        assertArrayEquals(Downloads.serverFile("audio/ep2.wav"), Downloads.bytes(
                DBUtils.getInstance().getChapterInfoNewByBookId("1", "2").getChapterPath()));
        // The audio book's row is written with bookFrom 2.
        assertEquals(2, DBUtils.getInstance().getBookInfobyBookId("1").getBookFrom());
    }
}
