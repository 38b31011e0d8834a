/*
 * Tests the mobile-data download switch on the settings screen and the text of the about screen,
 * starting from a reset app state. The switch test listens on the LiveEventBus channel
 * "pause_success", then toggles the rl_wifi_item row on and off. After each toggle it checks the
 * "wifi" preference and FBReaderApplication.noWifiEnable. While BookAccess holds files, one
 * episode download stays running, so switching off has something to pause. The finally block
 * releases the held files and removes the task whatever the outcome.
 */
package com.ixneren.start;

import static com.ixneren.start.StartTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.AboutActivity;
import com.ixneren.microbookroom.activity.SetListActivity;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.SharedPreferenceUtil;
import com.ixneren.testing.Await;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lzy.okgo.OkGo;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import stubserver.BookAccess;

/** Settings (downloads on mobile data) and the about page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        StartTesting.freshState();
    }

    @Test
    public void turningMobileDataDownloadsOffPausesTheRunningDownloads() {
        // Collects every value posted on the channel; observeForever needs no lifecycle owner, so
        // it receives values outside any activity.
        List<Object> paused = new ArrayList<>();
        LiveEventBus.get().with("pause_success").observeForever(paused::add);
        SetListActivity settings = Robolectric.buildActivity(SetListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetListActivity.class)).setup().get();
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(settings);
        // The preference starts at false, so the first click turns it on.
        assertFalse((Boolean) prefs.getData("wifi", false));

        settings.findViewById(R.id.rl_wifi_item).performClick();   // on
        assertTrue((Boolean) prefs.getData("wifi", false));
        assertTrue(FBReaderApplication.noWifiEnable);

        BookAccess.holdFiles();   // an episode download that stays under way
        try {
            DownloadManager.getInstance().addTask("held.wav", "held-episode", null,
                    OkGo.get(WebParams.HOST_RESOURCES + "/v3/audio/episode/download/au0001/ep00001"), null, 2);
            // The download starts on a background thread, so the test must wait until it actually
            // reports DOWNLOADING.
            Await.until("the download runs", () -> DownloadManager.getInstance().getDownloadInfo("held-episode").getState()
                    == DownloadManager.DOWNLOADING);

            settings.findViewById(R.id.rl_wifi_item).performClick();   // off
            DownloadInfo held = DownloadManager.getInstance().getDownloadInfo("held-episode");
            // Checked straight after the click, with no wait, so the pause has to happen within
            // the click itself.
            assertEquals(DownloadManager.PAUSE, held.getState());
            assertFalse((Boolean) prefs.getData("wifi", true));
            assertFalse(FBReaderApplication.noWifiEnable);
            // The pause announcement is delivered later; a posted true is the success value being
            // waited for.
            Await.until("the pause is announced", () -> paused.contains(true));
        } finally {
            // Lets the held request finish, so that removing the task does not leave a transfer
            // hanging for later tests.
            BookAccess.releaseFiles();
            DownloadManager.getInstance().removeTask("held-episode");
        }
    }

    @Test
    public void theAboutPageShowsTheVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();
        assertEquals("关于我们", text(about.getWindow().getDecorView(), R.id.tv_title));
        // trim discards surrounding spaces in the view's text, so only the version wording is
        // compared.
        assertEquals("当前版本： V 3.6.0", text(about.getWindow().getDecorView(), R.id.tv_version).trim());
    }
}
