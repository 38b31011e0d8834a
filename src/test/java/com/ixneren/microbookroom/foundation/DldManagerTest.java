/*
 * Runs the downloader against a small HTTP server on the loopback address. One test downloads a
 * whole file into a chosen folder and checks the callback order and the bytes written. The other
 * pauses a slowly served download midway and checks that no finished file appears. A Recorder
 * listener notes the callbacks. waitFor idles the main looper so callbacks posted there are
 * delivered, and it polls until the wanted one shows up. The server is created and started before
 * each test and stopped after it.
 */
package com.ixneren.microbookroom.foundation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixneren.microbookroom.foundation.downloader.DldListener;
import com.ixneren.microbookroom.foundation.downloader.DldManager;
import com.ixneren.microbookroom.foundation.downloader.DldModel;
import com.ixneren.microbookroom.foundation.downloader.DldTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DldManagerTest {

    /**
     * The body is 256 KiB, filled with (byte)(i * 31) so that the bytes vary. A dropped or shifted
     * chunk then changes the content that assertArrayEquals compares; for example, index 9 gives
     * 279, which is stored as 23.
     */
    private static final byte[] BODY = new byte[256 * 1024];

    static {
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 31);
    }

    private HttpServer server;
    private String baseUrl;

    /** Records the callbacks a task gives, in order. */
    private static class Recorder implements DldListener {
        final List<String> events = new ArrayList<>();
        long lastCompleted;

        public void onPending(int id) { events.add("pending"); }
        public void onStart(int id) { events.add("start"); }
        public void onConnect(int id) { events.add("connect"); }
        public void onProgress(int id, long completed, long total) {
            // Progress is listed once however often it fires, so the order check does not depend
            // on chunk timing, while lastCompleted keeps the latest byte count.
            if (!events.contains("progress")) events.add("progress");
            lastCompleted = completed;
        }
        public void onComplete(int id, long size) { events.add("complete:" + size); }
        public void onPause(int id, long completed, long total) { events.add("pause"); }
        public void onError(int id, String error) { events.add("error"); }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 asks for the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/book.pdf", exchange -> {
            // Passing the length sends a Content-Length of 262144, so the total is known to the
            // client.
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        // sends the same body slowly, so that a pause lands in the middle
        server.createContext("/slow.pdf", exchange -> {
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // 262144 / 4096 gives 64 chunks at 20 ms each, about 1.3 s in all. This leaves
                // time for a pause, and the ignored exception covers the client dropping the
                // connection.
                for (int off = 0; off < BODY.length; off += 4096) {
                    out.write(BODY, off, 4096);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        // The URL uses the port the server actually bound, read back after start.
        baseUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void waitFor(Recorder recorder, String event) throws InterruptedException {
        // The 500 rounds of 20 ms give each wait about 10 s. A prefix match lets "complete" find
        // "complete:262144".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : recorder.events) {
                if (e.startsWith(event)) return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + event + " in " + recorder.events);
    }

    @Test
    public void downloadsAFileIntoItsFolder() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "books");
        DldModel model = new DldModel.Builder().url(baseUrl + "/book.pdf").folder(folder.getPath()).name("book.pdf").build();
        Recorder recorder = new Recorder();
        // setUp on the task starts it. The listener is attached first so that the pending callback
        // is recorded.
        DldManager.get().createTask(model).listener(recorder).setUp();

        waitFor(recorder, "complete");
        // The exact order is pending, start, connect, progress, then complete with the full 262144
        // bytes.
        assertEquals("[pending, start, connect, progress, complete:" + BODY.length + "]", recorder.events.toString());
        assertArrayEquals(BODY, Files.readAllBytes(new File(folder, "book.pdf").toPath()));
    }

    @Test
    public void pauseStopsTheDownload() throws Exception {
        // No folder or name is given here, so the check at the end uses whatever filePath the
        // builder set.
        DldModel model = new DldModel.Builder().url(baseUrl + "/slow.pdf").build();
        Recorder recorder = new Recorder();
        DldTask task = DldManager.get().createTask(model).listener(recorder);
        task.setUp();

        waitFor(recorder, "progress");
        assertEquals(4, task.getState());
        DldManager.get().pause(task.getTaskId());
        waitFor(recorder, "pause");

        assertEquals(6, task.getState());
        // The last progress count below 262144 shows the pause stopped the transfer before the
        // end.
        assertTrue(recorder.lastCompleted < BODY.length);
        assertTrue(!new File(model.filePath).exists());
    }
}
