/*
 * From the Programs tab, a row opens the preview for 1001. The preview plays v1 and shows the
 * daily page, and joining records 1001 on the server and starts the detail page. A preview of paid
 * 1002 is opened by its id; joining it starts the pay screen and records nothing.
 */
package com.talrizo.osyg.training;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.pay.PayActivity;
import com.talrizo.osyg.module.program.ProgramPreviewActivity;
import com.talrizo.osyg.module.program.detail.ProgramDetailActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preview plays and shows the daily page; joining a free program keeps it on the server and opens it; a paid one asks for payment. */
public class ProgramPreviewJobTest extends AppTest {
    @Test
    public void previewPlaysJoinsAFreeProgramAndSendsAPaidOneToPay() {
        HomeActivity home = Trainee.home().get();
        home.findViewById(R.id.tabProgram).performClick();
        waitFor("the catalog", () -> Trainee.rowOf(home, "Full Body Starter") != null);
        Trainee.rowOf(home, "Full Body Starter").findViewById(R.id.event_view).performClick();
        // Opens whatever intent the row tap started, as the system would.
        ProgramPreviewActivity preview = AppTest.open(next(home));
        settle();
        ShadowVideoView video = shadowOf(preview.getVideoView());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/v1.mp4", video.getVideoURIString());
        // START means the preview called start on its VideoView.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertNotNull(AppTest.withText(preview.getWindow().getDecorView(), "Full Body Starter"));
        Fragment daily = preview.getSupportFragmentManager().findFragmentById(R.id.content);
        // The daily page is the program's client page with the showDaily flag.
        assertTrue(daily.getArguments().getString("KEY_S_URL").endsWith("/client/p1001.html?showDaily=1"));

        preview.findViewById(R.id.joinButton).performClick();
        // peek leaves the intent queued, so next() below still returns it.
        waitFor("the program", () -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent intent = next(preview);
        assertEquals(ProgramDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1001, intent.getIntExtra("KEY_I_PROGRAM_ID", 0));
        assertTrue("joined on the server", Trainee.serverPrograms(home).contains(1001));

        // The program id extra key comes from ProgramPreviewActivity's companion.
        Intent paid = new Intent(home, ProgramPreviewActivity.class).putExtra(ProgramPreviewActivity.Companion.getProgramIdKey(), 1002);
        ProgramPreviewActivity paidPreview = AppTest.open(paid);
        paidPreview.findViewById(R.id.joinButton).performClick();
        waitFor("the pay screen", () -> shadowOf(paidPreview).peekNextStartedActivity() != null);
        assertEquals(PayActivity.class.getName(), Trainee.nextName(paidPreview));
        // An unpaid join does not add 1002 on the server.
        assertFalse("not joined unpaid", Trainee.serverPrograms(home).contains(1002));
    }
}
