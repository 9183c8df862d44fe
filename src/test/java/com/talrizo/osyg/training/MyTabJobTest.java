/*
 * The My tab: checks that its fragment shows and that the current user's name appears. A message
 * fetch runs until the unread badge matches MessageCache's total. Each of the four entries then
 * starts the expected activity.
 */
package com.talrizo.osyg.training;

import android.widget.TextView;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.message.cache.MessageCache;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.home.HomeMyFragment;
import com.talrizo.osyg.module.message.MessageActivity;
import com.talrizo.osyg.module.pay.PayActivity;
import com.talrizo.osyg.module.profile.ProfileActivity;
import com.talrizo.osyg.module.regist.ForgotPasswordActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The My tab shows the user and leads to the profile, the messages, the membership and the password change. */
public class MyTabJobTest extends AppTest {
    @Test
    public void myTabLeadsToProfileMessagesMembershipAndPassword() {
        HomeActivity home = Trainee.home().get();
        home.findViewById(R.id.tabMy).performClick();
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.homeContent) instanceof HomeMyFragment);
        assertNotNull("the user's name", AppTest.withText(home.getWindow().getDecorView(), UserManager.getInstance().getCurrentUser().getUsername()));

        // the app's message refresh (its timer runs it every two minutes and after a log-in)
        MessageCache.getInstance().fetchLatestMessages(home);
        // Polled, because the badge stays hidden until the fetch answers on a worker thread.
        waitFor("the unread badge", () -> home.findViewById(R.id.myMessageCount).isShown());
        assertEquals(String.valueOf(MessageCache.getInstance().getTotalNewCount()), ((TextView) home.findViewById(R.id.myMessageCount)).getText().toString());

        // performClick skips the visibility check of tap. Each started activity is read before the
        // next click.
        home.findViewById(R.id.myProfile).performClick();
        assertEquals(ProfileActivity.class.getName(), Trainee.nextName(home));
        home.findViewById(R.id.myMessage).performClick();
        assertEquals(MessageActivity.class.getName(), Trainee.nextName(home));
        home.findViewById(R.id.myVip).performClick();
        assertEquals(PayActivity.class.getName(), Trainee.nextName(home));
        home.findViewById(R.id.myPassword).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), Trainee.nextName(home));
    }
}
