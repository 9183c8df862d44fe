/*
 * Walks to the register page and requests a code. It then checks the countdown text and the send
 * button at 60 s, 30 s, 0 s and one second after that.
 */
package com.talrizo.osyg.account;

import android.widget.TextView;

import com.talrizo.osyg.R;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The SMS code's 60 s countdown on the register page. The page's package is instrumented so that
 * its clock is the test's clock (the ticks themselves come from the app's real timer thread).
 */
@Config(instrumentedPackages = "com.talrizo.osyg.module.splash")
public class CodeCountdownTest extends AppTest {
    @Test
    public void countsDownFromSixtyThenOffersTheButtonAgain() {
        SplashActivity splash = Person.splash();
        Person.tap(splash, R.id.mobileButton);
        Person.tap(splash, R.id.registBtn);
        Person.type(splash, R.id.registName, newMobile());
        Person.tap(splash, R.id.sendVerifyCodeButton);
        TextView countDown = splash.findViewById(R.id.countDown);
        // Right after the request, the countdown label takes the send button's place and shows the
        // full 60 seconds.
        waitFor("the countdown", () -> countDown.isShown() && "60s".contentEquals(countDown.getText()));
        assertFalse(splash.findViewById(R.id.sendVerifyCodeButton).isShown());

        // Person.pass advances the main looper by 30000 ms, so the label should read 30s (60 minus
        // 30).
        Person.pass(30000);
        waitFor("half way", () -> "30s".contentEquals(countDown.getText()));
        assertFalse(splash.findViewById(R.id.sendVerifyCodeButton).isShown());
        Person.pass(30000);
        waitFor("the last second", () -> "0s".contentEquals(countDown.getText()));
        assertFalse(splash.findViewById(R.id.sendVerifyCodeButton).isShown());
        // The label stays at 0s for one more second before the button returns.
        Person.pass(1000);
        waitFor("the button again", () -> splash.findViewById(R.id.sendVerifyCodeButton).isShown());
        assertFalse(countDown.isShown());
        // Hiding the label does not reset its text, so it still reads 0s.
        assertEquals("0s", countDown.getText().toString());
        // The button comes back enabled because the typed number still meets the mobile rule.
        assertTrue(splash.findViewById(R.id.sendVerifyCodeButton).isEnabled());
    }
}
