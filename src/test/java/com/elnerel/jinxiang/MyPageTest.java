package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.goodthings.customer.CustomerAty;
import com.elnerel.jinxiang.user.goodscard.ui.GoodsCardAty;
import com.elnerel.jinxiang.user.setting.ui.SysSettingAty;
import com.elnerel.jinxiang.user.ui.UserAty;
import com.elnerel.jinxiang.user.ui.UserDetailAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.fragment.ConversationFragment;
import stubserver.Backend;

/** My page: the header, the menu and where its rows lead, the customer-service chat. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest extends BackendTestBase {

    @Test
    public void myPageShowsTheProfileAndOrderCountAndItsRowsOpenTheirScreensAndTheChat() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppTestSupport.logIn(app, "1", "token-lin");
        UserAty me = Robolectric.buildActivity(UserAty.class).setup().get();
        AppTestSupport.waitFor(() -> me.findViewById(R.id.listView) != null);
        assertEquals("林小姐", ((TextView) me.findViewById(R.id.userName)).getText().toString());
        ListView rows = (ListView) me.findViewById(R.id.listView);
        TextView orderBadge = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.commonShopCartNumber);
        assertEquals("2", orderBadge.getText().toString());
        assertEquals(View.VISIBLE, orderBadge.getVisibility());
        assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.commonShopCartNumber).getVisibility());

        Class<?>[] opened = {UserDetailAty.class, GoodsCardAty.class, UserDetailAty.class, UserDetailAty.class, null, SysSettingAty.class};
        int[] detail = {R.mipmap.order, 0, R.mipmap.coupon, R.mipmap.like};
        for (int i = 0; i < opened.length; i++) {
            if (opened[i] != null) {
                shadowOf(rows).performItemClick(i);
                Intent next = shadowOf(me).getNextStartedActivity();
                assertEquals(opened[i].getName(), next.getComponent().getClassName());
                if (opened[i] == UserDetailAty.class) {
                    assertEquals(detail[i], next.getIntExtra("position", 0));
                }
            }
        }

        shadowOf(rows).performItemClick(4);
        Intent chat = AppTestSupport.nextStarted(me);
        assertEquals(Backend.store().userByToken("token-lin").getString("messengerToken"),
                app.getSharedPreferences("count", Context.MODE_PRIVATE).getString("tokentocustomer", null));
        assertTrue(app.getPackageManager().queryIntentActivities(chat, 0).get(0).activityInfo.name.equals(CustomerAty.class.getName()));
        CustomerAty customer = Robolectric.buildActivity(CustomerAty.class, chat).setup().get();
        ConversationFragment conversation = (ConversationFragment) customer.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals("KEFU144955712174350", conversation.getUri().getQueryParameter("targetId"));
    }
}
