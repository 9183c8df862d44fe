/*
 * Opens the server switch screen while logged in, finds the rows for the servers named local and
 * localhost by their text, and checks that the indicator moves to the tapped row. Confirming must
 * store the chosen name in the app preferences, point ServerManager at the new base url, log the
 * user out, finish the screen and start the splash screen.
 */
package com.talrizo.osyg.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrizo.core.app.App;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.model.server.ChangeServerActivity;
import com.talrizo.core.server.ServerManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server switch lists server.xml's servers; choosing another stores it, logs out and restarts on it. */
public class ServerSwitchTest extends AppTest {
    @Test
    public void choosingAnotherServerStoresItLogsOutAndRestarts() {
        Signup.newUser();
        Context app = App.currentApp().getApplicationContext();
        Activity screen = Robolectric.buildActivity(ChangeServerActivity.class, new Intent(app, ChangeServerActivity.class)).setup().get();
        // settle lets the list be laid out before its rows are searched.
        settle();
        View root = screen.getWindow().getDecorView();
        // withText finds the label; its parent is the row that holds both the name and the
        // indicator.
        View local = (View) AppTest.withText(root, "local").getParent();
        View other = (View) AppTest.withText(root, "localhost").getParent();
        assertTrue("the current server is marked", local.findViewById(R.id.indicator).isShown());
        assertFalse(other.findViewById(R.id.indicator).isShown());

        other.performClick();
        settle();
        // The row is looked up again after the click, since the list may have rebuilt its views.
        other = (View) AppTest.withText(root, "localhost").getParent();
        assertTrue("the chosen server is marked", other.findViewById(R.id.indicator).isShown());
        screen.findViewById(R.id.confirmButton).performClick();
        settle();

        // The choice is stored by name under currentServerName in the app preferences.
        assertEquals("localhost", app.getSharedPreferences("app", Context.MODE_PRIVATE).getString("currentServerName", null));
        // The localhost entry must use the same port as the test server.
        assertEquals("http://localhost:" + server.getPort(), ServerManager.getInstance().getCurrentServer().getBase());
        assertFalse("logged out", UserManager.getInstance().isLoggedIn());
        assertTrue(screen.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
