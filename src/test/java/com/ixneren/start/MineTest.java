/*
 * Tests the home screen's Mine tab under Robolectric against the stub server, starting from a
 * reset app state each time. openMineTab builds HomeNewActivity, taps the user tab and keeps the
 * MineFragment's view in mine. tap clicks a view there and then drains the main looper. Each test
 * checks the texts shown and, through StartTesting.opened, which screen a tap started, taking one
 * started Intent per tap in the order of the taps.
 */
package com.ixneren.start;

import static com.ixneren.start.StartTesting.loggedInAs;
import static com.ixneren.start.StartTesting.opened;
import static com.ixneren.start.StartTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixneren.login.LoginActivity;
import com.ixneren.login.UserInfoActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.activity.SetListActivity;
import com.ixneren.microbookroom.fragment.MineFragment;
import com.ixneren.reader.H5WebActivity;
import com.ixneren.reader.RecomBookActivity;
import com.ixneren.shelf2.localrestore.LocalRestoreActivity;
import com.ixneren.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApiAccess;
import stubserver.Data;

/** The home's Mine tab, logged out and logged in, and its unread-recommendations dot. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Rebuilt by openMineTab in each test, since JUnit makes a new instance per test; opened reads
     * started Intents from this activity.
     */
    private HomeNewActivity home;
    /**
     * Root view of the MineFragment; stays null if no MineFragment is attached, and then every tap
     * fails with a NullPointerException.
     */
    private View mine;

    @Before
    public void setUp() throws Exception {
        StartTesting.freshState();
    }

    private void openMineTab() {
        home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        home.findViewById(R.id.txt_user).performClick();
        // Drains the main looper so the fragment transaction from the tab click has run before the
        // fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = f.getView();
        }
    }

    private void tap(int id) {
        mine.findViewById(id).performClick();
        // Lets work the click posted, such as toasts and activity starts, run before the caller
        // asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggedOutTheMineTabOffersTheLoginAndOpensItsPages() {
        openMineTab();
        assertEquals("点击登录", text(mine, R.id.tv_nick));
        assertEquals("暂无机构", text(mine, R.id.tv_org));
        assertTrue(text(mine, R.id.tv_version).endsWith("当前版本：3.6.0"));

        tap(R.id.tv_nick);
        opened(home, LoginActivity.class);
        tap(R.id.tv_userinfo);
        assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
        // Each earlier opened call took its Intent, so null here proves this tap started nothing
        // at all.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Both taps raise the same toast text, so without this reset the next check would pass on
        // the earlier toast.
        ShadowToast.reset();
        tap(R.id.tv_logout);
        assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
        tap(R.id.tv_recom);
        opened(home, RecomBookActivity.class);
        tap(R.id.tv_restore);
        opened(home, LocalRestoreActivity.class);
        tap(R.id.iv_setting);
        opened(home, SetListActivity.class);
        tap(R.id.tv_about);
        // The about entry opens the generic web screen, configured only through these two extras.
        Intent about = opened(home, H5WebActivity.class);
        assertEquals("关于我们", about.getStringExtra("default_title"));
        assertTrue(about.getStringExtra("init_url").endsWith("/about.html"));
    }

    @Test
    public void loggedInTheMineTabShowsTheUserOpensTheProfileAndLogsOut() {
        openMineTab();
        loggedInAs("reader01", "read2024");
        // The tab refreshes from the new login state through posted work, which must run before
        // its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("书虫", text(mine, R.id.tv_nick));
        assertEquals("市图书馆", text(mine, R.id.tv_org));
        // Read before logging out, so that the server side of the session can be checked
        // afterwards.
        String token = UserInfoManager.get().getUserToken(true);

        tap(R.id.tv_nick);
        opened(home, UserInfoActivity.class);
        tap(R.id.tv_userinfo);
        opened(home, UserInfoActivity.class);

        tap(R.id.tv_logout);
        // The logout answer comes from the server in the background, and the toast is the first
        // visible sign that it arrived.
        Await.until("the logout", () -> "登出成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("点击登录", text(mine, R.id.tv_nick));
        assertEquals("暂无机构", text(mine, R.id.tv_org));
        assertFalse(UserInfoManager.get().isLogin());
        // A null user id means the stub server no longer maps this token to anyone.
        assertNull("the server dropped the session", AccountApiAccess.userIdOf(token));
    }

    @Test
    public void unreadRecommendationsShowADotOnTheMineTab() {
        StartTesting.laterRun();   // the recommendations pushed since the install date are unread
        openMineTab();
        View dot = home.findViewById(R.id.tv_message_num);
        // The count comes from a server call, so the dot appears only after that answer is
        // handled.
        Await.until("the dot on the tab", () -> dot.getVisibility() == View.VISIBLE);
        // Matching every row makes the expected count the size of the whole notices table in the
        // reset sample data.
        assertEquals("every notice pushed since then", Data.where("notices", n -> true).size(), GloableParams.notReadMessageCount);
    }
}
