package com.talrizo.osyg.account;

import android.content.Intent;
import android.widget.EditText;

import com.talrizo.osyg.R;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class Explore extends AppTest {
    @Test
    public void register() {
        final SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        System.out.println("== splash:\n" + visibleText(a));
        a.findViewById(R.id.mobileButton).performClick();
        settle();
        System.out.println("== after mobile:\n" + visibleText(a));
        a.findViewById(R.id.registBtn).performClick();
        ((EditText) a.findViewById(R.id.registName)).setText("13800000001");
        System.out.println("send enabled " + a.findViewById(R.id.sendVerifyCodeButton).isEnabled());
        a.findViewById(R.id.sendVerifyCodeButton).performClick();
        waitFor("code", () -> server.lastCode("13800000001") != null);
        settle();
        System.out.println("== after send:\n" + visibleText(a));
        ((EditText) a.findViewById(R.id.verifyCode)).setText(server.lastCode("13800000001"));
        ((EditText) a.findViewById(R.id.registPassword)).setText("secret1");
        System.out.println("regist enabled " + a.findViewById(R.id.registButton).isEnabled());
        a.findViewById(R.id.registButton).performClick();
        waitFor("next", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("== next " + next + " toast " + ShadowToast.getTextOfLatestToast());
    }
}
