package stubserver;

import java.util.concurrent.CountDownLatch;

/** What the download tests set on the server: holding back the episode files to catch a download while it runs. */
public final class BookAccess {
    private BookAccess() {
    }

    /** Episode file requests (HOST_RESOURCES/v3/audio/episode/...) wait from now on until releaseFiles(). */
    public static synchronized void holdFiles() {
        if (BookApi.gate == null) BookApi.gate = new CountDownLatch(1);
    }

    /** Lets the waiting and all later episode file requests through. */
    public static synchronized void releaseFiles() {
        CountDownLatch g = BookApi.gate;
        BookApi.gate = null;
        if (g != null) g.countDown();
    }
}
