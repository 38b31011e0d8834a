package com.ixneren.microbookroom.foundation.downloader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.util.AppUtil;
import com.ixneren.microbookroom.foundation.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download of a DldModel's url into model.filePath. Made by DldManager.createTask, configured
 * with listener/notify/apkInstall, and started with setUp().
 * <p>
 * The bytes go to "filePath.tmp" first, and that file is renamed to filePath once the body has
 * been read completely. A later run of the same key resumes the .tmp file with a Range header.
 * <p>
 * State (DldState) moves PENDING → START → CONNECT → PROGRESS → COMPLETE, or ends in PAUSE, ERROR
 * or CANCELED. The worker runs on a DldDispatcher thread; every DldListener call is posted to the
 * main thread, in order.
 */
public class DldTask {
    private static final String TAG = "DldTask";
    private static final String TEMP_SUFFIX = ".tmp";
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * 进度回调的最小间隔
     */
    private static final long PROGRESS_INTERVAL_MS = 300;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes\\s+(\\d+)-(\\d+)/(\\d+|\\*)");

    private final int taskId;
    private final DldModel model;
    private final DldDispatcher dispatcher;

    private volatile DldListener listener;
    private volatile boolean notify;
    private volatile boolean apkInstall;

    private volatile int state = DldState.INVALID;
    /**
     * 0 while no stop is asked for, else DldState.PAUSE or DldState.CANCELED.
     */
    private volatile int stopRequest;
    private volatile Call call;
    private volatile long completedSize;
    private volatile long totalSize = -1;

    DldTask(int taskId, DldModel model, DldDispatcher dispatcher) {
        this.taskId = taskId;
        this.model = model;
        this.dispatcher = dispatcher;
    }

    /**
     * Replaces the listener; later events go to the new one only.
     */
    public DldTask listener(DldListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 是否在通知栏显示进度
     */
    public DldTask notify(boolean notify) {
        this.notify = notify;
        return this;
    }

    /**
     * 下载完成后是否安装（文件按 APK 处理）：opens the installer when done and makes the finished
     * notification tap-to-install.
     */
    public DldTask apkInstall(boolean apkInstall) {
        this.apkInstall = apkInstall;
        return this;
    }

    /**
     * 开始（或继续）下载. Same as DldManager.get().execTask(this); ignored while the task is already
     * queued or running.
     */
    public void setUp() {
        DldManager.get().execTask(this);
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * One of the DldState values; 4 (PROGRESS) while bytes are being received.
     */
    public int getState() {
        return state;
    }

    public DldModel getModel() {
        return model;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    /**
     * -1 while unknown (before the response, or when the server sends no length).
     */
    public long getTotalSize() {
        return totalSize;
    }

    /**
     * The partial file a paused or failed download resumes from.
     */
    public File getTempFile() {
        return new File(model.filePath + TEMP_SUFFIX);
    }

    // ---------------------------------------------------------------- package-private, for the dispatcher

    /**
     * True from PENDING until the run ends.
     */
    boolean isActive() {
        return state == DldState.PENDING || state == DldState.START
                || state == DldState.CONNECT || state == DldState.PROGRESS;
    }

    /**
     * Queued by the dispatcher: clears any old stop request and reports PENDING.
     */
    void markPending() {
        stopRequest = 0;
        changeState(DldState.PENDING);
        final DldListener l = listener;
        if (l != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    l.onPending(taskId);
                }
            });
        }
    }

    /**
     * Taken out of the queue before it ran: reports PAUSE (or drops the partial file on cancel).
     */
    void stopBeforeRun(int newState) {
        changeState(newState);
        if (newState == DldState.CANCELED) {
            deleteQuietly(getTempFile());
            removeNotification();
        } else {
            dispatchPause();
        }
    }

    /**
     * Asks a running task to stop; the worker thread notices, stops reading and reports.
     */
    void requestStop(int stopState) {
        stopRequest = stopState;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    /**
     * 下载主体，运行在 DldDispatcher 的线程上
     */
    void run(OkHttpClient client) {
        int endState;
        String error = null;
        try {
            if (stopRequest != 0) {
                endState = stopRequest;
            } else {
                changeState(DldState.START);
                final DldListener l = listener;
                if (l != null) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            l.onStart(taskId);
                        }
                    });
                }
                endState = download(client, true);
            }
        } catch (Exception e) {
            if (stopRequest != 0) {
                endState = stopRequest;
            } else {
                endState = DldState.ERROR;
                error = TextUtils.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage();
                LogUtil.d(TAG, "task " + taskId + " failed: " + error);
            }
        } finally {
            call = null;
        }
        if (endState == DldState.CANCELED) {
            deleteQuietly(getTempFile());
        }
        // The state is set before the slot is released, so once the listener hears about the
        // end, setUp() can start the task again.
        changeState(endState);
        dispatcher.finish(this);
        switch (endState) {
            case DldState.COMPLETE:
                dispatchComplete();
                break;
            case DldState.PAUSE:
                dispatchPause();
                break;
            case DldState.CANCELED:
                removeNotification();
                break;
            default:
                dispatchError(error);
                break;
        }
    }

    /**
     * Returns COMPLETE, PAUSE or CANCELED; throws on a network or file error.
     */
    private int download(OkHttpClient client, boolean allowRestart) throws IOException {
        File target = new File(model.filePath);
        File temp = getTempFile();
        File folder = target.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs() && !folder.exists()) {
            throw new IOException("cannot create folder " + folder.getAbsolutePath());
        }

        long start = temp.exists() ? temp.length() : 0;
        Request.Builder builder = new Request.Builder().url(model.url);
        if (start > 0) {
            // 断点续传
            builder.header("Range", "bytes=" + start + "-");
        }
        Call c = client.newCall(builder.build());
        call = c;
        if (stopRequest != 0) {
            c.cancel();
            return stopRequest;
        }

        Response response = c.execute();
        try {
            int code = response.code();
            if (code == 416 && start > 0 && allowRestart) {
                // The partial file does not fit the server's file any more: start over once.
                response.close();
                deleteQuietly(temp);
                return download(client, false);
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + code + (TextUtils.isEmpty(response.message()) ? "" : " " + response.message()));
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body");
            }

            boolean append = code == 206 && start > 0;
            if (append) {
                long rangeStart = parseRangeStart(response.header("Content-Range"));
                if (rangeStart >= 0 && rangeStart != start) {
                    throw new IOException("unexpected Content-Range " + response.header("Content-Range"));
                }
            } else {
                // 服务端不支持断点续传，从头下载
                start = 0;
            }
            long length = body.contentLength();
            long total = parseRangeTotal(response.header("Content-Range"));
            if (total < 0) {
                total = length >= 0 ? start + length : -1;
            }
            totalSize = total;
            completedSize = start;

            changeState(DldState.CONNECT);
            final DldListener l = listener;
            if (l != null) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        l.onConnect(taskId);
                    }
                });
            }
            // From here on the task counts as running (state 4), so callers can pause it.
            changeState(DldState.PROGRESS);
            dispatchProgress(start, total);

            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(temp, append);
            long lastReport = SystemClock.elapsedRealtime();
            long completed = start;
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    completed += read;
                    completedSize = completed;
                    if (stopRequest != 0) {
                        out.flush();
                        return stopRequest;
                    }
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        dispatchProgress(completed, total);
                    }
                }
                out.flush();
            } finally {
                closeQuietly(out);
            }
            if (stopRequest != 0) {
                return stopRequest;
            }
            if (total >= 0 && completed < total) {
                throw new IOException("connection closed at " + completed + " of " + total + " bytes");
            }
            if (total < 0) {
                totalSize = completed;
            }
            dispatchProgress(completed, totalSize);

            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target.getAbsolutePath());
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp.getAbsolutePath());
            }
            return DldState.COMPLETE;
        } finally {
            response.close();
        }
    }

    private void changeState(int newState) {
        state = newState;
    }

    private void dispatchProgress(final long completed, final long total) {
        final DldListener l = listener;
        if (l != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    l.onProgress(taskId, completed, total);
                }
            });
        }
        showNotification(percent(completed, total), "下载中");
    }

    private void dispatchComplete() {
        final long size = completedSize;
        final DldListener l = listener;
        if (l != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    l.onComplete(taskId, size);
                }
            });
        }
        showNotification(100, "下载完成");
        if (apkInstall) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    install();
                }
            });
        }
    }

    private void dispatchPause() {
        final long completed = completedSize;
        final long total = totalSize;
        final DldListener l = listener;
        if (l != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    l.onPause(taskId, completed, total);
                }
            });
        }
        showNotification(percent(completed, total), "已暂停");
    }

    private void dispatchError(final String error) {
        final DldListener l = listener;
        if (l != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    l.onError(taskId, error);
                }
            });
        }
        showNotification(percent(completedSize, totalSize), "下载失败");
    }

    /**
     * 打开系统安装界面
     */
    private void install() {
        Context context = EnvConfig.application;
        File file = new File(model.filePath);
        if (context == null || !file.exists()) {
            return;
        }
        try {
            Intent intent = AppUtil.getInstallIntent(file);
            context.startActivity(intent);
        } catch (Exception e) {
            // e.g. ActivityNotFoundException where no installer answers
            LogUtil.d(TAG, "install failed: " + e);
        }
    }

    private void showNotification(float progress, String content) {
        if (!notify) {
            return;
        }
        try {
            DldNotifier.get().show(taskId, getTitle(), progress, content, apkInstall, model.filePath);
        } catch (Exception e) {
            // A notification problem must not break the download itself.
            LogUtil.d(TAG, "notify failed: " + e);
        }
    }

    private void removeNotification() {
        if (!notify) {
            return;
        }
        try {
            DldNotifier.get().remove(taskId);
        } catch (Exception e) {
            LogUtil.d(TAG, "remove notification failed: " + e);
        }
    }

    /**
     * 通知标题：应用名，取不到时用文件名
     */
    private String getTitle() {
        Context context = EnvConfig.application;
        if (context != null) {
            try {
                CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
                if (!TextUtils.isEmpty(label)) {
                    return label.toString();
                }
            } catch (Exception ignore) {
            }
        }
        return model.name;
    }

    private static float percent(long completed, long total) {
        if (total <= 0) {
            return 0;
        }
        return Math.min(100f, completed * 100f / total);
    }

    private static void postToMain(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    /**
     * "bytes 100-199/1000" gives 100; -1 when absent or unparsable.
     */
    private static long parseRangeStart(String contentRange) {
        if (contentRange == null) {
            return -1;
        }
        Matcher m = CONTENT_RANGE.matcher(contentRange);
        return m.find() ? Long.parseLong(m.group(1)) : -1;
    }

    /**
     * "bytes 100-199/1000" gives 1000; -1 when absent, unknown ("*") or unparsable.
     */
    private static long parseRangeTotal(String contentRange) {
        if (contentRange == null) {
            return -1;
        }
        Matcher m = CONTENT_RANGE.matcher(contentRange);
        if (m.find() && !"*".equals(m.group(3))) {
            return Long.parseLong(m.group(3));
        }
        return -1;
    }

    private static void deleteQuietly(File file) {
        if (file != null && file.exists() && !file.delete()) {
            LogUtil.d(TAG, "cannot delete " + file.getAbsolutePath());
        }
    }

    private static void closeQuietly(OutputStream out) {
        try {
            out.close();
        } catch (IOException ignore) {
        }
    }
}
