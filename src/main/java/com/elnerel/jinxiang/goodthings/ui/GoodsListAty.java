/*
 * Shows a grid of mall products for a search string taken from the launching Intent, with an
 * optional brand header above it. onCreate reads the extras and may open FilterAty at once; init
 * then builds the Volley queue and starts the brand and first-page requests. Each Volley callback
 * stores what it parsed in fields and posts a numbered message, and the handler turns that message
 * into UI changes. Paging is driven by the scroll listener through currentPage, totalCount and
 * isLast. After every page, getgoodsStock fetches stock for that page's items and writes it into
 * them.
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
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

public class GoodsListAty extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * nextaty starts null and is overwritten in onCreate from the extras.
	 */
	public GoodsListAty() {
		nextaty = null;
	}

	GoodsListAdp adapter;

	GridView goodsBrandGrid;
	TextView goodsBrandName;
	TextView goodsBrandDescribe;
	View goodsBrandTextLayout;
	ImageView goodsBrandImg;
	View goodsBrandLayout;
	TextView goodsBrandNone;

	View commonLayout;
	View commonBackLayout;
	TextView commonBackName;
	ImageView commonRight;

	BrandItem brandItem;

	Context context;
	RequestQueue queue;

	RelativeLayout.LayoutParams params;
	DisplayImageOptions options;
	int screenWidth;
	int screenHeight;
	int picHeight;

	/**
	 * Paging guard: while true, an idle scroll at the bottom starts no page request. getGoods sets
	 * it from the page size against totalCount, the scroll handler sets it before a request, and
	 * messages 33, 35 and 36 clear it.
	 */
	boolean isLast;

	Goods goods;
	ArrayList<GoodsItem> mGoodsItems;

	DialogUtil dialogUtil;

	/**
	 * Number of the last requested page: getGoods resets it to 1, the scroll handler increments it
	 * before loadMoreGoods, and messages 35 and 36 undo the increment.
	 */
	int currentPage;
	/**
	 * Total from the response meta; it keeps its previous value (initially 0) when a response has
	 * no meta.
	 */
	int totalCount;

	boolean showBrand = false;
	/**
	 * True while the brand header is hidden by scrolling rather than by a reload.
	 */
	boolean brandHide;

	String searchTerms;
	String backName;

	/**
	 * Set once the filter screen returns RESULT_OK; from then on the back button restarts this
	 * activity with empty searchTerms instead of just finishing.
	 */
	boolean isfromgoodThingAty = false;

	final int GO_FILTER = 5;
	final int GO_DETAIL = 6;

	final int STATUS_INIT = 1;
	final int STATUS_REFRESH = 2;

	String nextaty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.activity_goods_list);

		// A non-empty nextaty makes init skip all loading, so the list is first filled from
		// onActivityResult.
		nextaty = getIntent().getExtras().getString("nextaty");

		findViews();
		setListener();

		// Only the exact value "nextaty" opens the filter here, with empty search terms; when it
		// returns, onActivityResult either refreshes with the filter's terms or calls
		// getGoods(STATUS_INIT) on cancel.
		if (!TextUtils.isEmpty(nextaty) && nextaty.equals("nextaty")) {
			startActivityForResult(
					new Intent(context, FilterAty.class).putExtra(
							"searchTerms", ""), GO_FILTER);
			overridePendingTransition(R.anim.slide_in_from_bottom_fast,
					R.anim.alpha_out);
		}

		// init runs before the analytics call so that searchTerms, backName and showBrand are
		// already read from the extras.
		init();

		GAUtil.addToGA(this,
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

	/**
	 * The activity is the single listener for the back area, the filter button, grid item clicks
	 * and grid scrolling.
	 */
	void setListener() {
		commonBackLayout.setOnClickListener(this);
		commonRight.setOnClickListener(this);
		goodsBrandGrid.setOnItemClickListener(this);
		goodsBrandGrid.setOnScrollListener(this);

	}

	/**
	 * Everything here depends on extras being present; without them the queue, dialog and options
	 * stay null, and later requests would use them.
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

			// Header is half as tall as the screen is wide, e.g. 1080 px wide gives a 1080x540
			// image and text area.
			picHeight = screenWidth / 2;

			params = new RelativeLayout.LayoutParams(screenWidth, picHeight);
			goodsBrandImg.setLayoutParams(params);
			goodsBrandTextLayout.setLayoutParams(params);

			// One options object serves both the header image and the grid adapter; RGB_565 uses 2
			// bytes per pixel instead of 4 for ARGB_8888.
			options = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
					.considerExifParams(true).cacheOnDisk(true).build();

			// Any non-empty nextaty hides the header and sends no request here.
			if (!TextUtils.isEmpty(nextaty)) {
				goodsBrandLayout.setVisibility(View.GONE);
			} else {
				if (showBrand) {
					getBrandDetail();
				} else {
					goodsBrandLayout.setVisibility(View.GONE);
				}
				// The goods request runs whether or not a brand is shown; the two responses arrive
				// independently and are handled by separate messages.
				getGoods(STATUS_INIT);
			}
		}
	}

	/**
	 * Fetches brand details with searchTerms appended unchanged to the URL; a parsed brand posts
	 * 65, an unparsable body posts 67, and a network error posts 68.
	 */
	void getBrandDetail() {

		Log.i("------------brand",
				"https://rest.shop.example/v3/mall/view-mall-product-brand.html?fields=id,name,namePinyin,describe&expand=logo,image,count"
						+ searchTerms);
		StringRequest sr = new StringRequest(
				"https://rest.shop.example/v3/mall/view-mall-product-brand.html?fields=id,name,namePinyin,describe&expand=logo,image,count"
						+ searchTerms, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// Kept in a field because initBrandInfo reads it later when message 65 is
						// handled.
						brandItem = GoodsJsonAnaly.analyBrandDetail(result);

						if (brandItem != null) {
							handler.obtainMessage(65).sendToTarget();
						} else {
							handler.obtainMessage(67).sendToTarget();
						}
					}

				}, new Response.ErrorListener() {// 响应错误之后的回调方法
					public void onErrorResponse(VolleyError error) {

						handler.obtainMessage(68).sendToTarget();
						Log.i("goodsThings", "getBrandDetail");

					}
				});
		queue.add(sr);
	}

	/**
	 * Loads page 1 and resets currentPage. status only selects the message set: INIT posts 1/2/3/4
	 * and REFRESH posts 17/18/19/20 for items, empty, parse failure and network error.
	 */
	void getGoods(final int status) {
		dialogUtil.showDialog(getResources().getString(
				R.string.pull_to_refresh_from_bottom_refreshing_label));
		currentPage = 1;

		Log.i("----------",
				"https://rest.shop.example/v3/search/search-mall-product.html?fields=id,name,salePrice,originalPrice&expand=cover"
						+ searchTerms);

		StringRequest sr = new StringRequest(
				"https://rest.shop.example/v3/search/search-mall-product.html?fields=id,name,salePrice,originalPrice&expand=cover"
						+ searchTerms, new Response.Listener<String>() {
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

							} else if (items.size() == 0) {
								// An empty result still replaces mGoodsItems, so the grid is
								// cleared and the "none" label appears.
								mGoodsItems = items;
								if (status == STATUS_INIT) {
									handler.obtainMessage(2).sendToTarget();
								} else {
									handler.obtainMessage(18).sendToTarget();
								}

							} else {
								mGoodsItems = items;
								if (goods.getMeta() != null) {
									totalCount = goods.getMeta().getTotalCount();
								}

								// Paging stays open while the list does not exceed the total, e.g.
								// 20 items of 57 gives false; if meta never arrived, totalCount is
								// 0 and 20 items gives true, so no further page is requested.
								if (mGoodsItems.size() <= totalCount) {
									Log.i("-------count", totalCount + "");
									isLast = false;
								} else {
									isLast = true;
								}

								if (status == STATUS_INIT) {

									handler.obtainMessage(1).sendToTarget();
								} else {
									handler.obtainMessage(17).sendToTarget();
								}

								// Stock is requested only for a non-empty first page, after the
								// list message has been posted.
								getgoodsStock(mGoodsItems);

							}
						}
					}
				}, new Response.ErrorListener() {// 响应错误之后的回调方法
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
		// 15-second timeout with no retries.
		sr.setRetryPolicy(new DefaultRetryPolicy(15000, 0,
				1.0f));
		queue.add(sr);
	}

	/**
	 * Requests page n with "&page=" appended; it posts 33 when items were appended, 34 for an
	 * empty page, 35 for an unparsable body and 36 for a network error.
	 */
	void loadMoreGoods(int page) {

		dialogUtil.showDialog(getResources().getString(
				R.string.pull_to_refresh_from_bottom_refreshing_label));

		StringRequest sr = new StringRequest(
				"https://rest.shop.example/v3/search/search-mall-product.html?fields=id,name,salePrice,originalPrice&expand=cover"
						+ searchTerms + "&page=" + page,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						goods = GoodsJsonAnaly.analyGoodsList(result);
						if (goods == null) {
							handler.obtainMessage(35).sendToTarget();
						} else {

							ArrayList<GoodsItem> mList = goods.getItems();
							if (mList == null) {
								handler.obtainMessage(35).sendToTarget();
							} else if (mList.size() == 0) {
								handler.obtainMessage(34).sendToTarget();
							} else {
								// Items are appended before message 33 is posted, so updateList
								// hands the adapter the grown list, and stock is fetched only for
								// the new page.
								mGoodsItems.addAll(mList);
								getgoodsStock(mList);
								handler.obtainMessage(33).sendToTarget();
							}
						}
					}
				}, new Response.ErrorListener() {// 响应错误之后的回调方法
					public void onErrorResponse(VolleyError error) {

						handler.obtainMessage(36).sendToTarget();

					}
				});

		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
				1.0f));
		queue.add(sr);

	}

	/**
	 * Every message first closes the loading dialog, including brand messages, so a brand reply
	 * arriving first also closes the dialog shown for the goods request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialogUtil.cancelDialog();

			switch (msg.what) {
			case 65:
				initBrandInfo();
				break;
			case 67:
				// No brand parsed: the header keeps its current visibility and gets a plain color
				// in place of an image.
				goodsBrandImg.setBackgroundColor(getResources().getColor(R.color.light_green));
				break;
			case 3:
				ToastUtil.showShort(context, R.string.to_get_data_failure);

				break;
			case 19:
				ToastUtil.showShort(context, R.string.to_get_data_failure);

				break;
			case 2:
				updateList();
				goodsBrandNone.setVisibility(View.VISIBLE);

				break;
			case 18:
				updateList();
				goodsBrandNone.setVisibility(View.VISIBLE);

				break;
			// Message 1 always builds a new adapter; 17 reuses an existing one through updateList.
			case 1:
				goodsBrandNone.setVisibility(View.GONE);
				initList();

				break;
			case 17:
				goodsBrandNone.setVisibility(View.GONE);
				updateList();

				break;
			case 4:
			case 68:
				ToastUtil.showNetError(context);

				break;
			case 20:
				ToastUtil.showNetError(context);

				break;
			case 33:
				updateList();
				isLast = false;

				break;
			// Undoing the increment makes the next bottom scroll retry the same page, e.g. a
			// failed page 3 sets currentPage back to 2, and the next load asks for 3 again.
			case 35:
				isLast = false;
				currentPage = currentPage - 1;
				ToastUtil.showShort(context, R.string.to_get_data_failure);

				break;
			case 36:
				isLast = false;
				currentPage = currentPage - 1;
				ToastUtil.showNetError(context);

				break;
			// isLast stays true here, so no more pages are requested until getGoods runs again.
			case 34:
				ToastUtil.showShort(context, R.string.all_data_has_been_loaded);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Shows the header and marks it not hidden; it loads the brand image through ImageLoader, or
	 * uses a plain color when the brand has none.
	 */
	void initBrandInfo() {

		brandHide = false;
		goodsBrandLayout.setVisibility(View.VISIBLE);

		goodsBrandName
				.setText(TextUtils.isEmpty(brandItem.getName()) ? "" : brandItem
						.getName());
		goodsBrandDescribe.setText(TextUtils.isEmpty(brandItem.getDescribe()) ? ""
				: brandItem.getDescribe());

		Cover cover = brandItem.getImage();
		if (cover != null) {
			ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(),
					goodsBrandImg, options);
		} else {
			goodsBrandImg.setBackgroundColor(getResources().getColor(R.color.light_green));
		}

	}

	void initList() {
		adapter = new GoodsListAdp(context, mGoodsItems, options);
		goodsBrandGrid.setAdapter(adapter);
	}

	/**
	 * Creates the adapter on first use, otherwise hands it the current mGoodsItems list.
	 */
	void updateList() {
		if (adapter == null) {
			initList();
		} else {
			adapter.setDataSource(mGoodsItems);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// After a filter result, back reopens this list with empty search terms and closes this
		// instance.
		case R.id.commonBackLayout:
			if (isfromgoodThingAty) {
				startActivity(new Intent(context, GoodsListAty.class).putExtra(
						"searchTerms", ""));
				finish();
			} else {
				back();
			}
			break;
		// Opens the filter with the current terms so it can start from them.
		case R.id.commonRight:
			startActivityForResult(
					new Intent(context, FilterAty.class).putExtra(
							"searchTerms", searchTerms), GO_FILTER);
			overridePendingTransition(R.anim.slide_in_from_bottom_fast,
					R.anim.alpha_out);

			break;
		default:
			break;
		}

	}

	/**
	 * GO_FILTER with RESULT_OK and data either reloads with new terms ("refresh") or opens a
	 * product ("goDtl"); any other result loads page 1 with the current terms.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GO_FILTER:
			if (resultCode == RESULT_OK && data != null) {
				isfromgoodThingAty = true;
				String action = data.getStringExtra("action");
				if ("refresh".equals(action)) {
					dialogUtil.showDialog(getString(R.string.loading));
					searchTerms = data.getStringExtra("searchTerms");
					showBrand = data.getBooleanExtra("showBrand", false);
					// The header stays hidden until a new brand reply posts 65.
					goodsBrandLayout.setVisibility(View.GONE);
					goodsBrandGrid.setSelection(0);
					if (showBrand) {
						getBrandDetail();// 启用请求
					}
					getGoods(STATUS_REFRESH);
				}
				if ("goDtl".equals(action)) {
					String productId = data.getStringExtra("productId");
					startActivityForResult(
							new Intent(context, GoodsDetailAty.class).putExtra(
									"productId", productId), GO_DETAIL);
					overridePendingTransition(R.anim.slide_in_from_right_fast,
							R.anim.slide_out_to_left_fast);
				}

			} else {
				getGoods(STATUS_INIT);
			}

			break;
		// A detail screen returning OK triggers the same reload as a filter "refresh".
		case GO_DETAIL:
			if (resultCode == RESULT_OK && data != null) {
				dialogUtil.showDialog(getString(R.string.loading));
				searchTerms = data.getStringExtra("searchTerms");
				showBrand = data.getBooleanExtra("showBrand", false);
				goodsBrandLayout.setVisibility(View.GONE);
				goodsBrandGrid.setSelection(0);
				if (showBrand) {
					getBrandDetail();// 启用请求
				}
				getGoods(STATUS_REFRESH);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Touch or fling hides the header only when it is shown, more than 6 items exist and the first
	 * row has moved off the top; exceptions from this check are caught and ignored.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 手滚
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 惯性滚
			try {
				if (showBrand && !brandHide && mGoodsItems.size() > 6
						&& view.getFirstVisiblePosition() == 0
						&& view.getChildAt(0).getTop() != 0) {
					goodsBrandLayout.setVisibility(View.GONE);
					brandHide = true;
				}
			} catch (Exception e) {
			}
			break;
		// At idle, reaching the last row starts the next page, e.g. 20 loaded of 57 requests page
		// 2.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (!isLast) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// Set before the page request so that further idle events at the bottom don't
					// start another load; message 33 or a failed page request (35/36) sets it back
					// to false.
					isLast = true;
					if (mGoodsItems.size() < totalCount) {
						currentPage = currentPage + 1;
						loadMoreGoods(currentPage);
					} else {
						// Every item is loaded; isLast remains true, so later idle events at the
						// bottom stay silent.
						ToastUtil
								.showShort(context, R.string.all_data_has_been_loaded);
					}
				}
			}
			// Scrolling back to the very top re-shows a scroll-hidden header with a 200 ms fade
			// from 0.1 to full opacity.
			if (showBrand && brandHide && view.getFirstVisiblePosition() == 0
					&& view.getChildAt(0).getTop() == 0) {
				goodsBrandLayout.setVisibility(View.VISIBLE);
				AlphaAnimation ani = new AlphaAnimation(0.1f, 1f);
				ani.setDuration(200);
				goodsBrandLayout.setAnimation(ani);
				brandHide = false;
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mGoodsItems, the same list the adapter shows.
		String productId = mGoodsItems.get(position).getId();
		startActivity(new Intent(context, GoodsDetailAty.class).putExtra(
				"productId", productId).putExtra("from", "goodsList"));
		overridePendingTransition(R.anim.slide_in_from_right_fast,
				R.anim.slide_out_to_left_fast);

	}

	@Override
	public void onBackPressed() {
		// super finishes the activity; back() then calls finish again and applies the slide-out
		// transition.
		super.onBackPressed();
		back();
	}

	void back() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue so that no further responses are dispatched to this destroyed screen.
		queue.stop();
	}

	/**
	 * Sends the ids of collectItems, e.g. "[11,12,13]" for three items; callers pass only
	 * non-empty lists. The error listener just closes the dialog.
	 */
	void getgoodsStock(final ArrayList<GoodsItem> collectItems) {

		// Builds the id list as "[id1,id2,...]"
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("[");
			for (int i = 0; i < collectItems.size() - 1; i++) {
				sb.append(collectItems.get(i).getId() + ",");
			}
			sb.append(collectItems.get(collectItems.size() - 1).getId());
			sb.append("]");
		} catch (Exception e) {
		}

		StringRequest sr = new StringRequest(
				"https://rest.shop.example/v4/wms/list-mall-product-mku-stock.html?mallProductIds="
						+ sb.toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						if (BaseJsonAnaly.analyOK(result)) {
							Log.i("--------collectstock", result);

							try {
								JSONObject jo = new JSONObject(result)
										.getJSONObject("data").getJSONObject(
												"mallProductMkuStock");
								Iterator<String> keys = jo.keys();

								// Stock is merged only when the response holds exactly one entry
								// per requested item; otherwise the whole reply is ignored.
								if (jo.length() == collectItems.size()) {
									while (keys.hasNext()) {
										String k = keys.next();
										// Each key is matched to the item with the same id, and
										// its stock string is stored on that item.
										for (int i = 0; i < collectItems.size(); i++) {
											if (k.equals(collectItems.get(i)
													.getId())) {
												collectItems.get(i)
														.setMallProductSkuStock(
																jo.getString(k));
												break;
											}
										}
									}
									adapter.notifyDataSetChanged();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

				}, new Response.ErrorListener() {// 响应错误之后的回调方法
					public void onErrorResponse(VolleyError error) {
						dialogUtil.cancelDialog();
					}
				});

		// 20-second timeout with no retries.
		sr.setRetryPolicy(new DefaultRetryPolicy(20000,
				0, 1.0f));
		queue.add(sr);

	}

}
