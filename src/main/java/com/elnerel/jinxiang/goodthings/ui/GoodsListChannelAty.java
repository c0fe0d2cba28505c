/*
 * Shows a grid of mall products for a channel, loaded with Volley from a list URL that has the
 * filter string searchTerms appended verbatim, with an optional brand header above the grid.
 * Network callbacks never touch views; they post numbered messages to handler, which dismisses the
 * progress dialog and updates the grid, the brand header or the empty-state text. Paging is driven
 * by scroll-idle events through the shared currentPage, totalCount and isLast fields. Each fetched
 * page also triggers a stock request that writes stock values into those items and refreshes the
 * adapter. Results from the filter and detail screens replace searchTerms and showBrand and reload
 * from page one.
 */
package com.elnerel.jinxiang.goodthings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.goodthings.adapter.GoodsListAdp;
import com.elnerel.jinxiang.goodthings.bean.Goods;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.goodthings.brand.bean.BrandItem;
import com.elnerel.jinxiang.goodthings.filter.ui.FilterAty;
import com.elnerel.jinxiang.goodthings.json.GoodsJsonAnaly;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** 频道商品列表页*/
public class GoodsListChannelAty extends Activity implements OnClickListener, OnItemClickListener,
		OnScrollListener {
	View commonLayout;
	View commonBackLayout;
	TextView commonBackName;
	ImageView commonRight;
	View goodsBrandLayout;
	TextView goodsBrandName;
	View goodsBrandTextLayout;
	TextView goodsBrandDescribe;
	ImageView goodsBrandImg;
	GridView goodsBrandGrid;
	TextView goodsBrandNone;
	
	String searchTerms;
	String backName;
	/**
	 * When true, the brand header is fetched and shown and may be hidden and re-shown by
	 * scrolling; it comes from the launch extras and later from filter or detail results.
	 */
	boolean showBrand = false;
	/**
	 * Set once any filter result returns RESULT_OK with data; from then on the back button opens
	 * GoodsListAty instead of simply finishing.
	 */
	boolean isfromgoodThingAty=false;
	Goods goods;
	/**
	 * The list the adapter displays; getGoods replaces it, while loadMoreGoods appends to it, so
	 * grid positions index into it directly.
	 */
	ArrayList<GoodsItem> mGoodsItems;
	BrandItem brandItem;
	GoodsListAdp adapter;
	
	RequestQueue queue;
	DialogUtil dialogUtil;
	DisplayImageOptions options;
	Context context;
	/**
	 * Last page requested; getGoods resets it to 1, and a failed load-more steps it back by one.
	 */
	int currentPage;
	/**
	 * Server total from the list metadata; it keeps its previous value (0 at start) when a
	 * response has no meta.
	 */
	int totalCount;
	/**
	 * Guards paging: while true, reaching the bottom starts no new page load.
	 */
	boolean isLast;
	/**
	 * True while the brand header has been hidden by scrolling.
	 */
	boolean brandHide;
	LayoutParams params;
	int screenWidth;
	int screenHeight;
	int picHeight;
	final int GO_FILTER = 5;
	final int GO_DETAIL = 6;
	/**
	 * getGoods message codes for STATUS_INIT are 1 to 4; with STATUS_REFRESH they shift by 16 (17
	 * to 20), and loadMoreGoods uses the same outcomes shifted by 32 (33 to 36).
	 */
	final int STATUS_INIT = 1;
	final int STATUS_REFRESH = 2;
	/**
	 * When the launch extra holds any non-empty value, init neither shows the brand header nor
	 * loads goods, so the list stays empty until the filter screen returns.
	 */
	String nextaty=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_goods_list);
		// getExtras() is dereferenced directly here, so this screen relies on always being started
		// with extras.
		nextaty=getIntent().getExtras().getString("nextaty");
		findViews();
		setListener();
		// 在频道页，点击进入这个页面的时候默认弹出筛选页面
		if (!TextUtils.isEmpty(nextaty)&&nextaty.equals("nextaty")) {
			// The filter screen opens with empty search terms before init runs; its result later
			// arrives in onActivityResult under GO_FILTER.
			startActivityForResult(
					new Intent(context, FilterAty.class).putExtra("searchTerms",
							""), GO_FILTER);
			overridePendingTransition(R.anim.slide_in_from_bottom_fast,
					R.anim.alpha_out);
		}
		init();
		// The tracked screen name embeds the current searchTerms, backName and showBrand, read
		// after init has set them.
		GAUtil.addToGA(GoodsListChannelAty.this,
				getString(R.string.goods_list_activity) + "_searchTerms="
						+ searchTerms + "_backName=" + backName + "_showBrand="
						+ showBrand);
	}

	void findViews() {
		commonLayout = findViewById(R.id.commonLayout);
		commonBackLayout = findViewById(R.id.commonBackLayout);
		commonBackName = (TextView) findViewById(R.id.commonBackName);
		commonRight = (ImageView) findViewById(R.id.commonRight);

		goodsBrandLayout = findViewById(R.id.goodsBrandLayout);
		goodsBrandName = (TextView) findViewById(R.id.goodsBrandName);
		goodsBrandTextLayout = findViewById(R.id.goodsBrandTextLayout);
		goodsBrandDescribe = (TextView) findViewById(R.id.goodsBrandDescribe);
		goodsBrandImg = (ImageView) findViewById(R.id.goodsBrandImg);
		goodsBrandGrid = (GridView) findViewById(R.id.goodsBrandGrid);
		goodsBrandNone = (TextView) findViewById(R.id.goodsBrandNone);
	}

	void setListener() {
		commonBackLayout.setOnClickListener(this);
		commonRight.setOnClickListener(this);
		goodsBrandGrid.setOnItemClickListener(this);
		goodsBrandGrid.setOnScrollListener(this);
	}

	/**
	 * Everything below depends on the launch extras; with no bundle the queue, dialog and image
	 * options stay null.
	 */
	void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			searchTerms = bundle.getString("searchTerms");
			backName = bundle.getString("backName");
			showBrand = bundle.getBoolean("showBrand");
			if (!TextUtils.isEmpty(backName)) {
				commonBackName.setText(backName);
			}
			queue = Volley.newRequestQueue(context);
			dialogUtil = new DialogUtil(context);

			screenWidth = AppUtil.getWindowWidth(context);
			screenHeight = AppUtil.getWindowHeight(context);
			// The brand image and its text overlay get one shared 2:1 size, for example 1080 px
			// wide gives 540 px high.
			picHeight = screenWidth / 2;
			params = new LayoutParams(screenWidth, picHeight);
			goodsBrandImg.setLayoutParams(params);
			goodsBrandTextLayout.setLayoutParams(params);

			options = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
					.resetViewBeforeLoading(true)// 设置图片在加载前是否重置、复位
					.considerExifParams(true).cacheOnDisk(true).build();

			if (!TextUtils.isEmpty(nextaty)) {
				goodsBrandLayout.setVisibility(View.GONE);
			} else {
				if (showBrand) {
					getBrandDetail();
				} else {
					goodsBrandLayout.setVisibility(View.GONE);
				}
				// Goods load in parallel with the brand request; the two responses are handled
				// independently by handler.
				getGoods(STATUS_INIT);
			}

		}

	}

	/**
	 * Outcomes go to handler as 65 (brand parsed), 67 (no brand data) or 68 (request failed).
	 */
	void getBrandDetail() {
		Log.i("------------brand",
				"https://api.storefront.example/v3/mall/view-mall-product-brand.html?fields=id,name,namePinyin,describe&expand=logo,image,count"
						+ searchTerms);
		StringRequest request = new StringRequest("https://api.storefront.example/v3/mall/view-mall-product-brand.html?fields=id,name,namePinyin,describe&expand=logo,image,count"
				+ searchTerms, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				brandItem = GoodsJsonAnaly.analyBrandDetail(result);
				if (brandItem != null) {
					handler.obtainMessage(65).sendToTarget();// 有品牌信息
				} else {
					handler.obtainMessage(67).sendToTarget();// 无品牌信息
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(68).sendToTarget();// 获取品牌信息失败
				Log.i("goodsThings", "getBrandDetail");
			}
		});
		queue.add(request);
	}

	/**
	 * Always restarts at page 1 and replaces mGoodsItems; the status only decides which message
	 * range the outcome is posted with.
	 */
	void getGoods(final int status) {
		dialogUtil.showDialog(getResources().getString(
				R.string.pull_to_refresh_from_bottom_refreshing_label));
		currentPage = 1;
		Log.i("-------------channal",
				"https://api.storefront.example/v4/mall/list-mall-product.html?sortField=displayOrder&fields=id,name,salePrice,originalPrice,oneSentenceDesc&expand=cover"
						+ searchTerms);
		StringRequest request = new StringRequest(
				"https://api.storefront.example/v4/mall/list-mall-product.html?sortField=displayOrder&fields=id,name,salePrice,originalPrice,oneSentenceDesc&expand=cover"
						+ searchTerms, new Listener<String>() {
					@Override
					public void onResponse(String result) {
						goods = GoodsJsonAnaly.analyGoodsList(result);
						if (goods == null) {
							if (status == STATUS_INIT) {
								handler.obtainMessage(3).sendToTarget();
							} else {
								handler.obtainMessage(19).sendToTarget();
							}
						} else {
							ArrayList<GoodsItem> items = goods.getItems();
							if (items == null) {
								if (status == STATUS_INIT) {
									handler.obtainMessage(3).sendToTarget();
								} else {
									handler.obtainMessage(19).sendToTarget();
								}
							} else {
								mGoodsItems = items;
								if (mGoodsItems.size() == 0) {
									if (status == STATUS_INIT) {
										handler.obtainMessage(2).sendToTarget();
									} else {
										handler.obtainMessage(18)
												.sendToTarget();
									}
								} else {
									// With 20 items and a totalCount of 45, isLast becomes false
									// so scrolling can load more; if totalCount stays 0, isLast
									// becomes true and paging stays off.
									if(goods.getMeta() != null){
										totalCount = goods.getMeta().getTotalCount();
									}
									if(mGoodsItems.size() <= totalCount){
										Log.i("-------count", totalCount + "");
										isLast = false;
									} else {
										isLast = true;
									}
									// Stock for this page is requested now, and its later response
									// calls updateList again.
									getStock(mGoodsItems);
									if (status == STATUS_INIT) {
										handler.obtainMessage(1).sendToTarget();
									} else {
										handler.obtainMessage(17).sendToTarget();
									}
								}
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						Log.i("goodsThings", "getGoodsError");
						if (status == STATUS_INIT) {
							handler.obtainMessage(4).sendToTarget();
						} else {
							handler.obtainMessage(20).sendToTarget();
						}
					}
				});
		// 15-second timeout with no retries, so a slow server surfaces as code 4 or 20 rather than
		// as a repeated request.
		request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Requests one further page and appends it; only the new items are sent to getStock.
	 */
	void loadMoreGoods(int page) {
		dialogUtil.showDialog(getResources().getString(
				R.string.pull_to_refresh_from_bottom_refreshing_label));
		StringRequest request = new StringRequest(
				"https://api.storefront.example/v4/mall/list-mall-product.html?sortField=displayOrder&fields=id,name,salePrice,originalPrice,oneSentenceDesc&expand=cover"
						+ searchTerms + "&page=" + page,
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						goods = GoodsJsonAnaly.analyGoodsList(result);
						if (goods == null) {
							handler.obtainMessage(35).sendToTarget();
						} else {
							ArrayList<GoodsItem> items = goods.getItems();
							if (items == null) {
								handler.obtainMessage(35).sendToTarget();
							} else {
								if (items.size() == 0) {
									handler.obtainMessage(34).sendToTarget();
								} else {
									mGoodsItems.addAll(items);
									getStock(items);
									handler.obtainMessage(33).sendToTarget();
								}
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(36).sendToTarget();
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Runs on the main thread and is the only place the list, header and dialog are changed after
	 * a request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialogUtil.cancelDialog();
				goodsBrandNone.setVisibility(View.GONE);
				// Builds a new adapter, dropping any previous one.
				initList();
				break;
			case 2:
			case 18:
				dialogUtil.cancelDialog();
				// Shows the now-empty list and the "no goods" text; when no adapter exists yet,
				// updateList creates one.
				updateList();
				goodsBrandNone.setVisibility(View.VISIBLE);
				break;
			case 34:
				// An empty extra page only closes the dialog; isLast stays true, so no further
				// page is requested.
				dialogUtil.cancelDialog();
				break;
			case 3:
			case 19:
			case 35:
				dialogUtil.cancelDialog();
				// For a failed page load, rolling back currentPage and clearing isLast lets the
				// next idle scroll at the bottom retry the same page number.
				if (msg.what == 35) {
					isLast = false;
					currentPage--;
				}
				ToastUtil.showShort(context, R.string.to_get_data_failure);
				break;
			case 4:
			case 20:
			case 36:
				dialogUtil.cancelDialog();
				if (msg.what == 36) {
					isLast = false;
					currentPage--;
				}
				ToastUtil.showNetError(context);
				break;
			case 17:
				dialogUtil.cancelDialog();
				goodsBrandNone.setVisibility(View.GONE);
				updateList();
				break;
			case 33:
				dialogUtil.cancelDialog();
				updateList();
				isLast = false;
				break;
			case 65:
				initBrandInfo();
				break;
			case 67:
				goodsBrandImg.setBackgroundColor(getResources().getColor(
						R.color.light_green));
				break;
			// Falls through to default, which only breaks.
			case 68:
				ToastUtil.showNetError(context);
			default:
				break;
			}
		}
	};

	/**
	 * Resets brandHide so the scroll logic starts from a visible header.
	 */
	void initBrandInfo() {
		brandHide = false;
		goodsBrandLayout.setVisibility(View.VISIBLE);
		goodsBrandName.setText(TextUtils.isEmpty(brandItem.getName()) ? ""
				: brandItem.getName());
		goodsBrandDescribe
				.setText(TextUtils.isEmpty(brandItem.getDescribe()) ? ""
						: brandItem.getDescribe());
		Cover image = brandItem.getImage();
		if (image != null) {
			ImageLoader.getInstance().displayImage(image.getAbsoluteMediaUrl(),
					goodsBrandImg, options);
		} else {
			goodsBrandImg.setBackgroundColor(getResources().getColor(
					R.color.light_green));
		}
	}

	void initList() {
		adapter = new GoodsListAdp(context, mGoodsItems, options);
		goodsBrandGrid.setAdapter(adapter);
	}

	/**
	 * Creates the adapter on first use, otherwise hands the current mGoodsItems to the existing
	 * one.
	 */
	void updateList() {
		if (adapter == null) {
			initList();
		} else {
			adapter.setDataSource(mGoodsItems);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			// After any successful filter result, back opens the general goods list with empty
			// search terms and closes this screen.
			if (isfromgoodThingAty) {
				startActivity(new Intent(context, GoodsListAty.class).putExtra(
						"searchTerms", ""));
				finish();
			} else {
				back();
			}

			break;
		case R.id.commonRight:
			startActivityForResult(
					new Intent(context, FilterAty.class).putExtra(
							"searchTerms", searchTerms), GO_FILTER);
			overridePendingTransition(R.anim.slide_in_from_bottom_fast,
					R.anim.alpha_out);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// "refresh" and "goDtl" are checked separately, and any other action leaves the list as it
		// is.
		case GO_FILTER:
			if (resultCode == RESULT_OK && data != null) {
				isfromgoodThingAty = true;
				String action = data.getStringExtra("action");
				if ("refresh".equals(action)) {// 筛选结束后刷新列表
					dialogUtil.showDialog(getString(R.string.loading));
					searchTerms = data.getStringExtra("searchTerms");
					showBrand = data.getBooleanExtra("showBrand", false);
					// Hides the old header and scrolls to the top before reloading; the header
					// only returns once a new brand response arrives.
					goodsBrandLayout.setVisibility(View.GONE);
					goodsBrandGrid.setSelection(0);
					if (showBrand) {
						getBrandDetail();
					}
					getGoods(STATUS_REFRESH);
				}
				if ("goDtl".equals(action)) {// 前往商品详情页
					String productId = data.getStringExtra("productId");
					startActivityForResult(
							new Intent(context, GoodsDetailAty.class).putExtra(
									"productId", productId), GO_DETAIL);
					overridePendingTransition(R.anim.slide_in_from_right_fast,
							R.anim.slide_out_to_left_fast);
				}
			} else {
				// A cancelled filter (including the one opened from onCreate) loads page one with
				// the current searchTerms; 1 is STATUS_INIT, so outcomes use codes 1 to 4.
				getGoods(1);
			}
			break;
		case GO_DETAIL:
			// The detail screen can return new search terms, which reload the list the same way as
			// a filter refresh.
			if (resultCode == RESULT_OK && data != null) {
				dialogUtil.showDialog(getString(R.string.loading));
				searchTerms = data.getStringExtra("searchTerms");
				showBrand = data.getBooleanExtra("showBrand", false);
				goodsBrandLayout.setVisibility(View.GONE);
				goodsBrandGrid.setSelection(0);
				if (showBrand) {
					getBrandDetail();
				}
				getGoods(STATUS_REFRESH);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			try {
				// The header hides only when more than 6 items exist and the first row has moved
				// off its top edge; the catch absorbs failures such as no loaded list or no child
				// view.
				if (showBrand && !brandHide && mGoodsItems.size() > 6
						&& view.getFirstVisiblePosition() == 0
						&& view.getChildAt(0).getTop() != 0) {// 6个商品不够一屏
					goodsBrandLayout.setVisibility(View.GONE);
					brandHide = true;
				}
			} catch (Exception e) {
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// isLast is set before the request so that repeated idle events at the bottom start
			// only one page load. A successful append (case 33) clears it again, and so does a
			// failed or unparsable page (35, 36), which steps the page back. After an empty page it
			// stays set.
			if (!isLast) {
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					isLast = true;
					// Example: 20 of 45 items loaded loads page 2; once the sizes match, a toast
					// says everything is loaded and isLast stays true.
					if (mGoodsItems.size() < totalCount) {
						loadMoreGoods(++currentPage);
					} else {
						ToastUtil.showShort(context,
								R.string.all_data_has_been_loaded);
					}
				}
			}
			// Back at the exact top, the hidden header reappears with a 200 ms fade from 10% to
			// full opacity.
			if (showBrand && brandHide && view.getFirstVisiblePosition() == 0
					&& view.getChildAt(0).getTop() == 0) {
				goodsBrandLayout.setVisibility(View.VISIBLE);

				AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
				alphaAnimation.setDuration(200l);
				goodsBrandLayout.setAnimation(alphaAnimation);

				brandHide = false;
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid positions map one-to-one onto mGoodsItems because the adapter is given that same
		// list.
		String productId = mGoodsItems.get(position).getId();
		startActivity(new Intent(context, GoodsDetailAty.class).putExtra(
				"productId", productId).putExtra("from", "goodsList"));
		overridePendingTransition(R.anim.slide_in_from_right_fast,
				R.anim.slide_out_to_left_fast);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; back() additionally sets the
		// slide-out animation.
		super.onBackPressed();
		back();
	}

	void back() {
		this.finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers when the screen is destroyed.
		queue.stop();
	}
	
	/**
	 * Builds "[id1,id2,...]" from the item ids, e.g. three items give "[a,b,c]" and one item gives
	 * "[a]"; callers only pass non-empty lists.
	 */
	void getStock(final ArrayList<GoodsItem> items){
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("[");
			for(int i = 0;i < items.size()-1;i++){
				sb.append(items.get(i).getId() + ",");
			}
			sb.append(items.get(items.size()-1).getId());
			sb.append("]");
		} catch (Exception e) {
		}
		StringRequest request = new StringRequest("https://api.storefront.example/v4/wms/list-mall-product-mku-stock.html?mallProductIds=" + sb.toString(),
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						if(BaseJsonAnaly.analyOK(result)){
							Log.i("--------collectstock",result);
							try {
								JSONObject json = new JSONObject(result).getJSONObject("data").getJSONObject("mallProductMkuStock");
								Iterator<String> keyIterator = json.keys();
								// Stock is applied only when the response has exactly one key per
								// requested item; each key is matched to an item by id, and
								// updateList then redraws the grid.
								if(json.length() == items.size()){
									while(keyIterator.hasNext()){
										String key = keyIterator.next();
										for(int i = 0;i < items.size();i++){
											if(key.equals(items.get(i).getId())){
												items.get(i).setMallProductSkuStock(json.getString(key));
												break;
											}
										}
									}
									updateList();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed stock request only closes the progress dialog; items keep their
						// previous stock values.
						dialogUtil.cancelDialog();
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}
}
