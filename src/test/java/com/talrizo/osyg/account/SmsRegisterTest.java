/*
 * Walks the register page of the splash screen. Typing a new mobile and asking for a code starts a
 * visible countdown that hides the send button. A wrong code is refused with the server's toast
 * and opens nothing. The code the test server last issued for that mobile then moves on to the
 * fill-profile screen, whose avatar section must be visible.
 */
package com.talrizo.osyg.account;

import android.content.Intent;
import android.widget.TextView;

import com.talrizo.osyg.R;
import com.talrizo.osyg.module.regist.RegistFillInfoActivity;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register with an SMS code on the splash pager's register page, then the fill-profile screens. */
public class SmsRegisterTest extends AppTest {
    @Test
    public void codeCountsDownWrongCodeIsRefusedRightOneRegisters() {
        String mobile = newMobile();
        SplashActivity splash = Person.splash();
        Person.tap(splash, R.id.mobileButton);
        Person.tap(splash, R.id.registBtn);
        Person.type(splash, R.id.registName, mobile);
        Person.tap(splash, R.id.sendVerifyCodeButton);
        TextView countDown = splash.findViewById(R.id.countDown);
        // A countdown showing 60s is taken as proof that the code request went through.
        waitFor("the countdown", () -> countDown.isShown() && "60s".contentEquals(countDown.getText()));
        assertFalse(splash.findViewById(R.id.sendVerifyCodeButton).isShown());

        Person.type(splash, R.id.registPassword, PASSWORD);
        String code = server.lastCode(mobile);
        // Picks a six-digit code sure to differ from the real one: 111111 if the server happened
        // to issue 000000, otherwise 000000.
        Person.type(splash, R.id.verifyCode, code.equals("000000") ? "111111" : "000000");
        Person.tap(splash, R.id.registButton);
        waitFor("the server's message", () -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // No next activity means the refused code did not move past the register page.
        assertNull(shadowOf(splash).getNextStartedActivity());

        Person.type(splash, R.id.verifyCode, code);
        Person.tap(splash, R.id.registButton);
        Intent fill = Person.next(splash);
        assertEquals(RegistFillInfoActivity.class.getName(), fill.getComponent().getClassName());
        // Opening the intent, rather than only checking its class, shows the screen can be built
        // from it.
        RegistFillInfoActivity fillInfo = AppTest.open(fill);
        assertTrue(fillInfo.findViewById(R.id.avatarLayout).isShown());
    }
}
