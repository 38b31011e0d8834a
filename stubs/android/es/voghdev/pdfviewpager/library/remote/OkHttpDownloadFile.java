/* Replacement for PdfViewPager's downloader (es.voghdev.pdfviewpager.library.remote), used by RemotePDFViewPager:
 * an HTTP GET through OkHttp 3.14.9 on a background thread, written to a temporary file next to the
 * destination and renamed into place when complete. Listener calls are posted to the main thread. */
package es.voghdev.pdfviewpager.library.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Each download runs fetch on a new daemon thread. fetch writes the GET body to a ".part" temp
 * file in the destination's folder, deletes any existing destination and renames the temp file
 * into its place. The finally block removes the temp file if any step fails. Progress is reported
 * whenever at least 64 KiB have arrived since the last report, and once more at the end; total is
 * -1 when the length is unknown and is capped at Integer.MAX_VALUE. Every listener call is posted
 * to the main looper, so progress reports arrive before the success or failure call.
 */
public class OkHttpDownloadFile {

    private static final int BUFFER = 8192;
    /** Progress is reported at most once per this many bytes (plus once at the end). */
    private static final int PROGRESS_STEP = 64 * 1024;

    private static final OkHttpClient client = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DownloadFile.Listener listener;

    public OkHttpDownloadFile(DownloadFile.Listener listener) {
        this.listener = listener;
    }

    /** Starts downloading url into destinationPath; results go to the listener. */
    public void download(final String url, final String destinationPath) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, new File(destinationPath));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(url, destinationPath);
                            }
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure(e);
                            }
                        }
                    });
                }
            }
        }, "pdf-download");
        t.setDaemon(true);
        t.start();
    }

    private void fetch(String url, File dest) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        File parent = dest.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create directory " + parent);
        }
        File tmp = File.createTempFile(dest.getName() + ".", ".part", parent);
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty response for " + url);
            }
            long length = body.contentLength();
            final int total = length > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) length; // -1 when unknown
            int done = 0;
            int lastReported = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[BUFFER];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (done - lastReported >= PROGRESS_STEP) {
                        lastReported = done;
                        reportProgress(done, total);
                    }
                }
            }
            reportProgress(done, total);
            if (dest.exists() && !dest.delete()) {
                throw new IOException("cannot replace " + dest);
            }
            if (!tmp.renameTo(dest)) {
                throw new IOException("cannot move download to " + dest);
            }
        } finally {
            if (tmp.exists()) {
                //noinspection ResultOfMethodCallIgnored
                tmp.delete();
            }
        }
    }

    private void reportProgress(final int progress, final int total) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgressUpdate(progress, total);
                }
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
