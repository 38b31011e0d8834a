/*
 * Drives the login, profile, verify and reader-card screens under Robolectric up to the moment
 * each one hands over to the bind screen, then completes the bind and checks the result in two
 * places: the local UserInfoManager and the user record that AccountApiAccess reads from the stub
 * server. Each test starts from AccountTesting.freshState, and the UserInfoManager is dropped
 * afterwards. BindMobileActivity is opened with the intent returned by started(...) for the screen
 * that led to it. Its title therefore reflects the path taken: 绑定手机 after a refused login, 更换手机
 * after verification.
 */
package com.ixneren.account;

import static com.ixneren.account.AccountTesting.click;
import static com.ixneren.account.AccountTesting.countdownRuns;
import static com.ixneren.account.AccountTesting.loggedInAs;
import static com.ixneren.account.AccountTesting.open;
import static com.ixneren.account.AccountTesting.pageWith;
import static com.ixneren.account.AccountTesting.root;
import static com.ixneren.account.AccountTesting.started;
import static com.ixneren.account.AccountTesting.text;
import static com.ixneren.account.AccountTesting.toastShown;
import static com.ixneren.account.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixneren.login.BindMobileActivity;
import com.ixneren.login.LoginActivity;
import com.ixneren.login.RdCardLoginActivity;
import com.ixneren.login.UserInfoActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.login.VerifyActivity;
import com.ixneren.microbookroom.R;
import com.ixneren.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountApiAccess;

@RunWith(RobolectricTestRunner.class)
public class BindMobileTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so one test's login or server changes cannot decide the outcome
        // of another.
        AccountTesting.freshState();
    }

    @After
    public void tearDown() throws Exception {
        // Dropping the manager after each test keeps a logged-in state from carrying into the next
        // test's freshState.
        AccountTesting.dropUserInfoManager();
    }

    /** On the bind screen: a mobile, its SMS code, bind. */
    private static void bindWithCode(BindMobileActivity bind, String mobile) {
        View screen = root(bind);
        type(screen, R.id.et_mobile, mobile);
        // The code must be requested and the countdown allowed to start before smsCodeOf is read;
        // otherwise no code exists yet for this mobile.
        click(screen, R.id.tv_get_code);
        countdownRuns(screen, R.id.tv_get_code);
        // The code comes from the server for the same mobile that was typed, so both refer to one
        // number.
        type(screen, R.id.et_code, AccountApiAccess.smsCodeOf(mobile));
        click(screen, R.id.tv_bind);
        // The bind result arrives asynchronously, so callers check local and server state only
        // after this wait returns.
        Await.until("the bind screen closes", bind::isFinishing);
    }

    @Test
    public void bindsAMobileWhenTheLoginAsksForIt() {
        LoginActivity login = open(LoginActivity.class, null);
        View form = pageWith((ViewGroup) login.findViewById(R.id.vp_content), R.id.et_account);
        type(form, R.id.et_account, "reader02");
        type(form, R.id.et_pwd, "listen2024");
        click(form, R.id.tv_login);
        // Reader02 has no bound mobile, so the password is accepted but the login stops with a
        // request to bind first, and nobody is logged in yet.
        toastShown("请绑定手机号");
        assertFalse(UserInfoManager.get().isLogin());

        // Opened with the intent the login screen started, so the bind screen is in its
        // bind-before-login mode.
        BindMobileActivity bind = open(BindMobileActivity.class, started(login, BindMobileActivity.class));
        assertEquals("绑定手机", text(root(bind), R.id.tv_title));
        bindWithCode(bind, "13900000002");
        // Finishing the bind also completes the pending login, which closes the login screen that
        // started the bind.
        Await.until("login_success closes the login screen", login::isFinishing);
        // The token now belongs to user 10002, reader02's id on the stub server.
        assertEquals("10002", AccountApiAccess.userIdOf(UserInfoManager.get().getUserToken(false)));
        assertEquals("13900000002", UserInfoManager.get().getUserMobile());
        assertEquals("13900000002", AccountApiAccess.user("reader02").get("mobile"));
    }

    @Test
    public void changesTheBoundMobileAfterVerifyingBySmsCode() {
        loggedInAs("reader01", "read2024");
        UserInfoActivity info = open(UserInfoActivity.class, null);
        // The profile masks the stored mobile: 13800000001 keeps its first three and last four
        // digits and shows as 138 **** 0001.
        assertEquals("手机号 138 **** 0001", text(root(info), R.id.tv_mobile));
        click(root(info), R.id.tv_mobile_change);

        VerifyActivity verify = open(VerifyActivity.class, started(info, VerifyActivity.class));
        View page = pageWith((ViewGroup) verify.findViewById(R.id.vp_content), R.id.tv_get_code);
        // The verify page is prefilled with the masked current mobile, so the code below is the
        // one issued for 13800000001.
        assertEquals("138 **** 0001", text(page, R.id.et_mobile));
        click(page, R.id.tv_get_code);
        countdownRuns(page, R.id.tv_get_code);
        type(page, R.id.et_code, AccountApiAccess.smsCodeOf("13800000001"));
        click(page, R.id.tv_verify);
        Await.until("the verify screen closes", verify::isFinishing);

        BindMobileActivity bind = open(BindMobileActivity.class, started(verify, BindMobileActivity.class));
        // Reached through verification, the same bind screen shows 更换手机 instead of 绑定手机.
        assertEquals("更换手机", text(root(bind), R.id.tv_title));
        bindWithCode(bind, "13900000009");
        assertEquals("13900000009", UserInfoManager.get().getUserMobile());
        assertEquals("13900000009", AccountApiAccess.user("reader01").get("mobile"));
        // The profile refreshes asynchronously; 13900000009 masks to 139 **** 0009.
        Await.until("the profile shows the new mobile",
                () -> text(root(info), R.id.tv_mobile).equals("手机号 139 **** 0009"));
    }

    @Test
    public void changesTheBoundMobileAfterVerifyingByAccountAndPassword() {
        loggedInAs("reader01", "read2024");
        VerifyActivity verify = open(VerifyActivity.class, null);
        // Switches the verify screen to its account-and-password tab before that page is looked
        // up.
        click(root(verify), R.id.tv_verify_account);
        View page = pageWith((ViewGroup) verify.findViewById(R.id.vp_content), R.id.et_account);
        type(page, R.id.et_account, "reader01");
        type(page, R.id.et_pwd, "read2025");
        click(page, R.id.tv_verify);
        toastShown("验证失败：账号或密码错误");
        // A wrong password leaves the screen open, so the retry below types into the same page.
        assertFalse(verify.isFinishing());

        type(page, R.id.et_pwd, "read2024");
        click(page, R.id.tv_verify);
        Await.until("the verify screen closes", verify::isFinishing);
        BindMobileActivity bind = open(BindMobileActivity.class, started(verify, BindMobileActivity.class));
        bindWithCode(bind, "13900000010");
        assertEquals("13900000010", AccountApiAccess.user("reader01").get("mobile"));
    }

    @Test
    public void aReaderCardOfAThirdPartyLibraryWithoutMobileBindsOneBeforeTheLogin() throws Exception {
        RdCardLoginActivity card = open(RdCardLoginActivity.class, null);
        WebView web = card.findViewById(R.id.wv_content);
        String next = LoginTest.submitCardPage("0087654321", "card8888");
        // The web view client claims the address the card page leads to and returns true, so the
        // app handles that address itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LoginTest.request(next)));
        toastShown("请绑定手机号");
        // This card's account has no mobile, so as with a password login, nobody is logged in
        // until the bind is done.
        assertFalse(UserInfoManager.get().isLogin());

        BindMobileActivity bind = open(BindMobileActivity.class, started(card, BindMobileActivity.class));
        bindWithCode(bind, "13900000003");
        assertTrue(UserInfoManager.get().isLogin());
        // After the bind the login is complete and is flagged as a third-party card login through
        // isSXFT.
        assertTrue(UserInfoManager.get().isSXFT());
        assertEquals("13900000003", UserInfoManager.get().getUserMobile());
        // The mobile lands on reader02, the account this card is linked to on the stub server.
        assertEquals("13900000003", AccountApiAccess.user("reader02").get("mobile"));
    }
}
