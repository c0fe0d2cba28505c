package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshListView;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsListAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsListChannelAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsThingsAtyn;
import com.elnerel.jinxiang.goodthings.ui.GoodsThingsFra;
import com.elnerel.jinxiang.goodthings.ui.ScanningCodeAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The goods home: its feed, the category popup and the scan entry. */
@RunWith(RobolectricTestRunner.class)
public class GoodsHomeTest extends BackendTestBase {

    @Test
    public void theFeedPagesRefreshesAndOpensCategoriesAndCodes() throws Exception {
        GoodsThingsAtyn home = Robolectric.buildActivity(GoodsThingsAtyn.class).setup().get();
        GoodsThingsFra feed = (GoodsThingsFra) home.getSupportFragmentManager().findFragmentById(R.id.fragment);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.listView)).getRefreshableView();
        // below the list's loading header: two ad blocks, six pairs of the first 12 products, one brand block
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1 + 2 + 6);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2 + 6 + 1, rows.getCount());
        View pair = rows.getView(2 + 1, null, list);
        int half = AppUtil.getWindowWidth(home) / 2;
        assertEquals(half * 800 / 600, pair.findViewById(R.id.goodListItemImage1).getLayoutParams().height);
        assertEquals(half * 1000 / 800, pair.findViewById(R.id.goodListItemImage2).getLayoutParams().height);
        View brand = rows.getView(rows.getCount() - 1, null, list);
        brand.findViewById(R.id.brandImageView).performClick();
        assertEquals("&mallProductBrandId=31", AppTestSupport.nextStarted().getStringExtra("searchTerms"));

        feed.onPullUpToRefresh(null);
        AppTestSupport.waitFor(() -> rows.getCount() == 11);
        assertEquals(11, rows.getCount());
        rows.getView(10, null, list).findViewById(R.id.brandImageView).performClick();
        assertEquals("&mallProductBrandId=32", AppTestSupport.nextStarted().getStringExtra("searchTerms"));
        feed.onPullDownToRefresh(null);
        AppTestSupport.waitFor(() -> rows.getCount() == 9);
        assertEquals(9, rows.getCount());

        home.findViewById(R.id.categroyImage).performClick();
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        GridView classes = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridView);
        assertEquals(2, classes.getAdapter().getCount());
        shadowOf(classes).performItemClick(0);
        Intent category = AppTestSupport.nextStarted();
        assertEquals(GoodsListAty.class.getName(), category.getComponent().getClassName());
        assertEquals("&keyword=%E8%A1%AC%E8%A1%AB", category.getStringExtra("searchTerms"));

        home.findViewById(R.id.scanning).performClick();
        Intent scan = AppTestSupport.nextStarted();
        ScanningCodeAty code = Robolectric.buildActivity(ScanningCodeAty.class, scan).setup().get();
        ((EditText) code.findViewById(R.id.exchangeInput)).setText(" 103 ");
        code.findViewById(R.id.scanningSubmit).performClick();
        Intent product = shadowOf(code).getNextStartedActivity();
        assertEquals(GoodsDetailAty.class.getName(), product.getComponent().getClassName());
        assertEquals("103", product.getStringExtra("productId"));
    }
}
