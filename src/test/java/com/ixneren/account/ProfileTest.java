/*
 * Tests the profile screen for a user who is logged in as reader01 before each test. It covers
 * nickname editing within the edit dialog's rules, and a password change that logs the user out.
 * It also covers a card-login password change, which goes to the reader card rather than the
 * account. Dialogs are found by name through dialog(...), and each change is checked on the
 * screen, in UserInfoManager and in the stub server's records.
 */
package com.ixneren.account;

import static com.ixneren.account.AccountTesting.click;
import static com.ixneren.account.AccountTesting.dialog;
import static com.ixneren.account.AccountTesting.loggedInAs;
import static com.ixneren.account.AccountTesting.open;
import static com.ixneren.account.AccountTesting.pageWith;
import static com.ixneren.account.AccountTesting.root;
import static com.ixneren.account.AccountTesting.showing;
import static com.ixneren.account.AccountTesting.started;
import static com.ixneren.account.AccountTesting.text;
import static com.ixneren.account.AccountTesting.toastShown;
import static com.ixneren.account.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixneren.login.LoginActivity;
import com.ixneren.login.RdCardLoginActivity;
import com.ixneren.login.UserInfoActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountApiAccess;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        AccountTesting.freshState();
        // Every test begins logged in as reader01; the card test then logs in again by card.
        loggedInAs("reader01", "read2024");
    }

    @After
    public void tearDown() throws Exception {
        AccountTesting.dropUserInfoManager();
    }

    @Test
    public void editsTheNicknameWithinTheDialogsRules() {
        UserInfoActivity info = open(UserInfoActivity.class, null);
        assertEquals("书虫", text(root(info), R.id.tv_nick_change));
        click(root(info), R.id.tv_nick_change);
        View dialog = dialog(info, "EditNickDialog");
        EditText nick = dialog.findViewById(R.id.et_nick);
        View confirm = dialog.findViewById(R.id.tv_confirm);
        // The dialog opens with the current nickname already filled in.
        assertEquals("书虫", nick.getText().toString());

        nick.setText("abc");
        // Three characters keep confirm disabled; four is the minimum.
        assertFalse("under 4 characters", confirm.isEnabled());
        nick.setText("ab c!");
        // A text containing a space or ! is refused as a whole: the field ends up empty rather
        // than having those characters removed.
        assertEquals("a text with other characters is refused", "", nick.getText().toString());
        nick.setText("书虫_reader_2024_abcdef");
        // Underscores and digits are allowed, and a 21-character text keeps only its first 16,
        // ending at the first a.
        assertEquals("cut at 16 characters", "书虫_reader_2024_a", nick.getText().toString());

        nick.setText("读书的人");
        // Four Chinese characters count as four, which is enough to enable confirm.
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // The profile updates asynchronously after the server accepts the change.
        Await.until("the profile shows the new nickname",
                () -> text(root(info), R.id.tv_nick_change).equals("读书的人"));
        assertEquals("读书的人", AccountApiAccess.user("reader01").get("nick"));
        assertEquals("读书的人", UserInfoManager.get().getUserNick());
    }

    @Test
    public void changesThePasswordThenLogsOutToTheLoginScreen() {
        // The token is kept so the test can show the server drops it after the change.
        String token = UserInfoManager.get().getUserToken(false);
        UserInfoActivity info = open(UserInfoActivity.class, null);
        click(root(info), R.id.tv_pwd_change);
        View dialog = dialog(info, "EditPwdDialog");
        View confirm = dialog.findViewById(R.id.tv_confirm);
        type(dialog, R.id.et_old_pwd, "read2024");
        type(dialog, R.id.et_pwd, "new12");
        type(dialog, R.id.et_check_pwd, "new12");
        // Five characters keep confirm disabled, even when both fields match; six is the minimum.
        assertFalse("under 6 characters", confirm.isEnabled());

        type(dialog, R.id.et_pwd, "newpass1");
        type(dialog, R.id.et_check_pwd, "newpass2");
        confirm.performClick();
        toastShown("前后两次密码不一致");
        assertTrue(showing(info, "EditPwdDialog"));
        // On a mismatch the dialog stays open and nothing reaches the server.
        assertEquals("read2024", AccountApiAccess.user("reader01").get("password"));

        type(dialog, R.id.et_check_pwd, "newpass1");
        confirm.performClick();
        // A successful change logs the user out, and the profile closes.
        Await.until("offline_success closes the profile", info::isFinishing);
        assertEquals("newpass1", AccountApiAccess.user("reader01").get("password"));
        // The old token no longer resolves to any user on the server.
        assertNull("the server's token is gone", AccountApiAccess.userIdOf(token));
        assertFalse(UserInfoManager.get().isLogin());

        LoginActivity login = open(LoginActivity.class, started(info, LoginActivity.class));
        View form = pageWith((ViewGroup) login.findViewById(R.id.vp_content), R.id.et_account);
        assertEquals("reader01", text(form, R.id.et_account));
        // The login screen started by the profile comes prefilled with the account and the new
        // password.
        assertEquals("newpass1", text(form, R.id.et_pwd));
    }

    @Test
    public void aThirdPartyLibrarysReaderChangesTheCardPassword() throws Exception {
        RdCardLoginActivity card = open(RdCardLoginActivity.class, null);
        WebView web = card.findViewById(R.id.wv_content);
        String next = LoginTest.submitCardPage("0012345678", "card2024");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LoginTest.request(next)));
        // This card is linked to reader01, so the profile opened below belongs to that account.
        assertTrue(UserInfoManager.get().isSXFT());

        UserInfoActivity info = open(UserInfoActivity.class, null);
        click(root(info), R.id.tv_pwd_change);
        View dialog = dialog(info, "EditPwdDialog");
        // The old password asked for is the card's, not the account's.
        type(dialog, R.id.et_old_pwd, "card2024");
        type(dialog, R.id.et_pwd, "card2025");
        type(dialog, R.id.et_check_pwd, "card2025");
        click(dialog, R.id.tv_confirm);
        Await.until("the logout after the change", info::isFinishing);
        assertEquals("card2025", AccountApiAccess.readerCard("0012345678").get("password"));
        // Only the card's password changes; the account's own record is untouched.
        assertEquals("the account's own password stays", "read2024", AccountApiAccess.user("reader01").get("password"));
    }
}
