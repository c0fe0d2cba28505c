/*
 * Lets the user pick a product to add to the blue box whose header id arrives in the intent, from
 * one of three lists: browsing history, cart, or liked products. All three share one ListView and
 * are switched by tabs. Each list is fetched with Volley and parsed in the response listener,
 * which posts a message code to the Handler. The Handler installs the adapter only if currentType
 * still names that tab. Cart rows add their SKU straight away after a confirm dialog. History and
 * liked rows first load product detail, then SKU stock, then show a NewJoinShopCartView whose
 * callback supplies the SKU id; a successful add closes the screen.
 */
package com.elnerel.jinxiang.user.bluebox.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.MallProduct;
import com.elnerel.jinxiang.common.bean.MallProductSku;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.NewJoinShopCartView;
import com.elnerel.jinxiang.goodthings.bean.GoodsDetail;
import com.elnerel.jinxiang.goodthings.json.GoodsJsonAnaly;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.shopcart.json.ShopCartJsonAnaly;
import com.elnerel.jinxiang.user.bean.CollectGood;
import com.elnerel.jinxiang.user.bluebox.adapter.BlueBoxChooseAtyCollectListAdp;
import com.elnerel.jinxiang.user.bluebox.adapter.BlueBoxChooseAtyShopCartList;
import com.elnerel.jinxiang.user.collect.json.CollectJsonAnaly;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and item-click listener: onClick routes tab and back clicks by view id,
 * and onItemClick handles rows for whichever tab is active.
 */
public class BlueBoxChooseActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	Context context;
	/**
	 * current selects the cart tab, oldTime the liked-products tab and zuji the history tab. rl
	 * closes the screen and also anchors the SKU popup.
	 */
	private View current, rl, oldTime, zuji;
	private ListView listView;
	private RequestQueue queue;
	private BlueBoxChooseAtyShopCartList shopCartAdp;
	private String token;
	/**
	 * adapter backs tab 3 and zujiAdapter backs tab 1. Both use the collect-list adapter because
	 * history responses go through the same collect parser.
	 */
	private BlueBoxChooseAtyCollectListAdp adapter, zujiAdapter;
	private DialogUtil dialogUtil;
	ArrayList<OrderDetail> orderDetails;
	ArrayList<CollectGood> collectGoods;
	private TextView currentText, oldText, zujiText;
	private View currentView, oldView, zujiView;
	/**
	 * Tab codes are 1 for history (the starting tab), 2 for cart and 3 for liked. The Handler and
	 * onItemClick both branch on this value, so onClick sets it before sending the tab's request.
	 */
	int currentType = 1;
	/**
	 * Filled by getProductDtail, then given its stock object by getStockDetail before
	 * showGoodDetail reads both.
	 */
	private GoodsDetail goodsDetail;
	private String mallBlueBoxHeaderId;
	/**
	 * Set from the tapped row; getStockDetail reads this field rather than taking a parameter.
	 */
	private String productId;
	/**
	 * Product ids already in the box, taken from the intent. hasChooseed compares tapped product
	 * ids against this list.
	 */
	private ArrayList<String> hasedId;
	private ArrayList<CollectGood> zujiGoods;
	/**
	 * Every message first dismisses the loading dialog, whatever its code. Codes 65, 129 and 257
	 * mean a non-empty cart, liked or history list; each installs its adapter only if its tab is
	 * still selected, so a late response after a tab switch is ignored. Code 1 chains the stock
	 * request, and 130, 131 and 258 show a load-failure toast. The other codes posted here (66,
	 * 67, 68, 3, 4) reach default, so they only dismiss the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialogUtil.cancelDialog();
			switch (msg.what) {
			case  1:
				getStockDetail();
				break;
			case 130:
			case 131:
			case 258:
				ToastUtil.showShort(context, getString(R.string.failed_to_load));
				break;
			case 65:
				if (currentType == 2) {
					initShopCartList();
				}
				break;
			case 129:
				if (currentType == 3) {
					initCollectGoods();
				}
				break;
			case 257:
				if (currentType == 1) {
					initZuJiGoods();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_blue_box_choose);
		// Views must be found before setListener and init use them. init then sends the first
		// request.
		findViews();
		setListener();
		init();

	}

	void findViews() {
		listView = (ListView) findViewById(R.id.listView);

		current = findViewById(R.id.current);
		oldTime = findViewById(R.id.oldTime);
		currentText = (TextView) findViewById(R.id.currentText);
		currentView = findViewById(R.id.currentView);
		oldText = (TextView) findViewById(R.id.oldText);
		oldView = findViewById(R.id.oldView);
		zuji = findViewById(R.id.zuji);
		zujiText = (TextView) findViewById(R.id.zujiText);
		zujiView = findViewById(R.id.uzjiView);
		rl = findViewById(R.id.rl);
	}

	void setListener() {
		rl.setOnClickListener(this);
		current.setOnClickListener(this);
		oldTime.setOnClickListener(this);
		zuji.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	void init() {
		// One queue serves the activity's whole lifetime; onDestroy stops it.
		queue = Volley.newRequestQueue(context);
		dialogUtil = new DialogUtil(context);
		// Sent with every addToBlueBox request to name the target box.
		mallBlueBoxHeaderId = getIntent().getStringExtra("mallBlueBoxHeaderId");
		hasedId = getIntent().getStringArrayListExtra("hasedId");
		// Must run before getZuJi, because that request puts the token in its URL.
		getTokent();
		GAUtil.addToGA(this, getString(R.string.choose));
		// Loads tab 1 to match currentType's starting value. Unlike the other loaders, it shows no
		// loading dialog.
		getZuJi();

	}

	/**
	 * Rebuilds the adapter from the orderDetails field each time. It is called only from the
	 * Handler after a non-empty parse.
	 */
	void initShopCartList() {
		shopCartAdp = new BlueBoxChooseAtyShopCartList(orderDetails, context);
		listView.setAdapter(shopCartAdp);
	}

	void initCollectGoods() {
		adapter = new BlueBoxChooseAtyCollectListAdp(collectGoods, context);
		listView.setAdapter(adapter);
	}
	
	void initZuJiGoods(){
		zujiAdapter = new BlueBoxChooseAtyCollectListAdp(zujiGoods, context);
		listView.setAdapter(zujiAdapter);
	}

	/**
	 * A null, empty or non-empty parse of the cart response maps to codes 67, 66 or 65
	 * respectively.
	 */
	void getShopcartGoods() {
		dialogUtil.showDialog(getString(R.string.loading));
		StringRequest request = new StringRequest("https://api.shop.example/v3/cart/list-cart.html"
				+ "?access-token=" + token,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("--------cartgoods", response);
						orderDetails = ShopCartJsonAnaly
								.analyShopCartList(response);
						if (orderDetails == null) {
							handler.obtainMessage(67).sendToTarget();
						} else if (orderDetails.size() == 0) {
							handler.obtainMessage(66)
									.sendToTarget();
						} else {
							handler.obtainMessage(65)
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(68)
								.sendToTarget();
					}
				});
		// A 10-second timeout with zero retries means a slow or failed request reaches the error
		// listener once, posting code 68.
		request.setRetryPolicy(new DefaultRetryPolicy(10000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	void getCollectionGoods() {
		dialogUtil.showDialog(getString(R.string.loading));
		StringRequest request = new StringRequest(
				"https://api.shop.example/v3/profile/list-crm-user-like-mall-product.html?fields=id&expand=mallProduct"
						+ "&access-token=" + token, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("--------colectgoods", response);
						collectGoods = CollectJsonAnaly
								.analyCollectList(response);
						if (collectGoods == null) {
							// The raw response rides along as msg.obj, but the Handler never reads
							// it. Null and empty results both end in the failure toast through
							// code 130.
							handler.obtainMessage(130,
									response).sendToTarget();
						} else if (collectGoods.size() == 0) {
							handler.obtainMessage(130)
									.sendToTarget();
						} else {
							handler.obtainMessage(129)
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(131)
								.sendToTarget();
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(10000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}
	/**
	 * 获取足迹
	 */
	void getZuJi() {
		// No retry policy is set here, so the queue's default Volley policy applies.
		StringRequest request = new StringRequest("https://api.shop.example/v4/history/list-browsing-history.html"
				+ "?access-token=" + token + "&expand=mallProduct",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Parsed with the collect-list parser, so the history tab's adapter
						// receives CollectGood rows just like the liked tab.
						zujiGoods = CollectJsonAnaly.analyCollectList(response);
						if (zujiGoods == null) {
							handler.obtainMessage(258)
									.sendToTarget();
						} else if (zujiGoods.size() == 0) {
							handler.obtainMessage(258)
									.sendToTarget();
						} else {
							handler.obtainMessage(257)
									.sendToTarget();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(258)
								.sendToTarget();
					}
				});
		queue.add(request);
	}
	
	/**
	 * Opens the user DAO, reads the stored user's token, then closes it. Only the token is kept.
	 */
	void getTokent() {
		UserInfoDao userInfoDao = new UserInfoDao(context);
		userInfoDao.open();
		UserInfo user = userInfoDao.getUserInfo();
		token = user.getToken();
		userInfoDao.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen with the same slide animation used after a successful add.
		case R.id.rl:
			finish();
			overridePendingTransition(R.anim.slide_in_from_left_fast,
					R.anim.slide_out_to_right_fast);
			break;
		case R.id.current:
			// Each tab acts only when it differs from the current tab. It sets currentType first,
			// restyles the tabs, and clears the list so no rows of the old tab remain tappable.
			// For example, tapping cart while on history sets 2, empties the list, and a later
			// code 65 installs the cart adapter.
			if (currentType != 2) {
				currentType = 2;
				changeColor();
				listView.setAdapter(null);
				getShopcartGoods();
			}
			break;
		case R.id.oldTime:
			if (currentType != 3) {
				currentType = 3;
				changeColor();
				listView.setAdapter(null);
				getCollectionGoods();
			}
			break;
		case R.id.zuji:
			if (currentType != 1) {
				currentType = 1;
				changeColor();
				listView.setAdapter(null);
				getZuJi();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Cart rows already carry a SKU, so after the duplicate check that SKU is added through a
		// confirm dialog. Liked and history rows carry only a product, so a SKU must be picked via
		// getProductDtail.
		if (currentType == 2) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final OrderDetail item = (OrderDetail) shopCartAdp.getItem(position);
			if (hasChooseed(item.getProductSku().getProduct().getId())) {
				ToastUtil.showShort(context, "重复添加");
			} else {
				builder.setTitle(item.getProductSku().getProduct().getName());
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("加入蓝盒子",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Sends the SKU id, while the duplicate check above compared the
								// product id.
								addToBlueBox(item.getProductSku().getId());
							}
						});
				builder.create().show();
			}
		} else if (currentType == 3) {
			CollectGood item = (CollectGood) adapter.getItem(position); 
			if (hasChooseed(item.getGood().getId())) {
				ToastUtil.showShort(context, "重复添加");
			} else {
				productId = item.getGood().getId();
				getProductDtail(productId);
			}
		}else {
			CollectGood item = (CollectGood) zujiAdapter.getItem(position); 
			if (hasChooseed(item.getGood().getId())) {
				ToastUtil.showShort(context, "重复添加");
			} else {
				productId = item.getGood().getId();
				getProductDtail(productId);
			}
		}

	}

	/**
	 * The parameter shadows the productId field; from onItemClick both hold the same value.
	 * Success posts code 1, and that message dismisses the dialog before the stock request starts.
	 */
	void getProductDtail(String productId) {
		dialogUtil.showDialog(getString(R.string.loading));
		StringRequest request = new StringRequest(
				"https://api.shop.example/v3/mall/view-mall-product.html"
						+ "?fields=id,name,brief,productId,salePrice,originalPrice,mallProductTypeKey"
						+ "&expand=cover,image,mallProductBrand,mallProductAttribute,mallProductDescribe,color,size,mallProductSkuMap,mallProductTag,mallProductSizeChart"
						+ "&mallProductId=" + productId,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						goodsDetail = GoodsJsonAnaly.analyGoodDetail(response);
						Log.i("gooddetails", response);
						if (goodsDetail != null) {
							handler.obtainMessage(1).sendToTarget();
						} else {
							handler.obtainMessage(3)
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(4)
								.sendToTarget();
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(10000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}
	/**
	 * Sends no loading dialog and no access token. On an OK response it stores
	 * data.mallProductSkuStock into goodsDetail and opens the picker. A response that analyOK
	 * rejects changes nothing on screen, and a JSONException only prints its trace.
	 */
	void getStockDetail(){
		StringRequest request = new StringRequest(
				"https://api.shop.example/v4/wms/view-mall-product-sku-stock.html" + "?mallProductId=" + productId, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (BaseJsonAnaly.analyOK(response)) {
							try {
								JSONObject objResponse = new JSONObject(response);
								JSONObject objData = objResponse.getJSONObject("data");
								goodsDetail.setMallProductSkuStock(objData.getJSONObject("mallProductSkuStock"));
								showGoodDetail();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showShort(context, getString(R.string.network_request_failure));
					}
				});
		queue.add(request);
	}

	/**
	 * Shows no loading dialog. On an OK response the activity finishes with the back animation;
	 * otherwise a failure toast is shown.
	 */
	void addToBlueBox(String skuId) {
		StringRequest request = new StringRequest(
				"https://api.shop.example/v3/mall/create-mall-blue-box-detail.html" + "?access-token=" + token
						+ "&mallBlueBoxHeaderId="
						+ mallBlueBoxHeaderId + "&mallProductSkuId=" + skuId,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("---------addtoblue", mallBlueBoxHeaderId + "---"
								+ response);
						if (BaseJsonAnaly.analyOK(response)) {
							finish();
							overridePendingTransition(
									R.anim.slide_in_from_left_fast,
									R.anim.slide_out_to_right_fast);
						} else {
							ToastUtil.showShort(context,
									getString(R.string.add_fial));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showShort(context,
								getString(R.string.network_request_failure));
					}
				});
		queue.add(request);
	}

	/**
	 * Paints the selected tab's text and underline in the blue color and resets the other two to
	 * black text with a white underline. Any currentType other than 1 or 2 gets the liked-products
	 * styling.
	 */
	void changeColor() {
		if (currentType == 1) {
			zujiText.setTextColor(getResources().getColor(R.color.bule));
			zujiView.setBackgroundColor(getResources().getColor(R.color.bule));
			currentText.setTextColor(getResources().getColor(R.color.black));
			currentView
					.setBackgroundColor(getResources().getColor(R.color.white));
			oldText.setTextColor(getResources().getColor(R.color.black));
			oldView.setBackgroundColor(getResources().getColor(R.color.white));
		} else if(currentType == 2){
			currentText.setTextColor(getResources().getColor(R.color.bule));
			currentView.setBackgroundColor(getResources().getColor(R.color.bule));
			zujiText.setTextColor(getResources().getColor(R.color.black));
			zujiView.setBackgroundColor(getResources().getColor(R.color.white));
			oldText.setTextColor(getResources().getColor(R.color.black));
			oldView.setBackgroundColor(getResources().getColor(R.color.white));
		}else {
			oldText.setTextColor(getResources().getColor(R.color.bule));
			oldView.setBackgroundColor(getResources().getColor(R.color.bule));
			zujiText.setTextColor(getResources().getColor(R.color.black));
			zujiView.setBackgroundColor(getResources().getColor(R.color.white));
			currentText.setTextColor(getResources().getColor(R.color.black));
			currentView
					.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Builds a one-item OrderDetail from the fetched product for the picker, with the first color
	 * and size as the starting SKU.
	 */
	public void showGoodDetail() {
		OrderDetail orderDetail = new OrderDetail();
		orderDetail.setQuantity(1);
		String name = goodsDetail.getName();
		double price = goodsDetail.getSalePrice();

		MallProduct mallProduct = new MallProduct();
		mallProduct.setName(name);
		mallProduct.setCover(goodsDetail.getCover());
		MallProductSku mallProductSku = new MallProductSku();
		ArrayList<String> colors = goodsDetail.getColors();
		ArrayList<String> sizes = goodsDetail.getSizes();
		// Empty color or size lists give an empty string rather than leaving the field unset.
		String baseColor;
		if (colors.size() > 0) {
			baseColor = colors.get(0);
			mallProductSku.setBaseColor(baseColor);
		} else {
			mallProductSku.setBaseColor("");
		}
		String size;
		if (sizes.size() > 0) {
			size = sizes.get(0);
			mallProductSku.setSize(size);
		} else {
			mallProductSku.setSize("");
		}
		mallProductSku.setProduct(mallProduct);
		orderDetail.setProductSku(mallProductSku);
		orderDetail.setPrice(price);
		NewJoinShopCartView newJoinShopCartView = new NewJoinShopCartView(
				context);
		newJoinShopCartView.setOrderDetail(orderDetail);

		JSONObject objMap = goodsDetail.getMallProductSkuMap();
		JSONObject objStock = goodsDetail.getMallProductSkuStock();
		// Sku map and stock are passed only when both exist. Likewise, size and color choices are
		// passed only when both lists are non-empty: a product with colors but no sizes gets
		// neither list.
		if (objMap != null && objStock != null) {
			newJoinShopCartView.setSkuInfo(objMap, objStock);
		}
		if (sizes.size() > 0 && colors.size() > 0) {
			newJoinShopCartView.setDynamicData(sizes, colors);
		}

		newJoinShopCartView.blueBox();
		newJoinShopCartView.showAtLocation(findViewById(R.id.rl));
		// The listener is attached after showAtLocation. The id of the SKU the popup returns is
		// what addToBlueBox sends.
		newJoinShopCartView
				.setJoinCallBackListener(new NewJoinShopCartView.JoinCallBackListener() {

					@Override
					public void joinInfo(OrderDetail orderDetail) {
						addToBlueBox(orderDetail.getProductSku().getId());
					}
				});
	}
	
	/**
	 * Linear scan using id.equals, so a null entry in hasedId is skipped harmlessly but id itself
	 * must be non-null. For example, with hasedId [a, b] and id b, the scan returns true at index
	 * 1.
	 */
	boolean hasChooseed(String id){
		boolean isChoose = false;
		for (int i = 0;i<hasedId.size(); i++) {
			if (id.equals(hasedId.get(i))) {
				isChoose = true;
				break;
			}
		}
		return isChoose;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so no further queued requests are processed once the
		// activity is gone.
		queue.stop();
	}
}
