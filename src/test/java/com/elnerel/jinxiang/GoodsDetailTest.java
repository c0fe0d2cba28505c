/*
 * Exercises the product detail screen under Robolectric against the stub backend. It covers the
 * rendered fields and rows, the sold-out mark, the footprint of viewed products (kept in a local
 * table and on the server), the brand link, sharing and the customer-service screen. open starts
 * the detail screen for a product id, waits for the similar-products row to fill, then settles
 * pending work so later assertions see a finished page. The two footprint helpers read the viewed
 * products in two ways: through the pull-down popup as a user sees them, or straight from the
 * table through ZuJiDao.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.sqlite.dao.ZuJiDao;
import com.elnerel.jinxiang.goodthings.bean.GoodsDetail;
import com.elnerel.jinxiang.goodthings.customer.CustomerAty;
import com.elnerel.jinxiang.goodthings.bean.ZuJi;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsListChannelAty;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import stubserver.Backend;

/** A product's detail: what it shows, its rows, sold-out state, footprint, brand and customer service. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest extends BackendTestBase {

    static GoodsDetailAty open(String productId) throws Exception {
        GoodsDetailAty detail = Robolectric.buildActivity(GoodsDetailAty.class, new Intent(RuntimeEnvironment.getApplication(), GoodsDetailAty.class)
                .putExtra("productId", productId).putExtra("from", "goodsList")).setup().get();
        LinearLayout similar = (LinearLayout) detail.findViewById(R.id.similarLL);
        // Only the similar row is waited on. settle then runs what is still pending, so the other
        // rows can be asserted without waits of their own.
        AppTestSupport.waitFor(() -> similar.getChildCount() > 0);
        AppTestSupport.settle();
        return detail;
    }

    /** The footprint's rows, opened by a quick pull-down at the top of the page, as a user does. */
    static ListAdapter footprint(GoodsDetailAty detail) {
        View page = detail.findViewById(R.id.goodDtlScrollView);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // The finger goes down at y 300, then moves to y 340, 380 and 420 at 40, 80 and 120 ms
        // after the down event: a 120-pixel downward drag. The up event at 200 ms ends the pull.
        for (int y = 340; y <= 420; y += 40) {
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + y - 300, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 420, 0));
        // The footprint appears as the most recent popup window, and the grid inside it holds the
        // viewed products.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((GridView) popup.getContentView().findViewById(R.id.listView)).getAdapter();
    }

    static ArrayList<ZuJi> footprint() {
        // Opens the DAO for the single get call and closes it afterwards, bypassing any screen.
        ZuJiDao dao = new ZuJiDao(RuntimeEnvironment.getApplication());
        dao.open();
        ArrayList<ZuJi> list = dao.get();
        dao.close();
        return list;
    }

    @Test
    public void aProductShowsItsDetailRowsStockAndFootprint() throws Exception {
        // Logged in as user 1, whose browsingHistory in the stub store is checked further down.
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        GoodsDetailAty detail = open("103");
        assertEquals("真丝印花连衣裙", ((TextView) detail.findViewById(R.id.goodDtlName)).getText().toString());
        assertEquals("￥899.00", ((TextView) detail.findViewById(R.id.goodDtlPrice)).getText().toString());
        // The sale price is shown with two decimals and the old price with none.
        assertEquals("￥1299", ((TextView) detail.findViewById(R.id.oldPrice)).getText().toString());
        // For product 103 the stub data gives two image dots, two fixed parameters, two
        // description rows, one collocation and seven similar products.
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.goodDtlDotLayout)).getChildCount());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.goodDtlFixedParamsParent)).getChildCount());
        assertEquals(2, ((ListView) detail.findViewById(R.id.desLL)).getAdapter().getCount());
        assertEquals("素锦", ((TextView) detail.findViewById(R.id.goodDtlBrandName)).getText().toString());
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.collocationLL)).getChildCount());
        assertEquals(7, ((LinearLayout) detail.findViewById(R.id.similarLL)).getChildCount());
        assertEquals(View.GONE, detail.findViewById(R.id.noStockImage).getVisibility());

        GoodsDetailAty soldOut = open("104");
        // Product 104 is sold out, so its no-stock image must turn visible. The wait lets the mark
        // appear after open has returned.
        AppTestSupport.waitFor(() -> soldOut.findViewById(R.id.noStockImage).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.noStockImage).getVisibility());
        // The views so far are 103, 104, 103. The footprint holds two entries with 103 first, so
        // the newest view leads and a repeated product is listed only once.
        ListAdapter seen = footprint(open("103"));
        assertEquals(2, seen.getCount());
        assertEquals("103", ((ZuJi) seen.getItem(0)).getId());
        assertEquals("羊绒大衣", ((ZuJi) seen.getItem(1)).getName());
        // The server history is ordered 103 then 104, like the local footprint. It may still be
        // filling, hence the wait on both positions.
        JSONObject user = Backend.store().find("users", "id", "1");
        AppTestSupport.waitFor(() -> user.optJSONArray("browsingHistory") != null && "103".equals(user.optJSONArray("browsingHistory").optString(0))
                && "104".equals(user.optJSONArray("browsingHistory").optString(1)));
        assertEquals("103", user.getJSONArray("browsingHistory").getString(0));
        assertEquals("104", user.getJSONArray("browsingHistory").getString(1));

        // The brand row opens the goods list for brand 31, the brand shown for product 103.
        detail.findViewById(R.id.goodDtlBrandLayout).performClick();
        Intent brand = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoodsListChannelAty.class.getName(), brand.getComponent().getClassName());
        assertEquals("&mallProductBrandId=31", brand.getStringExtra("searchTerms"));
    }

    @Test
    public void aProductIsSharedWithItsPicture() throws Exception {
        GoodsDetailAty detail = open("103");
        // Sharing picks Weibo from the share popup. The shared picture path must name a file that
        // exists and is not empty.
        detail.findViewById(R.id.goodDtlShare).performClick();
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shareSinaWeiBoLayout).performClick();
        ShareObj shared = (ShareObj) AppTestSupport.nextStarted(detail).getSerializableExtra("shareObj");
        assertEquals("真丝印花连衣裙", shared.getTitle());
        assertTrue(new File(shared.getPicPath()).length() > 0);
    }

    @Test
    public void customerServiceFromTheDetailShowsThePhoneAndDescription() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        GoodsDetailAty detail = open("101");
        // The customer button leads to the customer screen. Its phone and service-hours text come
        // from the backend, hence the wait on the phone field.
        detail.findViewById(R.id.customer).performClick();
        Intent chat = AppTestSupport.nextStarted(detail);
        CustomerAty customer = Robolectric.buildActivity(CustomerAty.class, chat).setup().get();
        TextView phone = (TextView) customer.findViewById(R.id.phone);
        AppTestSupport.waitFor(() -> phone.getText().length() > 0);
        assertEquals("400-820-0001", phone.getText().toString());
        assertEquals("客服时间 每天9:00-21:00", ((TextView) customer.findViewById(R.id.customerdescription)).getText().toString());
    }

    @Test
    public void theFootprintKeepsTheLatestTwentyProducts() {
        // Saves products 1 to 21, then 5 again, straight through the DAO with no screens involved.
        ZuJiDao dao = new ZuJiDao(RuntimeEnvironment.getApplication());
        dao.open();
        for (int i = 1; i <= 21; i++) {
            GoodsDetail goods = new GoodsDetail();
            goods.setId(String.valueOf(i));
            goods.setName("商品" + i);
            dao.save(goods);
        }
        GoodsDetail again = new GoodsDetail();
        again.setId("5");
        again.setName("商品5");
        // Saving 5 a second time must move it to the front instead of adding a duplicate entry.
        dao.save(again);
        dao.close();
        ArrayList<ZuJi> seen = footprint();
        // With a cap of 20 and newest first, the list after these saves reads 5, then 21 down to
        // 6, then 4, 3 and 2. Product 1 is gone and position 19 holds 2.
        assertEquals(20, seen.size());
        assertEquals("5", seen.get(0).getId());
        assertEquals("21", seen.get(1).getId());
        assertEquals("2", seen.get(19).getId());
    }
}
