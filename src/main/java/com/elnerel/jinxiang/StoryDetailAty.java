/*
 * Shows one story, using the id and imgUrl extras. A Volley request sends its parsed StoryDetail
 * to the main-thread handler as message 17 (success), 19 (unparseable) or 20 (network error). On
 * success the text fields are filled and a ViewPager is built. Its first page is a transparent
 * placeholder over the dimmed cover image, followed by one page per detail image. onPageSelected
 * switches between cover mode (text, cover and more-arrow visible) and detail mode, where the buy
 * button appears only if that detail has a product id, kept in productId for the buy click. Close,
 * back and buy each finish this activity after opening the next screen.
 */
package com.elnerel.jinxiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.adapter.ViewPagerAdp;
import com.elnerel.jinxiang.bean.StoryDetail;
import com.elnerel.jinxiang.bean.StoryMallSaleDetail;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.util.AppUtil;
import com.elnerel.jinxiang.util.DialogUtil;
import com.elnerel.jinxiang.util.ImageLoaderUtil;
import com.elnerel.jinxiang.util.SharedPreferencesUtil;
import com.elnerel.jinxiang.util.ToastUtil;
import com.elnerel.jinxiang.util.WeiXinUtil;

import java.util.ArrayList;

public class StoryDetailAty extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	ViewPagerAdp adapter;
	ViewPager storyDtlViewPager;
	ImageView storyDtlImg, storyDtlMore, storyDtlClose, storyDtlShare;
	ImageView storyDtlBuy;
	TextView storyDtlName, storyDtlDescribe, storyDtlReadNo, storyDtlLikeNo;
	Context context;
	StoryDetail storyDetail;
	ArrayList<View> views;
	String id, imgUrl;
	ImageLoaderUtil loaderUtil;
	DialogUtil dialogUtil;
	String productId;
	int screenWidth;
	RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_story_detail);
		screenWidth = AppUtil.getWindowWidth(context);
		views = new ArrayList<View>();
		findViews();
		setListener();
		loaderUtil = new ImageLoaderUtil();
		dialogUtil = new DialogUtil(context);
		// The handler cancels this dialog on every message; without extras no request is sent, so
		// nothing here cancels it.
		dialogUtil.showDialog("加载中");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getString("id");
			imgUrl = bundle.getString("imgUrl");
			network();
		}
	}

	void findViews() {
		storyDtlViewPager = (ViewPager) findViewById(R.id.storyDtlViewPager);
		storyDtlImg = (ImageView) findViewById(R.id.storyDtlImg);
		storyDtlMore = (ImageView) findViewById(R.id.storyDtlMore);
		storyDtlName = (TextView) findViewById(R.id.storyDtlName);
		storyDtlDescribe = (TextView) findViewById(R.id.storyDtlDescribe);
		storyDtlReadNo = (TextView) findViewById(R.id.storyDtlReadNo);
		storyDtlLikeNo = (TextView) findViewById(R.id.storyDtlLikeNo);
		storyDtlClose = (ImageView) findViewById(R.id.storyDtlClose);
		storyDtlShare = (ImageView) findViewById(R.id.storyDtlShare);
		storyDtlBuy = (ImageView) findViewById(R.id.storyDtlBuy);
	}

	void setListener() {
		storyDtlViewPager.addOnPageChangeListener(this);
		storyDtlMore.setOnClickListener(this);
		storyDtlClose.setOnClickListener(this);
		storyDtlShare.setOnClickListener(this);
		storyDtlBuy.setOnClickListener(this);
	}

	void network() {
		mQueue = Volley.newRequestQueue(context);
		String url = "https://rest.shop.example/v1/mall/" + "view-mall-sale.html?mallSaleId="
				+ id
				+ "&fields=id,name,describe,displayDate,likeCount,readCount&expand=cover,baseWeather,mallSaleDetail";
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A null result is reported as 19; only a non-null StoryDetail leads to
						// 17, so code that runs after the pager exists can rely on storyDetail
						// being set.
						storyDetail = JsonAnaly.analyStoryDetail(response);
						if (storyDetail == null) {
							handler.obtainMessage(19)
									.sendToTarget();
						} else {
							handler.obtainMessage(17)
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(20)
								.sendToTarget();
					}
				});
		mQueue.add(stringRequest);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cancelled before the switch so every outcome, unknown codes included, dismisses the
			// loading dialog.
			dialogUtil.cancelDialog();
			switch (msg.what) {
			case 17:
				setTextShow();
				initViewPager();
				break;
			case 20:
				ToastUtil.showNetError(context);
				break;
			case 19:
				ToastUtil.showShort(context, "获取数据失败");
				break;
			default:
				break;
			}
		}
	};

	void setTextShow() {
		storyDtlName.setVisibility(View.VISIBLE);
		storyDtlDescribe.setVisibility(View.VISIBLE);
		storyDtlReadNo.setVisibility(View.VISIBLE);
		storyDtlLikeNo.setVisibility(View.VISIBLE);
		// Empty or null fields show as empty text; counts get a suffix, e.g. readCount "12"
		// becomes "12" followed by the R.string.read_count text.
		storyDtlName.setText(TextUtils.isEmpty(storyDetail.getName()) ? ""
				: storyDetail.getName());
		storyDtlDescribe
				.setText(TextUtils.isEmpty(storyDetail.getDescribe()) ? ""
						: storyDetail.getDescribe());
		storyDtlReadNo
				.setText(TextUtils.isEmpty(storyDetail.getReadCount()) ? ""
						: storyDetail.getReadCount()
								+ getResources().getString(R.string.read_count));
		storyDtlLikeNo
				.setText(TextUtils.isEmpty(storyDetail.getLikeCount()) ? ""
						: storyDetail.getLikeCount()
								+ getResources().getString(R.string.like_count));
	}

	void textHide() {
		storyDtlName.setVisibility(View.GONE);
		storyDtlDescribe.setVisibility(View.GONE);
		storyDtlReadNo.setVisibility(View.GONE);
		storyDtlLikeNo.setVisibility(View.GONE);
	}

	void initViewPager() {
		storyDtlImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The cover sits behind the pager at half opacity and shows through the transparent first
		// page.
		storyDtlImg.setAlpha(0.5f);
		loaderUtil.displayImage(imgUrl, storyDtlImg);
		// Placeholder page 0 has no content so the cover underneath stays visible; this is why
		// detail pages are looked up at position - 1.
		ImageView img = new ImageView(context);
		img.setImageResource(R.color.transparent);
		views.add(img);
		ArrayList<StoryMallSaleDetail> storyMallSaleDetails = storyDetail
				.getDetails();
		// The more arrow appears only with two or more details.
		if (storyMallSaleDetails.size() > 1) {
			storyDtlMore.setVisibility(View.VISIBLE);
		} else {
			storyDtlMore.setVisibility(View.GONE);
		}
		// With three details the pager holds four views: the placeholder, then one per detail in
		// list order.
		for (int i = 0; i < storyMallSaleDetails.size(); i++) {
			ImageView imageView = new ImageView(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			loaderUtil.displayImage(storyMallSaleDetails.get(i).getImage()
					.getAbsoluteMediaUrl(), imageView);
			views.add(imageView);
		}
		adapter = new ViewPagerAdp(views);
		storyDtlViewPager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.storyDtlMore:
			// Page 1 is the first detail page.
			storyDtlViewPager.setCurrentItem(1);
			storyDtlMore.setVisibility(View.GONE);
			break;
		case R.id.storyDtlClose:
			startActivity(new Intent(context, MainActivity.class));
			overridePendingTransition(R.anim.slide_in_from_left_fast,
					R.anim.slide_out_to_right_fast);
			finish();
			break;
		case R.id.storyDtlShare:
			// Sharing does nothing until the detail has loaded.
			if (storyDetail == null) {
				break;
			}
			// Records "wxShare" as the current action in shared preferences before the share is
			// started.
			new SharedPreferencesUtil(context).setAction("wxShare");
			WeiXinUtil.getInstance().initWXApi(this);
			WeiXinUtil.getInstance().showShare(
					storyDetail.getName(),
					"http://shop.example/appshare0828/productStory/index.html?shareid="
							+ storyDetail.getId(), storyDetail.getDescribe());
			break;
		case R.id.storyDtlBuy:
			// productId is whatever onPageSelected last stored; the story id and imgUrl are passed
			// along with from "story".
			startActivity(new Intent(context, GoodDetailAty.class)
					.putExtra("productId", productId).putExtra("from", "story")
					.putExtra("id", id).putExtra("imgUrl", imgUrl));
			overridePendingTransition(R.anim.slide_in_from_right_fast,
					R.anim.slide_out_to_left_fast);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Only reachable after the adapter is set on success, so storyDetail is non-null here.
		if (position == 0) {
			setTextShow();
			storyDtlImg.setVisibility(View.VISIBLE);
			storyDtlBuy.setVisibility(View.INVISIBLE);
			if (storyDetail.getDetails().size() > 1) {
				storyDtlMore.setVisibility(View.VISIBLE);
			} else {
				storyDtlMore.setVisibility(View.GONE);
			}
		} else {
			// page 0 is the cover, detail pages are offset by one
			if (storyDetail.getDetails().get(position - 1).getMallProductId() != null) {
				storyDtlBuy.setVisibility(View.VISIBLE);
				productId = storyDetail.getDetails().get(position - 1)
						.getMallProductId();
			} else {
				storyDtlBuy.setVisibility(View.INVISIBLE);
			}
			textHide();
			storyDtlMore.setVisibility(View.GONE);
			storyDtlImg.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// mQueue is null when no extras arrived and network() never ran.
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, MainActivity is opened explicitly with the reverse
		// slide, matching the close button.
		startActivity(new Intent(context, MainActivity.class));
		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);
		finish();
	}
}
