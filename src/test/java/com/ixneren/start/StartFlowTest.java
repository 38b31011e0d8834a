/*
 * Follows the app's start from the launcher activity declared in the manifest, picking up each
 * screen the app starts through StartTesting.launch, next, started and opened. Without a stored
 * first_install_date, the splash screen records the date, reports the install to the stub server
 * and leads to a four-page guide. Both the guide's start button and its skip control lead to
 * HomeActivity. Tests that call laterRun store that date first; the splash screen then opens an ad
 * screen whose countdown, skip control or image leads to HomeNewActivity. When the server offers
 * no ad or the ad request fails, it goes straight to HomeNewActivity.
 */
package com.ixneren.start;

import static com.ixneren.start.StartTesting.launch;
import static com.ixneren.start.StartTesting.laterRun;
import static com.ixneren.start.StartTesting.next;
import static com.ixneren.start.StartTesting.opened;
import static com.ixneren.start.StartTesting.seconds;
import static com.ixneren.start.StartTesting.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.home.HomeActivity;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.ADActivity;
import com.ixneren.microbookroom.activity.GuideActivity;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.utils.SystemUtils;
import com.ixneren.reader.H5WebActivity;
import com.ixneren.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.Data;
import stubserver.HomeAccess;

/** From the manifest's launcher: the first run through the guide, later runs through the ad (or none) to the home. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Before
    public void setUp() throws Exception {
        StartTesting.freshState();
    }

    @Test
    public void firstRunRecordsTheInstallAndGoesThroughTheGuideIntoTheKotlinHome() throws Exception {
        Activity splash = launch().get();
        // The splash screen closes itself once it has started the next screen.
        assertTrue(splash.isFinishing());
        assertFalse(splash.getSharedPreferences("phone", Context.MODE_PRIVATE).getString("first_install_date", "").isEmpty());
        // The install is reported in the background; the server's installs row is keyed by the
        // device id under sequenceNo.
        Await.until("the server knows the install", () -> Data.find("installs", "sequenceNo", SystemUtils.getIMEI()) != null);

        GuideActivity guide = next(splash, GuideActivity.class);
        ViewPager pages = guide.findViewById(R.id.guidePages);
        LinearLayout dots = guide.findViewById(R.id.dot_layout);
        assertEquals(4, pages.getAdapter().getCount());
        // The current page's dot is the disabled one, and every other dot stays enabled.
        assertFalse(dots.getChildAt(0).isEnabled());
        for (int i = 1; i < 4; i++) {
            pages.setCurrentItem(i);
            assertFalse("the current page's dot", dots.getChildAt(i).isEnabled());
            assertTrue(dots.getChildAt(i - 1).isEnabled());
            // After page i is selected, dot i shows the marked colour and dot i-1 goes back to
            // plain.
            assertEquals("marked", 0xFFE84E40, dotColor(dots.getChildAt(i)));
            assertEquals("plain", 0xFFCCCCCC, dotColor(dots.getChildAt(i - 1)));
        }
        guide.findViewById(R.id.startBtn).performClick();
        assertTrue(guide.isFinishing());
        HomeActivity home = next(guide, HomeActivity.class);
        // Index 1 of the home pager is the store tab.
        assertEquals("the store tab", 1, ((ViewPager) home.findViewById(R.id.vp_content)).getCurrentItem());

        // skipping from the first page leads to the same home
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Taps skip while still on the first page, before any page change.
        again.findViewById(R.id.tv_skip).performClick();
        assertTrue(again.isFinishing());
        next(again, HomeActivity.class);
    }

    /** The colour a guide dot is drawn in. */
    private static int dotColor(View dot) {
        // Works only when the dot is an ImageView whose current state drawable is a
        // GradientDrawable; any other drawable throws a ClassCastException.
        return ((GradientDrawable) ((ImageView) dot).getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void laterRunShowsTheAdWhichCountsDownToTheHome() throws Exception {
        laterRun();
        ADActivity ad = next(launch().get(), ADActivity.class);
        // The splash screen hands the ad picture to the ad screen as the imageUrl extra.
        assertEquals("https://resources.readhub.example/covers/c2.png", ad.getIntent().getStringExtra("imageUrl"));
        TextView skip = ad.findViewById(R.id.ad_tv_skip);
        assertEquals("跳过3 s", skip.getText().toString());
        // Trace: the label starts at 3 and drops by 1 per tick (1 s gives 2, then 2 s more gives
        // 0), and only the fourth tick closes the screen.
        seconds(1);
        assertEquals("跳过2 s", skip.getText().toString());
        seconds(2);
        assertEquals("跳过0 s", skip.getText().toString());
        assertFalse(ad.isFinishing());
        seconds(1);
        assertTrue(ad.isFinishing());
        next(ad, HomeNewActivity.class);
    }

    @Test
    public void theAdCanBeSkippedOrOpened() throws Exception {
        laterRun();
        // Keeps the controller rather than the activity so the first ad screen can be destroyed
        // before the second launch.
        ActivityController<ADActivity> ad = started(launch().get(), ADActivity.class);
        ad.get().findViewById(R.id.ad_tv_skip).performClick();
        assertTrue(ad.get().isFinishing());
        next(ad.get(), HomeNewActivity.class);
        // Destroying the skipped ad screen stops its countdown from opening another home during
        // the second launch.
        ad.pause().stop().destroy();

        ad = started(launch().get(), ADActivity.class);
        ad.get().findViewById(R.id.ad_image).performClick();
        assertTrue(ad.get().isFinishing());
        // Tapping the image opens the web page from the ad's data, shown by the two extras checked
        // below.
        Intent page = opened(ad.get(), H5WebActivity.class);
        opened(ad.get(), HomeNewActivity.class);  // started before it, beneath: leaving the ad page lands on the home
        assertEquals("http://mobile.readhub.example/activity/reading-day.html", page.getStringExtra("init_url"));
        assertEquals("世界读书日 · 好书共读", page.getStringExtra("default_title"));
        // once the finished ad screen is gone its countdown opens nothing more
        ad.pause().stop().destroy();
        // Five seconds is longer than the whole countdown, so a live timer would have started a
        // screen by now.
        seconds(5);
        assertNull(shadowOf(ad.get()).getNextStartedActivity());
    }

    @Test
    public void laterRunWithoutAnAdGoesStraightHome() throws Exception {
        laterRun();
        // Has the stub server answer that there is no ad.
        HomeAccess.advert(false);
        Activity splash = launch().get();
        next(splash, HomeNewActivity.class);
        assertTrue(splash.isFinishing());
        // A stored first-run date keeps the splash screen from reporting the install, so the
        // installs table stays as empty as the reset left it.
        assertTrue("no second install record", Data.where("installs", r -> true).isEmpty());
    }

    @Test
    public void laterRunGoesHomeWhenTheAdCannotBeHad() throws Exception {
        laterRun();
        // Makes the stub server's ad request fail.
        HomeAccess.advertDown(true);
        try {
            Activity splash = launch().get();
            next(splash, HomeNewActivity.class);
            assertTrue(splash.isFinishing());
        } finally {
            // Restored in finally so the failing ad request cannot outlast this test, even when an
            // assertion fails.
            HomeAccess.advertDown(false);
        }
    }
}
