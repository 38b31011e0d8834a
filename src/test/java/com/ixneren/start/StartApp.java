package com.ixneren.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.home.HomeActivity;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.ADActivity;
import com.ixneren.microbookroom.activity.GuideActivity;
import com.ixneren.microbookroom.activity.HomeNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the app as a phone's launcher does, with the server stand-in answering: the manifest's MAIN/LAUNCHER activity,
 * then each screen the app opens, on a first run (guide, Kotlin home) and on a later run (ad, home). Prints what each
 * screen shows and writes a PNG of it to screens/ in the build folder (target/screens). Not one of the tests (its name
 * is not a test's): run it with  mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private File screens;
    private int shot;
    private final Set<Dialog> reported = new HashSet<>();

    @Test
    public void start() throws Exception {
        // the build folder: the parent of the folder the tests' classes are in (target/test-classes)
        File classes = new File(StartApp.class.getClassLoader().getResource("robolectric.properties").toURI()).getParentFile();
        screens = new File(classes.getParentFile(), "screens");
        screens.mkdirs();

        System.out.println("\n=== 首次启动 (first run)");
        Activity splash = launch();
        show("splash", splash);
        GuideActivity guide = (GuideActivity) follow(splash);
        ViewPager pages = guide.findViewById(R.id.guidePages);
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            pages.setCurrentItem(i, false);
            show("guide-" + (i + 1), guide);
        }
        guide.findViewById(R.id.startBtn).performClick();
        HomeActivity home = (HomeActivity) follow(guide);
        settle(3);
        show("home-store", home);
        RecyclerView bar = bar(home);
        bar.getChildAt(0).performClick();
        settle(2);
        show("home-shelf", home);
        bar.getChildAt(2).performClick();
        settle(1);
        show("home-mine", home);

        System.out.println("\n=== 再次启动 (a later run)");
        splash = launch();
        show("splash", splash);
        Activity next = follow(splash);
        if (next instanceof ADActivity) {
            ImageView image = next.findViewById(R.id.ad_image);
            for (int i = 0; i < 100 && image.getDrawable() == null; i++) {   // the picture comes from the server
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            show("ad", next);
            for (int i = 0; i < 4; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = follow(next);
        }
        HomeNewActivity main = (HomeNewActivity) next;
        settle(3);
        show("home-new-store", main);
        main.findViewById(R.id.txt_bookshelf).performClick();
        settle(2);
        show("home-new-shelf", main);
        main.findViewById(R.id.txt_user).performClick();
        settle(1);
        show("home-new-mine", main);
        System.out.println("\nscreens written to " + screens);
    }

    /** The manifest's MAIN/LAUNCHER activity, started as the launcher starts it. */
    private static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        return Robolectric.buildActivity(type, main).setup().get();
    }

    /** The screen this one opened (waiting up to 15 s for it), started with the Intent the app built. */
    private static Activity follow(Activity from) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError(from + " opened nothing");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Lets the screen load what it asks the server for. */
    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
    }

    /** The Kotlin home's own tab bar (the store page beside it has one of the same id). */
    private static RecyclerView bar(HomeActivity home) {
        ViewGroup parent = (ViewGroup) home.findViewById(R.id.vp_content).getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getId() == R.id.rv_indicator) return (RecyclerView) parent.getChildAt(i);
        }
        throw new AssertionError("no tab bar");
    }

    /** Prints the texts the screen shows (and those of a dialog over it) and writes its PNG. */
    private void show(String name, Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        String file = String.format("%02d-%s.png", ++shot, name);
        print(activity.getClass().getSimpleName() + " (" + file + ")", root);
        png(root, file);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && unwrap(dialog) == activity && reported.add(dialog)) {
                String dialogFile = String.format("%02d-%s-dialog.png", shot, name);
                print("  dialog over it (" + dialogFile + ")", dialog.getWindow().getDecorView());
                png(dialog.getWindow().getDecorView(), dialogFile);
            }
        }
    }

    private static Object unwrap(Dialog dialog) {
        android.content.Context c = dialog.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    private static void print(String title, View root) {
        List<String> texts = new ArrayList<>();
        onScreen(root, texts);
        System.out.println("-- " + title + ": " + String.join(" | ", texts));
    }

    /** The texts of the shown views that are on the screen (not on a pager's other pages). */
    private static void onScreen(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim().replace('\n', ' ');
            if (!text.isEmpty()) out.add(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) onScreen(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private void png(View root, String file) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            android.util.DisplayMetrics m = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, m.widthPixels, m.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
