/*
 * Logs a user in, opens the user detail screen on its likes section by passing R.mipmap.like as
 * the position extra, and checks the liked goods grid with stock and then the 她说 tab with one
 * liked article.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.shesaid.bean.StoryItem;
import com.elnerel.jinxiang.user.bean.CollectGood;
import com.elnerel.jinxiang.user.ui.UserDetailAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What I like: goods with their stock, and 她说 articles. */
@RunWith(RobolectricTestRunner.class)
public class LikesTest extends BackendTestBase {

    @Test
    public void likedGoodsShowWithStockAndLikedArticlesShowInTheirTab() throws Exception {
        // The login is stored before the screen is built, so its requests carry the user's token.
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        UserDetailAty mine = Robolectric.buildActivity(UserDetailAty.class, new Intent(RuntimeEnvironment.getApplication(), UserDetailAty.class)
                .putExtra("position", R.mipmap.like)).setup().get();
        GridView goods = (GridView) mine.findViewById(R.id.collectGrid);
        // The wait covers the second good's stock as well as the adapter, so the stock assertion
        // below does not race the load.
        AppTestSupport.waitFor(() -> goods.getAdapter() != null && ((CollectGood) goods.getAdapter().getItem(1)).getGood().getMallProductSkuStock() != null);
        assertEquals(2, goods.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for position 1 so its name view can
        // be read.
        assertEquals("羊毛半裙", ((TextView) goods.getAdapter().getView(1, null, goods).findViewById(R.id.goodListItemName)).getText().toString());
        assertEquals("8", ((CollectGood) goods.getAdapter().getItem(1)).getGood().getMallProductSkuStock());

        mine.findViewById(R.id.shesaid).performClick();
        ListView articles = (ListView) mine.findViewById(R.id.listView);
        // The tab switch reloads the same ListView, so the wait is on its count reaching the
        // single liked article.
        AppTestSupport.waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 1);
        StoryItem liked = (StoryItem) articles.getAdapter().getItem(0);
        assertEquals(1, liked.getType());
        assertEquals("羊毛的保养", liked.getArticle().getName());
    }
}
