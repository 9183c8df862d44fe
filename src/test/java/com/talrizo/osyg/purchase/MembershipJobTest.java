package com.talrizo.osyg.purchase;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.pay.PayActivity;
import com.talrizo.osyg.module.pay.PayWayActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MembershipJobTest extends AppTest {
    @Test
    public void explore() {
        Activity splash = Buyer.register(server);
        PayActivity pay = Buyer.open(new Intent(splash, PayActivity.class));
        waitFor("products", () -> pay.findViewById(R.id.buyItem2).getVisibility() == View.VISIBLE);
        System.out.println("== pay: " + visibleText(pay));
        pay.findViewById(R.id.buyItem0).performClick();
        Intent way = Buyer.next(pay);
        System.out.println("== next: " + way);
        PayWayActivity payWay = Buyer.open(way);
        System.out.println("== way: " + visibleText(payWay));
        long before = server.lastOrderId();
        button(payWay, "支付宝支付").performClick();
        waitFor("order", () -> server.lastOrderId() > before);
        settle();
        System.out.println("== after alipay: finishing=" + payWay.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast() + " vip=" + UserManager.getInstance().isVip());
        button(payWay, "微信支付").performClick();
        settle();
        System.out.println("== after wechat: toast=" + ShadowToast.getTextOfLatestToast() + " orders " + server.lastOrderId());
    }

    static View button(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
