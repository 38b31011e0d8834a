/*
 * Runs downloads on a small thread pool. Each one is tracked as a DownloadInfo in a list guarded
 * by this object's lock and mirrored to a database. addTask and restartTask call enqueue, which
 * cancels any earlier worker, marks the task WAITING and submits runTask. runTask waits for the
 * earlier worker to stop, marks DOWNLOADING, and download streams the response to the file, then
 * ends in finish or fail. pauseTask and removeTask cancel the worker under the same lock. finish
 * and fail check the worker's cancelled flag under that lock, so a stopped run cannot overwrite
 * the newer state.
 */
package okserver.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.WebParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okserver.download.db.DownloadDBManager;
import okserver.listener.DownloadListener;

import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * 下载管理（本项目修改过的 okserver）。
 * <p>
 * Tasks are keyed by taskKey. At most {@link #MAX_RUNNING} download at once, the others wait in
 * WAITING. Files are written to targetFolder/fileName, where targetFolder is the folder set by
 * {@link #setTargetFolder(String)} at the time of addTask. A pause keeps the partial file and a
 * restart continues it with a Range header. Every task is kept in the SQLite table of
 * {@link DownloadDBManager}, so getAllTask() lists it again after an app restart; a task that was
 * waiting or downloading then comes back as PAUSE.
 * <p>
 * Listener callbacks run on the main thread; onProgress also reports each state change.
 * <p>
 * The flag of addTask says where the address comes from when the request is null:
 * 1 (cloud e-book) and 3 (online store e-book): the book resource address built from the
 * BookInfoNew's shId and kind with the current token, see {@link #getBookDownloadUrl(BookInfoNew)};
 * 2 (cloud audio chapter) and 4 (online store audio chapter): ChapterInfoNew.getDownloadUrl();
 * 5 (LAN e-book) and 6 (LAN audio chapter) pass their own request.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * These values live in DownloadInfo.state and are saved to the database, so changing them
     * affects stored tasks.
     */
    public static final int NONE = 0;         //无状态
    public static final int WAITING = 1;      //等待
    public static final int DOWNLOADING = 2;  //下载中
    public static final int PAUSE = 3;        //暂停
    public static final int FINISH = 4;       //完成
    public static final int ERROR = 5;        //错误

    /** 同时下载的最大任务数 */
    public static final int MAX_RUNNING = 3;

    /** Progress callbacks are sent at most this often while bytes arrive. */
    private static final long PROGRESS_INTERVAL_MS = 300;

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built manager.
     */
    private static volatile DownloadManager instance;

    /**
     * Guarded by this monitor. Each read or change happens inside a synchronized method or block,
     * and oldest tasks come first.
     */
    private final List<DownloadInfo> tasks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;
    private final DownloadDBManager db;
    /**
     * Read by addTask when it builds a task's path. Changing it later does not move existing
     * tasks.
     */
    private String targetFolder;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) instance = new DownloadManager();
            }
        }
        return instance;
    }

    private DownloadManager() {
        // findContext can return null. Then there is no database, so tasks are neither stored nor
        // restored, and defaultFolder falls back to external storage.
        Context context = findContext();
        db = context != null ? DownloadDBManager.getInstance(context) : null;
        targetFolder = defaultFolder(context);
        // A fixed pool of MAX_RUNNING threads with an unbounded queue. Extra tasks wait in the
        // queue while their state is WAITING. Idle threads end after 30 seconds.
        executor = new ThreadPoolExecutor(MAX_RUNNING, MAX_RUNNING, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "okserver-download-" + count.incrementAndGet());
                // Daemon threads do not keep the process alive.
                t.setDaemon(true);
                return t;
            }
        });
        executor.allowCoreThreadTimeOut(true);
        // Runs during construction, so the first getInstance call already lists the stored tasks.
        restoreTasks();
    }

    // ------------------------------------------------------------------ public API

    public String getTargetFolder() {
        return targetFolder;
    }

    /** 下载目录，对之后 addTask 的任务有效 */
    public void setTargetFolder(String targetFolder) {
        // A null or empty folder is ignored, and the current one is kept.
        if (!TextUtils.isEmpty(targetFolder)) this.targetFolder = targetFolder;
    }

    /** The task with this key, or null. */
    public synchronized DownloadInfo getDownloadInfo(String taskKey) {
        // A linear search that returns the first match. Keys stay unique because addTask reuses an
        // existing task for a known key.
        if (taskKey == null) return null;
        for (DownloadInfo info : tasks) {
            if (taskKey.equals(info.getTaskKey())) return info;
        }
        return null;
    }

    /** A copy of the task list, oldest first (safe to iterate on any thread). */
    public synchronized List<DownloadInfo> getAllTask() {
        return new ArrayList<>(tasks);
    }

    /**
     * 添加下载任务并开始（或排队）。
     *
     * @param fileName 文件名，空时取地址最后一段（flag 1、3 且无请求、有 kind 时为 shId.kind）
     * @param taskKey  任务的唯一标识
     * @param data     调用方的数据（BookInfoNew / ChapterInfoNew），getData() 原样返回；
     *                 its book or chapter path is filled in with the target file when still empty
     * @param request  下载请求；null 时按 flag 从 data 生成地址
     * @param listener 回调，可为 null（之后可用 DownloadInfo.setListener 设置）
     * @param flag     1..6, see the class comment
     */
    public void addTask(String fileName, String taskKey, Serializable data, BaseRequest request,
                        DownloadListener listener, int flag) {
        if (taskKey == null) {
            Log.e(TAG, "addTask without a taskKey ignored");
            return;
        }
        final DownloadInfo info;
        final boolean isNew;
        // The lookup and the insert are done under one lock, so two calls with the same key cannot
        // both create a task.
        synchronized (this) {
            DownloadInfo old = getDownloadInfo(taskKey);
            isNew = old == null;
            if (isNew) {
                info = new DownloadInfo();
                info.setTaskKey(taskKey);
                info.setCreatedAt(System.currentTimeMillis());
                tasks.add(info);
            } else {
                info = old;
                if (listener != null) info.setListener(listener);
                // A task that is waiting or downloading only gets the new listener. Its data,
                // request, flag and path are left unchanged.
                if (info.getState() == WAITING || info.getState() == DOWNLOADING) {
                    // Already under way: keep it running.
                    return;
                }
            }
            // Passing a null listener keeps the listener the task already has.
            info.setListener(listener != null ? listener : info.getListener());
            info.setData(data);
            info.setRequest(request);
            info.setFlag(flag);
            String url = request != null ? request.getBaseUrl() : getUrlFromData(data, flag);
            info.setUrl(url);
            if (TextUtils.isEmpty(fileName)) {
                // A store book with shId "A1" and kind "EPUB" gives "A1.epub". Otherwise the last
                // part of the address is used, without its query: ".../a/ch1.mp3?t=1" gives
                // "ch1.mp3".
                fileName = request == null && (flag == 1 || flag == 3) && data instanceof BookInfoNew
                        ? bookFileName((BookInfoNew) data, taskKey) : fileNameFromUrl(url, taskKey);
            }
            String path = new File(targetFolder, fileName).getAbsolutePath();
            // A finished task has its file deleted and its counters zeroed. A task whose path has
            // changed has only its counters zeroed, and the old file stays.
            if (!isNew && (info.getState() == FINISH || !path.equals(info.getTargetPath()))) {
                // A finished task added again is downloaded again from the start.
                resetProgress(info, info.getState() == FINISH);
            }
            info.setTargetFolder(targetFolder);
            info.setFileName(fileName);
            info.setTargetPath(path);
            // Writes the path into the caller's object only if that object's path is empty.
            fillDataPath(data, path);
            enqueue(info);
        }
        // Posted after the lock is released. onAdd fires only for a new task, and onProgress
        // reports the WAITING state.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener l = info.getListener();
                if (l == null) return;
                if (isNew) l.onAdd(info);
                l.onProgress(info);
            }
        });
    }

    /** 暂停：等待中或下载中的任务变为 PAUSE，已下载的部分保留 */
    public void pauseTask(String taskKey) {
        final DownloadInfo info;
        synchronized (this) {
            info = getDownloadInfo(taskKey);
            if (info == null) return;
            // Paused, finished, failed and idle tasks are left as they are.
            if (info.getState() != WAITING && info.getState() != DOWNLOADING) return;
            // Cancelling stops the worker, and the partial file is kept for a later resume.
            if (info.task != null) info.task.cancel();
            info.setState(PAUSE);
            info.setNetworkSpeed(0);
            persist(info);
        }
        postProgress(info);
    }

    public void pauseAllTask() {
        // Works on a copy, so each pauseTask takes the lock for itself.
        for (DownloadInfo info : getAllTask()) {
            pauseTask(info.getTaskKey());
        }
    }

    /**
     * 开始 / 继续：暂停、出错或未开始的任务从已下载的位置继续；已完成的任务重新下载；
     * 等待中或下载中的任务不受影响。
     */
    public void restartTask(String taskKey) {
        final DownloadInfo info;
        synchronized (this) {
            info = getDownloadInfo(taskKey);
            if (info == null) return;
            if (info.getState() == WAITING || info.getState() == DOWNLOADING) return;
            // A finished task has its file deleted and its counters zeroed, so it downloads again
            // from byte 0.
            if (info.getState() == FINISH) resetProgress(info, true);
            enqueue(info);
        }
        postProgress(info);
    }

    /** 移除任务，保留文件 */
    public void removeTask(String taskKey) {
        removeTask(taskKey, false);
    }

    /** 移除任务；isDeleteFile 为 true 时同时删除（部分）文件 */
    public void removeTask(String taskKey, boolean isDeleteFile) {
        final DownloadInfo info;
        synchronized (this) {
            info = getDownloadInfo(taskKey);
            if (info == null) return;
            // The task is removed from the list first, so any later lookup by this key misses it.
            tasks.remove(info);
            if (info.task != null) {
                // The worker deletes the file in its own finally block, after it has stopped
                // writing.
                info.task.deleteFileOnStop = isDeleteFile;
                info.task.cancel();
            }
            info.setState(NONE);
            info.setNetworkSpeed(0);
            // The database row is deleted too, so the task does not come back after a restart.
            if (db != null) db.delete(taskKey);
        }
        // Runs outside the lock. It also covers a task with no worker.
        if (isDeleteFile) deleteFile(info.getTargetPath());
        final DownloadListener l = info.getListener();
        if (l != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onRemove(info);
                }
            });
        }
    }

    /**
     * 在线书城电子书的下载地址：HOST_RESOURCES/v3/book/download/{shId}/{kind}?token={token}，
     * kind in lower case (e.g. "epub"). Null when the book has no shId.
     */
    public static String getBookDownloadUrl(BookInfoNew book) {
        // Returns null when there is no book or no shId. A missing kind or token becomes an empty
        // string.
        if (book == null || TextUtils.isEmpty(book.getBookShId())) return null;
        String kind = book.getBookKind() == null ? "" : book.getBookKind().toLowerCase();
        String token = FBReaderApplication.token == null ? "" : FBReaderApplication.token;
        return WebParams.HOST_RESOURCES + "/v3/book/download/" + book.getBookShId() + "/" + kind + "?token=" + token;
    }

    // ------------------------------------------------------------------ internals

    /** Called with the lock held: queues a new run of the task in WAITING. */
    private void enqueue(final DownloadInfo info) {
        // The cancelled worker is passed to the new one, so runTask can wait for it to stop before
        // it touches the same file.
        DownloadTask old = info.task;
        if (old != null) old.cancel();
        final DownloadTask t = new DownloadTask(info, old);
        info.task = t;
        info.setState(WAITING);
        info.setNetworkSpeed(0);
        persist(info);
        t.future = executor.submit(new Runnable() {
            @Override
            public void run() {
                runTask(t);
            }
        });
    }

    private void runTask(DownloadTask t) {
        // started is set before anything else. The cancelled check below then ends a task that was
        // stopped while queued.
        t.started = true;
        try {
            if (t.cancelled) return;
            // Waits until the previous run for this task has finished writing the file.
            if (t.previous != null) t.previous.awaitDone();
            synchronized (this) {
                // Checked again under the lock, because a pause may have come in while this run
                // was waiting.
                if (t.cancelled) return;
                t.info.setState(DOWNLOADING);
            }
            postProgress(t.info);
            download(t);
        } catch (RuntimeException e) {
            // Any unexpected runtime error ends in ERROR through onError, not onNetWorkError.
            fail(t, false, "下载失败", e);
        } finally {
            // Deletion happens here, after download returns, so no write can happen after the file
            // is removed.
            if (t.deleteFileOnStop) deleteFile(t.info.getTargetPath());
            t.markDone();
        }
    }

    private void download(DownloadTask t) {
        DownloadInfo info = t.info;
        BaseRequest request = info.getRequest();
        if (request == null) {
            // The address is rebuilt from the data on every run, so a store book's address uses
            // the token that is current at that moment.
            String url = getUrlFromData(info.getData(), info.getFlag());
            if (TextUtils.isEmpty(url)) {
                fail(t, false, "下载地址为空", new IllegalArgumentException("No download address for task " + info.getTaskKey()));
                return;
            }
            info.setUrl(url);
            request = OkGo.get(url);
        }
        if (TextUtils.isEmpty(info.getTargetPath())) {
            fail(t, false, "文件路径为空", new IllegalArgumentException("No target path for task " + info.getTaskKey()));
            return;
        }
        File file = new File(info.getTargetPath());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        // Resumes from the size of the file. A file of 400 bytes leads to a request with "Range:
        // bytes=400-".
        long start = file.exists() ? file.length() : 0;
        long knownTotal = info.getTotalLength();
        // If the known total is already on disk, it finishes without a request.
        if (knownTotal > 0 && start == knownTotal) {
            // The whole file is already there.
            finish(t, start);
            return;
        }
        // A file longer than the known total cannot be resumed, so it is deleted and the download
        // starts over.
        if (knownTotal > 0 && start > knownTotal) {
            file.delete();
            start = 0;
        }

        Response response = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            Call call;
            // Locks the request while Range is added, the call is built and Range is removed. The
            // stored request never keeps a Range for later runs.
            synchronized (request) {
                if (start > 0) {
                    request.headers("Range", "bytes=" + start + "-");
                } else {
                    request.removeHeader("Range");
                }
                try {
                    call = request.getCall();
                } finally {
                    request.removeHeader("Range");
                }
            }
            t.call = call;
            // Covers a cancel that came in after the call was built but before it was executed.
            if (t.cancelled) {
                call.cancel();
                return;
            }
            response = call.execute();
            int code = response.code();
            // A 416 answer to a Range request means nothing is left past the bytes on disk, so the
            // file counts as complete.
            if (code == 416 && start > 0) {
                // Nothing left after the bytes we have.
                finish(t, start);
                return;
            }
            if (!response.isSuccessful()) {
                fail(t, false, "下载失败，服务器返回" + code,
                        new IOException("HTTP " + code + " " + response.message() + " for " + info.getUrl()));
                return;
            }
            ResponseBody body = response.body();
            if (body == null) {
                fail(t, false, "下载失败，服务器无数据", new IOException("Empty body for " + info.getUrl()));
                return;
            }
            // Appends only on 206. A 200 carries the whole file, so it is written again from byte
            // 0. For example, at 400 bytes a 206 of 600 gives a total of 1000, while a 200 of 1000
            // also gives 1000 but starts from 0.
            boolean append = start > 0 && code == 206;
            if (!append) start = 0;
            long length = body.contentLength();
            // An unknown body length gives -1. Progress then stays 0 until finish sets it to 1.
            long total = length >= 0 ? start + length : -1;
            info.setTotalLength(total);
            info.setDownloadLength(start);
            info.setProgress(total > 0 ? start / (float) total : 0f);
            try {
                out = new FileOutputStream(file, append);
            } catch (IOException e) {
                // Wrapped, so the catch below can tell a disk failure (onError) from a network
                // failure (onNetWorkError).
                throw new DownloadTask.FileWriteException(e);
            }
            if (t.cancelled) return;
            in = body.byteStream();
            byte[] buffer = new byte[8192];
            long downloaded = start;
            long lastTime = System.currentTimeMillis();
            long lastBytes = downloaded;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked on each buffer. A cancelled run returns and leaves the partial file for
                // a resume.
                if (t.cancelled) return;
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    throw new DownloadTask.FileWriteException(e);
                }
                downloaded += n;
                info.setDownloadLength(downloaded);
                if (total > 0) info.setProgress(Math.min(1f, downloaded / (float) total));
                long now = System.currentTimeMillis();
                if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                    // The speed is measured over the time since the last report. For example,
                    // 150000 bytes in 300 ms gives 500000 bytes per second.
                    info.setNetworkSpeed((downloaded - lastBytes) * 1000 / (now - lastTime));
                    lastTime = now;
                    lastBytes = downloaded;
                    postProgress(t);
                }
            }
            try {
                // Closed here so that a failed final write counts as a file error. Setting out to
                // null stops the finally block from closing it again.
                out.close();
                out = null;
            } catch (IOException e) {
                throw new DownloadTask.FileWriteException(e);
            }
            if (t.cancelled) return;
            // A body that ends before the expected total counts as a network failure, so a restart
            // resumes from the bytes already written.
            if (total > 0 && downloaded < total) {
                fail(t, true, "网络异常", new IOException("Connection closed after " + downloaded + " of " + total + " bytes"));
                return;
            }
            finish(t, downloaded);
        } catch (DownloadTask.FileWriteException e) {
            fail(t, false, "文件写入失败", (Exception) e.getCause());
        } catch (IOException e) {
            // Connection refused, unknown host, timeout, reset: the task stays for a later restart.
            fail(t, true, "网络异常", e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (response != null) closeQuietly(response);
            // Clears the call once the run has ended.
            t.call = null;
        }
    }

    private void finish(DownloadTask t, long length) {
        final DownloadInfo info = t.info;
        synchronized (this) {
            // A paused or removed run exits here, so its PAUSE or NONE state stands.
            if (t.cancelled) return;
            info.setDownloadLength(length);
            // The total becomes the bytes on disk, which also fills in a total that was unknown.
            info.setTotalLength(length);
            info.setProgress(1f);
            info.setNetworkSpeed(0);
            info.setState(FINISH);
            // Clearing task marks the task as having no worker.
            info.task = null;
            persist(info);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener l = info.getListener();
                if (l == null) return;
                // The final FINISH state is reported first, then onFinish.
                l.onProgress(info);
                l.onFinish(info);
            }
        });
    }

    /** Ends the run in ERROR; a network failure calls onNetWorkError, any other onError. */
    private void fail(DownloadTask t, final boolean network, final String msg, final Exception e) {
        final DownloadInfo info = t.info;
        synchronized (this) {
            // As in finish, a cancelled run leaves the newer state as it is.
            if (t.cancelled) return;
            info.setNetworkSpeed(0);
            info.setState(ERROR);
            info.task = null;
            persist(info);
        }
        Log.w(TAG, "task " + info.getTaskKey() + ": " + msg, e);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener l = info.getListener();
                if (l == null) return;
                // ERROR is reported through onProgress before the error callback itself.
                l.onProgress(info);
                if (network) {
                    l.onNetWorkError(info);
                } else {
                    l.onError(info, msg, e);
                }
            }
        });
    }

    /** A progress callback from a running download, dropped if the run was stopped meanwhile. */
    private void postProgress(final DownloadTask t) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener l = t.info.getListener();
                // Dropped if the run was cancelled or the state has moved on from DOWNLOADING. A
                // late report therefore cannot undo a pause.
                if (l != null && !t.cancelled && t.info.getState() == DOWNLOADING) l.onProgress(t.info);
            }
        });
    }

    /** A state change callback (waiting, downloading, pause). */
    private void postProgress(final DownloadInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener l = info.getListener();
                // Unlike the task overload above, this one is always delivered.
                if (l != null) l.onProgress(info);
            }
        });
    }

    private void persist(DownloadInfo info) {
        // When no Context was found, db is null and nothing is saved.
        if (db != null) db.replace(info);
    }

    private static void resetProgress(DownloadInfo info, boolean deleteFile) {
        // totalLength goes back to 0, so download's checks against the known total are skipped on
        // the next run.
        if (deleteFile) deleteFile(info.getTargetPath());
        info.setProgress(0f);
        info.setDownloadLength(0);
        info.setTotalLength(0);
        info.setNetworkSpeed(0);
    }

    /** Loads the stored tasks; unfinished ones come back as PAUSE (ERROR stays ERROR). */
    private void restoreTasks() {
        if (db == null) return;
        for (DownloadInfo info : db.getAll()) {
            int state = info.getState();
            if (state != FINISH) {
                // No worker survives a restart, so a task that was waiting or downloading comes
                // back as PAUSE until it is restarted.
                if (state == WAITING || state == DOWNLOADING) info.setState(PAUSE);
                File file = info.getTargetPath() == null ? null : new File(info.getTargetPath());
                // The byte count comes from the file on disk. With 300 bytes and a stored total of
                // 1200, progress is 0.25.
                long have = file != null && file.exists() ? file.length() : 0;
                info.setDownloadLength(have);
                long total = info.getTotalLength();
                info.setProgress(total > 0 ? Math.min(1f, have / (float) total) : 0f);
                // The row is rewritten only when the state has changed.
                if (state != info.getState()) db.replace(info);
            }
            info.setNetworkSpeed(0);
            tasks.add(info);
        }
    }

    /** The address for a task without a request, by flag and then by the data's type. */
    private static String getUrlFromData(Serializable data, int flag) {
        if (data instanceof ChapterInfoNew) {
            // For a chapter, the chapter's own address is used whatever the flag.
            return ((ChapterInfoNew) data).getDownloadUrl();
        }
        if (data instanceof BookInfoNew) {
            BookInfoNew book = (BookInfoNew) data;
            // Flags 1 and 3, or a book with no stored address, use the built store address. Other
            // flags use the book's own address.
            if (flag == 1 || flag == 3 || TextUtils.isEmpty(book.getDownloadUrl())) {
                return getBookDownloadUrl(book);
            }
            return book.getDownloadUrl();
        }
        // Any other data gives null, and download then fails with "下载地址为空".
        return null;
    }

    /** Sets the book or chapter path to the target file when the caller left it empty. */
    private static void fillDataPath(Serializable data, String path) {
        if (data instanceof ChapterInfoNew) {
            ChapterInfoNew chapter = (ChapterInfoNew) data;
            if (TextUtils.isEmpty(chapter.getChapterPath())) chapter.setChapterPath(path);
        } else if (data instanceof BookInfoNew) {
            BookInfoNew book = (BookInfoNew) data;
            if (TextUtils.isEmpty(book.getBookPath())) book.setBookPath(path);
        }
    }

    /** The file name of a store book: shId plus the kind in lower case, else the task key. */
    private static String bookFileName(BookInfoNew book, String taskKey) {
        String kind = book.getBookKind() == null ? "" : book.getBookKind().toLowerCase();
        // Without both a shId and a kind, the task key is used as the file name.
        if (TextUtils.isEmpty(book.getBookShId()) || TextUtils.isEmpty(kind)) return taskKey;
        return book.getBookShId() + "." + kind;
    }

    private static String fileNameFromUrl(String url, String taskKey) {
        if (!TextUtils.isEmpty(url)) {
            String path = url;
            // The query is cut off first, so a "/" inside it does not count as a path separator.
            int q = path.indexOf('?');
            if (q >= 0) path = path.substring(0, q);
            int slash = path.lastIndexOf('/');
            String name = slash >= 0 ? path.substring(slash + 1) : path;
            if (!TextUtils.isEmpty(name)) return name;
        }
        // An empty address, or one that ends in "/", falls back to the task key.
        return taskKey;
    }

    private static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        // A missing file is not an error. Only a failed delete is logged.
        if (file.exists() && !file.delete()) Log.w(TAG, "cannot delete " + path);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) return;
        try {
            // Close errors are ignored because the outcome of the run has already been decided.
            c.close();
        } catch (Exception ignored) {
        }
    }

    private static Context findContext() {
        // Tries the OkGo context first, then EnvConfig.application, then the current Application
        // through reflection.
        Context c = OkGo.getInstance().getContext();
        if (c == null) c = EnvConfig.application;
        if (c == null) {
            try {
                // If the reflection fails, the error is ignored and the context stays null.
                c = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception ignored) {
            }
        }
        return c;
    }

    /** 默认下载目录：应用外部文件目录下的 download（不可用时为内部文件目录下的 download） */
    private static String defaultFolder(Context context) {
        File dir = null;
        if (context != null) {
            try {
                // getExternalFilesDir returns null when external storage is not available, and the
                // internal files folder is used instead.
                dir = context.getExternalFilesDir("download");
            } catch (RuntimeException ignored) {
            }
            if (dir == null) dir = new File(context.getFilesDir(), "download");
        } else {
            // With no Context, it falls back to a download folder at the root of external storage.
            dir = new File(Environment.getExternalStorageDirectory(), "download");
        }
        // The path ends with a separator. new File(folder, name) accepts it either way.
        return dir.getAbsolutePath() + File.separator;
    }
}
