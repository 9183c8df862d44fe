/*
 * Signs up, opens Home and follows the bind link. It checks that the not-installed branch shows
 * its toast and binds nothing, either locally or on the server.
 */
package com.talrizo.osyg.account;

import android.content.Intent;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.model.User;
import com.talrizo.osyg.module.UrlRouter;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The /bindWechat link through the WeChat stand-in, which is not installed: the code's own not-installed branch. */
public class BindWechatTest extends AppTest {
    @Test
    public void bindWechatLinkEndsInNotInstalledAndLeavesTheAccountUnbound() {
        signUp(newMobile());
        HomeActivity home = AppTest.open(new Intent(Person.app(), HomeActivity.class));
        // handleUrl returns true when the router recognises the link. The bind work then runs
        // later, hence the waitFor on the toast.
        assertTrue(UrlRouter.handleUrl(home, "osyg://local/bindWechat"));
        waitFor("the not-installed message", () -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(User.isWeixinBind(UserManager.getInstance().getCurrentUser()));
        // After the refused bind the server profile has no wxId key at all, so get returns null.
        assertNull(Person.profileOnServer(server).get("wxId"));
    }
}
