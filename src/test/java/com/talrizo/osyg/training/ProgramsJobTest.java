/*
 * Drives Home's Programs tab from end to end. It waits for the catalog rows, checks the lock icons
 * of a free and a paid program, and checks that a song title never shows in this list. It then
 * clicks rows and reads the intent each click starts. A paid program outside the user's history
 * yields a preview intent carrying id 1002. After 1001 is joined through Trainee.join, the same
 * kind of click yields the detail screen.
 */
package com.talrizo.osyg.training;

import android.content.Intent;
import android.view.View;

import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.program.ProgramPreviewActivity;
import com.talrizo.osyg.module.program.detail.ProgramDetailActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Programs tab lists the server's programs with lock icons; a program not in the user's
 * history opens its preview, one in it opens its detail.
 */
public class ProgramsJobTest extends AppTest {
    @Test
    public void catalogWithLocksAndTapOpensThePreview() {
        HomeActivity home = Trainee.home().get();
        home.findViewById(R.id.tabProgram).performClick();
        // rowOf returns null until a row holding that text is laid out, so every lookup below
        // depends on this wait.
        waitFor("the catalog", () -> Trainee.rowOf(home, "Fat Burn 14 Days") != null);
        View free = Trainee.rowOf(home, "Full Body Starter");
        View paid = Trainee.rowOf(home, "Fat Burn 14 Days");
        assertFalse("a free program has no lock", free.findViewById(R.id.lock).isShown());
        assertTrue("a paid program is locked", paid.findViewById(R.id.lock).isShown());
        assertNull("songs are not programs", Trainee.rowOf(home, "Morning Dance"));

        // The click target is the row's event_view, not the title text, so the row's own click
        // handling is what gets tested.
        paid.findViewById(R.id.event_view).performClick();
        Intent intent = next(home);
        assertEquals(ProgramPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The id is read under the preview's own key, and the default of 0 makes a missing extra
        // fail the comparison.
        assertEquals(1002, intent.getIntExtra(ProgramPreviewActivity.Companion.getProgramIdKey(), 0));

        // The first click's intent was already taken by next above, so nextName below sees only
        // the intent of the second click.
        Trainee.join(home, 1001);
        Trainee.rowOf(home, "Full Body Starter").findViewById(R.id.event_view).performClick();
        assertEquals("a program in the history opens its detail", ProgramDetailActivity.class.getName(), Trainee.nextName(home));
    }
}
