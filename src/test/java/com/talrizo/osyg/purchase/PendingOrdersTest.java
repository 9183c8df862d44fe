/*
 * Checks that pending orders are not lost. An order saved by an earlier run is placed in storage
 * before the user registers, then a new order is made and paid while the backend is stopped, so it
 * cannot be verified. The saved pending orders must then hold both the old and the new order. The
 * backend is started again before the assertion runs.
 */
package com.talrizo.osyg.purchase;

import com.talrizo.core.util.FileStore;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.pay.PayActivity;
import com.talrizo.osyg.module.pay.PayWayActivity;
import com.talrizo.osyg.testing.AppTest;
import com.talrizo.pay.PayResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;

/**
 * PurchaseOrderCache's bookkeeping: orders left pending by an earlier run come back at the app's
 * start, and a paid order stays pending while the server cannot confirm it.
 */
public class PendingOrdersTest extends AppTest {

    @Test
    public void pendingOrdersSurviveRestartAndUnreachableServer() {
        // An earlier run paid order 424242 but could not have it verified.
        FileStore.saveObject(RuntimeEnvironment.getApplication(), "KEY_FILE_PURCHASE_CACHE",
                Collections.singletonList(Collections.singletonMap("orderId", 424242)));
        Buyer.register();
        PayActivity pay = Buyer.openPay();
        // buyItem0 is the first membership offer; its tap opens the pay-way screen.
        PayWayActivity payWay = AppTest.open(Buyer.next(pay.findViewById(R.id.buyItem0)));
        long before = server.lastOrderId();
        Buyer.button(payWay, "支付宝支付").performClick();
        // The server's last order id is compared before and after the tap, so the wait ends only
        // once this tap has made a new order.
        waitFor("order", () -> server.lastOrderId() > before);
        settle();
        long orderId = server.lastOrderId();

        server.markPaid(orderId);
        // The backend is stopped after marking the order paid, so verifying the 9000 (paid) answer
        // cannot reach it.
        server.stop();
        payWay.onPayResult(new PayResult("resultStatus={9000};memo={};result={}"));
        waitFor("payment finished", payWay::isFinishing);
        settle();
        String pending = Buyer.pendingOrders();
        // Started again right after the file is read, before the assertion, so a failure here
        // still leaves the backend running for later tests.
        server = BackendServer.start();
        assertTrue(pending, pending.contains("\"orderId\":424242") && pending.contains("\"orderId\":" + orderId));
    }
}
