package com.talrizo.osyg.misc;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.login.LoginManager;
import com.talrizo.core.model.User;
import com.talrizo.core.module.AppActions;

import backend.BackendServer;

import static com.talrizo.osyg.testing.AppTest.waitFor;

/** Test helper: signs a new mobile account up the way the register screen does (after logging the last one out), so a test starts logged in. */
final class Signup {
    private static int count;

    static User newUser(BackendServer server) {
        final String mobile = "1390" + (1000000 + (System.nanoTime() / 1000 + count++) % 9000000);
        Context c = App.currentApp().getApplicationContext();
        if (UserManager.getInstance().isLoggedIn()) {
            AppActions.logout(c);
        }
        final boolean[] sent = new boolean[1];
        LoginManager.getInstance().sendVerifyCode(c, mobile, true, (rq, rs, r) -> sent[0] = true);
        waitFor("the SMS code", () -> sent[0]);
        LoginManager.getInstance().loginByAccount(c, mobile, "secret1", server.lastCode(mobile), null);
        waitFor("the sign-up", () -> UserManager.getInstance().isLoggedIn() && mobile.equals(UserManager.getInstance().getCurrentUser().getMobile()));
        return UserManager.getInstance().getCurrentUser();
    }
}
