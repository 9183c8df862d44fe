/*
 * Checks the lock icons as the user's state grows: a new user, after joining 101, after buying
 * 1002, and after buying 11 and reloading membership. Each check first switches to tabTraining and
 * then to the tab under test. The taller h1000dp screen leaves room for the rows looked up. Song
 * rows hold two programs each, left and right, each with its own lock.
 */
package com.talrizo.osyg.training;

import android.view.View;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The lock icon rule of the Programs and Songs tabs: a program is open when it is free (Programs
 * tab only), in the user's history, bought, or the user is a member.
 */
@Config(qualifiers = "h1000dp")
public class LockRuleTest extends AppTest {
    @Test
    public void locksOpenForHistoryPurchaseAndMembership() {
        HomeActivity home = Trainee.home().get();
        assertTrue(programLocked(home, "Fat Burn 14 Days"));
        assertTrue(programLocked(home, "Core Strength Pro"));
        assertFalse("free", programLocked(home, "Full Body Starter"));
        assertTrue("the Songs tab does not count free", songLocked(home, "Morning Dance"));

        // Joining puts 101 into the user's history.
        Trainee.join(home, 101);
        assertFalse("in history", songLocked(home, "Morning Dance"));

        Trainee.buy(server, home, 1002);
        assertFalse("bought", programLocked(home, "Fat Burn 14 Days"));
        // Buying 1002 opens only that program.
        assertTrue(programLocked(home, "Core Strength Pro"));

        Trainee.buy(server, home, 11);
        final boolean[] done = new boolean[1];
        // Loaded before the lists are read, so UserManager holds the membership bought with item
        // 11.
        UserManager.getInstance().loadPayMember(home, (rq, rs, r) -> done[0] = true);
        waitFor("the membership", () -> done[0]);
        assertFalse("member", programLocked(home, "Core Strength Pro"));
        assertFalse("member", songLocked(home, "Aerobic Beat"));
    }

    private static boolean programLocked(HomeActivity home, String title) {
        return locked(home, R.id.tabProgram, title, R.id.lock);
    }

    private static boolean songLocked(HomeActivity home, String title) {
        home.findViewById(R.id.tabTraining).performClick();
        settle();
        home.findViewById(R.id.tabSong).performClick();
        waitFor(title, () -> Trainee.rowOf(home, title) != null);
        View row = Trainee.rowOf(home, title);
        // Picks the lock of whichever column holds the title.
        boolean left = AppTest.withText(row.findViewById(R.id.leftProgram), title) != null;
        return row.findViewById(left ? R.id.leftLock : R.id.rightLock).isShown();
    }

    private static boolean locked(HomeActivity home, int tab, String title, int lock) {
        home.findViewById(R.id.tabTraining).performClick();
        settle();
        home.findViewById(tab).performClick();
        waitFor(title, () -> Trainee.rowOf(home, title) != null);
        // Lets the row's lock state settle after the row first appears.
        settle();
        return Trainee.rowOf(home, title).findViewById(lock).isShown();
    }
}
