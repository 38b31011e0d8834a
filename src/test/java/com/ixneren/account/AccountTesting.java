package com.ixneren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixneren.login.LoginResult;
import com.ixneren.login.UserInfoManager;
import com.ixneren.testing.Await;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import stubserver.StubServer;

/** What the account tests share: a fresh server and account state, typing, clicking, waiting. */
final class AccountTesting {
    private AccountTesting() {
    }

    /**
     * The server back to its sample data, and an account state as a freshly started app has it: the JVM keeps the
     * UserInfoManager singleton from test to test, so it is dropped and made again the way the Application makes it.
     */
    static void freshState() throws Exception {
        StubServer.reset();
        dropUserInfoManager();
        UserInfoManager.get().listenFrontBack(RuntimeEnvironment.getApplication());
        ShadowToast.reset();
    }

    /** After a test: the next test's Application makes its own UserInfoManager, as a new process would. */
    static void dropUserInfoManager() throws Exception {
        Field instance = UserInfoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The first item a call emits, waiting while the main looper runs. */
    static <T> T first(Observable<T> call) {
        List<T> out = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        call.subscribe(out::add, errors::add);
        Await.until("the server's answer", () -> !out.isEmpty() || !errors.isEmpty());
        if (!errors.isEmpty()) throw new AssertionError(errors.get(0));
        return out.get(0);
    }

    /** Logs in through UserInfoManager as the login screen does (remembering the typed account). */
    static void loggedInAs(String account, String pwd) {
        LoginResult result = first(UserInfoManager.get().loginCheck(account, pwd));
        assertTrue(result.errorText, result.success);
        result.result.account.userId = account;
        result.result.account.cipher = pwd;
        UserInfoManager.get().loginSuccess(result.result);
        Await.until("the login is stored", () -> UserInfoManager.get().isLogin());
    }

    /** Starts a screen with the Intent the app built (or a plain one), as far as resumed and drawn. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent != null ? intent
                : new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The Intent of the next screen this one started; it must be of the given class. */
    static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        assertNotNull("no field " + id, field);
        field.setText(text);
    }

    static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        assertTrue("view " + id + " is disabled", view.isEnabled());
        view.performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Waits for a toast with this text. */
    static void toastShown(String text) {
        Await.until("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the SMS button shows the countdown and is disabled. */
    static void countdownRuns(View root, int id) {
        TextView button = root.findViewById(id);
        Await.until("the 60 s countdown", () -> button.getText().toString().matches("\\((60|59)\\)重新获取") && !button.isEnabled());
    }

    /** The first view under root whose text is text (a list row, a page's button). */
    static View withText(View root, String text) {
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

    /** The content of the dialog fragment shown under this tag (its class's simple name), once it shows. */
    static View dialog(FragmentActivity activity, String tag) {
        Await.until("the dialog " + tag, () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing();
        });
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .getWindow().getDecorView();
    }

    static boolean showing(FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing();
    }

    /** Clicks the row of a list that shows this text, once the list has it. */
    static void clickRow(RecyclerView list, String text) {
        Await.until("a row " + text, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return withText(list, text) != null;
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                list.getChildAt(i).performClick();
                return;
            }
        }
    }

    /** The texts of a list's rows, in order. */
    static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            out.add(child instanceof TextView ? ((TextView) child).getText().toString()
                    : ((TextView) child.findViewById(com.ixneren.microbookroom.R.id.tv_name)).getText().toString());
        }
        return out;
    }

    /** The page (direct child of a pager or list) holding a view with this id. */
    static View pageWith(ViewGroup pager, int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) return pager.getChildAt(i);
        }
        throw new AssertionError("no page with view " + id);
    }
}
