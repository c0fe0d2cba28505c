/*
 * Tests the 搭配 tab of JinJiAty against the stub backend. The first case opens the single outfit,
 * appends two photo rows copied from sale 72, and checks the detail list's header, sold-out mark,
 * product click, photo clicks and a comment like that reaches the store. The second case stops the
 * backend so the tab's first load fails, then uses pull-downs and pull-ups to check that each pull
 * ends after a failed, empty or unreadable page. It also checks that a page that could not be read
 * is asked for again rather than skipped. The store is edited in place between pulls, and
 * Backend.start puts the seed back for the remaining cases.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.common.bean.CommentDetails;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.jinxiang.goodthings.ui.CollocationFra;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.jinji.bean.MallSaleDetail;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;
import com.elnerel.jinxiang.jinji.ui.JinJiDetailAty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** 搭配: the outfit list, and one outfit with its header, products with stock and comments. */
@RunWith(RobolectricTestRunner.class)
public class CollocationTest extends BackendTestBase {

    @Test
    public void anOutfitOpensFromItsTabWithItsHeaderSoldOutMarkAndCommentLikes() throws Exception {
        JinJiAty home = Robolectric.buildActivity(JinJiAty.class).setup().get();
        // The tab is clicked only once it is shown.
        AppTestSupport.waitFor(() -> home.findViewById(R.id.collocationLL).getVisibility() == View.VISIBLE);
        AppTestSupport.logIn(home, "1", "token-lin");
        home.findViewById(R.id.collocationLL).performClick();
        // The wait needs both the fragment swap and its inflated view, because the list is looked
        // up inside that view.
        AppTestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof CollocationFra
                && home.getSupportFragmentManager().findFragmentById(R.id.fragment).getView() != null);
        PullToRefreshBase<?> outfits = (PullToRefreshBase<?>) home.getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getView().findViewById(R.id.jinJiList);
        AppTestSupport.waitFor(() -> JinJiTest.rows(outfits) != null);
        // JinJiTest.names ends every name with a comma, so this is exactly one outfit.
        assertEquals("羊绒大衣搭配,", JinJiTest.names(JinJiTest.rows(outfits)));
        // Position 0 is not an outfit row: with one outfit listed, it opens from position 1.
        shadowOf(outfits.getRefreshableView()).performItemClick(1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(JinJiDetailAty.class.getName(), open.getComponent().getClassName());
        assertEquals("76", open.getStringExtra("saleId"));

        // two photos after the goods: the article's linked one, then its plain one
        JSONArray photos = Backend.store().find("sales", "id", "72").getJSONArray("mallSaleDetail");
        // The rows are appended to sale 76 before its detail screen is built, so the screen's
        // first load already includes them, in the order linked photo then plain photo.
        Backend.store().find("sales", "id", "76").getJSONArray("mallSaleDetail").put(photos.get(1)).put(photos.get(5));
        JinJiDetailAty outfit = Robolectric.buildActivity(JinJiDetailAty.class, open).setup().get();
        ListView list = (ListView) outfit.findViewById(R.id.jinJiDetailList);
        // The comments arrive as the list's single footer, so a footer count of 1 means the
        // comment load has answered too.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getFooterViewsCount() == 1);
        HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
        ListAdapter rows = all.getWrappedAdapter();
        // type 20: a header with the cover and the title
        assertEquals("羊绒大衣搭配", ((TextView) all.getView(0, null, list).findViewById(R.id.title)).getText().toString());
        // Stock is filled in after the rows appear, so the sold-out marks are read only once the
        // second product has it.
        AppTestSupport.waitFor(() -> ((MallSaleDetail) rows.getItem(1)).getMallProduct().getMallProductSkuStock() != null);
        assertEquals(View.GONE, rows.getView(0, null, list).findViewById(R.id.noStockImage).getVisibility());
        assertEquals(View.VISIBLE, rows.getView(1, null, list).findViewById(R.id.noStockImage).getVisibility());
        // The first product row opens product 102.
        rows.getView(0, null, list).findViewById(R.id.jinJiDetailItemProductLayout).performClick();
        Intent product = shadowOf(outfit).getNextStartedActivity();
        assertEquals(GoodsDetailAty.class.getName(), product.getComponent().getClassName());
        assertEquals("102", product.getStringExtra("productId"));

        // a photo shows no product card's labels; a plain one drawn in a linked one's row opens nothing
        View photo = rows.getView(2, null, list);
        // SheSaidTest.texts gathers the row's texts, and a photo row must not show the product
        // card's 购买 label.
        assertFalse(SheSaidTest.texts(photo).contains("购买"));
        photo.findViewById(R.id.jinJiDetailItemImgImg).performClick();
        // The linked photo starts an activity whose data is the deep link itself.
        assertEquals("jinxiangzhi://elnerel/bluebox", shadowOf(outfit).getNextStartedActivity().getDataString());
        // Passing the linked row's view as convertView makes the plain photo rebind over it, so
        // the click must no longer start anything.
        rows.getView(3, photo, list).findViewById(R.id.jinJiDetailItemImgImg).performClick();
        assertNull(shadowOf(outfit).getNextStartedActivity());

        // The last position of the wrapping adapter is the footer, which is itself a ListView of
        // comments.
        ListView comments = (ListView) all.getView(all.getCount() - 1, null, list);
        ListAdapter commentRows = ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter();
        assertEquals("大衣好暖", ((CommentDetails) commentRows.getItem(0)).getComment());
        commentRows.getView(0, null, comments).findViewById(R.id.zhanLinerLayout).performClick();
        // The like shows in the local item once the request answers, as a count of "1".
        AppTestSupport.waitFor(() -> "1".equals(((CommentDetails) commentRows.getItem(0)).getLikeCount()));
        // The store records user "1" in comment 404's likedBy.
        assertTrue(Backend.store().find("comments", "id", "404").getJSONArray("likedBy").toString().contains("\"1\""));
    }

    @Test
    public void theOutfitListEndsEachPullAfterAFailedOrEmptyLoadAndAsksAgainForAPageItCouldNotRead() throws Exception {
        JinJiAty home = Robolectric.buildActivity(JinJiAty.class).setup().get();
        AppTestSupport.waitFor(() -> home.findViewById(R.id.collocationLL).getVisibility() == View.VISIBLE);
        // Home's own loads finish before the backend stops, so only the tab's load fails.
        AppTestSupport.settle();
        // the first load fails: a pull-up, with nothing to page after, still ends
        Backend.stop();
        PullToRefreshBase<?> outfits;
        try {
            // Clearing toasts keeps an earlier toast from satisfying the wait below.
            ShadowToast.reset();
            home.findViewById(R.id.collocationLL).performClick();
            AppTestSupport.waitFor(() -> home.getString(R.string.failed_to_load).equals(ShadowToast.getTextOfLatestToast()));
            outfits = (PullToRefreshBase<?>) home.getSupportFragmentManager().findFragmentById(R.id.fragment)
                    .getView().findViewById(R.id.jinJiList);
            // A negative distance pulls up, and a positive one pulls down.
            JinJiTest.pull(outfits, -300);
            AppTestSupport.waitFor(() -> !outfits.isRefreshing());
            assertFalse(outfits.isRefreshing());
        } finally {
            Backend.start();
        }
        try {
            // a pull-down that finds no outfits leaves the list without rows
            JSONObject outfit = Backend.store().find("sales", "id", "76");
            // With header type "41" the outfit is no longer listed, and "40" below lists it again.
            outfit.put("mallSaleHeaderType", "41");
            JinJiTest.pull(outfits, 300);
            AppTestSupport.waitFor(() -> !outfits.isRefreshing());
            assertEquals(home.getString(R.string.not_get_to_the_data), ShadowToast.getTextOfLatestToast());
            // An empty answer leaves no adapter rows at all, not an empty list.
            assertNull(JinJiTest.rows(outfits));

            // three outfits in two pages; the second page cannot be read until its last outfit has a cover
            outfit.put("mallSaleHeaderType", "40");
            // The third outfit is a separate copy, and removing its cover is what makes the page
            // holding it unreadable. The removed value is kept so it can be put back.
            JSONObject third = new JSONObject(outfit.toString()).put("id", "82").put("name", "卫衣搭配");
            Object cover = third.remove("cover");
            // Outfit 81 is copied while 76 still has its cover, so only 82 lacks one.
            Backend.store().list("sales").put(new JSONObject(outfit.toString()).put("id", "81").put("name", "风衣搭配")).put(third);
            // The home entries 311 and 312 are what bring 81 and 82 into the list.
            Backend.store().list("homeJinJi").put(new JSONObject().put("id", "311").put("referenceId", "81"))
                    .put(new JSONObject().put("id", "312").put("referenceId", "82"));
            JinJiTest.pull(outfits, 300);
            AppTestSupport.waitFor(() -> !outfits.isRefreshing());
            // The first page holds two outfits, which leaves 82 for the second page.
            assertEquals("羊绒大衣搭配,风衣搭配,", JinJiTest.names(JinJiTest.rows(outfits)));
            JinJiTest.pull(outfits, -300);
            AppTestSupport.waitFor(() -> !outfits.isRefreshing());
            // The unreadable second page shows failed_to_load, and the pull still ends.
            assertEquals(home.getString(R.string.failed_to_load), ShadowToast.getTextOfLatestToast());
            // third is the very object in the store, so giving it its cover back changes what the
            // next request is served.
            third.put("cover", cover);
            // The same second page is asked for again, not skipped.
            JinJiTest.pull(outfits, -300);
            AppTestSupport.waitFor(() -> !outfits.isRefreshing());
            assertEquals("羊绒大衣搭配,风衣搭配,卫衣搭配,", JinJiTest.names(JinJiTest.rows(outfits)));
        } finally {
            // the other cases start from the seed
            Backend.start();
        }
    }
}
