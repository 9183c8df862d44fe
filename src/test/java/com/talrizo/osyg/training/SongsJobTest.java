/*
 * Opens Home's Songs tab and checks its grid through Trainee.rowOf. Two titles returning the same
 * row view means two songs share one row. The last title's row hiding its right half shows that an
 * odd count leaves that half empty. A click on the first row's right cover must start the song
 * detail screen with id 102 under KEY_I_PROGRAM_ID.
 */
package com.talrizo.osyg.training;

import android.content.Intent;
import android.view.View;

import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.song.SongDetailActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Songs tab shows the songs two to a row with locks; a tap opens the song. */
public class SongsJobTest extends AppTest {
    @Test
    public void songsTwoPerRowAndTapOpensTheSong() {
        HomeActivity home = Trainee.home().get();
        home.findViewById(R.id.tabSong).performClick();
        // The last song's title is awaited, so the rows read below are already laid out.
        waitFor("the songs", () -> Trainee.rowOf(home, "Aerobic Beat") != null);
        View first = Trainee.rowOf(home, "Morning Dance");
        // rowOf climbs to the list item's root, so equal views mean both titles sit in the same
        // item.
        assertEquals("two songs in a row", first, Trainee.rowOf(home, "Evening Stretch"));
        View last = Trainee.rowOf(home, "Aerobic Beat");
        assertFalse("an odd song leaves the right half empty", last.findViewById(R.id.rightProgram).isShown());
        assertTrue(first.findViewById(R.id.rightLock).isShown());
        assertNull("programs are not songs", Trainee.rowOf(home, "Full Body Starter"));

        // The right cover belongs to the row's second title, Evening Stretch, which is why the
        // expected id is 102 rather than the first song's.
        first.findViewById(R.id.rightCoverImg).performClick();
        Intent intent = next(home);
        assertEquals(SongDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(102, intent.getIntExtra("KEY_I_PROGRAM_ID", 0));
    }
}
