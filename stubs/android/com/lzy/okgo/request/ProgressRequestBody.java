/* Part of the OkGo 2.x stand-in (com.lzy.okgo.request): a request body wrapper that reports upload
 * progress to AbsCallback.upProgress on the main thread (at most about every 200 ms, and at the end). */
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps another body and counts the bytes it writes into OkHttp's sink. For each report it posts
 * upProgress with progress = written / total and speed = bytes per second since writeTo began.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody delegate;
    private final AbsCallback callback;
    private final Handler main;

    public ProgressRequestBody(RequestBody delegate, AbsCallback callback, Handler main) {
        this.delegate = delegate;
        this.callback = callback;
        this.main = main;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        final long start = System.nanoTime() / 1000000L;
        Sink counting = new ForwardingSink(sink) {
            long written;
            long lastReport;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                long now = System.nanoTime() / 1000000L;
                if (now - lastReport >= 200 || written == total) {
                    lastReport = now;
                    report(written, total, now - start);
                }
            }
        };
        BufferedSink buffered = Okio.buffer(counting);
        delegate.writeTo(buffered);
        buffered.flush();
    }

    private void report(final long current, final long total, long elapsedMs) {
        final float progress = total > 0 ? current * 1.0f / total : 0f;
        final long speed = elapsedMs > 0 ? current * 1000 / elapsedMs : current;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.upProgress(current, total, progress, speed);
            }
        });
    }
}
