package com.alnerel.photovideohide1.priority;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * How a load is scheduled. Requests without a priority run one after another (AsyncTask's
 * serial executor); ALL runs alongside all other loads on the thread pool.
 */
public enum Priority {
    /**
     * Loads run in parallel and may finish out of order; ImageLoader's view-tag check drops the
     * stale ones.
     */
    ALL(AsyncTask.THREAD_POOL_EXECUTOR);

    public final Executor executor;

    Priority(Executor executor) {
        this.executor = executor;
    }
}
