/*
 * Tests the old web screens by handing links straight to the WebViewClient their WebView holds,
 * which is how a tapped link reaches the app. Each test starts YunActivity or PersonalActivity,
 * checks the page loaded first, then passes download links and asserts what follows: a chapter
 * dialog, a toast, a finished download, or a new load with an extra header. setUp resets the stub
 * server and clears GloableParams.tempUrl, a static field that would otherwise keep its value from
 * one test to the next.
 */
package com.ixneren.oldscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.MyTingBookListDialog;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.PersonalActivity;
import com.ixneren.microbookroom.activity.YunActivity;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okserver.download.DownloadManager;
import stubserver.StubServer;

/** The old web screens: the cloud library (YunActivity) and the personal centre (PersonalActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        GloableParams.tempUrl = null;
    }

    private static boolean tap(WebView web, String link) {
        // Returns what shouldOverrideUrlLoading returns: true means the screen took the link
        // itself instead of letting the page navigate.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    @Test
    public void theCloudLibraryLoadsItsPageAndCatchesAnEpisodeDownloadLink() {
        YunActivity activity = Robolectric.buildActivity(YunActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.online_bookstore_webview);
        assertEquals("http://portal.bookhub.example/app/6RvYd", shadowOf(web).getLastLoadedUrl());

        // An audio episode link is caught, and the store download then offers that audio's
        // chapters in a dialog.
        assertTrue(tap(web, "http://shelf.bookhub.example/interface/abookshelf/audio/1/download/au0001/ep00001"));

        // the link leads to the store's download of the audio book: its chapters are offered for download
        Await.until("the chapter list is offered", () -> ShadowDialog.getLatestDialog() instanceof MyTingBookListDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's list is a PullToRefreshListView; its inner ListView's adapter also counts
        // headers and footers, which are subtracted to get the episodes.
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                dialog.findViewById(android.R.id.list)).getRefreshableView();
        Await.until("the book's four episodes are listed", () -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 4);
    }

    @Test
    public void theCloudLibraryKeepsWhatIsOnTheShelfAndRefusesTooLongBatches() {
        BookInfoNew book = new BookInfoNew();
        book.setBookId("1");
        book.setBookShId("bk0001");
        book.setBookState(4);
        // Book bk0001 is stored with state 4, so a link for it has nothing left to fetch.
        DBUtils.getInstance().addBook(book);
        ChapterInfoNew episode = new ChapterInfoNew();
        episode.setBookId("1");
        episode.setChapterId("2");
        episode.setAudioShId("au0001");
        episode.setAudioEpisodeShId("ep00002");
        episode.setChapterState(4);
        // Episode ep00002 of au0001 is likewise stored with state 4, so its link is turned down
        // the same way.
        DBUtils.getInstance().addChapterInfo(episode);
        YunActivity activity = Robolectric.buildActivity(YunActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.online_bookstore_webview);

        assertTrue(tap(web, "http://shelf.bookhub.example/interface/abookshelf/book/1/download/bk0001/epub?from=portal"));
        assertEquals("无需再次下载，请直接到书架查看", ShadowToast.getTextOfLatestToast());
        assertTrue(tap(web, "http://shelf.bookhub.example/interface/abookshelf/audio/1/download/au0001/ep00002"));
        assertEquals("无需再次下载，请直接到书架查看", ShadowToast.getTextOfLatestToast());
        // A batch range from 1 to 300 is refused as too long, and a start of "a" is refused as not
        // a number; each refusal comes as a toast.
        assertTrue(tap(web, "http://portal.bookhub.example/app/6RvYd/batchDown?shId=au0002&chapterFrom=1&chapterTo=300"));
        assertEquals("请输入小于200的剧集数量", ShadowToast.getTextOfLatestToast());
        assertTrue(tap(web, "http://portal.bookhub.example/app/6RvYd/batchDown?shId=au0002&chapterFrom=a&chapterTo=3"));
        assertEquals("请输入正确的剧集数", ShadowToast.getTextOfLatestToast());
        // none of these links asked the server for anything
        synchronized (StubServer.log) {
            for (String request : StubServer.log) {
                // No request to the interface or openapi paths shows each refusal was decided
                // locally.
                assertTrue(request, !request.contains("/interface/") && !request.contains("/openapi/"));
            }
        }
    }

    @Test
    public void theCloudLibraryHandsABookLinkToTheStoreDownload() {
        YunActivity activity = Robolectric.buildActivity(YunActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.online_bookstore_webview);
        // A book link is caught and handed to the store download, whose task is keyed by the
        // link's shId.
        assertTrue(tap(web, "http://shelf.bookhub.example/interface/abookshelf/book/4/download/bk0004/epub?from=portal"));
        Await.until("the book is downloaded", () -> DownloadManager.getInstance().getDownloadInfo("bk0004") != null
                && DownloadManager.getInstance().getDownloadInfo("bk0004").getState() == DownloadManager.FINISH);
    }

    @Test
    public void thePersonalCentreLoadsItsPageAndCatchesAnEpisodeDownloadLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class);
        // webView set to 2 picks the personal-centre page checked below.
        intent.putExtra("webView", 2);
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.online_bookstore_webview);
        assertEquals("http://mobile.library.example/app/6RvYd/user/center", shadowOf(web).getLastLoadedUrl());

        // The episode link makes the screen ask for the episode's file address, then load that
        // file URL in the web view with a security header.
        assertTrue(tap(web, "http://api.library.example/interface/abookshelf/audio/1/download/2"));

        // the screen asks for the episode's file and hands it to the web view, which downloads it
        Await.until("the episode file is loaded", () ->
                "http://api.library.example/files/audio/ep2.wav".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("SECURITY_HEADER_PLACEHOLDER", shadowOf(web).getLastAdditionalHttpHeaders().get("security"));
    }
}
