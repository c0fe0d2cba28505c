/*
 * Covers two video surfaces. The first test opens JinJiAty, switches to the video tab through
 * playerLL, and reads the pull-to-refresh feed. It then pulls to confirm nothing more loads, plays
 * a row's video inline and closes it, and opens that row's story. The second test builds
 * ArticleAty, plays its one article's video and opens the article page in WebViewActivity.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import com.elnerel.jinxiang.common.ui.WebViewActivity;
import com.elnerel.jinxiang.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;
import com.elnerel.jinxiang.jinji.ui.VideoFrg;
import com.elnerel.jinxiang.shesaid.ui.StoryDetailAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Videos: the 视频 tab of the home, and the old article list. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends BackendTestBase {

    @Test
    public void theVideoTabListsTheFeedPlaysAnArticlesVideoAndOpensAStory() throws Exception {
        JinJiAty home = Robolectric.buildActivity(JinJiAty.class).setup().get();
        // playerLL is clicked only once it is visible, since it is not shown as soon as setup
        // returns.
        AppTestSupport.waitFor(() -> home.findViewById(R.id.playerLL).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.playerLL).performClick();
        // The fragment swap finishes after the click, so the wait needs both a VideoFrg in the
        // container and its view.
        AppTestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof VideoFrg
                && home.getSupportFragmentManager().findFragmentById(R.id.fragment).getView() != null);
        View tab = home.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        PullToRefreshBase<?> feed = (PullToRefreshBase<?>) tab.findViewById(R.id.homeList);
        // rows and pull are helpers shared with JinJiTest. The feed is read once rows returns a
        // non-null adapter.
        AppTestSupport.waitFor(() -> JinJiTest.rows(feed) != null);
        ListAdapter rows = JinJiTest.rows(feed);
        assertEquals(2, rows.getCount());
        JinJiTest.pull(feed, -300);
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the pull of -300 comes the all-data-loaded toast, so the two rows are the whole
        // feed.
        assertEquals(home.getString(R.string.all_data_has_been_loaded), ShadowToast.getTextOfLatestToast());

        // Tapping play on row 1 shows the tab's own homeVideo player, not a new screen.
        rows.getView(1, null, feed.getRefreshableView()).findViewById(R.id.articleItemPlay).performClick();
        VideoView video = (VideoView) tab.findViewById(R.id.homeVideo);
        ShadowVideoView player = shadowOf(video);
        AppTestSupport.waitFor(() -> player.getVideoPath() != null);
        // The path is checked by its suffix only, so the host part is not pinned.
        assertTrue(player.getVideoPath().endsWith("/a81.mp4"));
        // START is the state ShadowVideoView records once start() has been called on the view.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.homeVideoLayout).getVisibility());
        tab.findViewById(R.id.homeVideoClose).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.homeVideoLayout).getVisibility());

        // The click goes to the refreshable ListView inside the feed, and the intent is read from
        // the home activity that hosts the tab.
        shadowOf(feed.getRefreshableView()).performItemClick(1);
        Intent story = shadowOf(home).getNextStartedActivity();
        assertEquals(StoryDetailAty.class.getName(), story.getComponent().getClassName());
        assertEquals("71", story.getStringExtra("storyId"));
    }

    @Test
    public void theOldArticleListShowsArticlesPlaysAVideoAndOpensAPage() throws Exception {
        ArticleAty articles = Robolectric.buildActivity(ArticleAty.class).setup().get();
        ListView list = (ListView) articles.findViewById(R.id.articleList);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        // The article list holds a single article, and its row shows the play button.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.articleItemPlay).getVisibility());
        row.findViewById(R.id.articleItemPlay).performClick();
        ShadowVideoView player = shadowOf((VideoView) articles.findViewById(R.id.articleVideo));
        AppTestSupport.waitFor(() -> player.getVideoPath() != null);
        assertTrue(player.getVideoPath().endsWith("/a81.mp4"));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // The detail part of the same row opens article 81's page in WebViewActivity.
        row.findViewById(R.id.articleItemDetailLayout).performClick();
        Intent page = shadowOf(articles).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://prd.shop.example/embed/crm-article/view.html?id=81", page.getStringExtra("url"));
    }
}
