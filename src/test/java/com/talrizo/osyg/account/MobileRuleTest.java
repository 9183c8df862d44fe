/*
 * Types numbers into the login and register fields and checks after each one whether the buttons
 * enable. It covers length, leading digit, non-digits, e-mail addresses, surrounding spaces and
 * blank fields.
 */
package com.talrizo.osyg.account;

import com.talrizo.osyg.R;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The splash pager's login and register buttons enable only for a mobile number (1 and ten digits) and the other fields filled. */
public class MobileRuleTest extends AppTest {
    private static boolean enabled(SplashActivity s, int id) {
        return s.findViewById(id).isEnabled();
    }

    @Test
    public void buttonsFollowTheMobileRule() {
        SplashActivity s = Person.splash();
        Person.tap(s, R.id.mobileButton);
        Person.type(s, R.id.loginPassword, "pw");
        // Each number pairs with valid[i] by index. Eleven digits starting with 1 pass; 10 or 12
        // digits, a leading 2, a letter or an address fail.
        String[] numbers = {"13800000000", "1380000000", "138000000001", "23800000000", "1380000000a", "test@example.com"};
        boolean[] valid = {true, false, false, false, false, false};
        for (int i = 0; i < numbers.length; i++) {
            Person.type(s, R.id.loginName, numbers[i]);
            assertEquals(numbers[i], valid[i], enabled(s, R.id.loginButton));
        }
        // Spaces around the number are not counted.
        Person.type(s, R.id.loginName, " 13800000000 ");
        assertEquals(true, enabled(s, R.id.loginButton));
        // A password made only of spaces counts as empty.
        Person.type(s, R.id.loginPassword, "   ");
        assertEquals(false, enabled(s, R.id.loginButton));

        Person.tap(s, R.id.registBtn);
        Person.type(s, R.id.registName, "1380000000");
        // A 10-digit number keeps the send-code button disabled.
        assertEquals(false, enabled(s, R.id.sendVerifyCodeButton));
        Person.type(s, R.id.registPassword, "pw");
        Person.type(s, R.id.verifyCode, "123456");
        // Password and code are filled, yet the short number still keeps registering disabled.
        assertEquals(false, enabled(s, R.id.registButton));
        Person.type(s, R.id.registName, "13800000000");
        assertEquals(true, enabled(s, R.id.sendVerifyCodeButton));
        assertEquals(true, enabled(s, R.id.registButton));
        // A code made only of a space counts as empty.
        Person.type(s, R.id.verifyCode, " ");
        assertEquals(false, enabled(s, R.id.registButton));
    }
}
