/*
 * Checks the membership pay page against the items in ProductCache and the WeChat Pay path on the
 * pay-way page. The first test edits cached prices and then reopens the pay page to read the order
 * of its three slots and how a discount is shown. The second test steps from the pay page to the
 * pay-way page. It then checks that the WeChat Pay tap leaves the shared server's last order id
 * unchanged and keeps the page open.
 */
package com.talrizo.osyg.purchase;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.model.ProductItem;
import com.talrizo.core.product.cache.ProductCache;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.pay.PayActivity;
import com.talrizo.osyg.module.pay.PayWayActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.talrizo.osyg.purchase.PurchaseJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The membership page's slot order and discount display, and WeChat Pay without WeChat. */
public class PurchaseRulesTest extends AppTest {

    @Test
    public void offersRankByRawPriceAndShowDiscounts() {
        // Opened once so that the loop below has cached items to edit; this page itself is never
        // checked.
        Buyer.openPay();
        // The server changes its prices: the 1 month offer now costs most, the 12 months one is
        // on a limited offer below every other price.
        for (ProductItem item : ProductCache.getInstance().getOrderedProducts()) {
            // Ids 11 and 13 are the 1 month and 12 months items, as the durations asserted below
            // show.
            if (item.getId() == 11) {
                item.setPrice(new BigDecimal("200"));
            } else if (item.getId() == 13) {
                item.setLimitType(ProductItem.LIMIT_TYPE_LIMIT);
                item.setLimitPrice(new BigDecimal("9"));
            }
        }
        // Reopened so that the page lays out its slots from the edited cache.
        PayActivity pay = Buyer.openPay();
        assertEquals("3 months membership", text(pay, R.id.duration0));
        // The 12 months item sits between the others. Ranked by its limit price of ¥9 it would
        // come first, so the order uses its raw ¥168, below the 1 month item's ¥200.
        assertEquals("12 months membership", text(pay, R.id.duration1));
        assertEquals("¥9", text(pay, R.id.price1));
        // The priceOrig view holds the raw price only for an item on a limited offer.
        TextView original = pay.findViewById(R.id.priceOrig1);
        assertEquals(View.VISIBLE, original.getVisibility());
        assertEquals("¥168", original.getText().toString());
        // Strike-through is a bit in the paint flags, so it is masked out rather than compared for
        // equality.
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("1 month membership", text(pay, R.id.duration2));
        assertEquals(View.GONE, pay.findViewById(R.id.priceOrig2).getVisibility());
    }

    @Test
    public void wechatPayWithoutWechatMakesNoOrder() {
        Buyer.register();
        PayActivity pay = Buyer.openPay();
        PayWayActivity payWay = AppTest.open(Buyer.next(pay.findViewById(R.id.buyItem0)));
        // Taken before the tap, so an unchanged id afterwards proves that no order reached the
        // server.
        long before = server.lastOrderId();
        Buyer.button(payWay, "微信支付").performClick();
        // Lets any request the tap might have sent complete before the id is read again.
        settle();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.lastOrderId());
        assertFalse(payWay.isFinishing());
    }
}
