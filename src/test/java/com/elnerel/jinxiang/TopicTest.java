package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.sina.share.ui.SinaShareAty;
import com.elnerel.jinxiang.common.ui.SchemeAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsAdvertisement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A topic opened from a home ad's link: its products, and sharing it (Weibo and WeChat, neither installed). */
@RunWith(RobolectricTestRunner.class)
public class TopicTest extends BackendTestBase {

    @Test
    public void aTopicShowsItsProductsAndSharesToWeibo() throws Exception {
        // The link's last segments give the page, mallConcentration, and topic 71. SchemeAty is
        // not inspected further; only the intent it starts is used.
        Robolectric.buildActivity(SchemeAty.class, new Intent(Intent.ACTION_VIEW, Uri.parse("jinxiangzhi://elnerel/mallConcentration/71"))).setup();
        Intent opened = AppTestSupport.nextStarted();
        assertEquals(GoodsAdvertisement.class.getName(), opened.getComponent().getClassName());
        // The topic is built from SchemeAty's own intent, so it reads the same id extras.
        GoodsAdvertisement topic = Robolectric.buildActivity(GoodsAdvertisement.class, opened).setup().get();
        GridView grid = (GridView) topic.findViewById(R.id.goodsBrandGrid);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        // Grid position 1 maps to product 103.
        shadowOf(grid).performItemClick(1);
        assertEquals("103", AppTestSupport.nextStarted().getStringExtra("productId"));

        topic.findViewById(R.id.shareImage).performClick();
        // The share sheet appears after the tap rather than during it, so the test waits for a
        // popup before reading it.
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.shareSinaWeiBoLayout).performClick();
        Intent weibo = AppTestSupport.nextStarted();
        assertEquals(SinaShareAty.class.getName(), weibo.getComponent().getClassName());
        // The ShareObj arrives as a Serializable extra, with the title and web URL of topic 71.
        ShareObj shared = (ShareObj) weibo.getSerializableExtra("shareObj");
        assertEquals("冬日真丝", shared.getTitle());
        assertEquals("http://prd.shop.example/embed/topic/view.html?id=71", shared.getUrl());
        // The share screen itself shows the failure toast, so it has to be built from the intent
        // for the toast to appear.
        Robolectric.buildActivity(SinaShareAty.class, weibo).setup();
        assertEquals("分享失败，请先安装微博", ShadowToast.getTextOfLatestToast());

        topic.findViewById(R.id.shareImage).performClick();
        // The wait is for a popup other than the first sheet, so the WeChat tap lands on the newly
        // opened sheet.
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != sheet);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shareWXFriendLayout).performClick();
        assertEquals(topic.getString(R.string.please_install_the_we_chat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTopicThatDidNotLoadSharesNothing() throws Exception {
        GoodsAdvertisement topic = Robolectric.buildActivity(GoodsAdvertisement.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsAdvertisement.class).putExtra("id", "999")).setup().get();
        // The load-failure toast is awaited first, so the share tap comes after the topic load has
        // ended.
        AppTestSupport.waitFor(() -> topic.getString(R.string.to_get_data_failure).equals(ShadowToast.getTextOfLatestToast()));
        topic.findViewById(R.id.shareImage).performClick();
        AppTestSupport.settle();
        // No popup at all in this test means the tap on share opened nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
