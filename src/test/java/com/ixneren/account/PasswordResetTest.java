/*
 * Checks the forgot-password screen reached through the login form's link. It covers a password
 * mismatch caught on the device, the server's refusals for a wrong code and for a mobile with no
 * account, and a successful reset. After the reset, the new password is stored on the server and
 * accepted by loginCheck. Each test starts from fresh state and drops UserInfoManager afterwards.
 */
package com.ixneren.account;

import static com.ixneren.account.AccountTesting.click;
import static com.ixneren.account.AccountTesting.countdownRuns;
import static com.ixneren.account.AccountTesting.first;
import static com.ixneren.account.AccountTesting.open;
import static com.ixneren.account.AccountTesting.pageWith;
import static com.ixneren.account.AccountTesting.root;
import static com.ixneren.account.AccountTesting.started;
import static com.ixneren.account.AccountTesting.toastShown;
import static com.ixneren.account.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ixneren.login.ForgetPwdActivity;
import com.ixneren.login.LoginActivity;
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
public class PasswordResetTest {

    @Before
    public void setUp() throws Exception {
        AccountTesting.freshState();
    }

    @After
    public void tearDown() throws Exception {
        AccountTesting.dropUserInfoManager();
    }

    /**
     * Follows the real entry point: the link on the account page of the login screen, then the
     * intent that screen started.
     */
    private static ForgetPwdActivity openFromLogin() {
        LoginActivity login = open(LoginActivity.class, null);
        View form = pageWith((ViewGroup) login.findViewById(R.id.vp_content), R.id.et_account);
        click(form, R.id.tv_forget_pwd);
        return open(ForgetPwdActivity.class, started(login, ForgetPwdActivity.class));
    }

    @Test
    public void resetsAForgottenPasswordWithMobileCodeAndTheNewPasswordTwice() {
        ForgetPwdActivity reset = openFromLogin();
        View screen = root(reset);
        type(screen, R.id.et_mobile, "13800000001");
        click(screen, R.id.tv_get_code);
        // The countdown must start before the code is read, so the server has issued it.
        countdownRuns(screen, R.id.tv_get_code);
        String code = AccountApiAccess.smsCodeOf("13800000001");
        type(screen, R.id.et_code, code);
        type(screen, R.id.et_pwd, "reset2024");
        type(screen, R.id.et_pwd_again, "reset2025");
        click(screen, R.id.tv_save);
        // The two passwords differ, so the screen refuses with 两次密码不一致 and stays open.
        toastShown("两次密码不一致");
        assertFalse(reset.isFinishing());
        // The code for the mobile is unchanged, which the test takes as no request having reached
        // the server.
        assertEquals("nothing was sent", code, AccountApiAccess.smsCodeOf("13800000001"));

        type(screen, R.id.et_pwd_again, "reset2024");
        click(screen, R.id.tv_save);
        Await.until("the screen closes", reset::isFinishing);
        // The success toast is checked only after the screen has finished.
        toastShown("密码找回成功，请使用新密码登录");
        assertEquals("reset2024", AccountApiAccess.user("reader01").get("password"));
        // Logging in with the new password succeeds through the manager's own loginCheck.
        assertTrue(first(UserInfoManager.get().loginCheck("reader01", "reset2024")).success);
    }

    @Test
    public void theServerRefusesAWrongCodeAndAMobileWithoutAccount() {
        ForgetPwdActivity reset = openFromLogin();
        View screen = root(reset);
        // A code is issued directly through getCode, so the refusal below is about the wrong
        // value, not a missing code.
        first(UserInfoManager.get().getCode("13800000001", 0));
        String code = AccountApiAccess.smsCodeOf("13800000001");
        assertNotNull(code);
        type(screen, R.id.et_mobile, "13800000001");
        // Types whichever of 111111 or 222222 differs from the issued code.
        type(screen, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        type(screen, R.id.et_pwd, "reset2024");
        type(screen, R.id.et_pwd_again, "reset2024");
        click(screen, R.id.tv_save);
        toastShown("密码找回失败：验证码错误");

        type(screen, R.id.et_mobile, "13977778888");
        // The other fields keep their values; only the mobile changes, and the server reports it
        // as bound to no account.
        click(screen, R.id.tv_save);
        toastShown("密码找回失败：该手机号未绑定任何账号");
        assertFalse(reset.isFinishing());
        // After both refusals the stored password is unchanged.
        assertEquals("read2024", AccountApiAccess.user("reader01").get("password"));
    }
}
