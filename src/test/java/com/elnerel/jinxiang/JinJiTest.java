/*
 * Drives the 锦集 home activity under Robolectric against the stub backend. It checks the tab bar,
 * the cart badge and the two-press back exit, then the paged feed: its one-time ad, the promotion
 * added on refresh, a failed page asked for again, article clicks, and the cached first page when
 * offline. Three static helpers are reused by other tests. pull fakes a drag on a pull-to-refresh
 * list, rows unwraps the list's header adapter, and names joins story names for comparison. The
 * feed test edits the backend store before building the activity, and it restarts the backend in
 * finally after stopping it.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.jinxiang.goodthings.ui.CollocationFra;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;
import com.elnerel.jinxiang.jinji.ui.JinjiArticleDetailAty;
import com.elnerel.jinxiang.shesaid.bean.StoryItem;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** The 锦集 home: its tabs, and the feed it opens with. */
@RunWith(RobolectricTestRunner.class)
public class JinJiTest extends BackendTestBase {

    /** A finger pulled down (dy > 0) or up (dy < 0) on a pull-to-refresh list. */
    static void pull(PullToRefreshBase<?> list, float dy) {
        // Both events share one down time, and the up is stamped 100 ms later at the same x. The
        // list therefore sees a vertical move of dy from y=400: dy=300 ends at 700, a pull-down,
        // and dy=-300 ends at 100, a pull-up.
        long t = SystemClock.uptimeMillis();
        // The down goes through the intercept path so that the list records its start point; only
        // a down and an up are sent, with no moves between them.
        list.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    /** The rows of a pull-to-refresh list, below its loading header. */
    static ListAdapter rows(PullToRefreshBase<?> list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        // Returns null while the list has no adapter. Otherwise the cast expects the
        // HeaderViewListAdapter that the list's header rows produce.
        return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }

    /**
     * Appends every row's story name followed by a comma, so rows A and B give "A,B," and an empty
     * adapter gives "". Every item must be a StoryItem with a story.
     */
    static String names(ListAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(((StoryItem) adapter.getItem(i)).getStory().getName()).append(',');
        }
        return names.toString();
    }

    @Test
    public void theHomeShowsTheConfiguredTabsTheCartBadgeAndLeavesOnASecondBack() throws Exception {
        // The badge count is saved before the activity is built, so its setup reads 3.
        new ShopCartShowUtil(RuntimeEnvironment.getApplication()).saveNumber(3);
        JinJiAty home = Robolectric.buildActivity(JinJiAty.class).setup().get();
        View liveDot = home.findViewById(R.id.videoDot);
        // Waits on the live dot because the tab state comes from the backend after setup.
        AppTestSupport.waitFor(() -> liveDot.getVisibility() == View.VISIBLE);
        // the first programme is live: the 直播 tab, fourth, has the dot
        assertEquals(View.GONE, home.findViewById(R.id.playerDot).getVisibility());
        assertEquals("会员", ((TextView) home.findViewById(R.id.newText)).getText().toString());
        assertEquals("直播", ((TextView) home.findViewById(R.id.videoText)).getText().toString());
        assertEquals("3", ((TextView) home.findViewById(R.id.commonShopCartNumber)).getText().toString());

        home.findViewById(R.id.collocationLL).performClick();
        AppTestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof CollocationFra);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof CollocationFra);

        // The first back press is consumed and only shows the exit toast, and the activity stays.
        // The immediate second press finishes it.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(home.getString(R.string.press_an_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void theFeedPagesWithItsPromotionShowsTheAdOnceAndFallsBackToItsCacheOffline() throws Exception {
        // a fifth article, so that the feed spans three pages of two
        JSONObject fifth = new JSONObject(Backend.store().find("sales", "id", "77").toString()).put("id", "78").put("name", "雪地短靴");
        Backend.store().list("sales").put(fifth);
        // Feed entry 307 points at the new article 78 through referenceId, making five feed
        // articles.
        Backend.store().list("homeJinJi").put(new JSONObject().put("id", "307").put("referenceId", "78"));
        JinJiAty home = Robolectric.buildActivity(JinJiAty.class).setup().get();
        PullToRefreshBase<?> feed = (PullToRefreshBase<?>) home.findViewById(R.id.jinJiList);
        View ad = home.findViewById(R.id.advertisementRL);
        AppTestSupport.waitFor(() -> feed.getRefreshableView().getAdapter() != null && ad.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The click hides the ad, which also counts as seen for the second launch further down.
        ad.performClick();
        assertEquals(View.GONE, ad.getVisibility());

        // a refresh puts the first day's promotion in front of the first page
        pull(feed, 300);
        AppTestSupport.waitFor(() -> !feed.isRefreshing());
        ListAdapter rows = rows(feed);
        assertEquals("双十二满减,早春通勤,周末出游,", names(rows));
        pull(feed, -300);
        AppTestSupport.waitFor(() -> !feed.isRefreshing());
        // The pull-up appends the second page of two after the promotion and the first page.
        assertEquals("双十二满减,早春通勤,周末出游,年会礼服,冬季配色,", names(rows));
        // a page that cannot be read (its article has no cover) is asked for again on the next pull-up
        Object cover = fifth.remove("cover");
        pull(feed, -300);
        AppTestSupport.waitFor(() -> !feed.isRefreshing());
        assertEquals(home.getString(R.string.failed_to_load), ShadowToast.getTextOfLatestToast());
        fifth.put("cover", cover);
        pull(feed, -300);
        AppTestSupport.waitFor(() -> !feed.isRefreshing());
        // The same third page loads once the cover is back, so the failed pull did not advance the
        // page.
        assertEquals("双十二满减,早春通勤,周末出游,年会礼服,冬季配色,雪地短靴,", names(rows));

        // The position counts the list's own adapter, header rows included, and not the wrapped
        // rows.
        shadowOf(feed.getRefreshableView()).performItemClick(2);
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(JinjiArticleDetailAty.class.getName(), article.getComponent().getClassName());
        assertEquals("72", article.getStringExtra("saleId"));
        assertEquals("301", article.getStringExtra("id"));

        // the ad was seen: a second start does not show it
        JinJiAty again = Robolectric.buildActivity(JinJiAty.class).setup().get();
        PullToRefreshBase<?> feedAgain = (PullToRefreshBase<?>) again.findViewById(R.id.jinJiList);
        AppTestSupport.waitFor(() -> feedAgain.getRefreshableView().getAdapter() != null);
        // Gives a second of looper time and half a second of real time, so an ad that came late
        // would have shown before the check.
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(View.GONE, again.findViewById(R.id.advertisementRL).getVisibility());

        // without the backend the cached first page shows
        Backend.stop();
        // The backend is restarted in finally even if the offline check fails.
        try {
            JinJiAty offline = Robolectric.buildActivity(JinJiAty.class).setup().get();
            PullToRefreshBase<?> cached = (PullToRefreshBase<?>) offline.findViewById(R.id.jinJiList);
            AppTestSupport.waitFor(() -> cached.getRefreshableView().getAdapter() != null);
            // The cached page holds the first page's two articles, without the promotion.
            assertEquals("早春通勤,周末出游,", names(rows(cached)));
        } finally {
            Backend.start();
        }
    }
}
