/*
 * Tests the article detail screen under Robolectric against the stub backend. open starts article
 * 72 with the extras the feed passes and waits for its block list. inner unwraps a list's header
 * and footer adapter. comments reaches the comment list, which is the last view of the article
 * list's footer. comment reads a stored comment by id. The tests cover block and product rendering
 * with stock, links to products and scheme URIs, collecting and uncollecting behind a login,
 * paging, posting and liking comments and replies, and sharing when neither WeChat nor Weibo is
 * available.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.jinxiang.common.bean.CommentDetails;
import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.sina.share.ui.SinaShareAty;
import com.elnerel.jinxiang.common.ui.ChildCommentAty;
import com.elnerel.jinxiang.common.ui.SchemeAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.jinji.bean.MallSaleDetail;
import com.elnerel.jinxiang.jinji.ui.JinjiArticleDetailAty;
import com.elnerel.jinxiang.login.ui.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** A 锦集 article: its blocks and products, collecting it, its comments and replies, sharing it. */
@RunWith(RobolectricTestRunner.class)
public class JinJiArticleTest extends BackendTestBase {

    /** Opens article 72 (feed item 301) as the feed does, and waits for its blocks. */
    static JinjiArticleDetailAty open() throws Exception {
        // saleId 72 addresses the article on the server. id 301 is the feed item, which is what
        // the liked list records, as the collect test shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JinjiArticleDetailAty.class)
                .putExtra("saleId", "72").putExtra("id", "301").putExtra("imgUrl", "").putExtra("name", "早春通勤");
        JinjiArticleDetailAty article = Robolectric.buildActivity(JinjiArticleDetailAty.class, intent).setup().get();
        ListView blocks = (ListView) article.findViewById(R.id.jinJiDetailList);
        AppTestSupport.waitFor(() -> blocks.getAdapter() != null);
        return article;
    }

    static ListAdapter inner(ListView list) {
        // A list with header or footer views wraps its adapter, so the data rows are read from the
        // wrapped adapter.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The comment list, footer of the article's list, once its first page is in. */
    static ListView comments(JinjiArticleDetailAty article) throws Exception {
        ListView blocks = (ListView) article.findViewById(R.id.jinJiDetailList);
        // The wait is for the footer to appear. The last position of the wrapping adapter is that
        // footer view, which is itself a ListView.
        AppTestSupport.waitFor(() -> blocks.getFooterViewsCount() == 1);
        HeaderViewListAdapter all = (HeaderViewListAdapter) blocks.getAdapter();
        return (ListView) all.getView(all.getCount() - 1, null, blocks);
    }

    static JSONObject comment(String id) throws Exception {
        return Backend.store().find("comments", "id", id);
    }

    @Test
    public void anArticleShowsItsBlocksAndProductsWithStockAndOpensProductsAndLinks() throws Exception {
        JinjiArticleDetailAty article = open();
        ListView blocks = (ListView) article.findViewById(R.id.jinJiDetailList);
        ListAdapter rows = inner(blocks);
        // Waiting on row 3's stock makes sure stock is filled in before the product rows are read.
        AppTestSupport.waitFor(() -> ((MallSaleDetail) rows.getItem(3)).getMallProduct().getMallProductSkuStock() != null);
        // Six rows: text at 0, a linked image at 1, products at 2 and 3, and a GIF at 5.
        assertEquals(6, rows.getCount());
        View text = rows.getView(0, null, blocks);
        assertEquals("衬衫的搭法", ((TextView) text.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("白衬衫配半裙", ((TextView) text.findViewById(R.id.jinJiDetailItemImgDescribe)).getText().toString());
        // A text block hides the image view. A GIF block shows the GIF view in place of the still
        // image.
        assertEquals(View.GONE, text.findViewById(R.id.jinJiDetailItemImgImg).getVisibility());
        View gif = rows.getView(5, null, blocks);
        assertEquals(View.VISIBLE, gif.findViewById(R.id.gifview).getVisibility());
        assertEquals(View.GONE, gif.findViewById(R.id.jinJiDetailItemImgImg).getVisibility());

        View shirt = rows.getView(2, null, blocks);
        assertEquals("真丝衬衫", ((TextView) shirt.findViewById(R.id.jinJiDetailItemProductName)).getText().toString());
        assertTrue(((TextView) shirt.findViewById(R.id.jinJiDetailItemProductPrice)).getText().toString().contains("399"));
        // The shirt shows an old price beside its 399 price and is in stock, while the product in
        // row 3 is sold out.
        assertEquals(View.VISIBLE, shirt.findViewById(R.id.oldPrice).getVisibility());
        assertEquals(View.GONE, shirt.findViewById(R.id.noStockImage).getVisibility());
        assertEquals(View.VISIBLE, rows.getView(3, null, blocks).findViewById(R.id.noStockImage).getVisibility());

        // Buy opens the detail page for product 101. The image in row 1 opens its scheme URI
        // through SchemeAty.
        shirt.findViewById(R.id.buy).performClick();
        Intent product = shadowOf(article).getNextStartedActivity();
        assertEquals(GoodsDetailAty.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("productId"));
        View linked = rows.getView(1, null, blocks).findViewById(R.id.jinJiDetailItemImgImg);
        assertEquals(View.VISIBLE, linked.getVisibility());
        linked.performClick();
        Intent link = shadowOf(article).getNextStartedActivity();
        assertEquals(SchemeAty.class.getName(), link.getComponent().getClassName());
        assertEquals("jinxiangzhi://elnerel/bluebox", link.getDataString());
    }

    @Test
    public void collectingAnArticleAsksForLoginThenCollectsAndUncollectsIt() throws Exception {
        JinjiArticleDetailAty article = open();
        View heart = article.findViewById(R.id.likeIamgeView);
        // While logged out, the heart only starts the login screen.
        heart.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

        // After logging in on the article itself, the same heart collects the article, and the
        // server lists feed item 301 in likedJinJi.
        AppTestSupport.logIn(article, "1", "token-lin");
        heart.performClick();
        AppTestSupport.waitFor(heart::isSelected);
        assertEquals("[\"301\"]", Backend.store().userByToken("token-lin").getJSONArray("likedJinJi").toString());
        // the collected state comes back from the local table
        JinjiArticleDetailAty again = open();
        View heartAgain = again.findViewById(R.id.likeIamgeView);
        assertTrue(heartAgain.isSelected());
        // Clicking the restored heart uncollects the article on the server, and a third screen
        // shows it unselected.
        heartAgain.performClick();
        AppTestSupport.waitFor(() -> !heartAgain.isSelected());
        assertEquals(0, Backend.store().userByToken("token-lin").getJSONArray("likedJinJi").length());
        assertFalse(open().findViewById(R.id.likeIamgeView).isSelected());
    }

    @Test
    public void commentsPageArePostedAndLikedAndRepliesPageAndArePosted() throws Exception {
        JinjiArticleDetailAty loggedOut = open();
        ((EditText) loggedOut.findViewById(R.id.commentEditText)).setText("好看");
        // Posting while logged out starts login. The test registers a new account through that
        // login screen, and the posting below relies on the app then being logged in as that
        // account.
        loggedOut.findViewById(R.id.zhan).performClick();
        Intent login = shadowOf(loggedOut).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // a new user, registered through the login screen (no avatar of her own)
        AccountTest.register(Robolectric.buildActivity(LoginActivity.class, login).setup().get(), "13800000078", "新用户");
        // The new user's id is read back from the stub store to check likedBy later.
        String me = Backend.store().find("users", "mobile", "13800000078").getString("id");
        JinjiArticleDetailAty article = open();
        ListView list = comments(article);
        ListAdapter rows = inner(list);
        // The first page holds two comments. Clicking the comment list's last view, its footer,
        // brings in a third.
        assertEquals(2, rows.getCount());
        assertEquals("衬衫很好看", ((CommentDetails) rows.getItem(0)).getComment());
        assertEquals("1", ((CommentDetails) rows.getItem(0)).getLikeCount());
        HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
        all.getView(all.getCount() - 1, null, list).performClick();
        AppTestSupport.waitFor(() -> rows.getCount() == 3);
        assertEquals("已下单", ((CommentDetails) rows.getItem(2)).getComment());

        ((EditText) article.findViewById(R.id.commentEditText)).setText("想要同款");
        // The posted comment is appended as row 4 and stored against sale 72, not against the feed
        // item id.
        article.findViewById(R.id.zhan).performClick();
        AppTestSupport.waitFor(() -> rows.getCount() == 4);
        CommentDetails mine = (CommentDetails) rows.getItem(3);
        assertEquals("想要同款", comment(mine.getId()).getString("comment"));
        assertEquals("72", comment(mine.getId()).getString("mallSaleId"));

        // like, then unlike, the second comment
        rows.getView(1, null, list).findViewById(R.id.zhanLinerLayout).performClick();
        // Liking sets the current-user flag, raises the count from 0 to 1 and adds the new user's
        // id to likedBy on comment 402. The second click reverses all three.
        AppTestSupport.waitFor(() -> "1".equals(((CommentDetails) rows.getItem(1)).getIsCurrentUserLike()));
        assertEquals("1", ((CommentDetails) rows.getItem(1)).getLikeCount());
        assertEquals(new JSONArray().put(me).toString(), comment("402").getJSONArray("likedBy").toString());
        rows.getView(1, null, list).findViewById(R.id.zhanLinerLayout).performClick();
        AppTestSupport.waitFor(() -> "0".equals(((CommentDetails) rows.getItem(1)).getIsCurrentUserLike()));
        assertEquals("0", ((CommentDetails) rows.getItem(1)).getLikeCount());
        assertEquals(0, comment("402").getJSONArray("likedBy").length());

        // replies: two pages, then one posted
        shadowOf(list).performItemClick(1);
        // Clicking list position 1 opens the replies of comment 401.
        Intent open = shadowOf(article).getNextStartedActivity();
        assertEquals(ChildCommentAty.class.getName(), open.getComponent().getClassName());
        assertEquals("401", open.getStringExtra("commentId"));
        ChildCommentAty replies = Robolectric.buildActivity(ChildCommentAty.class, open).setup().get();
        ListView replyList = (ListView) replies.findViewById(R.id.childList);
        AppTestSupport.waitFor(() -> replyList.getAdapter() != null);
        HeaderViewListAdapter replyAll = (HeaderViewListAdapter) replyList.getAdapter();
        ListAdapter replyRows = replyAll.getWrappedAdapter();
        // Replies page the same way as comments: two at first, a third after the footer click, and
        // the posted reply as the fourth.
        assertEquals(2, replyRows.getCount());
        replyAll.getView(replyAll.getCount() - 1, null, replyList).performClick();
        AppTestSupport.waitFor(() -> replyRows.getCount() == 3);
        assertEquals("同意,谢谢,在哪买,", replies(replyRows));
        ((EditText) replies.findViewById(R.id.childCommentEditText)).setText("楼上说得对");
        replies.findViewById(R.id.childZhan).performClick();
        AppTestSupport.waitFor(() -> replyRows.getCount() == 4);
        // Collects the text of every stored comment whose commentId is 401, in store order. This
        // shows the new reply was saved under 401 after the three existing ones.
        JSONArray all401 = new JSONArray();
        for (int i = 0; i < Backend.store().list("comments").length(); i++) {
            if ("401".equals(Backend.store().list("comments").getJSONObject(i).optString("commentId"))) {
                all401.put(Backend.store().list("comments").getJSONObject(i).getString("comment"));
            }
        }
        assertEquals("[\"同意\",\"谢谢\",\"在哪买\",\"楼上说得对\"]", all401.toString());
    }

    /**
     * Appends each row's text followed by a comma, so three rows a, b and c give "a,b,c,".
     */
    static String replies(ListAdapter rows) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            all.append(((CommentDetails) rows.getItem(i)).getComment()).append(',');
        }
        return all.toString();
    }

    @Test
    public void anArticleIsSharedToWeChatAndWeibo() throws Exception {
        JinjiArticleDetailAty article = open();
        // With no WeChat available under the test, the WeChat option only shows the install toast.
        // Weibo starts SinaShareAty with the article's title and the share URL for sale 72.
        article.findViewById(R.id.commonRight).performClick();
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        share.findViewById(R.id.shareWXFriendLayout).performClick();
        assertEquals(article.getString(R.string.please_install_the_we_chat), ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.shareSinaWeiBoLayout).performClick();
        Intent weibo = shadowOf(article).getNextStartedActivity();
        assertEquals(SinaShareAty.class.getName(), weibo.getComponent().getClassName());
        ShareObj shared = (ShareObj) weibo.getSerializableExtra("shareObj");
        assertEquals("早春通勤", shared.getTitle());
        assertEquals("http://prd.shop.example/embed/mall-sale/view.html?id=72", shared.getUrl());
        // Built without Weibo present, the share screen shows its failure toast and finishes at
        // once.
        SinaShareAty sina = Robolectric.buildActivity(SinaShareAty.class, weibo).setup().get();
        assertEquals("分享失败，请先安装微博", ShadowToast.getTextOfLatestToast());
        assertTrue(sina.isFinishing());
    }
}
