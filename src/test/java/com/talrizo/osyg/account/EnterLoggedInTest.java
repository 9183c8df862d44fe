/*
 * With a login already saved, the splash shows its logo fully opaque and a single page, then opens
 * Home after one more second.
 */
package com.talrizo.osyg.account;

import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A saved login shows the splash logo, then Home. */
public class EnterLoggedInTest extends AppTest {
    @Test
    public void savedLoginGoesFromTheLogoToHome() {
        signUp(newMobile());
        SplashActivity splash = Person.splash();
        assertTrue(splash.findViewById(R.id.splashLogo).isShown());
        assertEquals(1f, splash.findViewById(R.id.splashLogo).getAlpha(), 0.01f);
        // The pager holds one page only when a login is saved.
        assertEquals(1, splash.getAdapter().getCount());
        // Together with the 1000 ms inside Person.splash, two seconds of clock pass before Home is
        // expected.
        Person.pass(1000);
        assertEquals(HomeActivity.class.getName(), Person.next(splash).getComponent().getClassName());
    }
}
