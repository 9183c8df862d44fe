/*
 * Gives each test a fresh signed-up user: it logs out any current user first, so the sign-up
 * starts from a logged-out state, and then returns UserManager's current user.
 */
package com.talrizo.osyg.misc;

import com.talrizo.core.app.App;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.model.User;
import com.talrizo.core.module.AppActions;
import com.talrizo.osyg.testing.AppTest;

/** Test helper: signs a new mobile account up the way the register screen does (after logging the last one out), so a test starts logged in. */
final class Signup {

    static User newUser() {
        if (UserManager.getInstance().isLoggedIn()) {
            AppActions.logout(App.currentApp().getApplicationContext());
        }
        AppTest.signUp(AppTest.newMobile());
        return UserManager.getInstance().getCurrentUser();
    }
}
