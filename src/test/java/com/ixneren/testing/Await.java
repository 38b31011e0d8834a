package com.ixneren.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import rx.Subscription;

/** Waits for what the app does on its background threads, running the main looper meanwhile. */
public final class Await {
    private Await() {
    }

    public static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Waits until the update check of a home (the Kotlin home sends it as it starts, HomeNewActivity 500 ms later, if
     * its clock gets there) is answered on the main thread: the home's subscription to it has then ended.
     */
    public static void updateChecked(Activity home) {
        until("the update check's answer", () -> {
            Field check = home.getClass().getDeclaredField("updateSub");
            check.setAccessible(true);
            Subscription sub = (Subscription) check.get(home);
            return sub == null || sub.isUnsubscribed();
        });
    }
}
