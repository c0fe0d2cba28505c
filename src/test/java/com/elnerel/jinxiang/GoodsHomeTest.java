/*
 * Drives the two goods home screens under Robolectric against the stub backend. The first test
 * works the feed fragment inside GoodsThingsAtyn: row layout and image heights, ad and brand
 * clicks, paging by pull-up and reloading by pull-down, the category popup, and code entry on the
 * scanning screen. The second starts GoodThingsAty, which starts GoodsThingsAtyn at once. It then
 * checks its own grid of modules and products, the stock marks, the links to brand and channel
 * lists, and the search screen with its kept history. Started intents are collected through
 * AppTestSupport.nextStarted.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elnerel.jinxiang.common.ui.NewSearchAty;
import com.elnerel.jinxiang.common.ui.SchemeAty;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshListView;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.goodthings.bean.ModuleProduct;
import com.elnerel.jinxiang.goodthings.brand.ui.BrandListAty;
import com.elnerel.jinxiang.goodthings.channel.ui.ChannelListAty;
import com.elnerel.jinxiang.goodthings.ui.GoodThingsAty;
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

/** The goods home (feed, category popup, scan entry) and the other goods home from its own intent. */
@RunWith(RobolectricTestRunner.class)
public class GoodsHomeTest extends BackendTestBase {

    @Test
    public void theFeedPagesRefreshesAndOpensCategoriesAndCodes() throws Exception {
        GoodsThingsAtyn home = Robolectric.buildActivity(GoodsThingsAtyn.class).setup().get();
        // The fragment is fetched so the test can call its pull-up and pull-down handlers directly
        // instead of faking gestures.
        GoodsThingsFra feed = (GoodsThingsFra) home.getSupportFragmentManager().findFragmentById(R.id.fragment);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.listView)).getRefreshableView();
        // below the list's loading header: two ad blocks, six pairs of the first 12 products, one brand block
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1 + 2 + 6);
        // The wrapped adapter leaves out the list's header. Its positions are 0 and 1 for the ad
        // blocks, 2 to 7 for the pairs and 8 for the brand block.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2 + 6 + 1, rows.getCount());
        // Position 3 is the second pair. Each image's height is half the window width times
        // 800/600 on the left and 1000/800 on the right, in integer arithmetic; for a 1080-wide
        // window the left one is 540 × 800 / 600 = 720.
        View pair = rows.getView(2 + 1, null, list);
        int half = AppUtil.getWindowWidth(home) / 2;
        assertEquals(half * 800 / 600, pair.findViewById(R.id.goodListItemImage1).getLayoutParams().height);
        assertEquals(half * 1000 / 800, pair.findViewById(R.id.goodListItemImage2).getLayoutParams().height);
        // Row 1 holds a grid of picks. The first pick is an ad that opens through SchemeAty with a
        // product scheme URI as its data.
        GridView picks = (GridView) rows.getView(1, null, list).findViewById(R.id.gridView);
        shadowOf(picks).performItemClick(0);
        Intent ad = AppTestSupport.nextStarted();
        assertEquals(SchemeAty.class.getName(), ad.getComponent().getClassName());
        assertEquals("jinxiangzhi://elnerel/product/105", ad.getDataString());
        // The last row is the brand block, and its image opens the goods list for brand 31.
        View brand = rows.getView(rows.getCount() - 1, null, list);
        brand.findViewById(R.id.brandImageView).performClick();
        assertEquals("&mallProductBrandId=31", AppTestSupport.nextStarted().getStringExtra("searchTerms"));

        // Pulling up loads the next page and appends two rows, making 11, the last being a brand
        // block for brand 32. Pulling down then reloads the first page, which brings the count
        // back to 9.
        feed.onPullUpToRefresh(null);
        AppTestSupport.waitFor(() -> rows.getCount() == 11);
        assertEquals(11, rows.getCount());
        rows.getView(10, null, list).findViewById(R.id.brandImageView).performClick();
        assertEquals("&mallProductBrandId=32", AppTestSupport.nextStarted().getStringExtra("searchTerms"));
        feed.onPullDownToRefresh(null);
        AppTestSupport.waitFor(() -> rows.getCount() == 9);
        assertEquals(9, rows.getCount());

        // The category image opens a popup with two classes. The first class leads to GoodsListAty
        // with a keyword search term.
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
        // The code is typed with surrounding spaces and is trimmed, so " 103 " opens product 103
        // in the detail screen.
        code.findViewById(R.id.scanningSubmit).performClick();
        Intent product = shadowOf(code).getNextStartedActivity();
        assertEquals(GoodsDetailAty.class.getName(), product.getComponent().getClassName());
        assertEquals("103", product.getStringExtra("productId"));
    }

    @Test
    public void theOtherHomeShowsModulesAGridWithStockSearchAndAllLists() throws Exception {
        GoodThingsAty home = Robolectric.buildActivity(GoodThingsAty.class).setup().get();
        // GoodThingsAty starts GoodsThingsAtyn right away, and the test consumes that intent
        // before reading this screen's grid.
        assertEquals(GoodsThingsAtyn.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        GridView grid = (GridView) home.findViewById(R.id.goodsthings_gridview);
        // the header's two cells, then all 14 products
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 + 14
                && ((GoodsItem) grid.getAdapter().getItem(2 + 3)).getMallProductSkuStock() != null);
        // Position 0 of the grid is the header cell. Its first child holds the featured products,
        // the channel and brand grids, their buttons for the full lists, and the search field.
        View header = ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0);
        // Grid positions are offset by the two header cells. The fourth product, at 2 + 3, shows
        // the stock image, and the third, at 2 + 2, hides it.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(2 + 3, null, grid).findViewById(R.id.isHasStockImage).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(2 + 2, null, grid).findViewById(R.id.isHasStockImage).getVisibility());
        GridView featured = (GridView) header.findViewById(R.id.productGrid);
        // Featured products get their stock separately, so the test waits on the second item's
        // stock before checking its no-stock image.
        AppTestSupport.waitFor(() -> ((ModuleProduct) featured.getAdapter().getItem(1)).getMallProductSkuStock() != null);
        assertEquals(2, featured.getAdapter().getCount());
        assertEquals(View.VISIBLE, featured.getAdapter().getView(1, null, featured).findViewById(R.id.noStockImage).getVisibility());
        // Grid position 2, the first product after the header cells, opens product 101.
        shadowOf(grid).performItemClick(2);
        assertEquals("101", AppTestSupport.nextStarted().getStringExtra("productId"));
        GridView channels = (GridView) header.findViewById(R.id.productChannelGrid);
        // The second channel maps to tag 42 and the first brand to brand 31. The two buttons below
        // open the full brand list and the full channel list.
        shadowOf(channels).performItemClick(1);
        assertEquals("&mallProductTagId=42", AppTestSupport.nextStarted().getStringExtra("searchTerms"));
        shadowOf((GridView) header.findViewById(R.id.productBrandGrid)).performItemClick(0);
        assertEquals("&mallProductBrandId=31", AppTestSupport.nextStarted().getStringExtra("searchTerms"));
        header.findViewById(R.id.productBrandAll).performClick();
        assertEquals(BrandListAty.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        header.findViewById(R.id.productChannelAll).performClick();
        assertEquals(ChannelListAty.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());

        // Tapping the search field starts the search screen for a result. The test runs that
        // screen, feeds its result back to the home with receiveResult, and waits for the home to
        // start the goods list with the typed keyword.
        header.findViewById(R.id.searchEditText).performClick();
        Intent searching = AppTestSupport.nextStarted();
        NewSearchAty search = Robolectric.buildActivity(NewSearchAty.class, searching).setup().get();
        ((EditText) search.findViewById(R.id.editText)).setText("羊毛");
        search.findViewById(R.id.search_button).performClick();
        shadowOf(home).receiveResult(searching, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // A one-slot array lets the lambda keep the intent it polled. getNextStartedActivity
        // consumes the intent, and a local variable cannot be assigned inside a lambda.
        Intent[] started = new Intent[1];
        AppTestSupport.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent results = started[0];
        assertEquals(GoodsListAty.class.getName(), results.getComponent().getClassName());
        assertEquals("&keyword=%E7%BE%8A%E6%AF%9B", results.getStringExtra("searchTerms"));
        // A new search screen lists the keyword just searched as its first history entry, so the
        // history outlives the screen.
        NewSearchAty again = Robolectric.buildActivity(NewSearchAty.class).setup().get();
        ListView history = (ListView) again.findViewById(R.id.listView);
        assertEquals("羊毛", history.getAdapter().getItem(0));
        ((ViewGroup) history.getAdapter().getView(1, null, history)).getChildAt(0).performClick();
        // After the click on the first child of history row 1, a new search screen leaves its list
        // without an adapter, so no history remains.
        assertNull(((ListView) Robolectric.buildActivity(NewSearchAty.class).setup().get().findViewById(R.id.listView)).getAdapter());
    }
}
