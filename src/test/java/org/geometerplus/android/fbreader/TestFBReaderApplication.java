package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;

import com.ixneren.login.UserInfoManager;
import com.ixneren.testing.Await;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The app's Application as the tests run it: the server stand-in is started first, and the native library folder,
 * which a device sets and Robolectric leaves empty (Fresco's loader reads it), is filled in. When a test ends, the
 * update check of every home it started has been answered: a late answer would show the update dialog in the next
 * test's setup.
 */
public class TestFBReaderApplication extends FBReaderApplication implements TestLifecycleApplication {
    private final List<Activity> started = new ArrayList<>();
    /** Whether the old home had the application check, and what UserInfoManager held then. */
    private boolean checked;
    private Object beforeCheck;

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                started.add(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void checkUpdate() {
        checked = true;
        beforeCheck = heldResult();
        super.checkUpdate();
    }

    /** The update result UserInfoManager holds (a new one comes with each answer). */
    private static Object heldResult() {
        try {
            Field held = UserInfoManager.class.getDeclaredField("updateResult");
            held.setAccessible(true);
            return held.get(UserInfoManager.get());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        for (Activity activity : started) {
            if (hasUpdateCheck(activity)) Await.updateChecked(activity);
        }
        if (checked) Await.until("the update check's answer", () -> heldResult() != beforeCheck);
    }

    private static boolean hasUpdateCheck(Activity activity) {
        try {
            activity.getClass().getDeclaredField("updateSub");
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }
}
