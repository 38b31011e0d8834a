package com.ixneren.microbookroom.foundation.downloader;

import com.ixneren.microbookroom.foundation.network.NetProvider;
import com.ixneren.microbookroom.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * Keeps every task by id, runs at most DldManager.MAX_TASK_NUM of them at once on its own
 * threads and queues the rest in FIFO order. All bookkeeping is guarded by this object's lock.
 * <p>
 * A task id is the hash of the model's key, so the same url and folder always map to the same
 * task (and the same notification).
 */
class DldDispatcher {
    private static final String TAG = "DldDispatcher";

    /**
     * All known tasks, by id.
     */
    private final Map<Integer, DldTask> tasks = new HashMap<>();
    /**
     * 等待队列
     */
    private final LinkedList<DldTask> waiting = new LinkedList<>();
    /**
     * 正在下载的任务
     */
    private final Map<Integer, DldTask> running = new HashMap<>();

    private final ExecutorService executor;
    private OkHttpClient client;

    DldDispatcher() {
        final AtomicInteger count = new AtomicInteger();
        // The pool itself is unbounded: the limit is kept by the running map, and a finishing worker
        // hands its slot on before its own thread is free again.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "DldTask-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Returns the task already kept for this model's key unless it has completed or been
     * canceled; otherwise makes a new one (state INVALID) that replaces it.
     */
    synchronized DldTask createTask(DldModel model) {
        int id = model.key.hashCode();
        DldTask task = tasks.get(id);
        if (task != null && task.getState() != DldState.COMPLETE && task.getState() != DldState.CANCELED) {
            return task;
        }
        task = new DldTask(id, model, this);
        tasks.put(id, task);
        return task;
    }

    /**
     * Queues the task (PENDING) and starts it when a slot is free. Ignored while the task is
     * already queued or running.
     */
    synchronized void execTask(DldTask task) {
        if (task == null) {
            return;
        }
        if (task.isActive() || running.get(task.getTaskId()) == task || waiting.contains(task)) {
            LogUtil.d(TAG, "task " + task.getTaskId() + " already in progress");
            return;
        }
        tasks.put(task.getTaskId(), task);
        task.markPending();
        waiting.add(task);
        promote();
    }

    /**
     * 暂停：a queued task leaves the queue at once; a running task stops after its current read.
     * Either way the listener gets onPause.
     */
    synchronized void pause(int id) {
        stop(id, DldState.PAUSE);
    }

    synchronized void pauseAll() {
        for (Integer id : new ArrayList<>(tasks.keySet())) {
            stop(id, DldState.PAUSE);
        }
    }

    /**
     * Frees the running slot held under this id and starts the next queued task. Tasks call it
     * (through finish) when their run ends, whatever the outcome.
     */
    synchronized void complete(int id) {
        running.remove(id);
        promote();
    }

    /**
     * 取消：stops the task, deletes its partial file and its notification, and forgets it. There is
     * no listener callback for a cancel.
     */
    synchronized void cancel(int id) {
        stop(id, DldState.CANCELED);
        tasks.remove(id);
    }

    synchronized void cancelAll() {
        for (Integer id : new ArrayList<>(tasks.keySet())) {
            cancel(id);
        }
    }

    /**
     * Called by a task's worker after it set its final state.
     */
    synchronized void finish(DldTask task) {
        if (running.get(task.getTaskId()) == task) {
            running.remove(task.getTaskId());
        }
        promote();
    }

    private void stop(int id, int stopState) {
        DldTask task = tasks.get(id);
        if (task == null) {
            return;
        }
        Iterator<DldTask> it = waiting.iterator();
        while (it.hasNext()) {
            if (it.next() == task) {
                it.remove();
                task.stopBeforeRun(stopState);
                return;
            }
        }
        if (running.get(id) == task) {
            task.requestStop(stopState);
        } else if (stopState == DldState.CANCELED && !task.isActive()) {
            // Not queued or running (paused, failed, new): only the partial file is left to drop.
            task.stopBeforeRun(DldState.CANCELED);
        }
    }

    /**
     * Moves queued tasks into free slots.
     */
    private void promote() {
        Iterator<DldTask> it = waiting.iterator();
        while (running.size() < DldManager.MAX_TASK_NUM && it.hasNext()) {
            final DldTask task = it.next();
            if (running.containsKey(task.getTaskId())) {
                // An earlier task under this id is still stopping; start this one after it.
                continue;
            }
            it.remove();
            running.put(task.getTaskId(), task);
            final OkHttpClient httpClient = getClient();
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.run(httpClient);
                    }
                });
            } catch (RuntimeException e) {
                // No thread could be started; give the slot back and leave the task queued.
                LogUtil.d(TAG, "cannot start task " + task.getTaskId() + ": " + e);
                running.remove(task.getTaskId());
                waiting.addFirst(task);
                return;
            }
        }
    }

    /**
     * The download client from NetProvider (30 s timeouts, no interceptors). If NetProvider has not
     * been initialised, a plain client with the same timeouts is used.
     */
    private OkHttpClient getClient() {
        if (client == null) {
            try {
                client = NetProvider.get().downloadClientBuilder().build();
            } catch (RuntimeException e) {
                LogUtil.d(TAG, "NetProvider unavailable, using a plain client: " + e.getMessage());
                client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
            }
        }
        return client;
    }
}
