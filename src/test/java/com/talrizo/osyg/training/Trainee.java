/*
 * Helpers shared by the training tests that put a fresh user on screen and query the test server.
 * register and home launch the app through AppTest, discard every intent that registering started,
 * and build Home through its full setup. Each server query enqueues a typed request, collects the
 * reply inside its callback, and blocks with waitFor on a one-element flag, so it returns only
 * once the reply has been handled. rowOf maps visible text to the list item holding it, which the
 * tab tests compare and click.
 */
package com.talrizo.osyg.training;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.talrizo.core.api.program.plan.FetchUserProgramsRequest;
import com.talrizo.core.api.pay.status.PurchaseStatusRequest;
import com.talrizo.core.api.train.record.FetchDailyStatsRequest;
import com.talrizo.core.response.OrderResult;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.model.DailyPlayStat;
import com.talrizo.core.response.ProgramStatListResult;
import com.talrizo.core.model.ProgramProgress;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.response.UserProgramListResult;
import com.talrizo.core.ui.recyclerview.DecorView;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.testing.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static com.talrizo.osyg.testing.AppTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** A new user of the training screens: registered at the app's start, then on Home. */
final class Trainee {
    private Trainee() {
    }

    /** Starts the app at its launcher and registers a fresh mobile number; returns the splash screen. */
    static Activity register() {
        Activity splash = AppTest.registerAtStart();
        // Drains the queue of started intents, so later next calls see only the intents the tests
        // themselves cause.
        while (AppTest.next(splash) != null) {
            // the screens registering opens are not this test's
        }
        return splash;
    }

    /** A new user on Home, started as openHome starts it. */
    static ActivityController<HomeActivity> home() {
        Activity splash = register();
        // setup runs the lifecycle through resume, so Home is on screen; settle is called before
        // returning.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(splash, HomeActivity.class)).setup();
        AppTest.settle();
        return home;
    }


    /** The ids of the programs the server keeps as the user's. */
    static List<Integer> serverPrograms(Context context) {
        final List<Integer> ids = new ArrayList<>();
        final boolean[] done = new boolean[1];
        // The ids are gathered inside the callback, and done is set last, so waitFor returns only
        // after the list is complete.
        RequestSender.enqueueTyped(new FetchUserProgramsRequest(context), UserProgramListResult.class, (rq, rs, r) -> {
            for (ProgramProgress p : r.getUserPrograms()) {
                ids.add(p.getProgramId());
            }
            done[0] = true;
        });
        waitFor("the user's programs", () -> done[0]);
        return ids;
    }

    /** How often the server counts the daily as trained by the user. */
    static int serverPlays(Context context, int dailyId) {
        final int[] count = new int[1];
        final boolean[] done = new boolean[1];
        // The stats request is keyed by the current user's id, so a user must already be
        // registered.
        long userId = UserManager.getInstance().getCurrentUser().getId();
        RequestSender.enqueueTyped(new FetchDailyStatsRequest(context, userId), ProgramStatListResult.class, (rq, rs, r) -> {
            // If the daily appears more than once, the last matching stat wins; a daily never
            // played stays at 0.
            for (DailyPlayStat stat : r.getStats()) {
                if (stat.getProgramDailyId() == dailyId) {
                    count[0] = stat.getCount();
                }
            }
            done[0] = true;
        });
        waitFor("the daily stats", () -> done[0]);
        return count[0];
    }

    /** Joins the program through the app's join call, as the preview's join button does. */
    static void join(Context context, int programId) {
        final boolean[] done = new boolean[1];
        // The join's reply is awaited but not checked, so a refused join goes unnoticed here.
        TrainPlanManager.getInstance().quitTrainPlan(context, programId, (rq, rs, r) -> done[0] = true);
        waitFor("the join", () -> done[0]);
    }

    /** An order for the product, paid on the server (as the payment service reports it). */
    static void buy(BackendServer server, Context context, long productId) {
        final boolean[] done = new boolean[1];
        // Asking the purchase status for this one product leads the server to record an order, and
        // markPaid then marks that latest order as paid.
        RequestSender.enqueueTyped(new PurchaseStatusRequest(context, Arrays.asList(productId), null), OrderResult.class, (rq, rs, r) -> done[0] = true);
        waitFor("the order", () -> done[0]);
        server.markPaid(server.lastOrderId());
    }

    /** The device is on wifi, so videos play without asking. */
    static void onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the shadowed ConnectivityManager connected network info for the wifi type, which
        // the app's network checks then read.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Returns the class name of the next started activity, or null when nothing was started.
     */
    static String nextName(Activity activity) {
        Intent intent = AppTest.next(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }


    /** The list item (the view a list's holder wraps) holding the text. */
    static View rowOf(Activity activity, String text) {
        View v = AppTest.withText(activity.getWindow().getDecorView(), text);
        // Climbs from the matching view until its parent is a DecorView, so the result is the item
        // root. A null from withText passes straight through.
        while (v != null && !(v.getParent() instanceof DecorView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
