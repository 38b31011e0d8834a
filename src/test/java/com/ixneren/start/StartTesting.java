package com.ixneren.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.login.GlobalUpdateDialog;
import com.ixneren.login.LoginResult;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.foundation.view.dialog.GlobalLoadingDialog;
import com.ixneren.reader.ReaderBizManager;
import com.ixneren.testing.Await;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import stubserver.StubServer;

/** What the start tests share: a fresh state, the launcher, following the screens the app starts, waiting, logging in. */
final class StartTesting {
    private StartTesting() {
    }

    /**
     * The server back to its sample data and the app's process-wide state as a fresh start has it (the JVM keeps the
     * UserInfoManager, ReaderBizManager and dialog singletons and the application's static flags from test to test).
     */
    static void freshState() throws Exception {
        StubServer.reset();
        for (Class<?> one : new Class<?>[]{UserInfoManager.class, ReaderBizManager.class, GlobalUpdateDialog.class,
                GlobalLoadingDialog.class}) {
            Field instance = one.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        UserInfoManager.get().listenFrontBack(RuntimeEnvironment.getApplication());
        FBReaderApplication.noWifiEnable = false;
        ShadowToast.reset();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity as the launcher does. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull("the manifest has no launcher", launcher);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        return Robolectric.buildActivity(type, main).setup();
    }

    /** The screen an activity started (waiting for its background work), started with that Intent as the system would. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        Await.until(type.getSimpleName() + " is started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    /** The Intent of the screen an activity started at once; it must be of the given class. */
    static Intent opened(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets n seconds pass on the main thread, one second at a time (so that timers re-posting themselves run). */
    static void seconds(int n) {
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The app has been started before: the first-run date is set. */
    static void laterRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("phone", Context.MODE_PRIVATE).edit()
                .putString("first_install_date", "2026-01-05 10:00:00").commit();
    }

    /** Logs in through UserInfoManager as the login screen does. */
    static void loggedInAs(String account, String pwd) {
        List<LoginResult> out = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        Observable<LoginResult> call = UserInfoManager.get().loginCheck(account, pwd);
        call.subscribe(out::add, errors::add);
        Await.until("the login answer", () -> !out.isEmpty() || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty() && out.get(0).success);
        UserInfoManager.get().loginSuccess(out.get(0).result);
        Await.until("the login is stored", () -> UserInfoManager.get().isLogin());
    }

    /** Lays a view out at a phone's size, so that lists create their rows. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The first shown view under root whose text is text. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits (laying root out meanwhile) until a view with this text shows, and returns it. */
    static View shows(View root, String text) {
        View[] found = new View[1];
        Await.until("\"" + text + "\" shows", () -> {
            layout(root);
            return (found[0] = withText(root, text)) != null;
        });
        return found[0];
    }

    /** The texts shown under root, in order (what the user reads on the screen). */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) out.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
