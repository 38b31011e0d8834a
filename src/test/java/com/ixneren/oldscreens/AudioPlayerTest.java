/*
 * Exercises the old audio player on a book whose three chapters are stored as downloaded files.
 * setUp writes the book and chapters to the database, creates MediaPlayerService directly, and
 * registers its binder for the bind intent. It then starts MediaPlayerActivity on the book. Tests
 * press buttons, drag the seek bar and use the chapter list. They read playback through the same
 * binder and the service's static currCapterPos. The shadowed decoder gives every file one minute,
 * so the shown times are fixed, and the main looper is idled after each action so posted work
 * runs.
 */
package com.ixneren.oldscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.MediaPlayerActivity;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.music.MediaPlaybackActivity;
import com.ixneren.microbookroom.service.MediaPlayerService;
import com.ixneren.microbookroom.utils.DBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The old audio player (MediaPlayerActivity bound to MediaPlayerService) on a book's downloaded chapters. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * One minute, which the activity shows as a total time of 01:00.
     */
    private static final long CHAPTER_MS = 60000;

    private ServiceController<MediaPlayerService> service;
    private ActivityController<MediaPlayerActivity> controller;
    private MediaPlayerActivity activity;
    private BookInfoNew book;
    /**
     * The binder from onBind is kept, so tests query the very service the activity is bound to.
     */
    private MediaPlayerService.Stub binder;

    @Before
    public void setUp() throws Exception {
        // The device's decoder: every chapter file plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) CHAPTER_MS, 0));
        Application app = RuntimeEnvironment.getApplication();
        book = new BookInfoNew();
        book.setBookId("9001");
        book.setBookName("夜行者");
        book.setBookType(1);
        // The book and its chapters use state 4, the same value the chapter queries in the tests
        // ask for.
        book.setBookState(4);
        DBUtils.getInstance().addBook(book);
        for (int i = 1; i <= 3; i++) {
            // Each file holds four bytes, matching setFileSize(4). The content does not matter
            // because the shadowed decoder supplies the duration.
            File file = new File(app.getFilesDir(), "9001-" + i + ".wav");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3, (byte) i});
            }
            ChapterInfoNew chapter = new ChapterInfoNew();
            chapter.setBookId("9001");
            chapter.setChapterId("c" + i);
            chapter.setChapterName("第" + i + "集");
            chapter.setChapterPath(file.getPath());
            chapter.setFileSize(4);
            chapter.setChapterState(4);
            DBUtils.getInstance().addChapterInfo(chapter);
        }
        // Android creates the service the activity starts and binds: here the test creates it and hands its binder over.
        service = Robolectric.buildService(MediaPlayerService.class).create();
        Intent bind = new Intent(app, MediaPlayerService.class);
        binder = (MediaPlayerService.Stub) service.get().onBind(bind);
        // When the activity calls bindService with this intent, Robolectric hands back this
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MediaPlayerService.class), binder);

        Intent intent = new Intent(app, MediaPlayerActivity.class);
        intent.putExtra("mBookInfo", book);
        intent.putExtra("isTheSameBook", false);
        controller = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        activity = controller.get();
        // Idling lets the binding and the opening of the book run before any test looks at the
        // player.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The activity goes through pause, stop and destroy before the service is destroyed.
        controller.pause().stop().destroy();
        service.destroy();
    }

    private MediaPlayerService.Stub player() {
        return binder;
    }

    /**
     * Each click is followed by an idle, so handlers the click posts have run before the next
     * assertion.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsPausesSkipsAndSeeksThroughTheDownloadedChapters() {
        assertEquals("夜行者", ((TextView) activity.findViewById(R.id.tv_now_play_music_name)).getText().toString());
        // Opening the book starts playback at once on chapter 0.
        assertTrue(player().isPlaying());
        assertEquals(0, MediaPlayerService.currCapterPos);
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.totaltime)).getText().toString());

        click(R.id.pause);
        assertFalse(player().isPlaying());
        // The same pause button toggles playback back on.
        click(R.id.pause);
        assertTrue(player().isPlaying());

        click(R.id.next);
        assertEquals(1, MediaPlayerService.currCapterPos);
        click(R.id.next);
        click(R.id.next);
        // With three chapters at positions 0 to 2, next on the last chapter keeps position 2.
        assertEquals("the last chapter stays", 2, MediaPlayerService.currCapterPos);
        click(R.id.prev);
        assertEquals(1, MediaPlayerService.currCapterPos);

        // the user drags the bar to the middle (the seeks are throttled to one per 250 ms of uptime)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drag is replayed through the bar's own listener as start, change and stop. progress
        // 500 is expected to land on 30000 ms, half of 60000.
        SeekBar bar = activity.findViewById(android.R.id.progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 500, true);
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CHAPTER_MS / 2, player().getPosition());
        // After 2.5 s more of playback the position is about 32500 ms, shown truncated to whole
        // seconds as 00:32.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:32", ((TextView) activity.findViewById(R.id.currenttime)).getText().toString());
    }

    @Test
    public void theChapterListPlaysATappedChapterAndDeletesInEditMode() {
        ((ViewPager) activity.findViewById(R.id.vp_list_music)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The first ListView found under the pager is taken as the chapter list.
        ListView list = findList(activity.findViewById(R.id.vp_list_music));
        assertEquals(3, list.getAdapter().getCount());

        // Tapping row 2 plays the third chapter.
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MediaPlayerService.currCapterPos);
        assertTrue(player().isPlaying());

        // This chapter shares the id c1 with the book's first chapter but belongs to book 9002.
        // The assertion below shows deletion matches the book too.
        ChapterInfoNew sameIdElsewhere = new ChapterInfoNew();
        sameIdElsewhere.setBookId("9002");
        sameIdElsewhere.setChapterId("c1");
        sameIdElsewhere.setChapterState(4);
        DBUtils.getInstance().addChapterInfo(sameIdElsewhere);
        click(R.id.listen_edit);
        assertEquals("完成", ((TextView) activity.findViewById(R.id.tv_edit)).getText().toString());
        // In edit mode a tap opens a confirmation dialog instead of playing, and its positive
        // button deletes the row.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Deleting row 0 leaves two chapters in the database and removes the chapter's file from
        // disk.
        assertEquals(2, DBUtils.getInstance().getChaptersByBookId("9001", 4).size());
        assertEquals("another book's chapter of the same id stays", 1, DBUtils.getInstance().getChaptersByBookId("9002", 4).size());
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "9001-1.wav").exists());
        assertEquals(2, list.getAdapter().getCount());
        // the chapter playing (第3集) moved up one place
        assertEquals(1, MediaPlayerService.currCapterPos);
        assertEquals("第3集", player().getBookMedias().get(1).getChapterName());
    }

    @Test
    public void deletingThePlayingChapterLoadsTheNextAndDeletingTheLastRemovesTheBook() {
        ((ViewPager) activity.findViewById(R.id.vp_list_music)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = findList(activity.findViewById(R.id.vp_list_music));
        click(R.id.listen_edit);

        // Deleting the chapter that is playing moves the next one to position 0. That chapter is
        // loaded, so its total time shows, but it is not started.
        deleteRow(list, 0);
        assertEquals(0, MediaPlayerService.currCapterPos);
        assertEquals("第2集", player().getBookMedias().get(0).getChapterName());
        assertFalse("the next chapter is loaded, not started", player().isPlaying());
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.totaltime)).getText().toString());

        deleteRow(list, 0);
        deleteRow(list, 0);
        // After all three rows are gone, the list is empty, the total time resets to 00:00, and
        // the book record itself is removed.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.totaltime)).getText().toString());
        assertEquals(null, DBUtils.getInstance().getBookInfobyBookId("9001"));
    }

    @Test
    public void aBookWithoutChaptersLeavesTheBookPlayingToPause() {
        // This book has no chapters in the database, so openBook returns -1.
        BookInfoNew empty = new BookInfoNew();
        empty.setBookId("9003");
        empty.setBookType(1);
        assertEquals(-1, player().openBook(empty, 0));
        // The failed open leaves the current book playing.
        assertTrue(player().isPlaying());

        click(R.id.pause);
        assertFalse(player().isPlaying());
        // The chapter list still belongs to book 9001, at the chapter that was playing.
        assertEquals("第1集", player().getBookMedias().get(MediaPlayerService.currCapterPos).getChapterName());
    }

    @Test
    public void theServiceStopsWhenItsTaskIsSwipedAway() {
        // Removing the task with a null intent cancels the status notification and makes the
        // service stop itself.
        service.get().onTaskRemoved(null);
        assertEquals(null, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MediaPlayerService.PLAYBACKSERVICE_STATUS));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // tearDown destroys the activity, then the service
    }

    @Test
    public void theStatusBarControlReopensThePlayerOnTheBookPlaying() {
        Application app = RuntimeEnvironment.getApplication();
        // The status notification posted while playing carries a content intent that resolves to
        // MediaPlaybackActivity.
        Notification status = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MediaPlayerService.PLAYBACKSERVICE_STATUS);
        Intent control = shadowOf(status.contentIntent).getSavedIntent();
        assertEquals(MediaPlaybackActivity.class.getName(), app.getPackageManager().resolveActivity(control, 0).activityInfo.name);
        ActivityController<MediaPlaybackActivity> viewer = Robolectric.buildActivity(MediaPlaybackActivity.class, control).setup();
        // That activity finishes at once and starts MediaPlayerActivity with the playing book and
        // isTheSameBook set to true.
        assertTrue(viewer.get().isFinishing());
        Intent next = shadowOf(viewer.get()).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9001", ((BookInfoNew) next.getSerializableExtra("mBookInfo")).getBookId());
        assertTrue(next.getBooleanExtra("isTheSameBook", false));
    }

    /**
     * Taps a row and confirms the deletion, so edit mode must already be on.
     */
    private void deleteRow(ListView list, int position) {
        list.performItemClick(null, position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search that returns the first ListView under root, or null when there is none.
     */
    private static ListView findList(View root) {
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
