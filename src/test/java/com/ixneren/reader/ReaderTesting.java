package com.ixneren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.login.LoginResult;
import com.ixneren.login.UserInfoManager;
import com.ixneren.testing.Await;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import stubserver.StubServer;

/** What the reader tests share: a fresh server and account, logging in, opening screens, lists and gestures. */
final class ReaderTesting {
    private ReaderTesting() {
    }

    /**
     * The server back to its sample data and the state of a freshly started app: the JVM keeps the UserInfoManager and
     * ReaderBizManager singletons from test to test (with the preferences of the first test's Application), so they
     * are dropped and made again the way the Application makes them.
     */
    static void freshState() throws Exception {
        StubServer.reset();
        drop(UserInfoManager.class);
        drop(ReaderBizManager.class);
        UserInfoManager.get().listenFrontBack(RuntimeEnvironment.getApplication());
        ShadowToast.reset();
    }

    static void drop(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Logs reader01 (user id 10001, the owner of its rows on the server) in through the account server. */
    static void login() {
        List<LoginResult> out = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        UserInfoManager.get().loginCheck("reader01", "read2024").subscribe(out::add, errors::add);
        Await.until("the login answer", () -> !out.isEmpty() || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());
        UserInfoManager.get().loginSuccess(out.get(0).result);
        Await.until("the login is stored", () -> UserInfoManager.get().isLogin());
    }

    /** The first value a call emits, waiting while the main looper runs. */
    static <T> T first(Observable<T> call) {
        List<T> out = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        call.subscribe(out::add, errors::add);
        Await.until("the server's answer", () -> !out.isEmpty() || !errors.isEmpty());
        if (!errors.isEmpty()) throw new AssertionError(errors.get(0));
        return out.get(0);
    }

    /** A plain screen to start others from, as the app's screens do. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts a screen with the Intent the app built, as far as resumed. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The Intent of the next screen started from this one; it must be of the given class. */
    static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets posted work, frames and animations run with the clock moving. */
    static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lays a list out on a phone-sized screen so its rows exist as views. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Scrolls a list to its last row and pushes the refresh layout around it up from the bottom (load more). */
    static void loadMore(View refreshLayout, RecyclerView list) {
        list.scrollToPosition(count(list) - 1);
        layout(refreshLayout);
        settle(300);
        layout(refreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        float y = refreshLayout.getHeight() - 5;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** How many requests the server got whose "METHOD path?query" contains all the parts. */
    static int requests(String... parts) {
        int n = 0;
        synchronized (StubServer.log) {
            for (String line : StubServer.log) {
                boolean all = true;
                for (String p : parts) all &= line.contains(p);
                if (all) n++;
            }
        }
        return n;
    }
}
