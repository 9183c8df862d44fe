/*
 * Schedules work on the Android main thread through one Handler bound to the main Looper.
 * runOnUiThread runs the task inline when already on that thread, while the post methods always
 * queue it, optionally after a delay. Each path wraps the task so that a null task is skipped and
 * its exceptions are swallowed.
 */
package com.talrizo.core.thread;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static Handler getHandler() {
        return mainHandler;
    }

    // Runs immediately when already on the main thread, otherwise posts to it.
    public static final void runOnUiThread(final Runnable runner) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (runner != null) {
                        runner.run();
                    }
                } catch (Exception e) {
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    public static final void runOnUiThreadDelayed(Runnable runner, long delay) {
        // A zero or negative delay goes through runOnUiThread, so the task may run inline instead
        // of being queued.
        if (delay <= 0) {
            runOnUiThread(runner);
            return;
        }

        postDelayed(runner, delay);
    }

    public static final void post(Runnable runner) {
        // Always queues, even on the main thread, so the task runs only after the current message
        // finishes.
        postDelayed(runner, 0);
    }

    public static final void postDelayed(final Runnable runner, long delay) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (runner != null) {
                        runner.run();
                    }
                } catch (Throwable t) {
                }
            }
        };
        // The delay is in milliseconds, as Handler.postDelayed expects.
        getHandler().postDelayed(runnable, delay);
    }

    /**
     * post2 and postDelayed2 only delegate to post and postDelayed, with identical behavior.
     */
    public static final void post2(Runnable runner) {
        post(runner);
    }

    public static final void postDelayed2(Runnable runner, long delay) {
        postDelayed(runner, delay);
    }
}
