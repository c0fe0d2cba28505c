/*
 * Routes a tap on an Alibaba push notification to a screen. When the extra map text contains the
 * app's scheme string, the text is parsed as JSON, its scheme field is parsed as a Uri, and the
 * Uri path chooses the target activity by substring. getId supplies the first digit run of that
 * path as the id extra. Any other notification opens the start screen. Each launch adds
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a non-activity
 * context, and also FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.elnerel.jinxiang.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.ui.StartActivity;
import com.elnerel.jinxiang.common.ui.WebViewActivity;
import com.elnerel.jinxiang.common.ui.WebViewInviteAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsListAty;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;
import com.elnerel.jinxiang.jinji.ui.JinjiArticleDetailAty;
import com.elnerel.jinxiang.shesaid.ui.SheSaidAty;
import com.elnerel.jinxiang.shopcart.ui.ShopCartAty;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;

import org.json.JSONException;
import org.json.JSONObject;

public class MRongMessageReceiver extends MessageReceiver {

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // This is a plain substring test on the raw extra text, made before any JSON parsing. A
        // map that lacks the scheme string goes to the start-screen branch instead.
        if (extraMap.contains(context.getString(R.string.scheme))) {
            try {
                // Malformed JSON or a missing scheme key throws JSONException, which is only
                // logged, so in that case no screen opens at all.
                JSONObject jsonObj = new JSONObject(extraMap);
                String scheme = jsonObj.getString("scheme");
                Uri uri = Uri.parse(scheme);
                // The id is taken once, before branching, and is passed along only by the routes
                // that need it. For a path like /product/123 it is "123".
                String id = getId(uri.getPath());
                if (uri != null) {
                    String path = uri.getPath();
                    // The branches are tested in order and the first matching substring wins, so a
                    // path holding several keys goes to the earliest one. A path that matches no
                    // key opens nothing.
                    if (path.contains("jinJiList")) {
                        context.startActivity(new Intent(context, JinJiAty.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else if (path.contains("taShuoList")) {
                        context.startActivity(new Intent(context, SheSaidAty.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else if (path.contains("cart")) {
                        context.startActivity(new Intent(context, ShopCartAty.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else if (path.contains("jinjiSaleDetail")) {
                        context.startActivity(new Intent(context, JinjiArticleDetailAty.class).putExtra("saleId", id).putExtra("from", "push")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    } else if (path.contains("product") && !path.contains("productList")) {
                        context.startActivity(new Intent(context, GoodsDetailAty.class).putExtra("productId", id).putExtra("from", "push")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else if (path.contains("productList")) {
                        // For the product list, the extracted digits become the search terms, so
                        // /productList/55 searches for "55".
                        context.startActivity(new Intent(context, GoodsListAty.class).putExtra("backName",context.getString(R.string.good_things)).putExtra("showBrand", false).putExtra("searchTerms", id)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else if (path.contains("orderDetail")) {
                        context.startActivity(new Intent(context, OrderDetailAty.class).putExtra("action", "show").putExtra("odrId", id).putExtra("from", "push")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else if (path.contains("tashuoDetail")) {
                        // The article page URL is built by appending the id to a fixed query
                        // string ending in "id=".
                        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("backName"," ").putExtra("title"," ").putExtra("url", "http://prd.shop.example/embed/crm-article/view.html?id=" + id).putExtra("id",id)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else if (path.contains("invite")) {
                        context.startActivity(new Intent(context, WebViewInviteAty.class).putExtra("from","ry")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A notification without the scheme string still brings the app forward, opening it at
            // its start screen.
            context.startActivity(new Intent(context, StartActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    // Returns the first run of digits found in the path.
    public String getId(String pathStr) {
        StringBuffer sb=new StringBuffer();
        boolean flag = false;
        for (int i = 0; i < pathStr.length(); i++) {
            // Char codes 48 through 57 are the ASCII digits '0' to '9'.
            if (((pathStr.charAt(i) > 47) && (pathStr.charAt(i) < 58))) {
                flag = true;
                sb.append(pathStr.charAt(i));
            } else {
                // The first non-digit after a run of digits ends the search, while non-digits
                // before any digit are skipped. For "/a12b34" the loop stops at 'b' and returns
                // "12".
                if (flag) {
                    return sb.toString();
                }
            }
        }
        // This is reached when the path ends inside the digit run or holds no digits at all. With
        // no digits, the result is an empty string.
        return sb.toString();
    }

}
