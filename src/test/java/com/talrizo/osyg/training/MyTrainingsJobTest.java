/*
 * A new user's empty state starts HomeActivity on tab 1, delivered to the same instance. After
 * program 1001 is set up through TrainPlanManager, tab 0 shows its card. A tap on the pager then
 * starts ProgramDetailActivity for 1001.
 */
package com.talrizo.osyg.training;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.home.HomeProgramFragment;
import com.talrizo.osyg.module.program.detail.ProgramDetailActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** My trainings (Home tab 0): empty state leads to the Programs tab; joined programs are cards that open the program. */
public class MyTrainingsJobTest extends AppTest {
    @Test
    public void joinedProgramsAreCardsAndTheEmptyStateLeadsToPrograms() {
        ActivityController<HomeActivity> controller = Trainee.home();
        HomeActivity home = controller.get();
        View empty = home.findViewById(R.id.no_training);
        assertTrue("a new user sees the empty state", empty.isShown());

        empty.performClick();
        Intent intent = next(home);
        // A default of -1 makes a missing extra fail instead of passing as tab 0.
        assertEquals(1, intent.getIntExtra(HomeActivity.companion.getTabIndex(), -1));
        controller.newIntent(intent);
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.homeContent) instanceof HomeProgramFragment);

        final boolean[] joined = new boolean[1];
        TrainPlanManager.getInstance().quitTrainPlan(home, 1001, (rq, rs, r) -> joined[0] = true);
        // The callback is waited for before switching, so the card list loads with the server's
        // new state.
        waitFor("the join", () -> joined[0]);
        home.findViewById(R.id.tabTraining).performClick();
        // "Full Body Starter" is program 1001's title.
        waitFor("the card", () -> AppTest.withText(home.getWindow().getDecorView(), "Full Body Starter") != null);
        assertTrue(!empty.isShown());

        View pager = home.findViewById(R.id.viewPager);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time reach the pager as a tap on its current
        // card.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        intent = next(home);
        assertNotNull("the tap opens the program", intent);
        assertEquals(ProgramDetailActivity.class.getName(), intent.getComponent().getClassName());
        // A default of 0 makes a missing extra fail.
        assertEquals(1001, intent.getIntExtra("KEY_I_PROGRAM_ID", 0));
    }
}
