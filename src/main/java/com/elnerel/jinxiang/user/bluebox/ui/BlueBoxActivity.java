/*
 * Shows the signed-in user's boxes on two tabs: a current tab that fetches at most one box and
 * shows its items, and an ended tab that lists boxes filtered by a status value. Volley requests
 * carry the stored token and post numbered messages to the handler, which closes the loading
 * dialog and fills the list. For the current box, initDetails picks one of two layouts. Either it
 * shows two grids (the user's chosen items and placeholder cards), or it shows a detail list whose
 * pay bar totals the selected items with discount tiers and opens the order screen. The shared
 * fields blueBoxListBean, select, priceKeys and priceValues tie these steps together.
 */
package com.elnerel.jinxiang.user.bluebox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.AtyComBtmView;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.common.view.CustomListView;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;
import com.elnerel.jinxiang.user.bluebox.adapter.BlueBoxDitalAdp;
import com.elnerel.jinxiang.user.bluebox.adapter.BlueBoxExpandListChildAdp;
import com.elnerel.jinxiang.user.bluebox.adapter.BlueBoxListAdp;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxListBean;
import com.elnerel.jinxiang.user.bluebox.json.BlueBoxListJosnAnaly;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own tab and pay-button clicks and item taps on the box list and the user grid;
 * setLisener registers it on those views.
 */
public class BlueBoxActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	Context context;
	private View current, oldTime;
	private TextView currentText;
	private View currentView;
	private TextView oldText;
	private View oldView;
	private CustomListView listView;
	private CustomGridView userChooseGrid;
	private CustomGridView defaultGrid;
	private CustomListView detailListView;
	private DisplayImageOptions options;
	private int windowWidth;
	private DialogUtil dialogUtil;
	private RequestQueue queue;
	private ArrayList<BlueBoxListBean> blueBoxListBeans;
	private BlueBoxListBean blueBoxListBean;
	private BlueBoxDitalAdp blueBoxDitalAdp;
	private BlueBoxExpandListChildAdp blueBoxExpandListChildAdp;
	private String token;
	private AtyComBtmView commonBottom;
	/**
	 * Selected tab: 1 is the current box, 2 the ended list; clicks, item taps and onRestart branch
	 * on it.
	 */
	int currentType = 1;
	public static final int NOPAYLIST = 0;
	public static final int PAYLIST = 1;
	private View payRL;// 付款按钮所在视图
	private TextView totalPrice;
	private TextView oldPrice;
	private Button payButton;
	/**
	 * Discount tiers as parallel lists: priceKeys holds thresholds parsed from the config keys and
	 * priceValues the multiplier at the same index.
	 */
	ArrayList<Integer> priceKeys;
	ArrayList<Double> priceValues;// 折扣时用到
	/**
	 * Indices into the current box's detail list, not item ids; goPayAty and setTotalPrice look
	 * items up by these.
	 */
	ArrayList<Integer> select;// 选择的物品
	ShopCartShowUtil shopCartShowUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_blue_box);
		shopCartShowUtil = new ShopCartShowUtil(context);
		// Views must be bound before listeners are set, and init starts a request whose callbacks
		// touch them, hence this order.
		findViews();
		setLisener();
		init();
	}

	void findViews() {

		current = findViewById(R.id.current);
		oldTime = findViewById(R.id.oldTime);
		currentText = (TextView) findViewById(R.id.currentText);
		currentView = findViewById(R.id.currentView);
		oldText = (TextView) findViewById(R.id.oldText);
		oldView = findViewById(R.id.oldView);
		listView = (CustomListView) findViewById(R.id.listView);
		userChooseGrid = (CustomGridView) findViewById(R.id.userChooseGrid);
		defaultGrid = (CustomGridView) findViewById(R.id.defaultGrid);
		detailListView = (CustomListView) findViewById(R.id.detailListView);
		  payRL = findViewById(R.id.payRL);
		  totalPrice=(TextView) findViewById(R.id.totalPrice);
		oldPrice = (TextView) findViewById(R.id.oldPrice);
		 payButton = (Button) findViewById(R.id.payButton);
		commonBottom = (AtyComBtmView) findViewById(R.id.commonBottom);
	}

	void setLisener() {
		current.setOnClickListener(this);
		oldTime.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		userChooseGrid.setOnItemClickListener(this);
		defaultGrid.setOnItemClickListener(this);
		payButton.setOnClickListener(this);

	}

	void init() {
		// Runs first because every request URL embeds the token.
		getToken();
		commonBottom.config(this, 1);
		int number = shopCartShowUtil.getNumber();
		commonBottom.setNumber(number);
		dialogUtil = new DialogUtil(context);
		queue = Volley.newRequestQueue(context);
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.considerExifParams(true).cacheOnDisk(true).build();
		// Screen width in pixels, used to size the placeholder cards and passed to the detail list
		// adapter.
		windowWidth = AppUtil.getWindowWidth(context);
		// 添加到GA
		GAUtil.addToGA(this, getString(R.string.blue_box));
		netWorkCurrent();
	}

	void netWorkCurrent() {
		dialogUtil.showDialog(getString(R.string.loading));
		// The logged URL leaves out the access token; the real request below carries it.
		Log.i(
				"----------current",
				"https://rest.shop.example/v3"
						+ "/mall/list-mall-blue-box.html"
						+ "?fields=id,name,mallBlueBoxHeaderStatusKey,stylistChoosedQuantity,userChoosedQuantity"
						+ "&expand=mallBlueBoxHeaderStatus,mallBlueBoxDetail" + "&per-page=1");
		// per-page=1 asks for a single box, so the current tab deals only with the first bean.
		StringRequest request = new StringRequest("https://rest.shop.example/v3"
				+ "/mall/list-mall-blue-box.html?access-token=" + token
				+ "&fields=id,name,mallBlueBoxHeaderStatusKey,stylistChoosedQuantity,userChoosedQuantity"
				+ "&expand=mallBlueBoxHeaderStatus,mallBlueBoxDetail" + "&per-page=1",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("-------------", response);
						blueBoxListBeans = BlueBoxListJosnAnaly
								.analyBlueBoxListBean(response);
						// The handler shows a load-failure toast for 67 and 66. On success, 65
						// builds the list and then initDetails. The raw response is kept so the
						// detail screen can parse the same data again.
						if (blueBoxListBeans == null) {
							handler.obtainMessage(67)
									.sendToTarget();
						} else if (blueBoxListBeans.size() == 0) {
							handler.obtainMessage(66)
									.sendToTarget();
						} else {
							blueListString = response;
							blueBoxListBean = blueBoxListBeans.get(0);
							handler.obtainMessage(65).sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(68)
								.sendToTarget();
					}
				});
		// 10 second timeout with no retries, so a slow server leads straight to message 68.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		queue.add(request);
	}

	/**
	 * Loads the ended tab: the same endpoint filtered by a header status value, without a page
	 * limit.
	 */
	void netWorkList() {
		dialogUtil.showDialog(getString(R.string.loading));
		Log.i(
				"---------lis",
				"https://rest.shop.example/v3"
						+ "/mall/list-mall-blue-box.html"
						+ "?fields="
						+ "id,name,mallBlueBoxHeaderStatusKey,stylistChoosedQuantity,userChoosedQuantity"
						+ "&"
						+ "expand=mallBlueBoxHeaderStatus,mallBlueBoxDetail"
						+ "&MallBlueBoxHeaderSearch[mallBlueBoxHeaderStatusKey]="
						+ "70");
		StringRequest request = new StringRequest(
				"https://rest.shop.example/v3"
						+ "/mall/list-mall-blue-box.html?access-token="
						+ token
						+ "&fields="
						+ "id,name,mallBlueBoxHeaderStatusKey,stylistChoosedQuantity,userChoosedQuantity"
						+ "&"
						+ "expand=mallBlueBoxHeaderStatus,mallBlueBoxDetail"
						+ "&MallBlueBoxHeaderSearch[mallBlueBoxHeaderStatusKey]="
						+ "70", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						blueBoxListBeans = BlueBoxListJosnAnaly
								.analyBlueBoxListBean(response);
						// Null and empty results both post 130. The handler has no case for it, so
						// only the loading dialog closes and the list stays cleared.
						if (blueBoxListBeans == null) {
							handler.obtainMessage(130)
									.sendToTarget();
						} else if (blueBoxListBeans.size() == 0) {
							handler.obtainMessage(130)
									.sendToTarget();
						} else {
							blueListString = response;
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
		queue.add(request);
	}

	void initDetails() {
		// Status 10 shows the editable grids, 40 the payable list with discounts, 50, 60 and 70 a
		// read-only list; any other key hides the pay bar and leaves the other views as they were.
		String mallBlueBoxHeaderStatusKey = blueBoxListBean
				.getMallBlueBoxHeaderStatusKey();
		payRL.setVisibility(View.GONE);
		if ("10".equals(mallBlueBoxHeaderStatusKey)) {
			initGridView();
		} else if ("40".equals(mallBlueBoxHeaderStatusKey)) {
			// The discount request starts before the lists are created, but Volley delivers
			// responses on the main thread after this method returns, so the callback always finds
			// both lists.
			netWorkPreferentialPrice();
			priceKeys = new ArrayList<Integer>();
			priceValues = new ArrayList<Double>();
			initListView(PAYLIST);
		} else if ("50".equals(mallBlueBoxHeaderStatusKey)
				|| "60".equals(mallBlueBoxHeaderStatusKey)
				|| "70".equals(mallBlueBoxHeaderStatusKey)) {
			initListView(NOPAYLIST);
		}

	}

	/**
	 * Builds the layout for an editable box: the user's own picks in one grid and placeholder
	 * cards for the stylist's picks in the other.
	 */
	void initGridView() {
		userChooseGrid.setVisibility(View.VISIBLE);
		defaultGrid.setVisibility(View.VISIBLE);
		detailListView.setVisibility(View.GONE);
		// 先分开
		ArrayList<BlueBoxDetail> mallBlueBoxDetail = blueBoxListBean
				.getMallBlueBoxDetail();
		// Keeps only details whose chooser key is "20" and writes that list back into the bean, so
		// later positions (deletes, grid taps) index into the filtered list.
		ArrayList<BlueBoxDetail> userchoosedetail = new ArrayList<BlueBoxDetail>();
		for (int i = 0; i < mallBlueBoxDetail.size(); i++) {
			String whoChoosedKey = mallBlueBoxDetail.get(i).getWhoChoosedKey();
			if ("20".equals(whoChoosedKey)) {
				userchoosedetail.add(mallBlueBoxDetail.get(i));
			}
		}
		blueBoxListBean.setMallBlueBoxDetail(userchoosedetail);
		String userChoosedQuantity = blueBoxListBean.getUserChoosedQuantity();
		int userChoose = 0;
		try {
			// A missing or non-numeric quantity leaves 0, and then no adapter is set on that grid.
			userChoose = Integer.parseInt(userChoosedQuantity);
		} catch (Exception e) {
		}
		if (userChoose > 0) {
			blueBoxDitalAdp = new BlueBoxDitalAdp(blueBoxListBean, context,
					new BlueBoxDitalAdp.DeleteFromBlueBox() {

						@Override
						public void deleteFromBlueBox(int position) {
							deleteBlueBoxGoods(position);
						}
					});
			userChooseGrid.setAdapter(blueBoxDitalAdp);
		}
		String stylistChoosedQuantity = blueBoxListBean
				.getStylistChoosedQuantity();
		final int count;
		int i = 0;
		try {
			i = Integer.parseInt(stylistChoosedQuantity);
		} catch (Exception e) {
		}
		count = i;
		// Each of the count cells shows the same placeholder image; getItem returns null because
		// no data backs these cells.
		if (count > 0) {
			defaultGrid.setAdapter(new BaseAdapter() {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					CardView view = new CardView(context);
					// With a 1080 px window the card is 520 by 640 and the image inside is 540 by
					// 640.
					view.setLayoutParams(new AbsListView.LayoutParams(windowWidth / 2 - 20,
							windowWidth / 2 + 100));
					ImageView imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageResource(R.mipmap.chooseforyou);
					imageView.setLayoutParams(new FrameLayout.LayoutParams(
							windowWidth / 2, windowWidth / 2 + 100));
					view.addView(imageView);
					return view;
				}

				@Override
				public long getItemId(int position) {

					return position;
				}

				@Override
				public Object getItem(int position) {

					return null;
				}

				@Override
				public int getCount() {

					return count;
				}
			});
		}

	}

	/**
	 * status is passed on to the adapter; only PAYLIST adds the pay bar, the all-selected start
	 * and the selection callback.
	 */
	void initListView(int status) {
		userChooseGrid.setVisibility(View.GONE);
		defaultGrid.setVisibility(View.GONE);
		detailListView.setVisibility(View.VISIBLE);
		blueBoxExpandListChildAdp = new BlueBoxExpandListChildAdp(
				blueBoxListBean.getMallBlueBoxDetail(), context, windowWidth,
				status);
		detailListView.setAdapter(blueBoxExpandListChildAdp);
		if (status == PAYLIST) {// 有付款按钮，创建多选器
			payRL.setVisibility(View.VISIBLE);
			// Before the user changes anything, every item counts as selected. The total is drawn
			// from all items, and select holds every index 0..n-1 to match.
			setTotalPrice(null);
			// 全选
			select = new ArrayList<Integer>();
			for (int i = 0; i < blueBoxListBean.getMallBlueBoxDetail().size(); i++) {
				select.add(i);
			}
			blueBoxExpandListChildAdp
					.setCallBack(new BlueBoxExpandListChildAdp.SelectChange() {

						@Override
						public void selectChange(ArrayList<Integer> select) {
							// Each selection change replaces this.select inside setTotalPrice, so
							// goPayAty uses the latest choice.
							setTotalPrice(select);
						}
					});
		}
	}

	/**
	 * Fills the discount tiers from the response's data object: each key is parsed as an integer
	 * threshold and its value read as a double multiplier. The total is then drawn again so the
	 * discount shows.
	 */
	void netWorkPreferentialPrice() {
		Log.i("--------", "https://rest.shop.example/v3"
				+ "/mall/mall-blue-box-discount-config.html");
		StringRequest request = new StringRequest("https://rest.shop.example/v3"
				+ "/mall/mall-blue-box-discount-config.html?access-token="
				+ token, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (BaseJsonAnaly.analyOK(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONObject data = jsonObject.getJSONObject("data");
						Iterator<String> keys = data.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							double d = data.getDouble(key);
							// A key that is not an integer throws NumberFormatException, which the
							// JSONException catch does not handle.
							priceKeys.add(Integer.parseInt(key));
							priceValues.add(d);
						}
						setTotalPrice(null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		queue.add(request);
	}

	/**
	 * Deletes one user-picked item on the server and, only if the response reports OK, removes it
	 * locally at the same position and refreshes the grid.
	 */
	void deleteBlueBoxGoods(final int position) {
		StringRequest request = new StringRequest(Request.Method.POST, "https://rest.shop.example/v3"
				+ "/mall/delete-mall-blue-box-detail.html?access-token="
				+ token, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("--------re", response);
				if (BaseJsonAnaly.analyOK(response)) {
					// Removal relies on position still pointing at the same item as when the
					// request was made.
					blueBoxListBean.getMallBlueBoxDetail().remove(position);
					blueBoxDitalAdp.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(131).sendToTarget();
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Sent as POST form fields: the box header id and the SKU id of the item at
				// position.
				Map<String, String> map = new HashMap<String, String>();
				map.put("mallBlueBoxHeaderId", blueBoxListBean.getId());
				map.put("mallProductSkuId", blueBoxListBean
						.getMallBlueBoxDetail().get(position)
						.getMallProductSku().getId());
				return map;
			};
		};
		queue.add(request);
	}

	void getToken() {
		UserInfoDao userInfoDao = new UserInfoDao(context);
		// Reads the stored user record; a missing record would make getUserInfo's result null and
		// fail here.
		userInfoDao.open();
		UserInfo userInfo = userInfoDao.getUserInfo();
		token = userInfo.getToken();
	}

	/**
	 * Called before currentType is updated, so it colours the tabs for the switch away from the
	 * old value: leaving 1 turns the current label black and the ended label blue.
	 */
	void changeColor() {
		if (currentType == 1) {
			currentText.setTextColor(getResources().getColor(R.color.black));
			currentView.setBackgroundColor(getResources().getColor(R.color.white));
			oldText.setTextColor(getResources().getColor(R.color.bule));
			oldView.setBackgroundColor(getResources().getColor(R.color.bule));
		}else {
			currentText.setTextColor(getResources().getColor(R.color.bule));
			currentView.setBackgroundColor(getResources().getColor(R.color.bule));
			oldText.setTextColor(getResources().getColor(R.color.black));
			oldView.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	/**
	 * Sums the sale prices as an int and applies the discount tier for that sum. A null argument
	 * means all items; otherwise only the given indices are summed and stored in select.
	 */
	void setTotalPrice(ArrayList<Integer> select) {
		int price = 0;
		if (select == null) {// 没传入的是全选
			for (int i = 0; i < blueBoxListBean.getMallBlueBoxDetail().size(); i++) {
				BlueBoxDetail blueBoxDetail = blueBoxListBean
						.getMallBlueBoxDetail().get(i);
				price += blueBoxDetail.getMallProductSku().getProduct()
						.getSalePrice();
			}
		} else {
			this.select = select;
			for (int i = 0; i < select.size(); i++) {
				BlueBoxDetail blueBoxDetail = blueBoxListBean
						.getMallBlueBoxDetail().get(select.get(i));
				price += blueBoxDetail.getMallProductSku().getProduct()
						.getSalePrice();
			}
		}
		// Until the discount config arrives, or when it has no entries, the plain sum is shown.
		if (priceKeys == null || priceKeys.size() == 0) {
			totalPrice.setText( getString(R.string.rmb)+  price);
			return;
		}
		int index = -1;
		// Picks the last tier, in iteration order, whose threshold is at or below the sum. With
		// tiers 500→0.9 and 1000→0.8 read in that order, a sum of 1200 takes index 1 and shows
		// 960.
		for (int i = 0; i < priceKeys.size(); i++) {
			if (price >= priceKeys.get(i)) {
				index = i;
			}
		}
		if (index != -1) {
			oldPrice.setVisibility(View.VISIBLE);
			// The discounted price is cut to an int, not rounded; the old price is shown struck
			// through beside it.
			totalPrice.setText(getString(R.string.rmb)
					+ (int) (price * priceValues.get(index)));
			oldPrice.setText(getString(R.string.rmb)
					+ price);
			oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			oldPrice.setVisibility(View.GONE);
			totalPrice.setText(getString(R.string.rmb)
					+ price);
		}

	}

	/**
	 * Turns the selected indices into order lines and opens the order screen in create mode.
	 * Nothing happens when no item is selected.
	 */
	void goPayAty() {
		if (select == null || select.size() == 0) {
			return;
		}
		ArrayList<OrderDetail> details = new ArrayList<OrderDetail>();

		for (int i = 0; i < select.size(); i++) {
			BlueBoxDetail blueBoxDetail = blueBoxListBean
					.getMallBlueBoxDetail().get(select.get(i));
			OrderDetail orderDetail = new OrderDetail();
			orderDetail.setProductSku(blueBoxDetail
					.getMallProductSku());
			orderDetail.setPrice(blueBoxDetail.getMallProductSku()
					.getProduct().getSalePrice());
			// Quantity is stored as a string on the detail; a non-numeric value throws here.
			orderDetail.setQuantity(Integer.parseInt(blueBoxDetail
					.getQuantity()));
			details.add(orderDetail);
		}
		Intent intent = new Intent(context, OrderDetailAty.class);
		intent.putExtra("action", "create");
		intent.putParcelableArrayListExtra("details", details);
		intent.putExtra("from", "bluebox");
		intent.putExtra("blueboxid", blueBoxListBean.getId());
		// Passes the total exactly as displayed, currency prefix and discount included, not the
		// computed number.
		intent.putExtra("totalPrice", totalPrice.getText().toString().trim());
		startActivity(intent);
	}

	/**
	 * Raw JSON of the last non-empty list response, handed to the detail screen together with the
	 * tapped position.
	 */
	String blueListString = null;
	/**
	 * Created as a field, so it is bound to the main thread's looper and handles all request
	 * results there.
	 */
	Handler handler = new Handler() {
		private BlueBoxListAdp blueBoxListAdp;

		@Override
		public void handleMessage(Message msg) {
			// Every result message closes the loading dialog first, whatever its code.
			dialogUtil.cancelDialog();
			switch (msg.what) {
			case 65:// 当前列表
				blueBoxListAdp = new BlueBoxListAdp(blueBoxListBeans, context);
				listView.setAdapter(blueBoxListAdp);
				initDetails();
				break;

			// 68 comes from a failed current-box request and 131 from a failed ended-list or
			// delete request.
			case 68:
			case 131:
				ToastUtil.showShort(context,
						getString(R.string.network_request_failure));
				break;

			case 67:
			case 66:

				ToastUtil.showShort(context,
						getString(R.string.rc_notice_load_data_fail));
				break;
			// The ended list only fills the box list; no detail layout is built for it.
			case 129:// 已结束列表
				blueBoxListAdp = new BlueBoxListAdp(blueBoxListBeans, context);
				listView.setAdapter(blueBoxListAdp);
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.current:
			// Only a real tab change triggers work: list data is cleared and the list detached
			// before the new request, so taps cannot hit stale beans.
			if (currentType != 1) {
				changeColor();
				currentType = 1;
				blueBoxListBeans=null;
				listView.setAdapter(null);
				netWorkCurrent();
			}
			break;
		case R.id.oldTime:
			if (currentType != 2) {
				changeColor();
				currentType = 2;
				blueBoxListBeans=null;
				listView.setAdapter(null);
				// The ended tab has no detail views, so the grids, detail list and pay bar are
				// hidden here; returning to tab 1 restores them through initDetails.
				userChooseGrid.setVisibility(View.GONE);
				defaultGrid.setVisibility(View.GONE);
				detailListView.setVisibility(View.GONE);
				payRL.setVisibility(View.GONE);
				netWorkList();
			}
			break;
		case R.id.payButton:
			goPayAty();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.listView:
			if (currentType == 2) {
			}
			// A tapped box with status 20 or 30 does not open.
			if (blueBoxListBeans.get(position).getMallBlueBoxHeaderStatusKey()
					.equals("20")
					|| blueBoxListBeans.get(position).getMallBlueBoxHeaderStatusKey()
							.equals("30")) {
				return;
			}
			startActivity(new Intent(context, BlueBoxDetailActivity.class)
					.putExtra("listString", blueListString).putExtra(
							"position", position));
			overridePendingTransition(R.anim.slide_in_from_right_fast,
					R.anim.slide_out_to_left_fast);
			break;
		case R.id.userChooseGrid:
			ArrayList<BlueBoxDetail> mallBlueBoxDetail = blueBoxListBean
					.getMallBlueBoxDetail();
			// Taps on cells that hold an item do nothing; only positions past the item count open
			// the chooser.
			if (position < mallBlueBoxDetail.size()) {
				return;
			}
			// Passes the product ids already in the box to the chooser together with the box
			// header id.
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < mallBlueBoxDetail.size(); i++) {
				list.add(mallBlueBoxDetail.get(i).getMallProductSku()
						.getProduct().getId());
			}
			startActivity(new Intent(context, BlueBoxChooseActivity.class)
					.putExtra("mallBlueBoxHeaderId", blueBoxListBean.getId())
					.putStringArrayListExtra("hasedId", list));
			overridePendingTransition(R.anim.slide_in_from_right_fast,
					R.anim.slide_out_to_left_fast);
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from the detail or chooser screens refetches the current box so changes made
		// there show; the ended tab is not reloaded.
		if (currentType==1) {
			netWorkCurrent();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the request queue so no further responses are processed after destroy.
		queue.stop();
	}

	long mBackPressed;
	static final int TIME_INTERVAL = 1500;// # milliseconds, desired time passed
											// between two back presses.

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 1500 ms exit. A press at t shows a toast, stores t and
			// consumes the key. A second press at t+1000 finishes the activity.
			if (mBackPressed + TIME_INTERVAL >= System.currentTimeMillis()) {
				finish();
			} else {
				ToastUtil.showShort(context, getResources().getString(
						R.string.press_an_exit));
				mBackPressed = System.currentTimeMillis();
				return true;
			}
		}
		// Key events other than a consumed first back press return false.
		return false;
	}
}
