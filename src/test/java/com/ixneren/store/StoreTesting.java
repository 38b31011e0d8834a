package com.ixneren.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.login.LoginResult;
import com.ixneren.login.UserInfoManager;
import com.ixneren.testing.Await;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;

import okserver.download.DownloadManager;
import okserver.download.db.DownloadDBManager;
import rx.Observable;
import stubserver.Data;
import stubserver.StubServer;

/** What the store tests share: logging in, opening screens as the app opens them, reading lists and texts. */
final class StoreTesting {
    private StoreTesting() {
    }

    /** The device is on Wi-Fi, so downloads and playing start without the mobile-data question. */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The download manager as a new start of the app finds it (its singletons are dropped, as the download tests do),
     * so tasks of an earlier test do not leak into this one.
     */
    static void freshDownloads() throws Exception {
        for (Class<?> c : new Class<?>[]{DownloadManager.class, DownloadDBManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Logs in as reader01 through the account server, as the login screen does. */
    static void login() {
        LoginResult result = first(UserInfoManager.get().loginCheck("reader01", "read2024"));
        if (!result.success) throw new AssertionError(result.errorText);
        UserInfoManager.get().loginSuccess(result.result);
        Await.until("the login", () -> UserInfoManager.get().isLogin());
    }

    static void logout() {
        if (UserInfoManager.get().isLogin()) UserInfoManager.get().offline();
    }

    static <T> T first(Observable<T> call) {
        List<T> out = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        call.subscribe(out::add, errors::add);
        Await.until("the server's answer", () -> !out.isEmpty() || !errors.isEmpty());
        if (!errors.isEmpty()) throw new AssertionError(errors.get(0));
        return out.get(0);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen the activity started last (as the app built its Intent). */
    static <T extends Activity> T openStarted(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no screen started");
        if (!screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        return open(screen, next);
    }

    /** The list's own rows (without the pull header and load-more footer). */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(ListView list) {
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** Taps row i of the list's own rows (after the pull header). */
    static void clickRow(ListView list, int i) {
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The text a row of a RecyclerView shows in one of its views (the row bound as the list binds it). */
    static String rowText(RecyclerView list, int position, int textId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return text(holder.itemView, textId);
    }

    /** Taps a view of a RecyclerView row: the row on screen, or the row bound as the list binds it. */
    static void clickInRow(RecyclerView list, int position, int viewId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            RecyclerView.Adapter adapter = list.getAdapter();
            holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
        }
        holder.itemView.findViewById(viewId).performClick();
    }

    /** The load-more footer of an XListView: tapping it loads the next page while load-more is on. */
    static View footer(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        return a.getView(a.getCount() - 1, null, list);
    }

    /** Whether the list offers to load more (its footer is shown and tappable). */
    static boolean offersMore(ListView list) {
        return footer(list).hasOnClickListeners();
    }

    /** How many requests of this kind the app has sent since the server's reset ("GET /book/search"). */
    static long sent(String methodAndPath) {
        synchronized (StubServer.log) {
            return StubServer.log.stream().filter(l -> l.startsWith(methodAndPath)).count();
        }
    }

    /** Waits for another such request and its answer to reach the screen. */
    static void awaitMore(String methodAndPath, long before) {
        Await.until(methodAndPath, () -> sent(methodAndPath) > before);
    }

    /** Adds n rows to a table of the server's data: copies of one sample row with new ids, changed as given. */
    static void more(String table, long sampleId, int n, BiConsumer<JSONObject, Integer> change) {
        for (int i = 1; i <= n; i++) {
            JSONObject row = new JSONObject(new HashMap<>(Data.find(table, "id", sampleId)));
            row.put("id", 1000 + i);
            change.accept(row, i);
            Data.add(table, row);
        }
    }

    /** Loads more at the list's end, a page at a time, until all rows are shown; then it offers no more. */
    static void pagesToTheEnd(ListView list, int pageSize, int all) {
        for (int shown = pageSize; shown < all; shown += pageSize) {
            int rows = shown;
            Await.until(rows + " rows", () -> count(list) == rows);
            assertTrue(offersMore(list));
            footer(list).performClick();
        }
        Await.until("all " + all + " rows", () -> count(list) == all);
        assertFalse(offersMore(list));
    }
}
