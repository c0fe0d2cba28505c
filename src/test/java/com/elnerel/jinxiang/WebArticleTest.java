/*
 * Opens a 她说 article in WebViewActivity from a push intent built with EntryPointsTest.push. The
 * like button is toggled twice, and after each toggle the test checks two places: the user's
 * likedTaShuo list in the Backend store and the local SheSaidCollectDao record. The article is
 * then shared from the popup that the commonRight button opens.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.sina.share.ui.SinaShareAty;
import com.elnerel.jinxiang.common.sqlite.dao.SheSaidCollectDao;
import com.elnerel.jinxiang.common.ui.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

/** A 她说 web article opened from a push: like it, unlike it, share it. */
@RunWith(RobolectricTestRunner.class)
public class WebArticleTest extends BackendTestBase {

    /**
     * Opens a new DAO for each check and closes it after the query, so each call reads the
     * database as it is at that moment.
     */
    static boolean likedHere(String id) {
        SheSaidCollectDao dao = new SheSaidCollectDao(RuntimeEnvironment.getApplication());
        dao.open();
        boolean liked = dao.query(id);
        dao.close();
        return liked;
    }

    @Test
    public void anArticleIsLikedUnlikedAndShared() throws Exception {
        AppTestSupport.logIn(RuntimeEnvironment.getApplication(), "1", "token-lin");
        // The push payload carries only a scheme, pointing at the tashuoDetail page for article
        // 91.
        Intent open = EntryPointsTest.push(new JSONObject().put("scheme", "jinxiangzhi://elnerel/tashuoDetail/91").toString());
        WebViewActivity article = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        View like = article.findViewById(R.id.likeSheSaid);
        like.performClick();
        // The selected state appears after the like request finishes, not on the click itself.
        AppTestSupport.waitFor(like::isSelected);
        // Article 91 is appended after the seeded "92", which gives ["92","91"]. The unlike below
        // removes only 91.
        assertEquals("[\"92\",\"91\"]", Backend.store().userByToken("token-lin").getJSONArray("likedTaShuo").toString());
        assertTrue(likedHere("91"));
        like.performClick();
        AppTestSupport.waitFor(() -> !like.isSelected());
        assertEquals("[\"92\"]", Backend.store().userByToken("token-lin").getJSONArray("likedTaShuo").toString());
        assertFalse(likedHere("91"));

        article.findViewById(R.id.commonRight).performClick();
        // The Weibo entry is looked up in the share popup through LiveTest's helper.
        LiveTest.inPopup(R.id.shareSinaWeiBoLayout).performClick();
        Intent weibo = shadowOf(article).getNextStartedActivity();
        assertEquals(SinaShareAty.class.getName(), weibo.getComponent().getClassName());
        assertEquals("http://prd.shop.example/embed/crm-article/view.html?id=91", ((ShareObj) weibo.getSerializableExtra("shareObj")).getUrl());
    }
}
