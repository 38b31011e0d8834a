/*
 * Tests the two home activities, HomeActivity and HomeNewActivity. It checks how they switch tabs,
 * the confirmation they ask before exiting, and the update offer, shown only when the server has a
 * newer build. It also checks the deep link that opens the home and downloads a book once logged
 * in, and the first start that migrates old data and downloads the book named in the package.
 * Every test begins from StartTesting.freshState. The helpers find fragments by class and dialog
 * fragments by tag, and press back. They also answer the mobile-data question and count the stub
 * server's logged requests.
 */
package com.ixneren.start;

import static com.ixneren.start.StartTesting.layout;
import static com.ixneren.start.StartTesting.loggedInAs;
import static com.ixneren.start.StartTesting.opened;
import static com.ixneren.start.StartTesting.shows;
import static com.ixneren.start.StartTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.home.HomeActivity;
import com.ixneren.login.LoginActivity;
import com.ixneren.microbookroom.DataBaseAdapter;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.fragment.MineFragment;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.view.WifiDialog;
import com.ixneren.onlinebookstore.view.OnLineBookStoreFragment;
import com.ixneren.shelf2.ShelfFragment;
import com.ixneren.store2.StoreFragment;
import com.ixneren.testing.Await;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okserver.download.DownloadManager;
import stubserver.Data;
import stubserver.StubServer;

/** The two home screens: their tabs, the update check, the deep-link download and the exit confirmation. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // The update test calls it again partway through to start its second home from the same
        // clean state.
        StartTesting.freshState();
    }

    /**
     * Returns the first fragment of the type among those the support manager holds, or null when
     * none matches.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Whether the dialog fragment with this tag shows. */
    private static boolean showing(FragmentActivity activity, String tag) {
        // instanceof is false for a null lookup, so a missing tag reads as not showing.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing();
    }

    /** The dialog fragment with this tag, once it shows. */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Waits through Await until the dialog shows, so one shown by later main-thread work is
        // still found; it fails naming the tag if the dialog never shows.
        Await.until("the dialog " + tag, () -> showing(activity, tag));
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void back(Activity activity) {
        // Only the key-down is sent; idling afterwards runs the posted work that shows the exit
        // dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On mobile data a download asks first: 允许本次 (this time). */
    private static void allowMobileDataOnce() {
        // Keeps the last showing WifiDialog among those shown; assertNotNull fails the test when
        // no download asked.
        Dialog ask = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof WifiDialog && d.isShowing()) ask = d;
        }
        assertNotNull("the mobile-data question", ask);
        ask.findViewById(R.id.wifi_dialog_negative).performClick();
    }

    @Test
    public void theKotlinHomeSwitchesTabsByItsIndicatorBySwipingAndOnRequest() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pages = home.findViewById(R.id.vp_content);
        // the home's own bar, beside the pages (the store page has a bar of the same id)
        RecyclerView tabs = null;
        ViewGroup bar = (ViewGroup) pages.getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getId() == R.id.rv_indicator) tabs = (RecyclerView) bar.getChildAt(i);
        }
        // Measures and lays out the window, since a RecyclerView has no child rows before a layout
        // pass.
        layout(home.getWindow().getDecorView());
        assertEquals(3, tabs.getChildCount());
        // Page 1 is the store: the home opens there, and its tab carries the selected colour.
        assertEquals(1, pages.getCurrentItem());
        assertNotNull(fragment(home, ShelfFragment.class));
        assertNotNull(fragment(home, StoreFragment.class));
        assertNotNull(fragment(home, MineFragment.class));
        TextView mine = tabs.getChildAt(2).findViewById(R.id.tv_indicator);
        TextView store = tabs.getChildAt(1).findViewById(R.id.tv_indicator);
        assertEquals("我的", mine.getText().toString());
        // The selected colour is #FF7375; the unselected one, checked below, is #D0C4C4.
        assertEquals(Color.parseColor("#FF7375"), store.getCurrentTextColor());

        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pages.getCurrentItem());
        assertEquals(Color.parseColor("#FF7375"), mine.getCurrentTextColor());
        assertEquals(Color.parseColor("#D0C4C4"), store.getCurrentTextColor());
        shows(fragment(home, MineFragment.class).getView(), "点击登录");

        // The indicator must follow a page change that did not come from its own click.
        pages.setCurrentItem(0);   // a swipe to the shelf
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#FF7375"),
                ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_indicator)).getCurrentTextColor());

        // A true posted under tab_book_store brings the pager back to the store page.
        LiveEventBus.get().with("tab_book_store", Boolean.class).post(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void theMainHomeSwitchesTabsByItsBarAndByTheIndexItIsOpenedWith() {
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        View shelfTab = home.findViewById(R.id.txt_bookshelf);
        View storeTab = home.findViewById(R.id.txt_bookstore);
        View userTab = home.findViewById(R.id.txt_user);
        // This home also opens on the store tab, with that fragment not hidden.
        assertTrue(storeTab.isSelected());
        assertFalse(fragment(home, OnLineBookStoreFragment.class).isHidden());

        shelfTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shelfTab.isSelected());
        assertFalse(storeTab.isSelected());
        // This home keeps every tab fragment added and hides the inactive ones, so visibility is
        // checked with isHidden.
        assertFalse(fragment(home, ShelfFragment.class).isHidden());
        assertTrue(fragment(home, OnLineBookStoreFragment.class).isHidden());

        userTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(userTab.isSelected());
        assertFalse(fragment(home, MineFragment.class).isHidden());
        assertTrue(fragment(home, ShelfFragment.class).isHidden());
        shows(fragment(home, MineFragment.class).getView(), "点击登录");

        storeTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment(home, OnLineBookStoreFragment.class).isHidden());
        assertTrue(fragment(home, MineFragment.class).isHidden());

        // the recommendations page reopens the home on a tab by its index (1 shelf, 2 store, 3 mine)
        Intent toMine = new Intent(RuntimeEnvironment.getApplication(), HomeNewActivity.class).putExtra("index", "3")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The index extra "3" selects the mine tab during setup; the extra is then removed, which
        // the null check confirms.
        HomeNewActivity again = Robolectric.buildActivity(HomeNewActivity.class, toMine).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.findViewById(R.id.txt_user).isSelected());
        assertFalse(fragment(again, MineFragment.class).isHidden());
        assertNull("the index is used once", again.getIntent().getStringExtra("index"));
    }

    @Test
    public void bothHomesAskBeforeExiting() {
        List<Boolean> exits = new ArrayList<>();
        // observeForever is tied to no lifecycle, so one list collects the events of both homes.
        LiveEventBus.get().with("exit_success", Boolean.class).observeForever(exits::add);
        // Both homes go through the same cancel-then-confirm sequence in the loop.
        FragmentActivity[] homes = {Robolectric.buildActivity(HomeNewActivity.class).setup().get(),
                Robolectric.buildActivity(HomeActivity.class).setup().get()};
        for (FragmentActivity home : homes) {
            back(home);
            View tip = dialog(home, "TipDialog").getDialog().getWindow().getDecorView();
            assertEquals("您确定要退出微书房吗？", text(tip, R.id.tv_tip));
            tip.findViewById(R.id.tv_cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Cancel leaves the home running; only the confirm button finishes it.
            assertFalse(home.isFinishing());

            back(home);
            dialog(home, "TipDialog").getDialog().getWindow().getDecorView().findViewById(R.id.tv_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(home.isFinishing());
        }
        // One event per confirmed exit, two in all; the first carries false.
        assertEquals(2, exits.size());
        assertFalse(exits.get(0));
    }

    @Test
    public void theKotlinHomeOffersTheUpdateOnlyWhenTheServerHasANewerVersion() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With the sample data the server has a newer version, so the dialog shows its 3.7.0
        // notes.
        View update = dialog(home, "GlobalUpdateDialog").getDialog().getWindow().getDecorView();
        assertTrue(text(update, R.id.tv_content).startsWith("3.7.0 更新内容"));

        StartTesting.freshState();
        // Entries with buildNo 1 or less remain.
        Data.remove("appversions", v -> v.getLongValue("buildNo") > 1);   // the server's newest is the app's own build
        HomeActivity current = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the version request itself, then idles a second more, so an absent dialog is
        // not just a late one.
        Await.until("the version check", () -> requests("mobileandroidcurrent") > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(current.getSupportFragmentManager().findFragmentByTag("GlobalUpdateDialog"));
    }

    @Test
    public void aSharedLinkOpensTheHomeWhichDownloadsTheBookOnceLoggedIn() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app99.readhub.example/DownloadApp?shId=bk0003&bookId=3&t=0"));
        // The home is found through the manifest's intent filters; the link is then made explicit
        // for the build.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(HomeNewActivity.class.getName(), handler.activityInfo.name);
        link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);

        // logged out: the login screen first
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class, new Intent(link)).setup().get();
        // Logged out, the home shows a toast and opens the login screen instead of downloading.
        assertEquals("登录后可下载", ShadowToast.getTextOfLatestToast());
        opened(home, LoginActivity.class);

        loggedInAs("reader01", "read2024");
        // Each start gets its own copy of the link, since the home clears the data of the intent
        // it handled.
        home = Robolectric.buildActivity(HomeNewActivity.class, new Intent(link)).setup().get();
        assertNull("the link is handled once", home.getIntent().getData());
        allowMobileDataOnce();
        // Book 3 must first appear in the shelf database, then finish downloading.
        Await.until("the book is on the shelf", () -> DBUtils.getInstance().getBookInfobyBookId("3") != null);
        assertEquals("星空漫游", DBUtils.getInstance().getBookInfobyBookId("3").getBookName());
        Await.until("its file is downloaded", () -> DownloadManager.getInstance().getDownloadInfo("3") != null
                && DownloadManager.getInstance().getDownloadInfo("3").getState() == DownloadManager.FINISH);
    }

    @Test
    public void theFirstStartMovesTheOldDataAndDownloadsTheBookThePackageNamesOnce() throws Exception {
        // Puts book 101, marked as downloaded, into the old database for the first start to move.
        DataBaseAdapter old = new DataBaseAdapter(RuntimeEnvironment.getApplication());
        BookInfo kept = new BookInfo();
        kept.setBookId("101");
        kept.setBookName("旧书");
        kept.setBookType(0);
        kept.setState(HttpHandler.State.SUCCESS);
        old.addBook(kept);
        // a package that names a shared book in its comment, as the download page builds it
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.apk");
        // Writes a one-entry zip whose archive comment carries the share link; pointing sourceDir
        // at it makes the app read this file as its own package.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            zip.setComment("http://app99.readhub.example/DownloadApp/index?shId=bk0005&bookId=5&t=0");
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        loggedInAs("reader01", "read2024");

        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        // The migration runs first; its progress dialog must close before the download question is
        // answered.
        Await.until("the old book is moved", () -> DBUtils.getInstance().getBookInfobyBookId("101") != null);
        Await.until("the progress closes", () -> !showing(home, "GlobalLoadingDialog"));
        // getShownDialogs also lists dialogs already dismissed, so the closed progress dialog can
        // still be checked.
        assertTrue("the progress was shown", ShadowDialog.getShownDialogs().stream().anyMatch(d -> {
            View message = d.getWindow().getDecorView().findViewById(R.id.tv_msg);
            return message instanceof TextView && "数据迁移中...".equals(((TextView) message).getText().toString());
        }));
        allowMobileDataOnce();
        Await.until("the packaged book is downloaded", () -> DownloadManager.getInstance().getDownloadInfo("5") != null
                && DownloadManager.getInstance().getDownloadInfo("5").getState() == DownloadManager.FINISH);

        // The detail request count after the first start; a second start must not add to it.
        long asked = requests("/book/detail/bk0005");
        Robolectric.buildActivity(HomeNewActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("only on the first start", asked, requests("/book/detail/bk0005"));
    }

    /** How many requests the server got whose address contains this text (its threads add to the log). */
    private static long requests(String part) {
        // Holding the log's lock while counting keeps server threads from appending mid-stream.
        synchronized (StubServer.log) {
            return StubServer.log.stream().filter(l -> l.contains(part)).count();
        }
    }
}
