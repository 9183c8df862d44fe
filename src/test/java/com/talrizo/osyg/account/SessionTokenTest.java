/*
 * Logs two server-side accounts in, one after the other, through LoginManager and checks that
 * UserManager's token is replaced. It then checks that a profile change sent afterwards lands on
 * the second account and leaves the first untouched. logIn blocks on waitFor until the callback
 * fills its one-slot array, then fails with the server's message if the log-in was refused.
 */
package com.talrizo.osyg.account;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.login.LoginManager;
import com.talrizo.core.response.BaseResult;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Each log-in's token replaces the last: later requests act for the account logged in last. */
public class SessionTokenTest extends AppTest {
    private static void logIn(String mobile) {
        // A one-element array lets the lambda store the result, since a captured local must be
        // effectively final.
        BaseResult[] done = new BaseResult[1];
        LoginManager.getInstance().loginByMobile(Person.app(), mobile, PASSWORD, (rq, rs, r) -> done[0] = r);
        waitFor("the log-in", () -> done[0] != null);
        assertTrue(done[0].getMessage(), done[0].isSuccess());
    }

    @Test
    public void requestsCarryTheLatestSession() {
        String first = newMobile();
        String second = newMobile();
        Person.signedUpElsewhere(server, first);
        Person.signedUpElsewhere(server, second);
        logIn(first);
        String firstToken = UserManager.getInstance().getToken();
        logIn(second);
        assertNotEquals(firstToken, UserManager.getInstance().getToken());

        BaseResult[] saved = new BaseResult[1];
        UserManager.getInstance().updateUserField(Person.app(), "username", "Bea", (rq, rs, r) -> saved[0] = r);
        waitFor("the change", () -> saved[0] != null);
        // Read back for the current session, the profile must be the second account's and carry
        // the new name.
        assertEquals(second, Person.profileOnServer(server).get("mobile"));
        assertEquals("Bea", Person.profileOnServer(server).get("username"));
        // The first account's name must be unchanged, which shows the old token was not used for
        // the request.
        assertNotEquals("Bea", Person.userOnServer(server, first).get("username"));
    }
}
