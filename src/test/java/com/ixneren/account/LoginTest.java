/*
 * Exercises the three ways into the login screen: account and password, mobile and SMS code, and
 * reader card through a web page. Each one runs against the stub server, and the logged-in user is
 * identified by resolving the token to a user id. The account and mobile forms sit on pages of the
 * R.id.vp_content pager, and page() finds the right page by a view only that page contains. The
 * reader-card path needs no browser. submitCardPage fetches the card page and posts its form with
 * OkHttp, and request() wraps the resulting address so it can be passed to the web view client's
 * shouldOverrideUrlLoading. Both helpers are reused by the bind and profile tests.
 */
package com.ixneren.account;

import static com.ixneren.account.AccountTesting.click;
import static com.ixneren.account.AccountTesting.countdownRuns;
import static com.ixneren.account.AccountTesting.dialog;
import static com.ixneren.account.AccountTesting.open;
import static com.ixneren.account.AccountTesting.pageWith;
import static com.ixneren.account.AccountTesting.root;
import static com.ixneren.account.AccountTesting.started;
import static com.ixneren.account.AccountTesting.text;
import static com.ixneren.account.AccountTesting.toastShown;
import static com.ixneren.account.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ixneren.login.LoginActivity;
import com.ixneren.login.RdCardLoginActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.AccountApiAccess;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AccountTesting.freshState();
    }

    @After
    public void tearDown() throws Exception {
        AccountTesting.dropUserInfoManager();
    }

    private static View page(LoginActivity login, int id) {
        // Finds the pager page holding the given view, so et_account picks the account form and
        // et_mobile picks the mobile form.
        return pageWith((ViewGroup) login.findViewById(R.id.vp_content), id);
    }

    private static String loggedInUser() {
        // Resolves the locally stored token on the server side, so the assertions compare real
        // user ids.
        return AccountApiAccess.userIdOf(UserInfoManager.get().getUserToken(false));
    }

    @Test
    public void logsInWithAccountAndPasswordAndRemembersTheAccount() {
        LoginActivity login = open(LoginActivity.class, null);
        View form = page(login, R.id.et_account);
        type(form, R.id.et_account, "reader01");
        type(form, R.id.et_pwd, "wrong");
        click(form, R.id.tv_login);
        toastShown("登录失败：账号或密码错误");
        assertFalse(login.isFinishing());
        // After a failed login the screen stays open and nothing is stored locally.
        assertFalse(UserInfoManager.get().isLogin());

        type(form, R.id.et_pwd, "read2024");
        // Remember is ticked only before the successful login; the next test shows that without
        // it, the following form comes up empty.
        click(form, R.id.ctv_remember);
        click(form, R.id.tv_login);
        Await.until("login_success closes the login screen", login::isFinishing);
        assertEquals("10001", loggedInUser());
        assertEquals("书虫", UserInfoManager.get().getUserNick());

        // A fresh login screen, opened after the first one closed, shows the remembered account
        // and password.
        View next = page(open(LoginActivity.class, null), R.id.et_account);
        assertEquals("reader01", text(next, R.id.et_account));
        assertEquals("read2024", text(next, R.id.et_pwd));
    }

    @Test
    public void aLoginNotRememberedLeavesTheNextFormEmpty() {
        LoginActivity login = open(LoginActivity.class, null);
        View form = page(login, R.id.et_account);
        type(form, R.id.et_account, "reader01");
        type(form, R.id.et_pwd, "read2024");
        click(form, R.id.tv_login);
        Await.until("the login", login::isFinishing);

        View next = page(open(LoginActivity.class, null), R.id.et_account);
        // The empty fields read back as empty strings, not null.
        assertEquals("", text(next, R.id.et_account));
        assertEquals("", text(next, R.id.et_pwd));
    }

    @Test
    public void requestsAnSmsCodeAndLogsInWithMobileAndCode() {
        LoginActivity login = open(LoginActivity.class, null);
        // Switches to the mobile tab, as a user would, before the mobile page is used.
        click(root(login), R.id.tv_mobile_login);
        View form = page(login, R.id.et_mobile);
        type(form, R.id.et_mobile, "13800000001");
        click(form, R.id.tv_get_code);
        // The countdown has to start before the code is read, because the server has issued it by
        // then.
        countdownRuns(form, R.id.tv_get_code);
        String code = AccountApiAccess.smsCodeOf("13800000001");
        assertNotNull(code);

        type(form, R.id.et_code, code);
        click(form, R.id.tv_login);
        Await.until("login_success closes the login screen", login::isFinishing);
        assertEquals("10001", loggedInUser());
    }

    @Test
    public void mobileLoginRefusesABadNumberAWrongCodeAndAnUnboundMobile() {
        LoginActivity login = open(LoginActivity.class, null);
        View form = page(login, R.id.et_mobile);
        type(form, R.id.et_mobile, "1380000");
        click(form, R.id.tv_get_code);
        toastShown("验证码获取失败：手机号格式不正确");
        // A seven-digit number is refused before any code is sent, and the button stays enabled so
        // the user can retry.
        assertTrue(form.findViewById(R.id.tv_get_code).isEnabled());

        type(form, R.id.et_mobile, "13800000001");
        click(form, R.id.tv_get_code);
        countdownRuns(form, R.id.tv_get_code);
        String code = AccountApiAccess.smsCodeOf("13800000001");
        // The wrong code is whichever of two fixed values differs from the issued one: if the
        // issued code is 123456, the test types 654321; otherwise it types 123456.
        type(form, R.id.et_code, code.equals("123456") ? "654321" : "123456");
        click(form, R.id.tv_login);
        toastShown("登录失败：验证码错误");

        // a mobile no account is bound to: the tip to log in with the account instead
        type(form, R.id.et_mobile, "13911112222");
        // The code for this unbound mobile is requested directly through UserInfoManager.getCode
        // rather than with the form's button, and smsCodeOf reads it right after.
        AccountTesting.first(UserInfoManager.get().getCode("13911112222", 0));
        type(form, R.id.et_code, AccountApiAccess.smsCodeOf("13911112222"));
        click(form, R.id.tv_login);
        // An unbound mobile gets a tip dialog titled 登录提示 instead of a toast, and the login screen
        // stays open.
        assertEquals("登录提示", text(dialog(login, "TipDialog"), R.id.tv_title));
        assertFalse(login.isFinishing());
        assertFalse(UserInfoManager.get().isLogin());
    }

    @Test
    public void logsInWithAReaderCardFromTheAddressTheCardPageOpens() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        click(root(login), R.id.tv_card_login);
        RdCardLoginActivity card = open(RdCardLoginActivity.class, started(login, RdCardLoginActivity.class));
        WebView web = card.findViewById(R.id.wv_content);
        // The card screen's first load is the card home page, the same address submitCardPage
        // fetches.
        assertEquals(WebParams.RDCARD_HOME_URL, shadowOf(web).getLastLoadedUrl());

        String next = submitCardPage("0012345678", "card2024");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(next)));
        // A successful card login shows 登录成功 and closes the card screen, and the login screen that
        // started it closes afterwards.
        toastShown("登录成功");
        assertTrue(card.isFinishing());
        Await.until("login_success closes the login screen", login::isFinishing);
        assertEquals("10001", loggedInUser());
        // The stored user info marks this login as a reader-card one.
        assertTrue(UserInfoManager.get().readUserInfo().isRdCard);
    }

    /** What the user does on the card page: its form sent with the card number and password; the address it goes on to. */
    static String submitCardPage(String cardNo, String password) throws Exception {
        OkHttpClient http = new OkHttpClient();
        // Fetches the card page the web view would show, as plain HTML.
        String form = http.newCall(new Request.Builder().url(WebParams.RDCARD_HOME_URL).build()).execute().body().string();
        // Takes the first action attribute in the page; on failure, the whole page is the
        // assertion message.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
        assertTrue(form, action.find());
        // A relative action is resolved against the home URL, and an absolute one is kept as it
        // is.
        HttpUrl target = HttpUrl.get(WebParams.RDCARD_HOME_URL).resolve(action.group(1));
        // Posts the card number and password under the field names cardNo and password.
        String answer = http.newCall(new Request.Builder().url(target)
                .post(new FormBody.Builder().add("cardNo", cardNo).add("password", password).build())
                .build()).execute().body().string();
        // The first href in the answer is the next address; for example, an answer containing
        // href="x" returns x.
        Matcher next = Pattern.compile("href=\"([^\"]+)\"").matcher(answer);
        assertTrue(answer, next.find());
        return next.group(1);
    }

    static WebResourceRequest request(String url) {
        // Only getUrl carries data; the rest describes a plain main-frame GET with no redirect,
        // gesture or headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
