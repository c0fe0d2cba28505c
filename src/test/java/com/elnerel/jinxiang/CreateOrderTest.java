/*
 * Covers three ways of creating an order in OrderDetailAty against the stub backend: settling the
 * whole cart with a coupon and a changed address, a buy-now order paid entirely by a gift card,
 * and a blue box order built from extras. The chooser screens are never run: their answers are
 * handed to the order screen with receiveResult. Each case then reads the created order, the
 * coupon, the card or the cart back from the store. Payment in the first and third cases ends with
 * the 支付失败 toast, and the order is still created unpaid.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.shopcart.ui.ShopCartAty;
import com.elnerel.jinxiang.user.address.bean.Address;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.user.coupon.ui.CouponAty;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;
import com.elnerel.jinxiang.user.order.ui.PaySuccessAty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** An order settled from the cart: default address, a coupon, created and paid; the payment is not made. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderTest extends BackendTestBase {

    @Test
    public void anOrderFromTheCartTakesTheCouponClearsTheCartAndStaysUnpaid() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        ShopCartAty cart = Robolectric.buildActivity(ShopCartAty.class).setup().get();
        ListView list = (ListView) cart.findViewById(R.id.shopCartList);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        // Checking all selects every cart line, so settling takes them all and the cart ends
        // empty.
        cart.findViewById(R.id.shopCartCheckAll).performClick();
        cart.findViewById(R.id.shopCartSettlement).performClick();

        // The order screen is built from the intent the cart started.
        OrderDetailAty order = Robolectric.buildActivity(OrderDetailAty.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        TextView receiver = (TextView) order.findViewById(R.id.odrDtlReceiverName);
        // settle lets the default address load, and 林小姐 is the seeded default receiver.
        AppTestSupport.settle();
        assertEquals("林小姐", receiver.getText().toString());
        order.findViewById(R.id.odrDtlCouponLayout).performClick();
        Intent choose = shadowOf(order).getNextStartedActivity();
        assertEquals(CouponAty.class.getName(), choose.getComponent().getClassName());
        // The chooser's answer names coupon 301 with a discount of "20"; "from" tells the order
        // screen it is a coupon.
        shadowOf(order).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("from", "coupon").putExtra("couponId", "301").putExtra("discount", "20"));
        order.findViewById(R.id.odrDtlReceiverLayout).performClick();
        Address home = new Address();
        home.setId("502");
        home.setName("林先生");
        // The chosen address 502 replaces the default, and the created order records it.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("address", home));
        order.findViewById(R.id.odrDtlPayment).performClick();
        AppTestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        AppTestSupport.settle();

        JSONObject lin = Backend.store().userByToken("token-lin");
        JSONArray orders = lin.getJSONArray("orders");
        // The new order is the last one in the user's list.
        JSONObject created = orders.getJSONObject(orders.length() - 1);
        assertEquals(898.0, created.getDouble("totalAmount"), 0.001);
        // "10" is the unpaid status key, the same one the result screen below treats as unpaid.
        assertEquals("10", created.getString("basePaymentStatusKey"));
        assertEquals("502", created.getString("addressId"));
        // The coupon used by the order now has status key "30".
        assertEquals("30", Backend.store().find("coupons", "id", "301").getString("crmCouponStatusKey"));
        assertEquals(0, lin.getJSONArray("cart").length());
    }

    @Test
    public void aGiftCardCoveringABuyNowOrderPaysItAndTheResultScreenRechecksAnUnpaidOne() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        GoodsDetailAty detail = GoodsDetailTest.open("102");
        detail.findViewById(R.id.paynow_button).performClick();
        // The color and size picker is the latest popup window.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.widget.GridView) picker.findViewById(R.id.chooseColorGrid)).performItemClick(null, 0, 0);
        ((android.widget.GridView) picker.findViewById(R.id.chooseSizeGrid)).performItemClick(null, 0, 0);
        // Confirming with the first color and size starts the order screen.
        picker.findViewById(R.id.windowConfirm).performClick();

        OrderDetailAty order = Robolectric.buildActivity(OrderDetailAty.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        AppTestSupport.settle();
        // The answer names gift card 401 with a balance of "300"; "from" is "card".
        order.findViewById(R.id.odrDtlCoupon).performClick();
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("from", "card").putExtra("cardNo", "401").putExtra("cardBalance", "300"));
        order.findViewById(R.id.odrDtlPayment).performClick();
        // A card that covers the order starts the result screen directly, with payStatus "20".
        Intent result = AppTestSupport.nextStarted(order);
        assertEquals(PaySuccessAty.class.getName(), result.getComponent().getClassName());
        assertEquals("20", result.getStringExtra("payStatus"));
        // The card went from 300 to 40.5, so 259.5 was taken for the order.
        assertEquals(40.5, Backend.store().find("giftCards", "id", "401").getDouble("cardBalance"), 0.001);

        PaySuccessAty paid = Robolectric.buildActivity(PaySuccessAty.class, result).setup().get();
        // The paid screen fills its description and keeps the search-failed view hidden.
        AppTestSupport.waitFor(() -> ((TextView) paid.findViewById(R.id.description)).getText().length() > 0);
        assertEquals(View.GONE, paid.findViewById(R.id.searchfail).getVisibility());
        // Built directly for order 701 with payStatus "10", the screen shows searchfail, so an
        // unpaid status is checked again.
        PaySuccessAty unpaid = Robolectric.buildActivity(PaySuccessAty.class, new Intent(RuntimeEnvironment.getApplication(), PaySuccessAty.class)
                .putExtra("payway", "20").putExtra("payStatus", "10").putExtra("orderId", "701")).setup().get();
        AppTestSupport.waitFor(() -> unpaid.findViewById(R.id.searchfail).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.searchfail).getVisibility());
    }

    @Test
    public void aBlueBoxOrderIsCreatedForTheBoxWithoutAnAddress() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        // One line, quantity 1 at 399, built by hand instead of coming from a cart.
        OrderDetail kept = new OrderDetail();
        kept.setQuantity(1);
        kept.setPrice(399);
        // org.json accepts the unquoted keys and single quotes in this string.
        kept.setProductSku(com.elnerel.jinxiang.user.order.json.OrderJsonAnaly.analyProductSku(new JSONObject(
                "{id:'1011',mallProduct:{id:'101',name:'真丝衬衫',salePrice:399,cover:null}}")));
        ArrayList<OrderDetail> details = new ArrayList<>();
        details.add(kept);
        // totalPrice carries a currency sign, and the stored total is 359, not 399, so the amount
        // comes from this extra rather than from price times quantity.
        OrderDetailAty order = Robolectric.buildActivity(OrderDetailAty.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty.class)
                .putExtra("action", "create").putExtra("from", "bluebox").putExtra("blueboxid", "61").putExtra("totalPrice", "￥359")
                .putParcelableArrayListExtra("details", details)).setup().get();
        // A blue box order hides the receiver row and is created with no address.
        assertEquals(View.GONE, order.findViewById(R.id.odrDtlReceiverLayout).getVisibility());
        order.findViewById(R.id.odrDtlPayment).performClick();
        AppTestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray orders = Backend.store().userByToken("token-lin").getJSONArray("orders");
        JSONObject created = orders.getJSONObject(orders.length() - 1);
        // The blueboxid extra is stored as mallBlueBoxHeaderId.
        assertEquals("61", created.getString("mallBlueBoxHeaderId"));
        assertEquals(359.0, created.getDouble("totalAmount"), 0.001);
    }
}
