/*
 * Covers BlueBoxVIPAty's member and blue-box tabs and the stand-alone apply page. Tapping the
 * blue-box tab reads the user's blueBoxUserStatusKey and then either shows the application
 * fragment or starts another screen and finishes itself. Tests set that status in the Backend
 * store, build a fresh activity and compare the class of the Intent it starts. Others tap the
 * member tab while the profile reply is still pending, or go through login before the application
 * form opens.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.elnerel.jinxiang.bluebox.ui.BlueBoxApplyFrg;
import com.elnerel.jinxiang.bluebox.ui.BlueBoxAty;
import com.elnerel.jinxiang.bluebox.ui.BlueBoxVIPAty;
import com.elnerel.jinxiang.blueboxhome.ui.ApplyFail;
import com.elnerel.jinxiang.blueboxhome.ui.ApplySuccess;
import com.elnerel.jinxiang.blueboxhome.ui.UserBaseInforAty;
import com.elnerel.jinxiang.common.ui.BlueBoxApplyWebViewAty;
import com.elnerel.jinxiang.jinji.ui.MemberFrag;
import com.elnerel.jinxiang.login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

/** The member and blue-box tabs; applying goes where the user's application status says. */
@RunWith(RobolectricTestRunner.class)
public class BlueBoxTabsTest extends BackendTestBase {

    @Test
    public void theBlueBoxTabRoutesTheApplicationByItsStatus() throws Exception {
        // User 91's stored status leads to the application fragment and its apply button.
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "91", "token-zhou");
        BlueBoxVIPAty tabs = Robolectric.buildActivity(BlueBoxVIPAty.class).setup().get();
        // The member tab is what the screen shows first.
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MemberFrag);
        tabs.findViewById(R.id.blueboxText).performClick();
        // The page loads once the profile has told the status.
        AppTestSupport.waitFor(() -> tabs.findViewById(R.id.webView) != null && shadowOf((WebView) tabs.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        // The apply button shows once the page has loaded, and tapping it starts UserBaseInforAty.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.apply).getVisibility());
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof BlueBoxApplyFrg);
        tabs.findViewById(R.id.apply).performClick();
        assertEquals(UserBaseInforAty.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        // Each pair maps a stored status to the screen it routes to: "30" to ApplySuccess, "60" to
        // BlueBoxAty and "90" to ApplyFail.
        String[][] routes = {{"30", ApplySuccess.class.getName()}, {"60", BlueBoxAty.class.getName()}, {"90", ApplyFail.class.getName()}};
        for (String[] route : routes) {
            Backend.store().userByToken("token-zhou").put("blueBoxUserStatusKey", route[0]);
            // A fresh activity is built for each status, because a routed tab finishes itself, as
            // checked below.
            BlueBoxVIPAty again = Robolectric.buildActivity(BlueBoxVIPAty.class).setup().get();
            again.findViewById(R.id.blueboxText).performClick();
            assertEquals(route[1], AppTestSupport.nextStarted(again).getComponent().getClassName());
            assertTrue(again.isFinishing());
        }
    }

    @Test
    public void leavingTheBlueBoxTabBeforeTheProfileIsReadKeepsTheMemberTab() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "91", "token-zhou");
        BlueBoxVIPAty tabs = Robolectric.buildActivity(BlueBoxVIPAty.class).setup().get();
        // settle runs leftover startup work so the loop begins with only the requests its own taps
        // make.
        AppTestSupport.settle();
        // the member tab is tapped as the profile's answer comes in: before it is handled, then
        // after it is handled and before the screen it asks for is shown
        for (boolean handled : new boolean[]{false, true}) {
            // The blue-box tap asks for the profile. Its fragment change is committed, and the
            // queued reply is released before the member tab is tapped.
            tabs.findViewById(R.id.blueboxText).performClick();
            tabs.getSupportFragmentManager().executePendingTransactions();
            AppTestSupport.replyQueued();
            tabs.findViewById(R.id.memberText).performClick();
            // Only the first round commits the member tab's change before settle; the second
            // leaves settle to run it along with the reply.
            if (!handled) {
                tabs.getSupportFragmentManager().executePendingTransactions();
            }
            AppTestSupport.settle();
            assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MemberFrag);
        }
        // Neither round started a screen, so the late reply routed nowhere.
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void theBlueBoxTabAsksForLoginFirstThenOpensTheForm() throws Exception {
        // No user is logged in, so apply starts LoginActivity instead of the form.
        BlueBoxVIPAty tabs = Robolectric.buildActivity(BlueBoxVIPAty.class).setup().get();
        tabs.findViewById(R.id.blueboxText).performClick();
        AppTestSupport.waitFor(() -> tabs.findViewById(R.id.apply) != null);
        tabs.findViewById(R.id.apply).performClick();
        Intent login = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // a new user, who never applied, registers through the login screen
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // A phone number with no application is registered on the login screen and handed back to
        // tabs. The tab then routes to UserBaseInforAty.
        AccountTest.register(hub, "13800000079", "新用户");
        AccountTest.returnTo(tabs, hub);
        assertEquals(UserBaseInforAty.class.getName(), AppTestSupport.nextStarted(tabs).getComponent().getClassName());
    }

    @Test
    public void theApplyPageAsksForLoginFirstThenOpensTheForm() throws Exception {
        BlueBoxApplyWebViewAty page = Robolectric.buildActivity(BlueBoxApplyWebViewAty.class).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.apply).getVisibility());
        page.findViewById(R.id.apply).performClick();
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login is done directly, and RESULT_OK is delivered as the result of the login Intent,
        // which leads the page on to the form.
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "91", "token-zhou");
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(UserBaseInforAty.class.getName(), AppTestSupport.nextStarted(page).getComponent().getClassName());
    }
}
