/*
 * Runs the membership purchase from end to end and opens the membership agreement. The buy test
 * registers a user, checks the offers and prices, places an order that is first answered unpaid,
 * then marks it paid and hands in a paid answer. It then checks the VIP status, the cleared
 * pending orders, the screen's result and the page title. The agreement test needs no user and
 * checks only the url the agreement screen loads.
 */
package com.talrizo.osyg.purchase;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.pay.PayActivity;
import com.talrizo.osyg.module.pay.PayWayActivity;
import com.talrizo.osyg.module.webview.WebViewActivity;
import com.talrizo.osyg.testing.AppTest;
import com.talrizo.pay.PayResult;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buy a membership; read the membership agreement. */
public class PurchaseJobsTest extends AppTest {

    @Test
    public void buyMembership() {
        Buyer.register();
        PayActivity pay = Buyer.openPay();
        // Titles and prices come from the backend's product list: ¥18 for the first offer, ¥168
        // for the third.
        assertEquals("开通会员", text(pay, R.id.singleVipTitle));
        assertEquals("¥18", text(pay, R.id.price0));
        assertEquals("3 months membership", text(pay, R.id.duration1));
        assertEquals("¥168", text(pay, R.id.price2));

        // buyItem1 is the three-month offer whose label is checked above.
        PayWayActivity payWay = AppTest.open(Buyer.next(pay.findViewById(R.id.buyItem1)));
        long before = server.lastOrderId();
        Buyer.button(payWay, "支付宝支付").performClick();
        waitFor("order", () -> server.lastOrderId() > before);
        settle();
        // The Alipay stand-in answers unpaid (6001): the page stays, nothing is recorded.
        assertFalse(payWay.isFinishing());
        assertFalse(UserManager.getInstance().isVip());
        // A null here means the unpaid answer left no pending order.
        assertNull(Buyer.pendingOrders());

        // Only the test sets a purchase: it marks the order paid, then hands in Alipay's paid answer.
        server.markPaid(server.lastOrderId());
        payWay.onPayResult(new PayResult("resultStatus={9000};memo={};result={}"));
        waitFor("membership", () -> UserManager.getInstance().isVip());
        // Pending orders are cleared once the server confirms the order, after the VIP status is
        // set.
        waitFor("pending order verified", () -> Buyer.pendingOrders() == null);
        assertTrue(payWay.isFinishing());
        // The pay-way screen finishes with RESULT_OK, which its caller receives.
        assertEquals(Activity.RESULT_OK, shadowOf(payWay).getResultCode());
        // The membership page switches its title to the renew wording once the user is a member.
        waitFor("renew title", () -> "续费会员".equals(text(pay, R.id.singleVipTitle)));
    }

    @Test
    public void readAgreement() {
        // No user is registered here; the page is opened directly.
        PayActivity pay = Buyer.openPay();
        Intent intent = Buyer.next(pay.findViewById(R.id.vipProtocol));
        // Created only: on resume the page also gets a javascript: call, which would be the last load.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).create().get();
        WebView view = AppTest.find(web.getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/client/agreementVip.html", shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Assumes the id belongs to a TextView in the activity's layout.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
