package okserver.download;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/**
 * One run of one download (package-private). A pause, restart or remove cancels the run: the flag is
 * set, the HTTP call is cancelled, and the worker leaves the task's state to whoever cancelled it.
 */
class DownloadTask {

    final DownloadInfo info;
    /** The run this one replaces; its worker is waited for so that two never write one file. */
    final DownloadTask previous;
    volatile boolean cancelled;
    /** Set by the worker as its first step. */
    volatile boolean started;
    /** Set by removeTask(key, true): the worker deletes the file again when it stops. */
    volatile boolean deleteFileOnStop;
    volatile Call call;
    Future<?> future;
    private final CountDownLatch done = new CountDownLatch(1);

    DownloadTask(DownloadInfo info, DownloadTask previous) {
        this.info = info;
        this.previous = previous;
    }

    void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) c.cancel();
        Future<?> f = future;
        // A run that never started will not count down by itself. (cancelled is set before started
        // is read here, and the worker sets started before it reads cancelled.)
        if (f != null && f.cancel(false) && !started) markDone();
    }

    void markDone() {
        done.countDown();
    }

    /** Waits (at most a few seconds) until the worker of this run has stopped. */
    void awaitDone() {
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A failure while writing the target file, told apart from network failures. */
    static class FileWriteException extends RuntimeException {
        FileWriteException(IOException cause) {
            super(cause.getMessage(), cause);
        }
    }
}
