/*
 * Executor that starts a new thread for each submitted task, with no pooling or queue.
 */
package com.ixneren.microbookroom.mupdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
    @Override
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}
