/*
 * Runs the product screen through the cart flow against the backend started once for the whole
 * class, then reads the stored cart back from that backend. The first test goes from the add
 * button through the login screen, the colour and size popup and the quantity counter to the saved
 * cart line. The second adds a gift-card product to the backend's product list and expects the add
 * to be refused.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.goodthings.ui.SizeTableAty;
import com.elnerel.jinxiang.login.ui.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** Picking colour, size and quantity on a product and adding it to the cart. */
@RunWith(RobolectricTestRunner.class)
public class AddToCartTest extends BackendTestBase {

    @Test
    public void theLoginComesFirstThenThePickedSkuJoinsTheCartWithinItsStock() throws Exception {
        GoodsDetailAty detail = GoodsDetailTest.open("103");
        detail.findViewById(R.id.addtoshopcart_button).performClick();
        // Nobody is logged in yet, so the add button starts the login screen instead of opening
        // the picker.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The user is saved before the login result is delivered, so the screen finds a logged-in
        // user when it reacts to RESULT_OK and opens the picker.
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, new Intent());

        // The picker is a popup window, so it is reached through the application's latest popup
        // rather than the activity's views.
        android.view.View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView colors = (GridView) picker.findViewById(R.id.chooseColorGrid);
        GridView sizes = (GridView) picker.findViewById(R.id.chooseSizeGrid);
        colors.performItemClick(null, 0, 0);
        sizes.performItemClick(null, 1, 0);
        picker.findViewById(R.id.windowConfirm).performClick();
        // Colour 0 in size 1 cannot be supplied, so confirming stops with the stock toast.
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        colors.performItemClick(null, 1, 0);
        // Five presses still show only 4, so the counter stops at the stock of colour 1 in size 1.
        for (int i = 0; i < 5; i++) {
            picker.findViewById(R.id.windowAdd).performClick();
        }
        assertEquals("4件", ((TextView) picker.findViewById(R.id.windowNumber)).getText().toString());
        // Four do not fit in the red S, which has two left.
        colors.performItemClick(null, 0, 0);
        sizes.performItemClick(null, 0, 0);
        // The reset makes the next assertion see a toast raised by this confirm, not the identical
        // earlier one.
        ShadowToast.reset();
        picker.findViewById(R.id.windowConfirm).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        // Size is picked before colour this time, and the pair still returns to the combination
        // that holds four.
        sizes.performItemClick(null, 1, 0);
        colors.performItemClick(null, 1, 0);
        picker.findViewById(R.id.sizeTableText).performClick();
        // getNextStartedActivity consumes the size-table intent, so it does not linger in the
        // queue of started activities.
        assertEquals(SizeTableAty.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        picker.findViewById(R.id.windowConfirm).performClick();
        // The add goes over the network, so the looper runs until the success toast appears.
        AppTestSupport.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // Index 2 is the third cart entry; the entries before it come from the seed.
        JSONObject line = Backend.store().userByToken("token-lin").getJSONArray("cart").getJSONObject(2);
        assertEquals("1033", line.getString("skuId"));
        assertEquals(4, line.getInt("quantity"));
    }

    @Test
    public void aGiftCardIsNotAddedToTheCart() throws Exception {
        // Copying through toString gives a separate object, so the new product 190 differs from
        // 102 only in id, name and type key, and 102 is left as it was.
        Backend.store().list("products").put(new JSONObject(Backend.store().find("products", "id", "102").toString())
                .put("id", "190").put("name", "礼金卡").put("mallProductTypeKey", "10"));
        // Logging in first skips the login screen, so the click goes straight to the gift-card
        // check.
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        GoodsDetailAty detail = GoodsDetailTest.open("190");
        detail.findViewById(R.id.addtoshopcart_button).performClick();
        // Asserted straight after the click with no looper run, so the refusal is shown during the
        // click itself.
        assertEquals("礼金卡不能加入购物车", ShadowToast.getTextOfLatestToast());
    }
}
