/*
 * Drives the login manager against the stub account server. A wrong password is refused with an
 * error text and the right one is accepted. After that the success event reaches the event bus,
 * the token is kept, and the server maps it to user 10001. Logout followed by offline clears the
 * login, and the server no longer knows the token. The helper first blocks on each Observable
 * until it emits or fails, so every step sees the server's answer before the next call.
 */
package com.ixneren.microbookroom.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixneren.login.LoginResult;
import com.ixneren.login.UserInfoManager;
import com.ixneren.testing.Await;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import stubserver.AccountApiAccess;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerTest {

    @Before
    public void setUp() throws Exception {
        // Accounts and tokens live in the stub server between tests, so each test starts from a
        // reset server.
        StubServer.reset();
    }

    private static <T> T first(Observable<T> call) {
        List<T> out = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        // Values and errors are collected separately, so the wait below ends on either one.
        call.subscribe(out::add, errors::add);
        Await.until("the server's answer", () -> !out.isEmpty() || !errors.isEmpty());
        // A failed call becomes an assertion failure carrying the error, instead of an index error
        // on the empty value list.
        if (!errors.isEmpty()) throw new AssertionError(errors.get(0));
        return out.get(0);
    }

    @Test
    public void logsInWithAccountAndPasswordKeepsTheTokenAndLogsOut() {
        UserInfoManager users = UserInfoManager.get();
        List<String> events = new ArrayList<>();
        // The observer is registered before any login, so the event posted by loginSuccess cannot
        // be missed.
        LiveEventBus.get().with("login_success", String.class).observeForever(events::add);

        LoginResult refused = first(users.loginCheck("reader01", "wrong"));
        assertFalse(refused.success);
        assertEquals("账号或密码错误", refused.errorText);

        LoginResult accepted = first(users.loginCheck("reader01", "read2024"));
        assertTrue(accepted.success);
        // The test waits for the bus event only after handing the accepted result to loginSuccess.
        users.loginSuccess(accepted.result);
        Await.until("login_success", () -> !events.isEmpty());
        assertTrue(users.isLogin());
        assertEquals(accepted.result.token, users.getUserToken(true));
        assertEquals("10001", AccountApiAccess.userIdOf(users.getUserToken(true)));

        first(users.logout());
        users.offline();
        assertFalse(users.isLogin());
        // The old token is checked against the server after logout, so a token kept only on the
        // client side would still fail here.
        assertNull(AccountApiAccess.userIdOf(accepted.result.token));
    }
}
