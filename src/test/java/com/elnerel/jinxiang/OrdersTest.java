/*
 * Robolectric tests of the order list, which is UserDetailAty opened on the order position, and of
 * OrderDetailAty. They run against user 1's orders in the Backend store. Tabs are switched by
 * clicking their views, and every assertion waits first for the adapter or text to reach the
 * expected state. The second test grows the user's orders array in place and trims it back in
 * finally. The third opens a detail while logged out and completes the login by feeding a result
 * back to the same screen.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;
import com.elnerel.jinxiang.user.ui.UserDetailAty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** My orders by status, and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends BackendTestBase {

    @Test
    public void theOrderTabsFilterByStatusAndAnOrderShowsItsDetail() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        // The position extra R.mipmap.order selects the order view, the same value the user page's
        // first row passes.
        UserDetailAty mine = Robolectric.buildActivity(UserDetailAty.class, new Intent(RuntimeEnvironment.getApplication(), UserDetailAty.class)
                .putExtra("position", R.mipmap.order)).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.userCOrderList);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        // The default tab lists one of user 1's two orders. The delivered tab lists the other, id
        // 702.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("订单SO20261201001", ((TextView) row.findViewById(R.id.odrListItemNo)).getText().toString());
        mine.findViewById(R.id.userCOrderDelivered).performClick();
        // The wait checks the id as well as the count, because the default tab also has exactly
        // one row. Waiting on the count alone could pass before the delivered tab has loaded.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && ((com.elnerel.jinxiang.user.order.bean.Order) list.getAdapter().getItem(0)).getId().equals("702"));
        assertEquals("702", ((com.elnerel.jinxiang.user.order.bean.Order) list.getAdapter().getItem(0)).getId());

        // With action show and odrId 701, the screen shows that order. The wait needs both the
        // status text and at least one goods row before it checks for two goods rows and the
        // receiver.
        OrderDetailAty order = Robolectric.buildActivity(OrderDetailAty.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty.class)
                .putExtra("action", "show").putExtra("odrId", "701")).setup().get();
        TextView status = (TextView) order.findViewById(R.id.odrDtlStatus);
        AppTestSupport.waitFor(() -> status.getText().length() > 0 && ((LinearLayout) order.findViewById(R.id.odrDtlGoodLayout)).getChildCount() > 0);
        assertEquals("待付款", status.getText().toString());
        assertEquals(2, ((LinearLayout) order.findViewById(R.id.odrDtlGoodLayout)).getChildCount());
        assertEquals("林小姐", ((TextView) order.findViewById(R.id.odrDtlReceiverName)).getText().toString());
    }

    @Test
    public void aLongTabLoadsItsNextPageAndAShippedLineShowsItsShipmentAndIsReturned() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        // Eleven copies of order 0, with ids 800 to 8010, are appended to the live orders array,
        // growing it from 2 to 13. The finally block removes index 2 until two orders remain, so
        // later tests see the original pair.
        JSONArray orders = Backend.store().userByToken("token-lin").getJSONArray("orders");
        for (int i = 0; i < 11; i++) {
            orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("id", "80" + i));
        }
        try {
            pageAShipmentAndAReturn();
        } finally {
            while (orders.length() > 2) {
                orders.remove(2);
            }
        }
    }

    private void pageAShipmentAndAReturn() throws Exception {
        UserDetailAty mine = Robolectric.buildActivity(UserDetailAty.class, new Intent(RuntimeEnvironment.getApplication(), UserDetailAty.class)
                .putExtra("position", R.mipmap.order)).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.userCOrderList);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        // The default tab now holds the 12 orders that share order 0's status: the original and
        // its 11 copies. The first page shows 10 of them, and selecting row 9, the last, loads the
        // remaining 2.
        assertEquals(10, list.getAdapter().getCount());
        list.setSelection(9);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals(12, list.getAdapter().getCount());

        mine.findViewById(R.id.userCOrderDelivered).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.terms).performClick();
        assertEquals("http://prd.shop.example/embed/wms-shipment/view-by-om-sale-order-detail-id.html?id=7021",
                shadowOf((android.webkit.WebView) ShadowDialog.getLatestDialog().findViewById(R.id.odrDtlLogisticsWeb)).getLastLoadedUrl());
        // Confirming the refund dialog ends in the success toast. The row is bound again because
        // the earlier view still holds the old state; the new one shows the returning status and
        // hides the refund button.
        row.findViewById(R.id.refunds).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(() -> "退款申请成功".equals(ShadowToast.getTextOfLatestToast()));
        row = list.getAdapter().getView(0, null, list);
        assertEquals("退货申请中", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.refunds).getVisibility());
    }

    @Test
    public void anOrderOpenedLoggedOutLoadsOnceTheUserLogsInAndIsPaidByWeChatWhichIsMissing() throws Exception {
        // With no user logged in, the detail screen starts LoginActivity first. Logging in and
        // feeding RESULT_OK back to the same controller's activity makes it load order 701.
        ActivityController<OrderDetailAty> screen = Robolectric.buildActivity(OrderDetailAty.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty.class).putExtra("action", "show").putExtra("odrId", "701")).setup();
        Intent login = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        shadowOf(screen.get()).receiveResult(login, Activity.RESULT_OK, new Intent());
        AppTestSupport.waitFor(() -> ((TextView) screen.get().findViewById(R.id.odrDtlStatus)).getText().length() > 0);
        assertEquals("待付款", ((TextView) screen.get().findViewById(R.id.odrDtlStatus)).getText().toString());

        // Picking the WeChat option and paying ends in the toast asking to install it. The backend
        // order stays unpaid with status key 10, but it records the chosen channel.
        screen.get().findViewById(R.id.odrDtlWeChatPayLayout).performClick();
        screen.get().findViewById(R.id.odrDtlPayment).performClick();
        AppTestSupport.waitFor(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject unpaid = Backend.store().userByToken("token-lin").getJSONArray("orders").getJSONObject(0);
        assertEquals("10", unpaid.getString("basePaymentStatusKey"));
        assertEquals("微信支付", unpaid.getJSONObject("payment").getString("omSaleOrderPaymentChannel"));
    }
}
