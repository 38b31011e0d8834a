package com.ixneren.microbookroom.foundation.rxandroid2.schedulers;

import io.reactivex.Scheduler;

/**
 * RxJava2 main-thread scheduler. Kept in its own package so it does not clash with RxAndroid 1's
 * rx.android.schedulers.AndroidSchedulers, which the app also uses; it hands the work to
 * RxAndroid 2.
 */
public final class AndroidSchedulers {

    private AndroidSchedulers() {
    }

    /**
     * 主线程调度器
     */
    public static Scheduler mainThread() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }
}
