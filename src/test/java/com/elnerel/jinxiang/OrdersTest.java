package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;
import com.elnerel.jinxiang.user.ui.UserDetailAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My orders by status, and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends BackendTestBase {

    @Test
    public void theOrderTabsFilterByStatusAndAnOrderShowsItsDetail() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        UserDetailAty mine = Robolectric.buildActivity(UserDetailAty.class, new Intent(RuntimeEnvironment.getApplication(), UserDetailAty.class)
                .putExtra("position", R.mipmap.order)).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.userCOrderList);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("订单SO20261201001", ((TextView) row.findViewById(R.id.odrListItemNo)).getText().toString());
        mine.findViewById(R.id.userCOrderDelivered).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && ((com.elnerel.jinxiang.user.order.bean.Order) list.getAdapter().getItem(0)).getId().equals("702"));
        assertEquals("702", ((com.elnerel.jinxiang.user.order.bean.Order) list.getAdapter().getItem(0)).getId());

        OrderDetailAty order = Robolectric.buildActivity(OrderDetailAty.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty.class)
                .putExtra("action", "show").putExtra("odrId", "701")).setup().get();
        TextView status = (TextView) order.findViewById(R.id.odrDtlStatus);
        AppTestSupport.waitFor(() -> status.getText().length() > 0 && ((LinearLayout) order.findViewById(R.id.odrDtlGoodLayout)).getChildCount() > 0);
        assertEquals("待付款", status.getText().toString());
        assertEquals(2, ((LinearLayout) order.findViewById(R.id.odrDtlGoodLayout)).getChildCount());
        assertEquals("林小姐", ((TextView) order.findViewById(R.id.odrDtlReceiverName)).getText().toString());
    }
}
