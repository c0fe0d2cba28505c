/*
 * Checks the app's entry points other than the launcher, without the stub backend. link() resolves
 * a VIEW intent through the package manager, requires SchemeAty to be the target, runs it and
 * returns the intent it starts. push() sends the notification-opened broadcast with an extraMap
 * JSON and returns the next activity started. Each case asserts the started screen's class and the
 * extras taken from the URI path.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.elnerel.jinxiang.blueboxhome.ui.GetApplyCodeAty;
import com.elnerel.jinxiang.common.ui.BlueBoxApplyWebViewAty;
import com.elnerel.jinxiang.common.ui.SchemeAty;
import com.elnerel.jinxiang.common.ui.StartActivity;
import com.elnerel.jinxiang.common.ui.WebViewActivity;
import com.elnerel.jinxiang.goodthings.ui.GoodsAdvertisement;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;
import com.elnerel.jinxiang.jinji.ui.JinjiArticleDetailAty;
import com.elnerel.jinxiang.shesaid.ui.SheSaidAty;
import com.elnerel.jinxiang.shopcart.ui.ShopCartAty;
import com.elnerel.jinxiang.user.goodscard.ui.BindCardAty;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's entry points besides the launcher: deep links and opened push notifications. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    /**
     * Resolving first checks that the manifest routes this URI to SchemeAty. Only then is the
     * intent made explicit and SchemeAty run, so the intent it starts is what the link opens.
     */
    static Intent link(String uri) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo target = context.getPackageManager().resolveActivity(view, 0);
        assertEquals(SchemeAty.class.getName(), target.activityInfo.name);
        view.setClassName(context, target.activityInfo.name);
        return AppTestSupport.nextStarted(Robolectric.buildActivity(SchemeAty.class, view).setup().get());
    }

    /**
     * The broadcast is limited to the app's own package, and extraMap carries the JSON with the
     * scheme; the started activity is taken without naming an activity.
     */
    static Intent push(String extraMap) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED")
                .setPackage(context.getPackageName()).putExtra("title", "锦像").putExtra("summary", "新消息")
                .putExtra("extraMap", extraMap));
        return AppTestSupport.nextStarted();
    }

    @Test
    public void deepLinksOpenTheScreenTheirPathNames() throws Exception {
        String base = "jinxiangzhi://elnerel/";
        assertEquals(JinJiAty.class.getName(), link(base + "jinjiList").getComponent().getClassName());
        assertEquals(SheSaidAty.class.getName(), link(base + "tashuoList").getComponent().getClassName());
        assertEquals(ShopCartAty.class.getName(), link(base + "cart").getComponent().getClassName());
        Intent product = link(base + "product/123");
        assertEquals(GoodsDetailAty.class.getName(), product.getComponent().getClassName());
        assertEquals("123", product.getStringExtra("productId"));
        // In product/12/34/now the third segment becomes skuId, and the order screen opens with
        // action "fromscheme".
        Intent buyNow = link(base + "product/12/34/now");
        assertEquals(OrderDetailAty.class.getName(), buyNow.getComponent().getClassName());
        assertEquals("fromscheme", buyNow.getStringExtra("action"));
        assertEquals("34", buyNow.getStringExtra("skuId"));
        // orderDetail/77 opens the order in "show" mode with odrId "77".
        Intent order = link(base + "orderDetail/77");
        assertEquals("show", order.getStringExtra("action"));
        assertEquals("77", order.getStringExtra("odrId"));
        // The stylistcard path gives the extra card="card", while goodscard opens BindCardAty.
        assertEquals("card", link(base + "activationcard/stylistcard").getStringExtra("card"));
        assertEquals(BindCardAty.class.getName(), link(base + "activationcard/goodscard").getComponent().getClassName());
        assertEquals("9", link(base + "jinjiSaleDetail/9").getStringExtra("saleId"));
        // The path is spelled "collaction" and opens the article detail.
        assertEquals(JinjiArticleDetailAty.class.getName(), link(base + "collaction/5").getComponent().getClassName());
        assertEquals(GetApplyCodeAty.class.getName(), link(base + "introduce").getComponent().getClassName());
        assertEquals(BlueBoxApplyWebViewAty.class.getName(), link(base + "blueBox").getComponent().getClassName());
        assertEquals("5", link(base + "mallConcentration/5").getStringExtra("id"));
    }

    @Test
    public void anOpenedPushOpensTheScreenItsSchemeNames() throws Exception {
        Intent product = push(new JSONObject().put("scheme", "jinxiangzhi://elnerel/product/321").toString());
        assertEquals(GoodsDetailAty.class.getName(), product.getComponent().getClassName());
        assertEquals("321", product.getStringExtra("productId"));
        // A pushed link gets the extra from="push", which a deep link does not set here.
        assertEquals("push", product.getStringExtra("from"));
        assertEquals(ShopCartAty.class.getName(),
                push(new JSONObject().put("scheme", "jinxiangzhi://elnerel/cart").toString()).getComponent().getClassName());
        // The push uses taShuoList with a capital S and still opens SheSaidAty, like the link
        // tashuoList.
        assertEquals(SheSaidAty.class.getName(),
                push(new JSONObject().put("scheme", "jinxiangzhi://elnerel/taShuoList").toString()).getComponent().getClassName());
        // tashuoDetail/8 opens a web page with id "8".
        Intent story = push(new JSONObject().put("scheme", "jinxiangzhi://elnerel/tashuoDetail/8").toString());
        assertEquals(WebViewActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("8", story.getStringExtra("id"));
        // An extraMap with no scheme opens StartActivity.
        assertEquals(StartActivity.class.getName(), push("{\"title\":\"hello\"}").getComponent().getClassName());
    }
}
