/*
 * Tests the invite flow under Robolectric with a logged-in user and the stub backend. The first
 * test opens the invite web screen from a given URL and waits for the page title. It then shares
 * the user's own invite link to Weibo, follows the button to the code screen, picks the one listed
 * code, activates it and checks the stored inviter. The second test opens the web screen with only
 * a from extra and checks that the URL is built from the logged-in token. It then picks and
 * activates a code from the popup list the screen offers.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.ui.AcceptInvite;
import com.elnerel.jinxiang.common.ui.WebViewInviteAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.Backend;

/** Inviting friends: share my link, then pick an inviter's code and activate it. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends BackendTestBase {

    @Test
    public void myLinkIsSharedAndAPickedInviterCodeIsActivated() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        WebViewInviteAty invite = Robolectric.buildActivity(WebViewInviteAty.class, new Intent(RuntimeEnvironment.getApplication(), WebViewInviteAty.class)
                .putExtra("url", "https://prd.elnerel.com/embed/invitation/index.html?access-token=token-lin").putExtra("backName", "我")
                .putExtra("imgUrl", "")).setup().get();
        // The title field is private, so reflection reads it. The test waits until it is non-empty
        // before using the share button.
        Field title = WebViewInviteAty.class.getDeclaredField("title");
        title.setAccessible(true);
        AppTestSupport.waitFor(() -> {
            try {
                return !"".equals(title.get(invite));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        invite.findViewById(R.id.commonRight).performClick();
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shareSinaWeiBoLayout).performClick();
        // The shared URL carries the user's own invite code LIN2026, the same code the next step
        // passes on.
        ShareObj shared = (ShareObj) AppTestSupport.nextStarted(invite).getSerializableExtra("shareObj");
        assertEquals("锦像邀请你", shared.getTitle());
        assertEquals("http://prd.shop.example/embed/invitation/share.html?inviteCode=LIN2026", shared.getUrl());

        // This button passes the user's own code as userSelfInvitorCode to the accept screen,
        // whose list offers one code to pick.
        invite.findViewById(R.id.likeSheSaid).performClick();
        Intent accept = AppTestSupport.nextStarted(invite);
        assertEquals("LIN2026", accept.getStringExtra("userSelfInvitorCode"));
        AcceptInvite codes = Robolectric.buildActivity(AcceptInvite.class, accept).setup().get();
        ListView list = (ListView) codes.findViewById(R.id.listView);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Picking the row copies its code into the input field. After activation, the success
        // toast is awaited first and then the stub store's invitor field is checked.
        shadowOf(list).performItemClick(0);
        assertEquals("WANG2026", ((EditText) codes.findViewById(R.id.invite)).getText().toString());
        codes.findViewById(R.id.jihuo).performClick();
        AppTestSupport.waitFor(() -> "激活成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("WANG2026", Backend.store().userByToken("token-lin").getString("invitor"));
    }

    @Test
    public void anInviteLinkOpenedWithoutAnInviterAsksForTheCode() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "2", "token-wang");
        // Only the from extra is given, so the page URL comes from the logged-in user's token
        // rather than from the intent.
        WebViewInviteAty invite = Robolectric.buildActivity(WebViewInviteAty.class, new Intent(RuntimeEnvironment.getApplication(), WebViewInviteAty.class)
                .putExtra("from", "mw")).setup().get();
        assertEquals("https://prd.shop.example/embed/invitation/index.html?access-token=token-wang",
                shadowOf((WebView) invite.findViewById(R.id.webView)).getLastLoadedUrl());
        // The screen opens a popup of codes by itself. Activating its single listed code stores it
        // as this user's inviter.
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView codes = (ListView) popup.findViewById(R.id.listView);
        assertEquals(1, codes.getAdapter().getCount());
        shadowOf(codes).performItemClick(0);
        popup.findViewById(R.id.jihuo).performClick();
        AppTestSupport.waitFor(() -> Backend.store().userByToken("token-wang").has("invitor"));
        assertEquals("LIN2026", Backend.store().userByToken("token-wang").getString("invitor"));
    }
}
