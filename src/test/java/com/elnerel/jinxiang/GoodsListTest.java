/*
 * Checks the product list screens under Robolectric against the stub backend. It covers a brand's
 * list with its header and stock marks, narrowing that list through the filter screen (whose
 * result is fed back with receiveResult), a filter that matches nothing, and a channel's list. The
 * grid helper waits until a list holds exactly the expected count and the last item's stock is
 * set, then settles, so each caller asserts on a finished grid.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.goodthings.filter.ui.FilterAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsListAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsListChannelAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Product lists: a brand's search results with its header and sold-out marks, the filter, a channel's list. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListTest extends BackendTestBase {

    static GridView grid(Activity screen, int count) throws InterruptedException {
        GridView grid = (GridView) screen.findViewById(R.id.goodsBrandGrid);
        // The count alone is not enough. The last item's stock must also be set before any rows
        // are read.
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count
                && ((GoodsItem) grid.getAdapter().getItem(count - 1)).getMallProductSkuStock() != null);
        AppTestSupport.settle();
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }

    @Test
    public void aBrandListShowsItsHeaderAndStockAndTheFilterNarrowsIt() throws Exception {
        GoodsListAty list = Robolectric.buildActivity(GoodsListAty.class, new Intent(RuntimeEnvironment.getApplication(), GoodsListAty.class)
                .putExtra("searchTerms", "&mallProductBrandId=32").putExtra("showBrand", true).putExtra("backName", "好物")).setup().get();
        // Brand 32 with showBrand true yields seven products and a visible brand header named for
        // that brand.
        GridView grid = grid(list, 7);
        assertEquals("白鹭", ((TextView) list.findViewById(R.id.goodsBrandName)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.goodsBrandLayout).getVisibility());
        assertEquals("104", ((GoodsItem) grid.getAdapter().getItem(1)).getId());
        // Item 1 is product 104, which shows the stock image; item 0 hides it.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.isHasStockImage).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.isHasStockImage).getVisibility());

        list.findViewById(R.id.commonRight).performClick();
        Intent filtering = shadowOf(list).getNextStartedActivity();
        FilterAty filter = Robolectric.buildActivity(FilterAty.class, filtering).setup().get();
        AppTestSupport.waitFor(() -> ((Spinner) filter.findViewById(R.id.filterBrand)).getCount() == 3);
        ((EditText) filter.findViewById(R.id.filterKeyword)).setText("羊毛");
        filter.findViewById(R.id.filterConfirm).performClick();
        // The filter's result intent is handed back to the list as an activity result. The keyword
        // then leaves two products and hides the brand header.
        shadowOf(list).receiveResult(filtering, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        grid(list, 2);
        assertEquals(View.GONE, list.findViewById(R.id.goodsBrandLayout).getVisibility());
        // A filter that matches nothing empties the grid under the empty label.
        list.findViewById(R.id.commonRight).performClick();
        Intent refiltering = shadowOf(list).getNextStartedActivity();
        FilterAty refilter = Robolectric.buildActivity(FilterAty.class, refiltering).setup().get();
        ((EditText) refilter.findViewById(R.id.filterKeyword)).setText("不存在");
        refilter.findViewById(R.id.filterConfirm).performClick();
        shadowOf(list).receiveResult(refiltering, Activity.RESULT_OK, shadowOf(refilter).getResultIntent());
        // An unmatched keyword shows the empty label and leaves the adapter with zero rows instead
        // of the previous two.
        AppTestSupport.waitFor(() -> list.findViewById(R.id.goodsBrandNone).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getCount());

        // A channel list for tag 41 with showBrand false has three products, product 103 second,
        // and no brand header.
        GoodsListChannelAty channel = Robolectric.buildActivity(GoodsListChannelAty.class, new Intent(RuntimeEnvironment.getApplication(), GoodsListChannelAty.class)
                .putExtra("searchTerms", "&mallProductTagId=41").putExtra("showBrand", false)).setup().get();
        assertEquals("103", ((GoodsItem) grid(channel, 3).getAdapter().getItem(1)).getId());
        assertEquals(View.GONE, channel.findViewById(R.id.goodsBrandLayout).getVisibility());
    }
}
