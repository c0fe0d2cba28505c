/*
 * Collects product 103 from its detail screen, confirms the stub store's liked list, then adds 18
 * more liked products so the favourites grid must fetch a second page when scrolled to its end,
 * and clicks collect again to uncollect. The second case seeds a liked 锦集 entry and checks that
 * the 锦集 tab lists it and opens the article. Both cases log in first, and both read or edit
 * Backend.store() directly between UI steps, because the store's JSON is what the screens are
 * served.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.jinji.ui.JinjiArticleDetailAty;
import com.elnerel.jinxiang.shesaid.bean.StoryItem;
import com.elnerel.jinxiang.user.bean.CollectGood;
import com.elnerel.jinxiang.user.ui.UserDetailAty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** Collecting a product from its detail, my favourites page by page, and uncollecting. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest extends BackendTestBase {

    @Test
    public void aCollectedProductJoinsMyFavouritesThatLoadByPageAndUncollectingDropsIt() throws Exception {
        // Log in before any screen is built so its requests carry this token; the store lookups
        // below find the same user by this token.
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        GoodsDetailAty detail = GoodsDetailTest.open("103");
        detail.findViewById(R.id.goodDtlCollect).performClick();
        // The toast is the test's only sign that the collect request has answered, so the store is
        // read only after it appears.
        AppTestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray liked = Backend.store().userByToken("token-lin").getJSONArray("likedProducts");
        // The seeded likes are 101 and 102, and the collect appends 103 at the end.
        assertEquals("[\"101\",\"102\",\"103\"]", liked.toString());
        for (int i = 0; i < 18; i++) {
            // Each copy of product 105 is made through a toString round trip so it is its own
            // object, with ids "30" to "39" and then "310" to "317".
            Backend.store().list("products").put(new JSONObject(Backend.store().find("products", "id", "105").toString()).put("id", "3" + i));
            // liked is the store's own array, so this makes 21 liked ids in all: 101, 102, 103,
            // then the 18 copies.
            liked.put("3" + i);
        }

        // The position extra R.mipmap.like picks the favourites section of the user screen.
        UserDetailAty mine = Robolectric.buildActivity(UserDetailAty.class, new Intent(RuntimeEnvironment.getApplication(), UserDetailAty.class)
                .putExtra("position", R.mipmap.like)).setup().get();
        GridView goods = (GridView) mine.findViewById(R.id.collectGrid);
        AppTestSupport.waitFor(() -> goods.getAdapter() != null);
        // The first answer holds 20 of the 21 liked products.
        assertEquals(20, goods.getAdapter().getCount());
        // Selecting the last loaded row, index 19, is what makes the grid ask for the next page.
        goods.setSelection(19);
        // The wait needs both the 21st row and its stock, because the row can appear before its
        // stock is filled in.
        AppTestSupport.waitFor(() -> goods.getAdapter().getCount() == 21 && ((CollectGood) goods.getAdapter().getItem(20)).getGood().getMallProductSkuStock() != null);
        // Index 20 is the last liked id: 3 seeded ids plus 18 copies, so the 21st is "317".
        assertEquals("317", ((CollectGood) goods.getAdapter().getItem(20)).getGood().getId());
        assertEquals("6", ((CollectGood) goods.getAdapter().getItem(20)).getGood().getMallProductSkuStock());

        // The detail screen is still open, and a second click on the same button uncollects.
        detail.findViewById(R.id.goodDtlCollect).performClick();
        AppTestSupport.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // 21 liked minus the uncollected 103 leaves 20.
        assertEquals(20, Backend.store().userByToken("token-lin").getJSONArray("likedProducts").length());
    }

    @Test
    public void aLikedJinJiPostShowsInItsTabAndOpens() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        // The home entry h71 points at reference 71, and the user likes the home id, not the
        // reference.
        Backend.store().list("homeJinJi").put(new JSONObject().put("id", "h71").put("referenceId", "71"));
        Backend.store().userByToken("token-lin").put("likedJinJi", new JSONArray().put("h71"));
        UserDetailAty mine = Robolectric.buildActivity(UserDetailAty.class, new Intent(RuntimeEnvironment.getApplication(), UserDetailAty.class)
                .putExtra("position", R.mipmap.like)).setup().get();
        // The goods tab's first page answers before the tap, as it does for a user; a later
        // answer would build the 锦集 list from no rows before that tab's own answer.
        AppTestSupport.settle();
        // Opens the 锦集 tab of the favourites screen.
        mine.findViewById(R.id.jinji).performClick();
        ListView posts = (ListView) mine.findViewById(R.id.listView);
        AppTestSupport.waitFor(() -> posts.getAdapter() != null);
        assertEquals(1, posts.getAdapter().getCount());
        // The name is not set here, so it comes from the seeded data for reference 71.
        assertEquals("冬日衬衫故事", ((StoryItem) posts.getAdapter().getItem(0)).getStory().getName());
        shadowOf(posts).performItemClick(0);
        Intent post = shadowOf(mine).getNextStartedActivity();
        assertEquals(JinjiArticleDetailAty.class.getName(), post.getComponent().getClassName());
        // The article opens with the reference id "71", not the home entry id "h71".
        assertEquals("71", post.getStringExtra("saleId"));
    }
}
