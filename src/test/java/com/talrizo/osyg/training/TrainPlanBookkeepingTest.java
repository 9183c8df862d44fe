/*
 * Exercises TrainPlanManager against the test server. quitTrainPlan serves as the join call and
 * quitProgram as the leave call, and local history is checked after each reply. A listener records
 * event names from EventDispatcher so the test can see the update and quit notifications. The call
 * helper turns each callback-style request into a blocking one. The steps must run in this order,
 * because each relies on what the previous one left in history.
 */
package com.talrizo.osyg.training;

import android.content.Context;

import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.response.BaseResult;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * TrainPlanManager's join and quit bookkeeping against the server: only what the server accepts
 * enters or leaves the local history, and the home tabs are told; a finished daily moves the
 * program on to the next daily, and a later sync keeps that place.
 */
public class TrainPlanBookkeepingTest extends AppTest {
    /**
     * Event names collect across the whole test, so the contains checks pass for any earlier
     * matching event.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Only the event name is kept; the value is ignored because the test checks presence alone.
     */
    private final EventDispatcher.EventListener listener = (name, value) -> events.add(name);

    @Test
    public void historyFollowsWhatTheServerAccepts() {
        Context context = Trainee.register();
        TrainPlanManager plans = TrainPlanManager.getInstance();
        EventDispatcher.getInstance().register(listener, "NOTIFICATION_MY_TRAINS_UPDATE");
        EventDispatcher.getInstance().register(listener, "NOTIFICATION_QUITE_PROTRAM");

        // quitTrainPlan is the join call, as Trainee.join also uses it. Its success must add 1001
        // to history and fire the trains update.
        assertTrue(call(r -> plans.quitTrainPlan(context, 1001, r)).isSuccess());
        assertTrue(plans.isProgramInHistory(1001));
        assertTrue(events.contains("NOTIFICATION_MY_TRAINS_UPDATE"));

        // 1002 is refused without payment, and the failed reply must leave history without it.
        assertFalse("an unpaid program is refused", call(r -> plans.quitTrainPlan(context, 1002, r)).isSuccess());
        assertFalse(plans.isProgramInHistory(1002));

        final boolean[] recorded = new boolean[1];
        // Finishing daily 10011 must move the program's last daily to 10012. The flag array lets
        // the callback lambda signal the wait.
        plans.recordDailyFinished(context, 1001, 10011, null, null, (rq, rs, r) -> recorded[0] = true);
        waitFor("the record", () -> recorded[0]);
        assertEquals("on to the next daily", 10012, plans.getProgramHistory(1001).getLastDailyId());
        final boolean[] synced = new boolean[1];
        // The following assertion requires that the sync leaves the locally advanced daily 10012
        // in place.
        plans.syncFollowUsers(context, (rq, rs, r) -> synced[0] = true);
        waitFor("the sync", () -> synced[0]);
        assertEquals("the sync keeps the place", 10012, plans.getProgramHistory(1001).getLastDailyId());

        // Leaving 101, which this user never joined, must fail and leave 1001 in history.
        assertFalse("not joined", call(r -> plans.quitProgram(context, 101, r)).isSuccess());
        assertTrue(plans.isProgramInHistory(1001));
        assertTrue(call(r -> plans.quitProgram(context, 1001, r)).isSuccess());
        assertFalse(plans.isProgramInHistory(1001));
        assertTrue(events.contains("NOTIFICATION_QUITE_PROTRAM"));
        // Asks the server directly, so both the local history and the server's list must have
        // dropped 1001.
        assertFalse(Trainee.serverPrograms(context).contains(1001));
    }

    /**
     * Lets a test pass any manager method as a lambda that receives the typed callback.
     */
    interface Call {
        void send(com.talrizo.core.network.request.RequestSender.TypedCallback<BaseResult> callback);
    }

    /**
     * Blocks with waitFor until the callback runs; the one-element arrays let the lambda hand back
     * its result.
     */
    private static BaseResult call(Call call) {
        final BaseResult[] result = new BaseResult[1];
        final boolean[] done = new boolean[1];
        call.send((rq, rs, r) -> {
            result[0] = r;
            done[0] = true;
        });
        waitFor("the reply", () -> done[0]);
        // A null reply becomes a new BaseResult, so callers can call isSuccess without a null
        // check.
        return result[0] == null ? new BaseResult() : result[0];
    }
}
