/*
 * Runs onPreExecute at once on the caller's thread and hands doInBackground to a shared cached
 * thread pool. The result is then posted to the main looper for onPostExecute, so the three steps
 * run in that order.
 */
package com.brinedor.comlib.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A small AsyncTask: onPreExecute runs on the calling thread, doInBackground on a pool thread,
 * onPostExecute with its result on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    /**
     * Shared by every task; a cached pool reuses idle threads and adds threads as needed.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        final Handler handler = new Handler(Looper.getMainLooper());
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // Returns before the background work has started or finished.
        return this;
    }
}
