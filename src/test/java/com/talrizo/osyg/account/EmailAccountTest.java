/*
 * Registers an account by e-mail through LoginManager directly, then logs in with the same address
 * through the mobile login call.
 */
package com.talrizo.osyg.account;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.login.LoginManager;
import com.talrizo.core.response.UserResult;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An e-mail address goes to the e-mail requests, anything else to the mobile/account ones (LoginManager). */
public class EmailAccountTest extends AppTest {
    @Test
    public void emailAccountRegistersAndLogsInByEmail() {
        // nanoTime makes the address new on every run. Its mixed case lets the last assertion
        // check that the stored e-mail is lower-cased.
        String email = "Mia" + System.nanoTime() + "@Example.com";
        // One-element arrays hold the callbacks' results, because a lambda can only capture
        // effectively final locals.
        boolean[] sent = new boolean[1];
        LoginManager.getInstance().sendVerifyCode(Person.app(), email, true, (rq, rs, r) -> sent[0] = r != null && r.isSuccess());
        waitFor("the e-mailed code", () -> sent[0]);
        UserResult[] registered = new UserResult[1];
        // loginByAccount with the code just sent creates the account. server.lastCode reads the
        // code the backend issued for this address.
        LoginManager.getInstance().loginByAccount(Person.app(), email, PASSWORD, server.lastCode(email), (rq, rs, r) -> registered[0] = r);
        waitFor("the registration", () -> registered[0] != null);
        assertTrue(registered[0].getMessage(), registered[0].isSuccess());

        UserResult[] login = new UserResult[1];
        // Passing the address to loginByMobile checks that an e-mail is routed to the e-mail
        // log-in.
        LoginManager.getInstance().loginByMobile(Person.app(), email, PASSWORD, (rq, rs, r) -> login[0] = r);
        waitFor("the log-in", () -> login[0] != null);
        assertTrue(login[0].getMessage(), login[0].isSuccess());
        assertEquals(email.toLowerCase(), UserManager.getInstance().getCurrentUser().getEmail());
    }
}
