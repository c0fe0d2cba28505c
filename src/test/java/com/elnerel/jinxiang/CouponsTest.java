/*
 * Opens the user screen at its coupons section and switches status tabs through tab(), which waits
 * for each tab's new adapter. It also opens the rules web page and the redeem screen, tries an
 * unknown code, then a valid one, and checks that the valid code leaves a coupon owned by user "1"
 * in the store. The All tab is reloaded afterwards to show 4 coupons instead of 3.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elnerel.jinxiang.common.ui.WebViewActivity;
import com.elnerel.jinxiang.user.coupon.bean.Coupon;
import com.elnerel.jinxiang.user.coupon.ui.ExchangeCouponAty;
import com.elnerel.jinxiang.user.ui.UserDetailAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** My coupons by status tab, redeeming a code, and the rules page. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest extends BackendTestBase {

    /**
     * Returns the adapter a tab's load installs. The old adapter is captured before the click, and
     * the wait ends only when a different non-null one is set, so the stale list is never
     * returned. If a click kept the same adapter, the wait would not end.
     */
    static ListAdapter tab(UserDetailAty mine, int tabId) throws InterruptedException {
        ListView list = (ListView) mine.findViewById(R.id.couponList);
        ListAdapter before = list.getAdapter();
        mine.findViewById(tabId).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
        return list.getAdapter();
    }

    @Test
    public void eachTabListsItsStatusAndARedeemedCodeAddsACoupon() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        UserDetailAty mine = Robolectric.buildActivity(UserDetailAty.class, new Intent(RuntimeEnvironment.getApplication(), UserDetailAty.class)
                .putExtra("position", R.mipmap.coupon)).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.couponList);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        // The tab shown first lists only coupon 301.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("301", ((Coupon) list.getAdapter().getItem(0)).getId());
        assertEquals("302", ((Coupon) tab(mine, R.id.couponUsed).getItem(0)).getId());
        assertEquals("已过期", ((Coupon) tab(mine, R.id.couponExpired).getItem(0)).getCrmCouponStatus());
        // All three seeded coupons appear in the All tab.
        assertEquals(3, tab(mine, R.id.couponAll).getCount());

        mine.findViewById(R.id.couponUseRule).performClick();
        Intent rules = AppTestSupport.nextStarted(mine);
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        // The rules open in WebViewActivity at a URL ending in coupon-terms.html.
        assertTrue(rules.getStringExtra("url").endsWith("coupon-terms.html"));

        mine.findViewById(R.id.couponExchange).performClick();
        Intent exchange = AppTestSupport.nextStarted(mine);
        assertEquals(ExchangeCouponAty.class.getName(), exchange.getComponent().getClassName());
        ExchangeCouponAty redeem = Robolectric.buildActivity(ExchangeCouponAty.class, exchange).setup().get();
        EditText code = (EditText) redeem.findViewById(R.id.exchangeInput);
        code.setText("NOSUCHCODE");
        redeem.findViewById(R.id.exchangeOk).performClick();
        // An unknown code gives the 兑换码无效 toast and leaves the screen open.
        AppTestSupport.waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
        assertFalse(redeem.isFinishing());
        code.setText("JX50GIFT");
        redeem.findViewById(R.id.exchangeOk).performClick();
        // A valid code finishes the screen with RESULT_OK.
        AppTestSupport.waitFor(redeem::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(redeem).getResultCode());
        assertEquals("1", Backend.store().find("coupons", "code", "JX50GIFT").getString("userId"));
        // All was already the selected tab, so this second click on it must still install a new
        // adapter; the count grows from 3 to 4.
        assertEquals(4, tab(mine, R.id.couponAll).getCount());
    }
}
