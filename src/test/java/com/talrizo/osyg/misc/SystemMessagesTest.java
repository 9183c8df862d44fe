/*
 * Runs the message screens end to end for a user with 110 extra notices. The My tab of the home
 * screen shows the unread badge, and the message screen lists cached notices newest first. A pull
 * refresh brings a notice added later, and scrolling to the end pages back to the oldest notice.
 * Tapping the fresh notice clears its badge, follows its link to tab 1 of home and lowers the
 * badge by one. pump polls a condition while moving the main looper clock.
 */
package com.talrizo.osyg.misc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.model.User;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.message.MessageActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's system notices, newest first; refresh, load more, tap to read and follow the link; the My tab's unread badge. */
public class SystemMessagesTest extends AppTest {
    @Test
    public void noticesListRefreshPageReadAndBadge() throws Exception {
        User me = Signup.newUser();
        // The 110 added plus the 2 a new account starts with make the 112 the badge must show.
        for (int i = 1; i <= 110; i++) {
            server.addNotice(me.getId(), "Notice " + i, null);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(App.currentApp().getApplicationContext(), HomeActivity.class)).setup().get();
        home.findViewById(R.id.tabMy).performClick();
        // The My tab's views exist only once the tab is shown, so the badge is looked up after
        // that.
        pump("the My tab", () -> home.findViewById(R.id.myMessageCount) != null);
        TextView badge = (TextView) home.findViewById(R.id.myMessageCount);
        // the app checks for new messages 3 s after it starts
        pump("the unread badge", () -> badge.isShown() && "112".equals(badge.getText().toString()));

        home.findViewById(R.id.myMessage).performClick();
        // The started intent is used to build the screen, so the message screen gets the same
        // extras.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The text starts with the title bar's two labels, then the newest cached notice, Notice
        // 110.
        pump("the cached notices", () -> visibleText(messages).startsWith("返回\n消息\nNotice 110\n"));

        server.addNotice(me.getId(), "Fresh news", "osyg://local/programAll");
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.recyclerView);
        // Setting the refreshing state, as a pull would, starts a reload that must put the notice
        // added above at the top.
        list.setRefreshing(true);
        pump("the refreshed list", () -> visibleText(messages).startsWith("返回\n消息\nFresh news\n"));

        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling again on every poll keeps the end in view as each older page grows the list,
        // until the oldest notice appears.
        pump("the older page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return visibleText(messages).contains("Pick a free program and join it to start training.");
        });

        list.scrollToPosition(0);
        pump("the top", () -> AppTest.withText(messages.getWindow().getDecorView(), "Fresh news") != null);
        // Read now so that the drop after reading can be checked as this value minus one.
        int unread = Integer.parseInt(badge.getText().toString());
        // Two parents up from the text is the row that holds the unread badge.
        View row = (View) AppTest.withText(messages.getWindow().getDecorView(), "Fresh news").getParent().getParent();
        assertTrue(row.findViewById(R.id.badge).isShown());
        row.performClick();
        // The row's badge is hidden as soon as the click returns.
        assertFalse(row.findViewById(R.id.badge).isShown());
        Intent link = shadowOf(messages).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), link.getComponent().getClassName());
        // programAll leads to home with tab index 1.
        assertEquals(1, link.getIntExtra(HomeActivity.companion.getTabIndex(), 0));
        pump("the badge after reading", () -> String.valueOf(unread - 1).equals(badge.getText().toString()));
    }

    /** Waits while the clock moves on, so that layout passes and posted work run. */
    private static void pump(String what, Callable<Boolean> condition) {
        waitFor(what, () -> {
            // Each poll moves the clock 50 ms, so timed work such as the 3 s check runs after
            // about 60 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }
}
