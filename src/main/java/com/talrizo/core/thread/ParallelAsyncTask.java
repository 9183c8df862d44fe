/*
 * AsyncTask base whose executeParallel starts the task on the main thread. From API 11 the task
 * goes to the shared thread pool, so several tasks run at once rather than one after another.
 */
package com.talrizo.core.thread;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public abstract class ParallelAsyncTask<Parameter, Progress, Result> extends AsyncTask<Parameter, Progress, Result> {

    // On API 11+ the task runs on the thread pool so that tasks execute in parallel.
    @SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
    private void executeAsyncTaskImpl(Parameter...parameters) {
        // Starting a task that was already executed makes AsyncTask throw, and that exception is
        // swallowed here, so a repeated executeParallel call does nothing.
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parameters);
            } else {
                execute(parameters);
            }
        } catch (Exception e) {
        }
    }

    public final void executeParallel(final Parameter... params) {
        // AsyncTask must be started on the main thread, so the start is routed there, and runs
        // inline when the caller is already on it.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                executeAsyncTaskImpl(params);
            }
        });
    }

}
