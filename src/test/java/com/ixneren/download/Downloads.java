package com.ixneren.download;

import com.ixneren.onlinebookstore.bean.BookDetailBean;
import com.ixneren.onlinebookstore.bean.BookDetailJson;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.testing.Await;

import org.geometerplus.android.fbreader.FBReaderApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;
import okserver.download.db.DownloadDBManager;
import rx.Observer;
import stubserver.StubServer;

/** What the download tests share: a fresh download manager per app start, the server's answers and files. */
final class Downloads {
    private Downloads() {
    }

    /**
     * The download manager as a new start of the app finds it: the singletons of okserver are dropped, so the next
     * DownloadService.getDownloadManager() reads the tasks again from this app's database.
     */
    static DownloadManager restartApp() throws Exception {
        for (Class<?> c : new Class<?>[]{DownloadManager.class, DownloadDBManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        return DownloadService.getDownloadManager();
    }

    /** Leaves no task behind for the next test: every task is removed with its file. */
    static void clearTasks() {
        DownloadManager m = DownloadService.getDownloadManager();
        for (DownloadInfo info : m.getAllTask()) m.removeTask(info.getTaskKey(), true);
    }

    /** The book detail the store screen gets for this shId (NetWorks.getBookDetail, as BookDetailPresenter asks). */
    static BookDetailBean bookDetail(String shId) {
        List<BookDetailJson> out = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        new NetWorks(WebParams.SERVER_URL);
        NetWorks.getBookDetail(FBReaderApplication.token, 0, shId, new Observer<BookDetailJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                errors.add(e);
            }

            @Override
            public void onNext(BookDetailJson json) {
                out.add(json);
            }
        });
        Await.until("the book detail of " + shId, () -> !out.isEmpty() || !errors.isEmpty());
        if (!errors.isEmpty()) throw new AssertionError(errors.get(0));
        return out.get(0).getObject();
    }

    static DownloadInfo awaitState(String taskKey, int state) {
        DownloadManager m = DownloadService.getDownloadManager();
        Await.until("task " + taskKey + " in state " + state,
                () -> m.getDownloadInfo(taskKey) != null && m.getDownloadInfo(taskKey).getState() == state);
        return m.getDownloadInfo(taskKey);
    }

    /** How many requests the server got whose address contains this text. */
    static long requests(String part) {
        synchronized (StubServer.log) {
            return StubServer.log.stream().filter(l -> l.contains(part)).count();
        }
    }

    static byte[] serverFile(String path) throws Exception {
        return Files.readAllBytes(new File(StubServer.DIR, "files/" + path).toPath());
    }

    static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }
}
