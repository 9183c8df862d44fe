/*
 * Runs tasks off the calling thread on two static executors. One is a single-thread executor whose
 * tasks run one at a time in submission order, and the other is a pool of three threads for
 * concurrent work. Both methods wrap each task so that any Throwable it throws is caught and
 * dropped.
 */
package com.talrizo.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
    private static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Used only through execute, so tasks start without delay, and at most three run at once.
     */
    private static final ExecutorService scheduledExecutor = Executors.newScheduledThreadPool(3);

    // Exceptions thrown by the task are swallowed.
    public static final void runOnSingleThread(Runnable runner) {
        final Runnable runnable = runner;
        singleThreadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                }
            }
        });
    }

    public static final void runOnPool(Runnable runner) {
        final Runnable runnable = runner;
        scheduledExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                }
            }
        });
    }


}
