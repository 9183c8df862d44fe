/*
 * Sends named events to MobclickAgent, first posting a toast of the name over the current activity
 * on the main thread when showEventToasts is set. logEventSimple and the one-argument logEvent
 * take the context from the current App and swallow any exception, while the two-argument logEvent
 * does the toast and the report.
 */
package com.talrizo.core.util;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.thread.MainThread;
import com.umeng.analytics.MobclickAgent;

public class Analytics {

    public static boolean debugEvents;

    static boolean showEventToasts;

    public final static void logEventSimple(String eventName) {
        try {
            logEvent(App.currentApp().getApplicationContext(), eventName);
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Deprecated
    public static final void logEvent(Context context, final String eventName) {
        try {
            // If getApplicationContext throws, the context passed in is reported with unchanged.
            context = context.getApplicationContext();
        } catch (Exception e) { }
        if (showEventToasts) {
            MainThread.post2(new Runnable() {
                @Override
                public void run() {
                    UiUtil.showToast(App.currentApp().getCurrentActivity(), eventName);
                }
            });
        }
        MobclickAgent.onEvent(context, eventName);
    }

    public static final void logEvent(String eventName) {
        logEventSimple(eventName);
    }

}
