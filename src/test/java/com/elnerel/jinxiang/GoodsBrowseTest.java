/*
 * Drives the brand list, the channel list and the filter screen under Robolectric against the stub
 * backend, and checks the intents and results they produce. tapFirst builds a list screen, waits
 * for its two rows, clicks the first row and returns whatever activity that click started. The
 * filter test then builds a second filter screen. It checks that the earlier choice is restored
 * there and that the keyword 101 is answered with a jump to that product rather than a search.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.elnerel.jinxiang.goodthings.brand.ui.BrandListAty;
import com.elnerel.jinxiang.goodthings.channel.ui.ChannelListAty;
import com.elnerel.jinxiang.goodthings.filter.ui.FilterAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsListChannelAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** All brands, all channels and the goods filter. */
@RunWith(RobolectricTestRunner.class)
public class GoodsBrowseTest extends BackendTestBase {

    /**
     * Both list screens show two rows from the stub data, so one helper serves both. The count
     * assertion guards the click on row 0. The returned intent is null when the click starts
     * nothing, which makes the callers' getComponent fail.
     */
    static Intent tapFirst(Class<? extends Activity> screen) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.nameList);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aBrandOrChannelOpensItsGoods() throws Exception {
        Intent brand = tapFirst(BrandListAty.class);
        assertEquals(GoodsListChannelAty.class.getName(), brand.getComponent().getClassName());
        // Brands are addressed by mallProductBrandId and carry showBrand true. Channels, below,
        // use mallProductTagId and carry showBrand false.
        assertEquals("&mallProductBrandId=31", brand.getStringExtra("searchTerms"));
        assertTrue(brand.getBooleanExtra("showBrand", false));
        Intent channel = tapFirst(ChannelListAty.class);
        assertEquals("&mallProductTagId=41", channel.getStringExtra("searchTerms"));
        assertFalse(channel.getBooleanExtra("showBrand", true));
    }

    @Test
    public void theFilterAnswersWithSearchTermsAndKeepsTheChoice() throws Exception {
        FilterAty filter = Robolectric.buildActivity(FilterAty.class).setup().get();
        Spinner brands = (Spinner) filter.findViewById(R.id.filterBrand);
        Spinner classes = (Spinner) filter.findViewById(R.id.filterClass);
        // Each spinner holds three entries once its data has arrived. Brand position 2 becomes
        // brand id 32 and class position 1 becomes class id 51 in the expected search terms.
        AppTestSupport.waitFor(() -> brands.getCount() == 3 && classes.getCount() == 3);
        brands.setSelection(2);
        classes.setSelection(1);
        ((EditText) filter.findViewById(R.id.filterPriceLow)).setText("100");
        ((EditText) filter.findViewById(R.id.filterKeyword)).setText("衬衫");
        filter.findViewById(R.id.filterConfirm).performClick();
        Intent answer = shadowOf(filter).getResultIntent();
        assertEquals("refresh", answer.getStringExtra("action"));
        // Terms are appended in the order brand, class, low price, keyword, each one prefixed by
        // an ampersand. The keyword is percent-encoded.
        assertEquals("&mallProductBrandId=32&mallProductClassId=51&salePriceLow=100&keyword=%E8%A1%AC%E8%A1%AB",
                answer.getStringExtra("searchTerms"));
        assertTrue(answer.getBooleanExtra("showBrand", false));

        // A fresh filter screen must come back with brand position 2 and low price 100, so the
        // choice outlives the first screen.
        FilterAty again = Robolectric.buildActivity(FilterAty.class).setup().get();
        Spinner brandsAgain = (Spinner) again.findViewById(R.id.filterBrand);
        AppTestSupport.waitFor(() -> brandsAgain.getCount() == 3);
        assertEquals(2, brandsAgain.getSelectedItemPosition());
        assertEquals("100", ((EditText) again.findViewById(R.id.filterPriceLow)).getText().toString());
        ((EditText) again.findViewById(R.id.filterKeyword)).setText("101");
        again.findViewById(R.id.filterConfirm).performClick();
        // With the keyword 101 the action switches from refresh to goDtl, and the keyword is
        // carried as productId.
        assertEquals("goDtl", shadowOf(again).getResultIntent().getStringExtra("action"));
        assertEquals("101", shadowOf(again).getResultIntent().getStringExtra("productId"));
    }
}
