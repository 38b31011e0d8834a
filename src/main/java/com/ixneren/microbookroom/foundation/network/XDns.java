/*
 * Resolves host names through the system resolver on a shared pool of daemon threads, while the
 * calling thread waits for at most the timeout given to the constructor. Each failure, including
 * timeout, interruption or a resolver error, reaches the caller as UnknownHostException.
 */
package com.ixneren.microbookroom.foundation.network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dns;

/**
 * Dns.SYSTEM with a time limit. The system resolver cannot be interrupted and may block far
 * longer than OkHttp's connect timeout, so the lookup runs on a helper thread and the caller
 * gives up with UnknownHostException once the timeout passes.
 */
public class XDns implements Dns {
    /**
     * Numbers the pool threads so that each one gets a distinct name.
     */
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
    /**
     * Shared by every XDns. Idle threads end after 60 s.
     */
    private static final ExecutorService EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // The SynchronousQueue holds no tasks and the pool has no thread cap, so a lookup
            // never waits in a queue: it takes an idle thread or a new one is made here, and one
            // hung lookup never holds up another.
            Thread t = new Thread(r, "XDns-" + THREAD_COUNT.incrementAndGet());
            // Daemon threads, so a lookup that is still stuck never keeps the process from
            // exiting.
            t.setDaemon(true);
            return t;
        }
    });

    private final long timeout;
    private final TimeUnit unit;

    public XDns(long timeout, TimeUnit unit) {
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        // A null name fails like an unresolvable one, before any thread is used.
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        Future<List<InetAddress>> future = EXECUTOR.submit(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                return Dns.SYSTEM.lookup(hostname);
            }
        });
        try {
            // For example, XDns(5, TimeUnit.SECONDS) returns or throws within about 5 s, however
            // long the helper thread stays blocked.
            return future.get(timeout, unit);
        } catch (TimeoutException e) {
            // Interrupts the helper thread; any result that arrives later is dropped.
            future.cancel(true);
            UnknownHostException ex = new UnknownHostException("dns lookup timeout: " + hostname);
            ex.initCause(e);
            throw ex;
        } catch (InterruptedException e) {
            future.cancel(true);
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            UnknownHostException ex = new UnknownHostException("dns lookup interrupted: " + hostname);
            ex.initCause(e);
            throw ex;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // The resolver's own UnknownHostException passes through unchanged. Any other cause is
            // wrapped, so lookup failures always surface as UnknownHostException.
            if (cause instanceof UnknownHostException) {
                throw (UnknownHostException) cause;
            }
            UnknownHostException ex = new UnknownHostException("dns lookup failed: " + hostname);
            ex.initCause(cause);
            throw ex;
        }
    }
}
