/*
 * Robolectric tests of the 她说 feed, SheSaidAty, and of a story's pages, StoryDetailAty, using the
 * Backend store's data. The first test follows a feed row to its story and a page button to a
 * product, checking each started intent's target and id extra. The second turns a page, then opens
 * the share popup. Pager pages are built by calling instantiateItem directly. texts is shared with
 * MemberTest so that rows can be matched by their content without knowing their layout ids.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.sina.share.ui.SinaShareAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.shesaid.ui.SheSaidAty;
import com.elnerel.jinxiang.shesaid.ui.StoryDetailAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 她说 feed: stories and articles in one list; a story opens its pages. */
@RunWith(RobolectricTestRunner.class)
public class SheSaidTest extends BackendTestBase {

    /**
     * Joins the text of every TextView under view depth first, each followed by a space. Unlike
     * RunApp.texts, it ignores visibility and returns an empty string for non-text leaves.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void theFeedShowsStoriesAndArticlesAndAStoryOpens() throws Exception {
        SheSaidAty feed = Robolectric.buildActivity(SheSaidAty.class).setup().get();
        ListView list = (ListView) feed.findViewById(android.R.id.list);
        // Rows 1 and 2 hold a story and an article, and row 0 is not checked. Clicking row 1
        // starts StoryDetailAty with storyId 71.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("冬日衬衫故事"));
        assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("羊毛的保养"));
        shadowOf(list).performItemClick(1);
        Intent story = shadowOf(feed).getNextStartedActivity();
        assertEquals(StoryDetailAty.class.getName(), story.getComponent().getClassName());
        assertEquals("71", story.getStringExtra("storyId"));

        StoryDetailAty pages = Robolectric.buildActivity(StoryDetailAty.class, story).setup().get();
        ViewPager pager = (ViewPager) pages.findViewById(R.id.storyDtlViewPager);
        AppTestSupport.waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // instantiateItem builds page 2, the last of three, so its button can be clicked. On that
        // page the button starts GoodsDetailAty for product 102.
        View page = (View) pager.getAdapter().instantiateItem(pager, 2);
        page.findViewById(R.id.storyPageButton).performClick();
        Intent product = shadowOf(pages).getNextStartedActivity();
        assertEquals(GoodsDetailAty.class.getName(), product.getComponent().getClassName());
        assertEquals("102", product.getStringExtra("productId"));
    }

    @Test
    public void aStoryTurnsPageByPageWithItsDotsAndSharesToWeibo() throws Exception {
        StoryDetailAty pages = Robolectric.buildActivity(StoryDetailAty.class,
                new Intent(RuntimeEnvironment.getApplication(), StoryDetailAty.class).putExtra("storyId", "71")).setup().get();
        ViewPager pager = (ViewPager) pages.findViewById(R.id.storyDtlViewPager);
        AppTestSupport.waitFor(() -> pager.getAdapter() != null);
        View dots = pages.findViewById(R.id.storyDtlDotLayout);
        // The dots are hidden on page 0. That page's button advances the pager to page 1, where
        // the dots show with two children.
        assertEquals(View.GONE, dots.getVisibility());
        ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.storyPageButton).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(2, ((ViewGroup) dots).getChildCount());

        // The share button opens a popup whose Weibo entry starts SinaShareAty. The ShareObj it
        // carries has a URL built from story id 71.
        pages.findViewById(R.id.storyDtlShare).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shareSinaWeiBoLayout).performClick();
        Intent weibo = shadowOf(pages).getNextStartedActivity();
        assertEquals(SinaShareAty.class.getName(), weibo.getComponent().getClassName());
        assertEquals("http://www.shop.example/embed/mall-sale/view.html?id=71", ((ShareObj) weibo.getSerializableExtra("shareObj")).getUrl());
    }
}
