/*
 * Follows an update offer from the home screen. A delayed check shows GlobalUpdateDialog with the
 * version description, and confirming the dialog downloads the package and starts the installer.
 * The test compares the downloaded file byte for byte with the stub server's copy. It also checks
 * that the installer receives the file through a content URI with read permission, with a name and
 * size matching the download.
 */
package com.ixneren.account;

import static com.ixneren.account.AccountTesting.click;
import static com.ixneren.account.AccountTesting.dialog;
import static com.ixneren.account.AccountTesting.open;
import static com.ixneren.account.AccountTesting.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;

import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.foundation.downloader.DldModel;
import com.ixneren.microbookroom.foundation.view.widget.RectProgressBar;
import com.ixneren.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    /**
     * The package address; DldModel.Builder below derives the local file path from it.
     */
    private static final String PACKAGE_URL = "http://update.readershelf.example/files/app/update.apk";
    /**
     * The description exactly as the dialog is expected to show it, newlines included.
     */
    private static final String DESC = "3.7.0 更新内容：\n1. 读者证登录更顺畅\n2. 修复已知问题";

    @Before
    public void setUp() throws Exception {
        AccountTesting.freshState();
    }

    @After
    public void tearDown() throws Exception {
        AccountTesting.dropUserInfoManager();
    }

    @Test
    public void theHomeScreenShowsTheNewerVersionAndDownloadsItsPackage() throws Exception {
        HomeNewActivity home = open(HomeNewActivity.class, null);
        // Idling the main looper for 600 ms runs tasks due within that time, so the delayed check
        // has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the home screen checks after 500 ms
        View update = dialog(home, "GlobalUpdateDialog");
        assertEquals(DESC, text(update, R.id.tv_content));
        // Showing the dialog uses up the day's showing, so canShowUpdateDialog now returns false.
        assertFalse("shown once a day", UserInfoManager.get().canShowUpdateDialog());

        click(update, R.id.tv_confirm);
        // the installer is started last, after the completion callback and the notification
        Await.until("the installer is started", () -> {
            // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can
            // still read it below.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction());
        });
        assertEquals("下载完成", text(update, R.id.tv_confirm));
        Field progress = RectProgressBar.class.getDeclaredField("mProgress");
        progress.setAccessible(true);
        // The bar's private mProgress field is read by reflection and must be exactly 100.
        assertEquals(100f, progress.getFloat(update.findViewById(R.id.pb_progress)), 0f);
        // Builds the path the same way from the package URL, to find the downloaded file.
        File apk = new File(new DldModel.Builder().url(PACKAGE_URL).build().filePath);
        byte[] served = Files.readAllBytes(new File(StubServer.DIR, "files/app/update.apk").toPath());
        // The download must match the served file byte for byte.
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

        // it is handed the package through the app's file provider, allowed to read it
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the content URI must yield one row, with the download's file name and byte
        // count.
        try (Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(apk.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(served.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        click(update, R.id.iv_close);
        // The close icon dismisses the dialog.
        Await.until("the dialog closes", () -> !AccountTesting.showing(home, "GlobalUpdateDialog"));
    }
}
