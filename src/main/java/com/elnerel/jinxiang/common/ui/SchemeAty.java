/*
 * Turns an incoming link into a screen of the app. The link comes first from a task that
 * AppLinkHelper keeps on the SD card, and otherwise from the launching intent's data. The path is
 * tested with case-sensitive contains checks in a fixed order, and the first match starts its
 * screen and finishes this activity. Most targets receive the first run of digits in the path as
 * their id. If no URI is found, nothing is started and the activity is not finished.
 */
package com.elnerel.jinxiang.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.blueboxhome.ui.GetApplyCodeAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsAdvertisement;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.goodthings.ui.GoodsListAty;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;
import com.elnerel.jinxiang.jinji.ui.JinjiArticleDetailAty;
import com.elnerel.jinxiang.shesaid.ui.SheSaidAty;
import com.elnerel.jinxiang.shopcart.ui.ShopCartAty;
import com.elnerel.jinxiang.user.goodscard.ui.BindCardAty;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;
import com.tencent.assistant.link.sdk.AppLinkHelper;

import java.util.List;

/**
 * 根据链接跳转到对应页面
 * 
 */
public class SchemeAty extends Activity {

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_scheme_aty);
		Uri uri;
		String action_task = AppLinkHelper.getSDCardActionTask(context);// 从SD卡获取跳转参数
		if (!TextUtils.isEmpty(action_task)) {
			uri = Uri.parse(action_task);
			// The stored task takes precedence over the intent data and is deleted once it has
			// been parsed.
			AppLinkHelper.deteleActionTask(context);
		} else {
			uri = getIntent().getData();
		}

		if (uri != null) {
			// The id is the first run of digits in the path, or "" if there is none. For example,
			// "/orderDetail/3051" gives "3051".
			String id = getId(uri.getPath());
			String path = uri.getPath();
			List<String> data = uri.getPathSegments();

			// This must come before the plain "product" branch, which would also match. For
			// "/product/12/34/buy", segments 1 and 2 are passed as productId "12" and skuId "34".
			if (path.contains("product") && data != null && data.size() >= 4) {
				startActivity(new Intent(context, OrderDetailAty.class).putExtra("productId", data.get(1)).putExtra("skuId", data.get(2)).putExtra("action", "fromscheme"));
				SchemeAty.this.finish();
			} else if (path.contains("http") || path.contains("https")) {
				// The browser opens only when the URI's own scheme is http or https. Either way
				// the activity finishes.
				if (isWebScheme(uri)) {
					startActivity(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE));
				}
				finish();
			} else if (path.contains("activationcard")) {
				if (path.contains("stylistcard")) {
					startActivity(new Intent(context, BindCardAty.class).putExtra("card", "card"));
					SchemeAty.this.finish();
				} else {
					SchemeAty.this.finish();
					startActivity(new Intent(context, BindCardAty.class).putExtra("card", "goods"));
				}
			} else if (path.contains("jinjiList")) {
				startScheme(JinJiAty.class);
			} else if (path.contains("tashuoList")) {
				startScheme(SheSaidAty.class);
			} else if (path.contains("cart")) {
				startScheme(ShopCartAty.class);
			} else if (path.contains("jinjisaledetail") || path.contains("jinjiSaleDetail")) {
				startScheme(JinjiArticleDetailAty.class, "saleId", id);
			} else if (path.contains("collaction")) {
				startScheme(JinjiArticleDetailAty.class, "saleId", id);
			} else if (path.contains("productList")) {
				startActivity(new Intent(context, GoodsListAty.class).putExtra("backName", getString(R.string.good_things)).putExtra("showBrand", false).putExtra("searchTerms", id));
				finish();
			} else if (path.contains("product")) {
				startActivity(new Intent(context, GoodsDetailAty.class).putExtra("productId", id).putExtra("from", "goodsList"));
				SchemeAty.this.finish();
			} else if (path.contains("orderDetail")) {
				startActivity(new Intent(context, OrderDetailAty.class).putExtra("action", "show").putExtra("odrId", id));
				finish();
			} else if (path.contains("introduce")) {
				startActivity(new Intent(context, GetApplyCodeAty.class));
				finish();
			} else if (path.contains("bluebox") || path.contains("blueBox")) {
				startActivity(new Intent(context, BlueBoxApplyWebViewAty.class));
				finish();
			} else if (path.contains("mallConcentration")) {
				startActivity(new Intent(context, GoodsAdvertisement.class).putExtra("id", id));
				finish();
			} else {
				finish();
			}
		}
	}

	void startScheme(Class<?> cls) {
		startActivity(new Intent(context, cls));
		finish();
	}

	private static boolean isWebScheme(Uri uri) {
		String scheme = uri.getScheme();
		// Case-insensitive. A null scheme gives false.
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	void startScheme(Class<?> cls, String name, String id) {
		startActivity(new Intent(context, cls).putExtra(name, id));
		finish();
	}

	/**
	 * 取出字符串中第一段连续的数字
	 * 
	 * @param to 如 123dd456asdf7890
	 * @return 123
	 */
	public String getId(String to) {
		StringBuffer sb = new StringBuffer();
		boolean flag = false;
		for (int i = 0; i < to.length(); i++) {
			// Character codes 48 to 57 are '0' to '9'. The first non-digit after a digit ends the
			// scan, so "/a/205/x9" gives "205", and a path with no digits gives "".
			if (to.charAt(i) >= 48 && to.charAt(i) <= 57) {
				flag = true;
				sb.append(to.charAt(i));
			} else if (flag) {
				break;
			}
		}
		return sb.toString();
	}
}
