/*
 * Tests the shopping cart screen against the running Backend. Each test logs in the seeded user,
 * builds ShopCartAty, and reads its list and total views once the list has an adapter. The three
 * tests cover checking every line and settling, which starts OrderDetailAty with the total and the
 * chosen lines; quantity taps, which change the total only for a checked line and stop at ten; and
 * settling a cart that never loaded because the Backend was stopped.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.shopcart.ui.ShopCartAty;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class ShopCartTest extends BackendTestBase {
    ShopCartAty cart;
    ListView list;
    TextView total;

    /**
     * Login comes before the activity is built. The list and total are read only after the adapter
     * is non-null, because the cart lines are not there when setup returns.
     */
    @Before
    public void openTheCart() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        cart = Robolectric.buildActivity(ShopCartAty.class).setup().get();
        list = (ListView) cart.findViewById(R.id.shopCartList);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        total = (TextView) cart.findViewById(R.id.shopCartTotal);
    }

    @Test
    public void checkingAllAndSettlingHandsTheLinesToTheOrder() throws Exception {
        assertEquals(2, list.getAdapter().getCount());
        cart.findViewById(R.id.shopCartCheckAll).performClick();
        assertEquals("￥918.00", total.getText().toString());
        cart.findViewById(R.id.shopCartSettlement).performClick();
        // Robolectric records the intent instead of launching the screen, so the test inspects the
        // extras the cart put on it.
        Intent order = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderDetailAty.class.getName(), order.getComponent().getClassName());
        assertEquals("create", order.getStringExtra("action"));
        assertEquals("￥918.00", order.getStringExtra("totalPrice"));
        // Index 1 is the cart's second line, the one priced at 259.5.
        ArrayList<OrderDetail> details = order.getParcelableArrayListExtra("details");
        assertEquals("1021", details.get(1).getProductSku().getId());
        assertEquals(2, details.get(1).getQuantity());
        // The delta of 0.001 allows for double rounding in the price.
        assertEquals(259.5, details.get(1).getPrice(), 0.001);
    }

    @Test
    public void quantityChangesCountOnlyForCheckedLinesAndStopAtTen() {
        // The adapter builds this row with a null convertView rather than taking it from the
        // ListView, yet the asserts show its clicks still reach the cart total.
        View row = list.getAdapter().getView(0, null, list);
        View add = row.findViewById(R.id.shopCartListItemBuyAdd);
        add.performClick();
        assertEquals("￥0.00", total.getText().toString());
        row.findViewById(R.id.shopCartListItemCB).performClick();
        assertEquals("￥798.00", total.getText().toString());
        // Twelve more taps from 2 would reach 14 without the cap. The asserts show the quantity
        // stops at 10, and 10 × 399.00 = 3990.00.
        for (int i = 0; i < 12; i++) {
            add.performClick();
        }
        assertEquals("10", ((TextView) row.findViewById(R.id.shopCartListItemSumEdt)).getText().toString());
        assertEquals("￥3990.00", total.getText().toString());
    }

    @Test
    public void settlingACartThatDidNotLoadAsksForALine() throws Exception {
        // Backend.start in the finally block builds a fresh Backend from the seed file, so the
        // tests that follow get a reachable server with unchanged data.
        Backend.stop();
        try {
            ShopCartAty offline = Robolectric.buildActivity(ShopCartAty.class).setup().get();
            // The cart load must fail with the network-failure toast before settling is tried, so
            // the click hits an empty cart and not one still loading.
            AppTestSupport.waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
            offline.findViewById(R.id.shopCartSettlement).performClick();
            assertEquals("请至少选择一件商品", ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.start();
        }
    }
}
