/*
 * Lazily created shared java.util.Timer; start and both schedule methods go through one
 * synchronized creation step, so at most one timer exists.
 */
package com.talrizo.core.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared daemon timer for delayed and repeated tasks. Tasks run on the timer's thread, so
 * view work must be posted to the UI thread.
 */
public final class TimerUtil {

    private static Timer timer;

    /**
     * Creates the shared timer; scheduling also creates it when start was not called.
     */
    public static synchronized void start() {
        if (timer == null) {
            // A daemon thread does not keep the JVM from exiting.
            timer = new Timer("TimerUtil", true);
        }
    }

    private static synchronized Timer getTimer() {
        start();
        return timer;
    }

    public static void schedule(TimerTask task, long delay) {
        getTimer().schedule(task, delay);
    }

    public static void scheduleRepeated(TimerTask task, long delay, long period) {
        // Fixed delay: each run is timed from when the previous run actually happened.
        getTimer().schedule(task, delay, period);
    }
}
