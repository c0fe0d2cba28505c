/*
 * Robolectric tests of the member tab in BlueBoxVIPAty, run against the Backend store. Each test
 * logs in, or clears the stored user, builds the activity and waits in memberList for the list to
 * fill. It then binds rows by position instead of scrolling: row 1 is the card row and rows from 2
 * on are stores. cardRow builds a fresh screen for one login state, and pager searches a window
 * for its ViewPager. A test that changes a system property clears it again in finally.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.bluebox.ui.BlueBoxVIPAty;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

/** 会员, the default tab of the blue-box screen: the stylist card's state and the nearby stores. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest extends BackendTestBase {

    /** The member tab's list once the stores and the card's answer are in (header row included). */
    static ListView memberList(BlueBoxVIPAty vip) throws Exception {
        // R.id.listView is the pull-to-refresh wrapper, which the pull-up test casts to
        // PullToRefreshBase. The ListView itself sits inside it under android.R.id.list.
        ListView list = (ListView) vip.findViewById(R.id.listView).findViewById(android.R.id.list);
        // Four rows cover the header, the card row and the two stores the backend starts with. The
        // pull-up test finds 22 rows after adding 20 stores. Waiting for this count keeps a test
        // from asking getView for a row index that does not exist yet.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        // The second wait runs after the count is met, so the card's own answer has time to arrive
        // even if it comes after the stores.
        AppTestSupport.settle();
        return list;
    }

    /**
     * Logs in only when userId is non-null, so cardRow(null, null) builds the screen with whatever
     * user is already stored. Returns row 1, the card row, freshly inflated because convertView is
     * null.
     */
    static View cardRow(String userId, String token) throws Exception {
        if (userId != null) {
            AppTestSupport.logIn(RuntimeEnvironment.getApplication(), userId, token);
        }
        ListView list = memberList(Robolectric.buildActivity(BlueBoxVIPAty.class).setup().get());
        return list.getAdapter().getView(1, null, list);
    }

    /**
     * Depth-first search that returns the first ViewPager at or under view, or null if there is
     * none. The loop condition tests instanceof before each cast, so a leaf view ends the loop at
     * once.
     */
    static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theCardIsShownValidAndTheStoresNearestFirstWithBenefitsPhotosAndNavigation() throws Exception {
        // User 1 holds a valid card. The location.fix property is set to a latitude,longitude pair
        // so that the distance and the navigation start point come out predictable.
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        System.setProperty("location.fix", "31.235,121.462");
        try {
            BlueBoxVIPAty vip = Robolectric.buildActivity(BlueBoxVIPAty.class).setup().get();
            ListView list = memberList(vip);
            View card = list.getAdapter().getView(1, null, list);
            assertEquals("有效期至 2030-12-31", ((TextView) card.findViewById(R.id.time)).getText().toString());
            assertEquals(View.GONE, card.findViewById(R.id.renew).getVisibility());

            View store = list.getAdapter().getView(2, null, list);
            assertEquals("锦像静安店", ((TextView) store.findViewById(R.id.name)).getText().toString());
            // The expected type text keeps its trailing space, and the reduce text below keeps its
            // leading space, exactly as bound.
            assertEquals("配饰 ", ((TextView) store.findViewById(R.id.offlineStoreType)).getText().toString());
            assertEquals("人均: 260", ((TextView) store.findViewById(R.id.perCapita)).getText().toString());
            // The exact distance depends on the fixed location, so only its form is checked: one
            // digit, a point, one digit, then km.
            assertTrue(((TextView) store.findViewById(R.id.distnace)).getText().toString().matches("[0-9]\\.[0-9]km"));
            assertEquals(" 满500减50", ((TextView) store.findViewById(R.id.reduce)).getText().toString());
            assertEquals(View.VISIBLE, store.findViewById(R.id.reduce).getVisibility());
            assertEquals(View.GONE, store.findViewById(R.id.discount).getVisibility());

            // Tapping the store photo opens a new window. The last root registered with
            // WindowManagerGlobal is that window, and its pager is expected to hold a single page.
            store.findViewById(R.id.image).performClick();
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            String[] names = windows.getViewRootNames();
            assertEquals(1, pager(windows.getRootView(names[names.length - 1])).getAdapter().getCount());

            // Clicking the store row starts a VIEW intent on a map navigation URI. Its start point
            // begins with the fixed longitude, and its destination carries the store name.
            shadowOf(list).performItemClick(2);
            Intent navigation = shadowOf(vip).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, navigation.getAction());
            assertTrue(navigation.getDataString().startsWith("http://uri.amap.com/navigation?from=121.4"));
            assertTrue(navigation.getDataString().contains(",锦像静安店&"));
        } finally {
            System.clearProperty("location.fix");
        }
    }

    @Test
    public void anExpiredCardOffersRenewalAndNoCardOffersActivation() throws Exception {
        // User 2's card has expired, so the renew button is visible next to the past expiry date.
        View expired = cardRow("2", "token-wang");
        assertEquals(View.VISIBLE, expired.findViewById(R.id.renew).getVisibility());
        assertEquals("有效期至 2026-06-30", ((TextView) expired.findViewById(R.id.time)).getText().toString());

        // open must come before clearUserInfo and close after it. Clearing the stored user is what
        // makes the next screen logged out, because cardRow skips the login for a null id.
        UserInfoDao dao = new UserInfoDao(RuntimeEnvironment.getApplication());
        dao.open();
        dao.clearUserInfo();
        dao.close();
        View none = cardRow(null, null);
        // With no user, the card block is hidden and the activation block is shown. Its button
        // starts an intent whose data is the app's own activation URI.
        assertEquals(View.GONE, none.findViewById(R.id.vipRL).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.novipRL).getVisibility());
        none.findViewById(R.id.activationButton).performClick();
        assertEquals("jinxiangzhi://elnerel/activationcard/stylistcard", AppTestSupport.nextStarted().getDataString());
    }

    @Test
    public void moreStoresLoadWhenTheListIsPulledUp() throws Exception {
        // Twenty copies of store 12 get new ids, names 门店0 to 门店19 and display orders 3 to 22. The
        // copy added last is expected to be the last row.
        for (int i = 0; i < 20; i++) {
            // Each copy is rebuilt from toString into a new JSONObject, so setting its fields
            // leaves store 12's own object unchanged.
            Backend.store().list("stores").put(new JSONObject(Backend.store().find("stores", "id", "12").toString())
                    .put("id", "2" + i).put("name", "门店" + i).put("displayOrder", 3 + i));
        }
        BlueBoxVIPAty vip = Robolectric.buildActivity(BlueBoxVIPAty.class).setup().get();
        ListView list = memberList(vip);
        // 22 rows are the header, the card and the first 20 of the 22 stores. After the pull, the
        // remaining 2 stores bring the count to 24, and row 23 holds 门店19.
        assertEquals(22, list.getAdapter().getCount());
        // Dragging by -400 pulls the list up past its end, which starts the next-page load that
        // the following wait observes.
        JinJiTest.pull((PullToRefreshBase<?>) vip.findViewById(R.id.listView), -400);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 22);
        assertEquals(24, list.getAdapter().getCount());
        assertTrue(SheSaidTest.texts(list.getAdapter().getView(23, null, list)).contains("门店19"));
    }
}
