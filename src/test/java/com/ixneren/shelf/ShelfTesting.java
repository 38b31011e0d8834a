package com.ixneren.shelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.login.LoginResult;
import com.ixneren.login.UserInfoManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.download.OnlineBookstoreDownload;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.BookDetailBean;
import com.ixneren.onlinebookstore.bean.EpisodesBean;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okserver.download.DownloadInfo;
import okserver.download.DownloadService;
import rx.Observable;
import stubserver.Data;

/** What the shelf tests share: logging in, waiting with the clock running, finding rows, pulling to refresh. */
final class ShelfTesting {
    private ShelfTesting() {
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts a screen with the Intent the app builds (null: the plain launch), to be closed by closeAll(). */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        started.add(c);
        return c.setup().get();
    }

    /**
     * Destroys the screens a test started, so their event bus observers (tied to their lifecycle) do not answer the
     * next test's events.
     */
    static void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen already finished by the app
            }
        }
        started.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs reader01 in through the account server and returns the token. */
    static String login() {
        UserInfoManager users = UserInfoManager.get();
        LoginResult result = first(users.loginCheck("reader01", "read2024"));
        users.loginSuccess(result.result);
        return users.getUserToken(true);
    }

    static void logout() {
        UserInfoManager.get().offline();
    }

    /** Removes every download task the manager holds (it outlives a test). */
    static void clearDownloads() {
        for (DownloadInfo info : DownloadService.getDownloadManager().getAllTask()) {
            DownloadService.getDownloadManager().removeTask(info.getTaskKey(), true);
        }
    }

    /** Starts a store download of a book of the sample data, as the book detail's download button does. */
    static void downloadBook(long id) {
        JSONObject b = Data.find("books", "id", id);
        BookDetailBean bean = new BookDetailBean();
        bean.setId(id);
        bean.setShId(b.getString("shId"));
        bean.setName(b.getString("name"));
        bean.setAuthor(b.getString("author"));
        bean.setCoverImgUrl(b.getString("coverImgUrl"));
        new OnlineBookstoreDownload().download(false, b.getString("bookType"), bean, null, null, RuntimeEnvironment.getApplication());
    }

    /** Starts the download of an episode, as the audio detail's download does with the address the server gave. */
    static void downloadEpisode(long audioId, long episodeId) {
        JSONObject a = Data.find("audios", "id", audioId);
        JSONObject e = Data.find("episodes", "id", episodeId);
        AudioDetailBean audio = new AudioDetailBean();
        audio.setId(audioId);
        audio.setShId(a.getString("shId"));
        audio.setName(a.getString("name"));
        audio.setAnnouncer(a.getString("announcer"));
        audio.setCoverImgUrl(a.getString("coverImgUrl"));
        EpisodesBean episode = new EpisodesBean();
        episode.setId(episodeId);
        episode.setAudioId(audioId);
        episode.setShId(e.getString("shId"));
        episode.setName(e.getString("name"));
        String url = WebParams.HOST_RESOURCES + "/v3/audio/episode/download/" + a.getString("shId") + "/"
                + e.getString("shId") + "?token=" + FBReaderApplication.token;
        new OnlineBookstoreDownload().insertAudioIntoDB(audio, episode, url);
    }

    /** The state of a download task, or -1 when there is none. */
    static int state(String taskKey) {
        DownloadInfo info = DownloadService.getDownloadManager().getDownloadInfo(taskKey);
        return info == null ? -1 : info.getState();
    }

    static <T> T first(Observable<T> call) {
        List<T> out = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        call.subscribe(out::add, errors::add);
        until("the server's answer", () -> !out.isEmpty() || !errors.isEmpty());
        if (!errors.isEmpty()) throw new AssertionError(errors.get(0));
        return out.get(0);
    }

    /** Waits for background work, running the main looper with its clock moving (layout frames, animations). */
    static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets posted work and a few frames run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Every view of a type under root, in layout order. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), type, out);
        }
    }

    /** The nearest enclosing view of a type. */
    static <T extends View> T ancestor(View v, Class<T> type) {
        for (Object p = v.getParent(); p != null; p = ((View) p).getParent()) {
            if (type.isInstance(p)) return type.cast(p);
            if (!(p instanceof View)) break;
        }
        throw new AssertionError("no " + type.getSimpleName() + " around " + v);
    }

    /** The texts of a given text view id in the rows a list shows. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(id);
            if (t instanceof TextView) out.add(((TextView) t).getText().toString());
        }
        return out;
    }

    /** The row of a list whose text view {@code id} reads {@code text}. */
    static View row(ViewGroup list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(id);
            if (t instanceof TextView && text.equals(((TextView) t).getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list, id));
    }

    static int rows(RecyclerView list) {
        return list.getChildCount();
    }

    /** A finger pulling the view down from its top (pull to refresh), released far below. */
    static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 605, 0));
    }

    /** A finger pushing the view up from its bottom (load more). */
    static void pushUp(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 5;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** The view of a dialog fragment shown under its class name (TipDialog, BatchManagerDialog ...). */
    static View dialog(FragmentActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null || f.getDialog() == null || !f.getDialog().isShowing()) {
            throw new AssertionError(tag + " is not showing");
        }
        return f.getDialog().getWindow().getDecorView();
    }

    /** Answers the "use mobile data?" question with "允许本次" when the app asks it (no wifi). */
    static void allowMobileDataOnce() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.findViewById(com.ixneren.microbookroom.R.id.wifi_dialog_negative) != null) {
            d.findViewById(com.ixneren.microbookroom.R.id.wifi_dialog_negative).performClick();
        }
    }

    static boolean showing(FragmentActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing();
    }
}
