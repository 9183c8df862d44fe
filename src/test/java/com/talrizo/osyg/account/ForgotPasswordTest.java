/*
 * Resets the password of an account made from another device, then logs in on the same splash
 * twice. The old password is refused, and the new one opens the welcome screen.
 */
package com.talrizo.osyg.account;

import android.content.Intent;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.regist.FirstTimeLoginActivity;
import com.talrizo.osyg.module.regist.ForgotPasswordActivity;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Forgot password: a code, a new password; the old one stops working, the new one logs in. */
public class ForgotPasswordTest extends AppTest {
    @Test
    public void newPasswordReplacesTheOld() {
        String mobile = newMobile();
        // The account exists only on the server, so the app starts logged out and shows the login
        // page.
        Person.signedUpElsewhere(server, mobile);
        SplashActivity splash = Person.splash();
        Person.tap(splash, R.id.mobileButton);
        Person.tap(splash, R.id.forgetBtn);
        Intent open = Person.next(splash);
        assertEquals(ForgotPasswordActivity.class.getName(), open.getComponent().getClassName());
        ForgotPasswordActivity forgot = AppTest.open(open);
        Person.type(forgot, R.id.mobile, mobile);
        Person.tap(forgot, R.id.sendVerifyCodeButton);
        // The countdown is awaited as the sign that the code was requested, so server.lastCode has
        // a code for this number.
        waitFor("the countdown", () -> forgot.findViewById(R.id.countDown).isShown());
        Person.type(forgot, R.id.verifyCode, server.lastCode(mobile));
        Person.type(forgot, R.id.password, "newSecret2");
        Person.tap(forgot, R.id.confirmButton);
        // The forgot screen finishes itself on success, which returns to the splash that is still
        // open.
        waitFor("the reset", forgot::isFinishing);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

        // The splash is still on its login page, so its fields are typed directly without tapping
        // mobileButton again.
        Person.type(splash, R.id.loginName, mobile);
        Person.type(splash, R.id.loginPassword, PASSWORD);
        Person.tap(splash, R.id.loginButton);
        waitFor("the refusal", () -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLoggedIn());
        Person.type(splash, R.id.loginPassword, "newSecret2");
        Person.tap(splash, R.id.loginButton);
        // next() already took the forgot screen's intent, so the one it takes now is the one this
        // login started.
        assertEquals(FirstTimeLoginActivity.class.getName(), Person.next(splash).getComponent().getClassName());
        assertEquals(mobile, UserManager.getInstance().getCurrentUser().getMobile());
    }
}
