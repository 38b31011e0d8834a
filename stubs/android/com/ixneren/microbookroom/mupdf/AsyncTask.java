/* Stand-in for the MuPDF viewer's own AsyncTask (com.ixneren.microbookroom.mupdf), written from this app's
 * subclasses (DownloadHandle.MyAsyncTask, BookCatalogsFragment.MyTask): AsyncTask<Params, Progress, Result>,
 * protected doInBackground(Params...) and onPostExecute(Result), execute(Params...).
 * doInBackground runs on a new thread (the package's ThreadPerTaskExecutor); onPostExecute then runs on the
 * main thread through Handler(Looper.getMainLooper()). */
package com.ixneren.microbookroom.mupdf;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public abstract class AsyncTask<Params, Progress, Result> {
    private static final Executor EXECUTOR = new ThreadPerTaskExecutor();

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
