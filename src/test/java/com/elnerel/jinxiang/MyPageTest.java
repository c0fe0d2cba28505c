/*
 * Robolectric tests of the user page, UserAty, and the screens it opens, run as user 1 against the
 * Backend store. The first test reads the header and the order badge, clicks each menu row and
 * checks the activity it starts, then follows the chat row into CustomerAty. The second goes into
 * UserSettingAty, changes the nickname, then changes the avatar through a pick-then-crop flow. It
 * checks that both changes reach the backend and the page, then logs out. Navigation is driven by
 * hand throughout: each started intent is captured from the shadow and used to build the next
 * activity. Results are fed back with receiveResult.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnerel.jinxiang.goodthings.customer.CustomerAty;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;
import com.elnerel.jinxiang.user.goodscard.ui.GoodsCardAty;
import com.elnerel.jinxiang.user.setting.ui.SysSettingAty;
import com.elnerel.jinxiang.user.setting.ui.UpdateNicknameAty;
import com.elnerel.jinxiang.user.setting.ui.UserSettingAty;
import com.elnerel.jinxiang.user.ui.UserAty;
import com.elnerel.jinxiang.user.ui.UserDetailAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.fragment.ConversationFragment;
import stubserver.Backend;

/** My page: the header, the menu and where its rows lead, the customer-service chat; the account settings. */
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
        // Row 0's badge shows user 1's order count, 2. Row 1 has no count, so its badge is hidden.
        TextView orderBadge = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.commonShopCartNumber);
        assertEquals("2", orderBadge.getText().toString());
        assertEquals(View.VISIBLE, orderBadge.getVisibility());
        assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.commonShopCartNumber).getVisibility());

        // opened[i] is the activity that row i should start. null marks row 4, the chat row, which
        // is checked separately below. detail[i] is read only where opened[i] is UserDetailAty,
        // that is rows 0, 2 and 3, giving order, coupon and like. So detail[1] is never read, and
        // the array stops at four entries.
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

        // The chat row leaves user 1's messenger token in the count preferences under
        // tokentocustomer. The test then resolves its intent through the package manager and
        // expects CustomerAty.
        shadowOf(rows).performItemClick(4);
        Intent chat = AppTestSupport.nextStarted(me);
        assertEquals(Backend.store().userByToken("token-lin").getString("messengerToken"),
                app.getSharedPreferences("count", Context.MODE_PRIVATE).getString("tokentocustomer", null));
        assertTrue(app.getPackageManager().queryIntentActivities(chat, 0).get(0).activityInfo.name.equals(CustomerAty.class.getName()));
        // Building CustomerAty from that same intent yields a conversation fragment whose URI
        // names a fixed targetId.
        CustomerAty customer = Robolectric.buildActivity(CustomerAty.class, chat).setup().get();
        ConversationFragment conversation = (ConversationFragment) customer.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals("KEFU144955712174350", conversation.getUri().getQueryParameter("targetId"));
    }

    @Test
    public void theSettingsChangeTheNicknameAndAvatarShowTheMobileAndLogOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppTestSupport.logIn(app, "1", "token-lin");
        UserAty me = Robolectric.buildActivity(UserAty.class).setup().get();
        AppTestSupport.waitFor(() -> me.findViewById(R.id.listView) != null);
        me.findViewById(R.id.userTopLayout).performClick();
        // Tapping the header opens settings for a result, so the intent is taken from
        // getNextStartedActivityForResult and later handed back by AccountTest.returnTo.
        UserSettingAty settings = Robolectric.buildActivity(UserSettingAty.class, shadowOf(me).getNextStartedActivityForResult().intent).setup().get();
        // A count of six rows marks the settings list as loaded. Row 4 shows the mobile number.
        AppTestSupport.waitFor(() -> ((ListView) settings.findViewById(R.id.userSettingList)).getAdapter().getCount() == 6);
        assertEquals("13800000001", AccountTest.row(settings, 4));

        shadowOf((ListView) settings.findViewById(R.id.userSettingList)).performItemClick(1);
        UpdateNicknameAty nickname = Robolectric.buildActivity(UpdateNicknameAty.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) nickname.findViewById(R.id.updateNicknameInput)).setText("林林");
        nickname.findViewById(R.id.updateNicknameOk).performClick();
        // The nickname screen finishes once it has saved, so waiting on isFinishing comes before
        // reading the new name from the backend store.
        AppTestSupport.waitFor(nickname::isFinishing);
        assertEquals("林林", Backend.store().userByToken("token-lin").getString("name"));

        shadowOf((ListView) settings.findViewById(R.id.userSettingList)).performItemClick(0);
        // Row 0 opens a popup for choosing the avatar source. Idling the main looper lets it show
        // before getLatestPopupWindow reads it, and its local entry starts a PICK intent.
        ShadowLooper.idleMainLooper();
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choice.getContentView().findViewById(R.id.local).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning a picked image URI makes settings start a crop on that same URI.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("content://media/external/images/media/7", crop.getDataString());
        // Returning a 300 by 300 bitmap as the crop result leads to the settings screen finishing
        // and the success toast. It also leads to 300 being stored as the avatar's mediaWidth.
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        AppTestSupport.waitFor(settings::isFinishing);
        assertEquals(app.getString(R.string.avatar_change_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(300, Backend.store().userByToken("token-lin").getJSONObject("avatar").getInt("mediaWidth"));
        // After the result is handed back, the page shows the new name. Its icon wait ends once
        // the drawable is no longer created from R.drawable.load, and the loaded bitmap is 300
        // pixels wide.
        AccountTest.returnTo(me, settings);
        AppTestSupport.waitFor(() -> "林林".equals(((TextView) me.findViewById(R.id.userName)).getText().toString()));
        assertEquals("林林", ((TextView) me.findViewById(R.id.userName)).getText().toString());
        ImageView icon = (ImageView) me.findViewById(R.id.userIcon);
        AppTestSupport.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.load);
        assertEquals(300, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // A saved cart count of 3 lets the test check that logging out resets it to 0 along with
        // the stored token. Back on the page, JinJiAty is started next.
        new ShopCartShowUtil(app).saveNumber(3);
        me.findViewById(R.id.userTopLayout).performClick();
        UserSettingAty again = Robolectric.buildActivity(UserSettingAty.class, shadowOf(me).getNextStartedActivityForResult().intent).setup().get();
        again.findViewById(R.id.userSettingExit).performClick();
        assertEquals(null, AccountTest.stored(app).getToken());
        assertEquals(0, new ShopCartShowUtil(app).getNumber());
        AccountTest.returnTo(me, again);
        assertEquals(JinJiAty.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }
}
