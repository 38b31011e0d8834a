/* Stand-in for xUtils 2 HttpHandler (com.lidroid.xutils.http), written from this app's calls: getState,
 * cancel, isCancelled, getRequestCallBack and the nested State enum (value(), valueOf(int)).
 * One handler runs one request on an HttpUtils worker thread with a synchronous OkHttp 3.14.9 call;
 * with a target file it downloads the body into that file (resuming with a Range header when asked).
 * All RequestCallBack methods are posted to the main thread (Handler(Looper.getMainLooper())). */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** The state with this value; unknown values give FAILURE. */
        public static State valueOf(int value) {
            for (State s : values()) {
                if (s.value == value) return s;
            }
            return FAILURE;
        }
    }

    private static Handler mainHandler;

    private final OkHttpClient client;
    private final Request request;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private volatile RequestCallBack<T> callBack;

    private State state = State.WAITING;
    private boolean cancelled;
    private Call call;

    /**
     * @param target null for a plain request (result is the body as a String), else the file to download to
     *               (result is the File).
     */
    public HttpHandler(OkHttpClient client, Request request, String target, boolean autoResume,
                       boolean autoRename, RequestCallBack<T> callBack) {
        this.client = client;
        this.request = request;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    private static synchronized Handler main() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    /**
     * Stops the request (a running transfer is aborted, a waiting one never starts) and posts onCancelled.
     * Does nothing once the request has succeeded or failed, or when already cancelled.
     */
    public void cancel() {
        Call c;
        synchronized (this) {
            if (cancelled || state == State.SUCCESS || state == State.FAILURE) return;
            cancelled = true;
            state = State.CANCELLED;
            c = call;
        }
        if (c != null) c.cancel();
        main().post(new Runnable() {
            @Override
            public void run() {
                RequestCallBack<T> cb = callBack;
                if (cb != null) cb.onCancelled();
            }
        });
    }

    private synchronized boolean moveTo(State s) {
        if (cancelled || state == State.SUCCESS || state == State.FAILURE) return false;
        state = s;
        return true;
    }

    /** Posts an event unless the request has been cancelled by the time it runs. */
    private void deliver(final Event<T> event) {
        main().post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) return;
                RequestCallBack<T> cb = callBack;
                if (cb != null) event.fire(cb);
            }
        });
    }

    private interface Event<T> {
        void fire(RequestCallBack<T> cb);
    }

    private void fail(final HttpException error, final String msg) {
        if (!moveTo(State.FAILURE)) return;
        final String m = msg == null ? "" : msg;
        deliver(new Event<T>() {
            @Override
            public void fire(RequestCallBack<T> cb) {
                cb.onFailure(error, m);
            }
        });
    }

    private void succeed(final ResponseInfo<T> info) {
        if (!moveTo(State.SUCCESS)) return;
        deliver(new Event<T>() {
            @Override
            public void fire(RequestCallBack<T> cb) {
                cb.onSuccess(info);
            }
        });
    }

    /**
     * Only download progress reaches onLoading here, always with isUploading false, unlike xUtils
     * 2, which also reports the upload progress of request bodies with isUploading true.
     */
    private void loading(final long total, final long current) {
        if (!moveTo(State.LOADING)) return;
        deliver(new Event<T>() {
            @Override
            public void fire(RequestCallBack<T> cb) {
                cb.onLoading(total, current, false);
            }
        });
    }

    private Response executeCall(Request r) throws IOException {
        Call c = client.newCall(r);
        synchronized (this) {
            if (cancelled) throw new IOException("Canceled");
            call = c;
        }
        return c.execute();
    }

    private static String reason(Response response) {
        String m = response.message();
        if (m != null && !m.isEmpty()) return m;
        if (response.code() == 404) return "Not Found";
        return "HTTP " + response.code();
    }

    @Override
    public void run() {
        if (!moveTo(State.STARTED)) return;
        deliver(new Event<T>() {
            @Override
            public void fire(RequestCallBack<T> cb) {
                cb.onStart();
            }
        });
        try {
            if (target == null) {
                runRequest();
            } else {
                runDownload();
            }
        } catch (Throwable t) {
            if (isCancelled()) return;
            String msg = t.getMessage() != null ? t.getMessage() : t.toString();
            fail(new HttpException(t), msg);
        }
    }

    @SuppressWarnings("unchecked")
    private void runRequest() throws IOException {
        Response response = executeCall(request);
        try {
            if (!response.isSuccessful()) {
                String msg = reason(response);
                fail(new HttpException(response.code(), msg), msg);
                return;
            }
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            succeed(new ResponseInfo<T>(response, (T) text, false));
        } finally {
            response.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void runDownload() throws IOException {
        File file = new File(target);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();

        long existing = autoResume && file.isFile() ? file.length() : 0;
        Response response;
        if (existing > 0) {
            response = executeCall(request.newBuilder().header("Range", "bytes=" + existing + "-").build());
            if (response.code() == 416) {
                // The range does not fit the remote file any more: download it again from the start.
                response.close();
                existing = 0;
                response = executeCall(request);
            }
        } else {
            response = executeCall(request);
        }
        try {
            if (!response.isSuccessful()) {
                String msg = reason(response);
                fail(new HttpException(response.code(), msg), msg);
                return;
            }
            boolean append = existing > 0 && response.code() == 206;
            if (!append) existing = 0;
            ResponseBody body = response.body();
            long length = body == null ? -1 : body.contentLength();
            long total = length >= 0 ? existing + length : -1;
            long current = existing;
            int rate = rateMs();
            loading(total, current);
            long lastReport = System.nanoTime() / 1000000L;
            if (body != null) {
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (isCancelled()) return;
                        out.write(buf, 0, n);
                        current += n;
                        long now = System.nanoTime() / 1000000L;
                        if (now - lastReport >= rate) {
                            lastReport = now;
                            loading(total, current);
                        }
                    }
                    out.flush();
                } finally {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            } else if (!append) {
                new FileOutputStream(file, false).close();
            }
            if (isCancelled()) return;
            loading(total >= 0 ? total : current, current);
            File result = autoRename ? rename(file, response) : file;
            succeed(new ResponseInfo<T>(response, (T) result, false));
        } finally {
            response.close();
        }
    }

    private int rateMs() {
        RequestCallBack<T> cb = callBack;
        return cb == null ? 1000 : cb.getRate();
    }

    /** Renames the file to the name in Content-Disposition, if there is a plain one; else keeps it. */
    private static File rename(File file, Response response) {
        String cd = response.header("Content-Disposition");
        if (cd == null) return file;
        int i = cd.toLowerCase().indexOf("filename=");
        if (i < 0) return file;
        String name = cd.substring(i + "filename=".length());
        int semi = name.indexOf(';');
        if (semi >= 0) name = name.substring(0, semi);
        name = name.trim();
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        if (name.isEmpty() || name.equals(".") || name.equals("..") || name.indexOf('/') >= 0
                || name.indexOf('\\') >= 0) {
            return file;
        }
        File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
        if (renamed.equals(file.getAbsoluteFile())) return file;
        if (renamed.exists()) renamed.delete();
        return file.renameTo(renamed) ? renamed : file;
    }
}
