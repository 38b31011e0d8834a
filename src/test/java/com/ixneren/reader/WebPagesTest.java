/*
 * Tests the banner web page and the online book reader through Robolectric's WebView shadow, where
 * no page script runs. The tests fetch the object each screen registered under "platform" and call
 * its methods directly, as page script would, and they call the WebViewClient's
 * shouldOverrideUrlLoading with a hand-built request to stand for a click on a link. Uploads are
 * checked against the stub server's progress and history rows owned by user 10001, the account
 * ReaderTesting.login signs in. Shares are observed through ShareAction's last-shared record,
 * which setUp clears.
 */
package com.ixneren.reader;

import static com.ixneren.reader.ReaderTesting.host;
import static com.ixneren.reader.ReaderTesting.open;
import static com.ixneren.reader.ReaderTesting.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixneren.microbookroom.R;
import com.ixneren.onlinebookstore.bean.BannerBean;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.ixneren.store2.home.banner.StoreBannerAdapter;
import com.ixneren.store2.home.banner.StoreBannerItem;
import com.ixneren.testing.Await;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.Data;

/** The web screens: a banner's page with its native bridge, and reading a book online with its progress. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * The screen appends "?type=Android" to this address when it loads it, as the first test
     * asserts.
     */
    private static final String BANNER_URL = "http://www.publisher.example/activity/spring.html";

    @Before
    public void setUp() throws Exception {
        ReaderTesting.freshState();
        // Cleared so lastShared stays null unless the running test shares; the ignored-share test
        // relies on that.
        ShareAction.clearLastShared();
    }

    /** The page's script calls the bridge the screen registered under "platform", as a page would. */
    private static H5WebActivity.H5WebJSBridge bridge(WebView web) {
        // The shadow returns whatever object the screen added as a JavaScript interface under this
        // name; the cast fails if the screen registered another type.
        return (H5WebActivity.H5WebJSBridge) shadowOf(web).getJavascriptInterface("platform");
    }

    @Test
    public void aBannerOpensItsPageWithItsTitleAndThePageDrivesTheAppThroughTheBridge() {
        Activity store = host();
        BannerBean banner = new BannerBean();
        banner.setName("春日阅读季");
        banner.setUrl(BANNER_URL);
        banner.setImgUrl("https://resources.readhub.example/covers/c1.png");
        SimpleDraweeView bannerView = new SimpleDraweeView(store);
        // Binding the holder to the banner item is what gives the image view its click; the click
        // then starts H5WebActivity with the banner's name as title.
        new StoreBannerAdapter.BannerHolder(bannerView).show(new StoreBannerItem(banner));
        bannerView.performClick();

        H5WebActivity page = open(H5WebActivity.class, started(store, H5WebActivity.class));
        WebView web = page.findViewById(R.id.wv_content);
        assertEquals("春日阅读季", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(BANNER_URL + "?type=Android", shadowOf(web).getLastLoadedUrl());

        // Each bridge call starts one screen. started consumes that Intent and checks its class,
        // so each following call sees only the next one.
        bridge(web).showBookDetail("bk0002");
        assertEquals("bk0002", started(page, BookDetailActivity.class).getStringExtra("shId"));
        bridge(web).showAudioBookDetail("au0001");
        assertEquals("au0001", started(page, AudioDetailActivity.class).getStringExtra("audioShId"));
        bridge(web).showThemeBooks("春日书单");
        assertEquals("春日书单", started(page, ThemeBookActivity.class).getStringExtra("theme_name"));

        bridge(web).setPageTitle("活动规则");
        // The test polls for the new title instead of reading it straight after the call.
        Await.until("the new title", () -> "活动规则".equals(((TextView) page.findViewById(R.id.tv_title)).getText().toString()));

        // A share needs type "link" and a params object; link, title and description come back as
        // the share's URL, title and description, while thumb is sent but not asserted.
        JSONObject params = new JSONObject();
        params.put("link", BANNER_URL);
        params.put("title", "一起读春天");
        params.put("thumb", "https://resources.readhub.example/covers/c1.png");
        params.put("description", "春日阅读季活动");
        JSONObject share = new JSONObject();
        share.put("type", "link");
        share.put("params", params);
        bridge(web).share(share.toJSONString());
        ShareAction shared = ShareAction.lastShared();
        assertEquals(BANNER_URL, shared.getUrl());
        assertEquals("一起读春天", shared.getTitle());
        assertEquals("春日阅读季活动", shared.getDescription());

        bridge(web).exit();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aShareOfAnotherKindOrMalformedIsIgnored() {
        // The screen is opened directly with the extras the banner click would supply.
        H5WebActivity page = open(H5WebActivity.class, new Intent(host(), H5WebActivity.class)
                .putExtra("init_url", BANNER_URL).putExtra("default_title", "活动"));
        WebView web = page.findViewById(R.id.wv_content);

        // The three payloads are a wrong type, unparseable text and a link share with no params;
        // none may record a share or close the page.
        bridge(web).share("{\"type\":\"image\",\"params\":{\"link\":\"" + BANNER_URL + "\"}}");
        bridge(web).share("{not json");
        bridge(web).share("{\"type\":\"link\"}");

        assertEquals(null, ShareAction.lastShared());
        assertFalse(page.isFinishing());
    }

    /**
     * Returns the first progress row for user 10001 with this book and type, or null when there is
     * none.
     */
    private static JSONObject progressRow(String shId, String type) {
        List<JSONObject> rows = Data.where("progress", r -> "10001".equals(r.getString("owner"))
                && shId.equals(r.getString("shId")) && type.equals(r.getString("bookType")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * index is the saved page; the reader should reopen at it.
     */
    private static void savedOnServer(String shId, String type, long index) {
        JSONObject row = new JSONObject();
        row.put("owner", "10001");
        row.put("shId", shId);
        row.put("bookType", type);
        row.put("info", "");
        row.put("index", index);
        row.put("totalPage", 3);
        Data.add("progress", row);
    }

    @Test
    public void readingOnlineRestoresTheSavedPageAndUploadsEachPageTurn() {
        ReaderTesting.login();
        // With a saved index of 2 and a logged-in user, the load address carries index=2 and
        // read=1.
        savedOnServer("bk0002", "TXT", 2);
        Activity detail = host();
        OnlineReaderActivity.start(detail, "bk0002", 2L, "TXT");
        OnlineReaderActivity reader = open(OnlineReaderActivity.class, started(detail, OnlineReaderActivity.class));
        WebView web = reader.findViewById(R.id.wv_content);

        // The page address is loaded only after the saved progress arrives, so the test waits for
        // any load first.
        Await.until("the book page loads", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://mobile.readhub.example/book/readBook/bk0002/2/TXT?index=2&read=1"
                + "&returnUrl=http://mobile.bookapp.example/?onlinereadback=yes", shadowOf(web).getLastLoadedUrl());
        // Matches the history row for user 10001 and book resource 2.
        Predicate<JSONObject> read = r -> "10001".equals(r.getString("owner"))
                && "BOOK".equals(r.getString("resourceType")) && r.getLongValue("resourceId") == 2;
        // handled, not only received, before the next page is sent
        Await.until("the opening page is logged", () -> ReaderTesting.requests("PUT", "resourceOperateLog/bk0002/TXT/2") == 1
                && Data.where("history", read).size() == 1);

        ((OnlineReaderActivity.OnlineReaderJSBridge) shadowOf(web).getJavascriptInterface("platform")).pageTurn(3);

        // After the turn to page 3, the history must still hold a single row, now at index 3,
        // rather than a second row.
        Await.until("the new page reaches the server", () -> progressRow("bk0002", "TXT").getLongValue("index") == 3);
        List<JSONObject> history = Data.where("history", read);
        assertEquals(1, history.size());
        assertEquals(3, history.get(0).getIntValue("index"));
    }

    /**
     * A minimal main-frame GET with a gesture, enough for the client to read the URL it is asked
     * about.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        };
    }

    @Test
    public void aBookWithNoSavedPageStartsAtTheFirstAndTheBackLinkClosesTheReaderWithNoMoreUploads() {
        ReaderTesting.login();
        Activity detail = host();
        OnlineReaderActivity.start(detail, "bk0003", 3L, "PDF");
        OnlineReaderActivity reader = open(OnlineReaderActivity.class, started(detail, OnlineReaderActivity.class));
        WebView web = reader.findViewById(R.id.wv_content);
        Await.until("the book page loads", () -> shadowOf(web).getLastLoadedUrl() != null);
        // With no saved row, reading starts at index 0.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(
                "http://mobile.readhub.example/book/readBook/bk0003/3/PDF?index=0&read=1"));
        // Opening the book creates its progress row, which stays at index 0 for the rest of the
        // test.
        Await.until("the opening page is logged", () -> progressRow("bk0003", "PDF") != null);

        // The back link is the returnUrl the reader put into the page address; the client handles
        // it and closes the reader.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                request("http://mobile.bookapp.example/?onlinereadback=yes"));
        assertTrue(handled);
        assertTrue(reader.isFinishing());

        // The upload count taken after closing must not change when a late page turn arrives, and
        // the saved index must stay 0.
        int logged = ReaderTesting.requests("PUT", "resourceOperateLog/bk0003");
        ((OnlineReaderActivity.OnlineReaderJSBridge) shadowOf(web).getJavascriptInterface("platform")).pageTurn(2);
        // a later request of the reader's own reaches the server after any upload the turn would have sent
        ReaderTesting.first(ReaderBizManager.get().readProgress("bk0003"));
        assertEquals(logged, ReaderTesting.requests("PUT", "resourceOperateLog/bk0003"));
        assertEquals(0, progressRow("bk0003", "PDF").getLongValue("index"));
    }

    @Test
    public void aGuestSentToLoginByThePageComesBackAtTheirSavedPage() {
        savedOnServer("bk0005", "TXT", 2);
        Activity detail = host();
        OnlineReaderActivity.start(detail, "bk0005", 5L, "TXT");
        OnlineReaderActivity reader = open(OnlineReaderActivity.class, started(detail, OnlineReaderActivity.class));
        WebView web = reader.findViewById(R.id.wv_content);
        Await.until("the book page loads", () -> shadowOf(web).getLastLoadedUrl() != null);
        // A guest gets index=0 and read=0 even though the server holds page 2.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/bk0005/5/TXT?index=0&read=0&"));

        // The page's login link is intercepted and sends the guest to LoginActivity instead of
        // loading in the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                request("http://mobile.readhub.example/login?redirectUrl=%2Fbook%2FreadBook%2Fbk0005")));
        started(reader, com.ixneren.login.LoginActivity.class);

        ReaderTesting.login();
        // After login the reader reloads itself at the saved page with read=1 and stays open.
        Await.until("the saved page loads", () -> shadowOf(web).getLastLoadedUrl().contains("/bk0005/5/TXT?index=2&read=1&"));
        assertFalse(reader.isFinishing());
    }
}
