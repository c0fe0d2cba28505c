/*
 * Shows one mall product: it downloads the product detail, fills the image pager, prices,
 * attributes, sizes, colours, description and brand block, and then loads stock, related goods and
 * the browsing track. Every network reply is turned into a numbered message for the shared
 * handler. The handler dismisses the loading dialog and updates the views on the main thread. The
 * detail bean, the token and the lists read from it are shared by all later actions, so
 * add-to-cart, buy-now, collect and share only work once the first request has succeeded. The
 * customer-service chat, collecting, sharing and the track popup branch off from the click and
 * touch listeners registered in setListener.
 */
package com.elnerel.jinxiang.goodthings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.elnerel.jinxiang.common.bean.MallProduct;
import com.elnerel.jinxiang.common.bean.MallProductAttribute;
import com.elnerel.jinxiang.common.bean.MallProductBrand;
import com.elnerel.jinxiang.common.bean.MallProductDescribe;
import com.elnerel.jinxiang.common.bean.MallProductSku;
import com.elnerel.jinxiang.common.bean.MallProductTag;
import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.listener.OnScrollChangeListener;
import com.elnerel.jinxiang.common.listener.OnShareListener;
import com.elnerel.jinxiang.common.sina.share.ui.SinaShareAty;
import com.elnerel.jinxiang.common.sqlite.dao.MeiWUCollectDao;
import com.elnerel.jinxiang.common.sqlite.dao.ZuJiDao;
import com.elnerel.jinxiang.common.ui.BlueBoxApplyWebViewAty;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.FileUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.SDUtil;
import com.elnerel.jinxiang.common.util.SharedPreferencesUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.common.view.CustomListView;
import com.elnerel.jinxiang.common.view.CustomScrollView;
import com.elnerel.jinxiang.common.view.KeyValueView;
import com.elnerel.jinxiang.common.view.NewJoinShopCartView;
import com.elnerel.jinxiang.common.view.NewJoinShopCartView.JoinCallBackListener;
import com.elnerel.jinxiang.common.view.ScaleImageView;
import com.elnerel.jinxiang.common.view.ShareView;
import com.elnerel.jinxiang.common.wechat.share.WeChatShare;
import com.elnerel.jinxiang.goodthings.adapter.GoodsDetailDescribeListAdp;
import com.elnerel.jinxiang.goodthings.adapter.GoodsDetailDescribeListAdp.DescribeInterFace;
import com.elnerel.jinxiang.goodthings.adapter.ImageAdapter;
import com.elnerel.jinxiang.goodthings.adapter.ZuJiAdp;
import com.elnerel.jinxiang.goodthings.bean.Goods;
import com.elnerel.jinxiang.goodthings.bean.GoodsDetail;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.goodthings.bean.ZuJi;
import com.elnerel.jinxiang.goodthings.json.GoodsJsonAnaly;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.shopcart.ui.ShopCartAty;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;
import com.elnerel.jinxiang.user.collect.json.CollectJsonAnaly;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.RongIMClient.ConnectCallback;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.OnReceiveMessageListener;
import io.rong.imlib.model.Conversation.ConversationType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is the click listener for the title bar, buttons and brand area, the scroll listener that fades
 * the title bar, and the item listener for the track grid opened by showTrack.
 */
public class GoodsDetailAty extends FragmentActivity implements
		OnClickListener, OnScrollChangeListener, OnItemClickListener {

	/**
	 * Keeps the locally stored shopping cart count, which is bumped by one after each successful
	 * add.
	 */
	ShopCartShowUtil shopCartShowUtil;

	Context context;
	int screenWidth;
	private int screenHeight;
	DisplayImageOptions options;

	DialogUtil dialogUtil;
	/**
	 * Access token of the logged-in user, reloaded from the user table by getToken; it is empty
	 * when nobody is logged in, and that sends every guarded action to the login screen.
	 */
	String token;
	/**
	 * Caller tag taken from the intent; initBrand uses it to decide between opening a brand list
	 * and returning a result, and the back paths use it to decide whether to open the web view
	 * first.
	 */
	String from;
	/**
	 * Tracks whether the first description text is expanded to six lines (true) or collapsed to
	 * four (false).
	 */
	boolean isOpen = false;

	ShareObj shareObj;
	SharedPreferencesUtil spfUtil;
	ShareView shareView;
	/**
	 * Request codes for LoginActivity, so onActivityResult can resume the action that needed a
	 * login.
	 */
	final int JoinCart_LOGIN = 1;
	final int Collect_LOGIN = 2;
	/**
	 * True for buy-now and false for add-to-cart; it is set before a possible login so that
	 * onActivityResult reopens the selection window in the same mode.
	 */
	boolean payOrAddShopcart;
	final int SyaToCustomer = 3;
	/**
	 * Name of the preferences file that holds the unread chat count under "counts" and the cached
	 * messenger token under "tokentocustomer".
	 */
	final String UNREADSHARE = "count";

	private TextView unReadMessageCount;

	RequestQueue queue;

	String productId;
	RelativeLayout.LayoutParams brandLayoutParams;

	View goodDtlTitleBackLayout;
	CustomScrollView goodDtlScrollView;

	RelativeLayout goodDtlTitleLayout;

	ViewPager goodDtlViewPager;

	private int windowWidth;
	int dotWidth;

	LinearLayout goodDtlDotLayout;

	TextView goodDtlPrice;

	TextView goodDtlName;

	ImageView goodDtlCollect;

	ImageView goodDtlShare;

	View goodDtlParamsLayout;
	View goodDtlFixedParamsLayout;
	LinearLayout goodDtlFixedParamsParent;
	View goodDtlUnsetParamsLayout;
	LinearLayout goodDtlUnsetParamsParent;
	View goodDtlStatusLayout;
	LinearLayout goodDtlStatusParent;

	View goodDtlDescribeLayout;
	CustomListView goodDtlDescribeParent;

	View goodDtlChannelLayout;

	View goodDtlBrandLayout;
	ImageView goodDtlBrandImg;
	TextView goodDtlBrandName;
	TextView goodDtlBrandDescribe;
	TextView goodDtlBrandMore;

	View popView;
	ImageView chooseClose;
	TextView chooseName;
	TextView chooseColorTag;
	CustomGridView chooseColorGrid;
	TextView chooseSizeTag;
	CustomGridView chooseSizeGrid;
	TextView chooseBuyReduction;
	EditText chooseSumEdt;
	TextView chooseBuyAdd;
	Button chooseConfirm;

	/**
	 * Tap callback handed to each ScaleImageView; in showImage every implementation dismisses the
	 * full-screen viewer popup.
	 */
	public static interface MClickCallBack {
		void click();
	}

	private View customerView;

	/**
	 * Product detail parsed from the first request; null until message 65 arrives, and most
	 * handlers dereference it without checking.
	 */
	GoodsDetail bean;

	private Button addtoshopcartButton;

	private Button paynowButton;

	/**
	 * Local table of collected product ids; the collect icon state comes from it, and it is only
	 * changed after the server accepts a collect or uncollect.
	 */
	MeiWUCollectDao dao;

	boolean isCollected;

	private ImageView noStockImage;

	private LinearLayout ispayoradd;

	/**
	 * Messenger token passed to RongIM.connect, taken from the preferences cache or fetched from
	 * the server.
	 */
	private String TokentoCustomer;

	private View explanM;

	private View explanL;

	private View explanS;

	private View openImage;

	/**
	 * Sku map and per-sku stock copied from the bean when the selection window opens; the stock
	 * half only exists after getStockDetail has answered.
	 */
	JSONObject skuMap;

	JSONObject skuStock;

	/**
	 * File name of the downloaded share image, kept with its leading slash so share can append it
	 * directly to the share directory path.
	 */
	String picName;

	MallProductBrand mallProductBrand;

	private ImageView suspentionShopCart;

	private View similarRL;

	private View collocationRL;

	private LinearLayout collocationLL;

	private LinearLayout similarLL;

	private Goods collocationGoods;

	private Goods similarGoods;

	private TextView oldPrice;

	private CustomListView desLL;

	ArrayList<String> colors;

	ArrayList<MallProductTag> channels;

	ArrayList<String> sizes;

	ArrayList<Cover> images;

	UserInfo userInfo;

	UserInfoDao userInfoDao;

	private TextView firstDes;

	SharedPreferences sharedPreferences;

	/**
	 * Reads the product id and caller tag from the extras, then wires up and loads the page; when
	 * there are no extras, findViews, setListener and init never run and every view field stays
	 * null.
	 */
	@SuppressWarnings("null")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.activity_goods_detail);
		windowWidth = AppUtil.getWindowWidth(context);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			productId = b.getString("productId");
			Log.i("-----------", productId);
			GAUtil.addToGA(this, "2131231227_productId_"+productId);
			from = b.getString("from");
		// 点击消息后存储的值
			sharedPreferences = context.getSharedPreferences(UNREADSHARE, MODE_PRIVATE);

			// findViews must run before setListener, and init must run last, because the listeners
			// and the network callbacks use the view fields.
			findViews();
			setListener();
			init();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Hides the unread badge when the user comes back, for example after leaving the chat
		// screen.
		unReadMessageCount.setVisibility(View.GONE);
	}

	/**
	 * Looks up all page views and inflates the separate choose popup layout; none of these are
	 * attached to adapters or data here, that happens in showDetail and its helpers.
	 */
	void findViews() {
		findViewById(R.id.goodDtlLayout);
		goodDtlTitleBackLayout = findViewById(R.id.goodDtlTitleBackLayout);
		goodDtlScrollView = (CustomScrollView) findViewById(R.id.goodDtlScrollView);
		goodDtlTitleLayout = (RelativeLayout) findViewById(R.id.goodDtlTitleLayout);
		goodDtlViewPager = (ViewPager) findViewById(R.id.goodDtlViewPager);
		goodDtlDotLayout = (LinearLayout) findViewById(R.id.goodDtlDotLayout);
		goodDtlName = (TextView) findViewById(R.id.goodDtlName);
		goodDtlPrice = (TextView) findViewById(R.id.goodDtlPrice);
		goodDtlCollect = (ImageView) findViewById(R.id.goodDtlCollect);
		goodDtlShare = (ImageView) findViewById(R.id.goodDtlShare);

		goodDtlParamsLayout = findViewById(R.id.goodDtlParamsLayout);
		goodDtlFixedParamsLayout = findViewById(R.id.goodDtlFixedParamsLayout);
		goodDtlFixedParamsParent = (LinearLayout) findViewById(R.id.goodDtlFixedParamsParent);
		goodDtlUnsetParamsLayout = findViewById(R.id.goodDtlUnsetParamsLayout);
		goodDtlUnsetParamsParent = (LinearLayout) findViewById(R.id.goodDtlUnsetParamsParent);
		goodDtlDescribeLayout = findViewById(R.id.goodDtlDescribeLayout);
		goodDtlDescribeParent = (CustomListView) findViewById(R.id.goodDtlDescribeParent);
		goodDtlStatusLayout = findViewById(R.id.goodDtlStatusLayout);
		goodDtlStatusParent = (LinearLayout) findViewById(R.id.goodDtlStatusParent);

		goodDtlChannelLayout = findViewById(R.id.goodDtlChannelLayout);

		goodDtlBrandLayout = findViewById(R.id.goodDtlBrandLayout);
		goodDtlBrandImg = (ImageView) findViewById(R.id.goodDtlBrandImg);
		goodDtlBrandName = (TextView) findViewById(R.id.goodDtlBrandName);
		goodDtlBrandDescribe = (TextView) findViewById(R.id.goodDtlBrandDescribe);
		goodDtlBrandMore = (TextView) findViewById(R.id.goodDtlBrandMore);

		// 弹出添加购物车窗口
		popView = getLayoutInflater().inflate(R.layout.popupwindow_choose, null);
		chooseClose = (ImageView) popView.findViewById(R.id.chooseClose);
		chooseName = (TextView) popView.findViewById(R.id.chooseName);
		chooseColorTag = (TextView) popView.findViewById(R.id.chooseColorTag);
		chooseColorGrid = (CustomGridView) popView
				.findViewById(R.id.chooseColorGrid);
		chooseSizeTag = (TextView) popView.findViewById(R.id.chooseSizeTag);
		chooseSizeGrid = (CustomGridView) popView
				.findViewById(R.id.chooseSizeGrid);
		chooseBuyReduction = (TextView) popView
				.findViewById(R.id.chooseBuyReduction);
		chooseSumEdt = (EditText) popView.findViewById(R.id.chooseSumEdt);
		chooseBuyAdd = (TextView) popView.findViewById(R.id.chooseBuyAdd);
		chooseConfirm = (Button) popView.findViewById(R.id.chooseConfirm);

		// titlebar的客服按钮
		customerView = findViewById(R.id.customer);
		// 添加消息数目消息数目
		unReadMessageCount = (TextView) customerView
				.findViewById(R.id.unReadMessageCount);

		// 弹出购物车
		addtoshopcartButton = (Button) findViewById(R.id.addtoshopcart_button);

		// 直接支付
		paynowButton = (Button) findViewById(R.id.paynow_button);

		// 图贴，表征无货
		noStockImage = (ImageView) findViewById(R.id.noStockImage);

		ispayoradd = (LinearLayout) findViewById(R.id.payoradd);
		suspentionShopCart = (ImageView) findViewById(R.id.suspentionShopCart);

		explanM = findViewById(R.id.explanM);
		explanL = findViewById(R.id.explanL);
		explanS = findViewById(R.id.explanS);
		openImage = findViewById(R.id.openImage);

		similarRL = findViewById(R.id.similarRL);
		collocationRL = findViewById(R.id.collocationRL);
		collocationLL = (LinearLayout) findViewById(R.id.collocationLL);
		similarLL = (LinearLayout) findViewById(R.id.similarLL);

		oldPrice = (TextView) findViewById(R.id.oldPrice);
		desLL = (CustomListView) findViewById(R.id.desLL);

		firstDes = (TextView) findViewById(R.id.firstDes);
	}

	void setListener() {
		goodDtlScrollView.setOnScrollChangeListener(this);
		goodDtlTitleBackLayout.setOnClickListener(this);
		goodDtlCollect.setOnClickListener(this);
		goodDtlShare.setOnClickListener(this);
		goodDtlViewPager.addOnPageChangeListener(imagePageChangeListener);
		addtoshopcartButton.setOnClickListener(this);
		paynowButton.setOnClickListener(this);
		customerView.setOnClickListener(this);
		openImage.setOnClickListener(this);
       //支付条
		ispayoradd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reached only when getStock found zero stock and made the bar clickable over the
				// disabled buttons; otherwise the bar is left non-clickable.
				ToastUtil.showShort(context, "没有库存");
			}
		});
		suspentionShopCart.setOnClickListener(this);

		// Detects a quick downward pull while the page is already at the top and opens the
		// browsing track popup.
		goodDtlScrollView.setOnTouchListener(new OnTouchListener() {

			// scrollY of 0 means no start point has been recorded yet, and time is when that start
			// point was taken.
			float scrollY = 0;
			boolean isTop = false;
			long time = 0;

			@SuppressWarnings({ "deprecation" })
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Always returns false, so the scroll view still receives and scrolls with every
				// event.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					scrollY = event.getY();
					time = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
					// A pull counts only if the last move was downward at scroll position 0 and
					// the whole gesture, from the recorded start, took under 500 ms.
					scrollY = 0;
					// 在顶部快速下拉时弹出足迹
					if (isTop) {
						if (System.currentTimeMillis() - time < 500) {
							showTrack();
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// If the finger went down while the page was scrolled, the start point is
					// taken again at the first move that happens at the top, so the 500 ms window
					// counts from there.
					if (scrollY == 0 && goodDtlScrollView.getScrollY() == 0) {
						scrollY = event.getY();
						time = System.currentTimeMillis();
					}
					// A move counts as a pull only when the content is at the top and the finger
					// is below its start point; any other move clears the flag.
					if (goodDtlScrollView.getScrollY() == 0
							&& event.getY() > scrollY) {
						isTop = true;
					} else {
						isTop = false;
					}

					break;
				default:
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Shows the locally saved browsing track in a grid popup across the top of the screen, and
	 * dims the activity window until the popup is dismissed.
	 */
	private void showTrack() {

		final WindowManager.LayoutParams lp = getWindow().getAttributes();

		View view = LayoutInflater.from(context).inflate(
				R.layout.track_popupwindow_layout, null);
		ScrollView scrollView = (ScrollView) view;
		CustomGridView listview = (CustomGridView) view.findViewById(R.id.listView);
		// The track table is opened only for this single read and closed right away; ZuJiAdp
		// receives the list that was read.
		zuJiDao.open();
		ArrayList<ZuJi> zuJis = zuJiDao.get();
		zuJiDao.close();
		ZuJiAdp adp = new ZuJiAdp(context, zuJis, options);
		listview.setAdapter(adp);
		listview.setOnItemClickListener(this);
		// Full width and three quarters of the screen height; for a 1920 px high screen that is
		// 1920 * 3 / 4 = 1440 px.
		final PopupWindow popupWindow = new PopupWindow(view, screenWidth,
				screenHeight * 3 / 4);
		popupWindow.setClippingEnabled(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.PopAlphaAnim);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(
				(View) findViewById(R.id.goodDtlTitleBackLayout), Gravity.TOP, 0, 0);
		scrollView.setScrollY(0);
		// Dims the activity window to 20% while the popup is shown; the dismiss listener below
		// sets it back to 1 through the same params object.
		lp.alpha = 0.2f;
		getWindow().setAttributes(lp);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);

			}
		});
	}

	/**
	 * Creates the helpers, screen metrics, image options and request queue, then loads the token
	 * and the product. The order matters because getGoodDetail and every later request use the
	 * queue, the dialog and the options created here.
	 */
	void init() {
		dao = new MeiWUCollectDao(context);
		screenWidth = AppUtil.getWindowWidth(context);
		screenHeight = AppUtil.getWindowHeight(context);
		// Dot size for the image pager indicator; on a 1080 px wide screen it is 1080 / 88 = 12
		// px, and initViewPager adds 6 px margins on each side.
		dotWidth = screenWidth / 88;
		queue = Volley.newRequestQueue(context);

		dialogUtil = new DialogUtil(context);
		userInfoDao = new UserInfoDao(context);

		shopCartShowUtil = new ShopCartShowUtil(context);

		shareZuJi = getSharedPreferences("goodszuji", MODE_PRIVATE);

		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true).build();

		zuJiDao = new ZuJiDao(context);

		getToken();
		getGoodDetail();

	}

	/**
	 * Reads the stored user every time it is called rather than caching, so the token is current
	 * again right after a login returns.
	 */
	void getToken() {
		if (userInfoDao == null) {
			userInfoDao = new UserInfoDao(context);
		}
		userInfoDao.open();
		userInfo = userInfoDao.getUserInfo();
		userInfoDao.close();
		token = userInfo.getToken();
	}

	/**
	 * Requests the product with its images, brand, attributes, descriptions, colours, sizes, sku
	 * map, tags and size chart. It posts 65 when the reply parses into a bean, 67 when parsing
	 * gives null, and 68 on a network error.
	 */
	void getGoodDetail() {

		dialogUtil.showDialog(getString(R.string.loading));

		String url = "https://rest.shop.example/v3/mall/view-mall-product.html?"
				+ "fields=id,name,brief,productId,salePrice,originalPrice,mallProductTypeKey"
				+ "&expand=cover,image,mallProductBrand,mallProductAttribute,mallProductDescribe,color,size,mallProductSkuMap,mallProductTag,mallProductSizeChart"
				+ "&mallProductId=" + productId;
		Log.i("-------", url);
		StringRequest stringRequest = new StringRequest(url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						bean = GoodsJsonAnaly.analyGoodDetail(response);
						Log.i("gooddetails", response);
						if (bean != null) {
							handler.obtainMessage(65).sendToTarget();
						} else {
							handler.obtainMessage(67).sendToTarget();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(68).sendToTarget();
					}

				});
		// Ten second timeout with zero retries, so a slow reply fails once instead of being sent
		// again.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		queue.add(stringRequest);
	}

	/**
	 * Loads the goods shown as collocations; it posts 33 with a parsed list and 35 on a null parse
	 * or any error, and 35 hides the section.
	 */
	void netWorkCollocation() {
		String url = "https://rest.shop.example/v5/mall/list-mall-product-collocation.html?"
				+ "fields=id,name,salePrice&expand=cover" + "&mallProductId="
				+ productId;
		StringRequest stringRequest = new StringRequest(url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						collocationGoods = GoodsJsonAnaly.analyGoodsList(response);

						if (collocationGoods != null) {
							handler.obtainMessage(33).sendToTarget();
						} else {
							handler.obtainMessage(35).sendToTarget();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(35).sendToTarget();
					}
				});

		queue.add(stringRequest);
	}

	/**
	 * Same flow as netWorkCollocation for similar goods, using 129 for success and 130 for
	 * failure.
	 */
	void netWorkSimilar() {

		String url = "https://rest.shop.example/v5/mall/list-mall-product-similar.html?"
				+ "fields=id,name,salePrice&expand=cover" + "&mallProductId="
				+ productId;
		StringRequest stringRequest = new StringRequest(url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						similarGoods = GoodsJsonAnaly.analyGoodsList(response);
						if (similarGoods != null) {
							handler.obtainMessage(129).sendToTarget();
						} else {
							handler.obtainMessage(130).sendToTarget();

						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(130).sendToTarget();

					}
				});
		queue.add(stringRequest);
	}

	/**
	 * Asks for the stock of this product; the id is wrapped in brackets because the endpoint takes
	 * a list of ids.
	 */
	private void getStock() {

		String s = "[" + productId + "]";
		StringRequest stringRequest = new StringRequest(
				"https://rest.shop.example/v4/wms/list-mall-product-mku-stock.html?"
						+ "mallProductIds=" + s,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A reply that the base parser does not accept leaves the buttons and the
						// no-stock image as they are.
						if (BaseJsonAnaly.analyOK(response)) {
							Log.i("--------collectstock", response);
							try {
								JSONObject jsonObject = new JSONObject(response)
										.getJSONObject("data").getJSONObject(
												"mallProductMkuStock");
								// Only the first key's value is looked at; an empty stock object
								// changes nothing.
								Iterator<String> it = jsonObject.keys();
								// 只看第一个库存值
								if (it.hasNext()) {
									String string = jsonObject.getString(it
											.next());
									int st = Integer.parseInt(string);
									// With stock above zero the overlay bar stops taking taps;
									// with zero or less both buttons are disabled and dimmed to
									// 0.8 alpha and the overlay shows the no-stock toast instead.
									if (st > 0) {
										noStockImage.setVisibility(View.GONE);
										ispayoradd.setClickable(false);
									} else {
										noStockImage.setVisibility(View.VISIBLE);
										addtoshopcartButton.setClickable(false);
										addtoshopcartButton.setAlpha(0.8f);
										paynowButton.setClickable(false);
										paynowButton.setAlpha(0.8f);
										ispayoradd.setClickable(true);
									}
								}
							} catch (JSONException e) {
								// A JSON failure is treated as "in stock": the stamp is hidden and
								// the bar stays non-clickable.
								e.printStackTrace();
								noStockImage.setVisibility(View.GONE);
								ispayoradd.setClickable(false);
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						dialogUtil.cancelDialog();
					}
				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		queue.add(stringRequest);
	}

	/**
	 * Fetches the per-sku stock and stores it on the bean for the selection window. Errors and
	 * malformed replies are ignored, so skuStock can stay null and setSkuInfo is then skipped.
	 */
	void getStockDetail() {

		StringRequest stringRequest = new StringRequest(
				"https://rest.shop.example/v4/wms/view-mall-product-sku-stock.html?"
						+ "mallProductId=" + productId,

				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (BaseJsonAnaly.analyOK(response)) {
							try {
								JSONObject object = new JSONObject(response)
										.getJSONObject("data");
								// Writes into bean, so this must only run after message 65, when
								// bean is known to be non-null.
								bean.setMallProductSkuStock(object
										.getJSONObject("mallProductSkuStock"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		queue.add(stringRequest);
	}

	/**
	 * Created on the main thread as a field of the activity, so every message, including the ones
	 * posted from the share download thread, is handled on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Every message closes the loading dialog first, whether the operation succeeded or
			// failed.
			dialogUtil.cancelDialog();

			switch (msg.what) {
			// Once the detail is parsed, the views are filled first, then stock, sku stock, the
			// collect state, the local and remote browsing track and the two related lists are
			// requested in that order.
			case 65:
				showDetail();
				getStock();
				getStockDetail();
				dao.open();
				// The collect icon comes from the local table, not from the server.
				isCollected = dao.query(productId);
				dao.close();
				Log.i("---gd iscoll", "" + isCollected);
				setCollectRes();
				// Stores the whole bean in the local track table used by showTrack, while saveZuJi
				// reports the same view to the server.
				zuJiDao.open();
				zuJiDao.save(bean);
				zuJiDao.close();
				saveZuJi();
				netWorkCollocation();
				netWorkSimilar();
				break;
			// 81 is posted after the server accepts an add-to-cart, 82 when it rejects it, and 83
			// on a network error, which shares the network toast with 68.
			case 81:
				ToastUtil.showShort(context,
						R.string.has_joined_the_shopping_cart);

				// Adds exactly one to the stored cart count whatever quantity was chosen; for
				// example, 3 becomes 4 even when 2 pieces were added.
				int shopCartNumber = shopCartShowUtil.getNumber();
				shopCartNumber++;
				shopCartShowUtil.saveNumber(shopCartNumber);
				break;
			case 82:
				ToastUtil.showShort(context,
						R.string.failed_to_join_in_shop_cart);
				break;
			// Posted by the RongIM receive listener with the total unread count in arg1; the count
			// is shown on the badge and saved as a string so showDetail can restore it on later
			// pages.
			case 273:
				int count = msg.arg1;
				SharedPreferences.Editor sp = sharedPreferences.edit();
				unReadMessageCount.setVisibility(View.VISIBLE);
				unReadMessageCount.setText(count + "");
				sp.putString("counts", count + "");
				sp.commit();
				break;
			case 35:
				collocationRL.setVisibility(View.GONE);
				break;
			case 33:
				initCollocation();
				break;
			case 130:
				similarRL.setVisibility(View.GONE);
				break;
			case 129:
				initSimilar();
				break;
			case 68:
			case 83:
				ToastUtil.showNetError(context);
				break;

			case 67:
				ToastUtil.showShort(context, R.string.failed_to_load);
				break;
			// 257 and 258 come from the share image download thread; they share with or without
			// the local image.
			case 257:
				share(true);
				break;
			case 258:
				share(false);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Fills the collocation row with one cell per item, each opening another detail page for that
	 * item; an empty or null list hides the whole section.
	 */
	void initCollocation() {

		LayoutInflater inflater = LayoutInflater
				.from(context);
		final ArrayList<GoodsItem> items = collocationGoods.getItems();

		if (items == null || items.size() < 1) {
			collocationRL.setVisibility(View.GONE);
		} else {
			collocationRL.setVisibility(View.VISIBLE);

			GoodsItem itemsOne = items.get(0);
			// Every cell image is 2/7 of the window wide. The height defaults to a third of the
			// width and is replaced by the first item's aspect ratio when it parses.
			int imageWidth = windowWidth * 2 / 7;
			int imageHeight = windowWidth / 3;
			String mediaHeight = itemsOne.getCover().getMediaHeight();
			String mediaWidth = itemsOne.getCover().getMediaWidth();
			try {
				// Worked example: a 1080 px window and a cover of 800 high by 600 wide give 1080 *
				// 2 / 7 = 308, then 308 * 800 / 600 = 410 px in integer arithmetic. Unparsable
				// sizes or a zero width throw, are swallowed, and leave the default 360 px.
				imageHeight = windowWidth * 2 / 7
						* Integer.parseInt(mediaHeight)
						/ Integer.parseInt(mediaWidth);
			} catch (Exception e) {
			}
			// One params object, taken from the first item's ratio, is shared by all cells, so
			// every image in the row has the same size.
			final LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(
					windowWidth * 2 / 7, imageHeight);
			for (int i = 0; i < items.size(); i++) {
				View view = inflater.inflate(
						R.layout.collocatoin_similar_adp, null);
				ImageView image = (ImageView) view.findViewById(R.id.image);

				TextView name = (TextView) view.findViewById(R.id.name);
				name.setMaxWidth(windowWidth / 4);
				TextView price = (TextView) view.findViewById(R.id.price);
				final GoodsItem goods = items.get(i);
				// The new detail page gets "goodsList" as its caller tag, so a brand tap there
				// opens the brand list instead of returning a result.
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						startActivity(new Intent(context,
								GoodsDetailAty.class).putExtra("productId",
								goods.getId()).putExtra("from", "goodsList"));
						overridePendingTransition(
								R.anim.slide_in_from_right_fast,
								R.anim.slide_out_to_left_fast);
					}
				});
				image.setLayoutParams(parameter);
				ImageLoader.getInstance().displayImage(
						items.get(i).getCover().getAbsoluteMediaUrl(), image,
						options);
				name.setText(items.get(i).getName());
				double priceD;
				try {
					priceD = Double
							.parseDouble(items.get(i).getPrice());
				} catch (Exception e) {
					priceD = 0;
				}
				// The price is cut to a whole number, for example "129.9" shows as 129; an
				// unparsable or null price shows 0.
				price.setText(getString(R.string.rmb) + (int) priceD);
				collocationLL.addView(view);
			}
		}
	}

	/**
	 * Fills the similar goods row exactly like initCollocation, with the same sizing and price
	 * rules, but hides similarRL when there is nothing to show.
	 */
	void initSimilar() {

		LayoutInflater inflater = LayoutInflater
				.from(context);

		final ArrayList<GoodsItem> items = similarGoods.getItems();

		if (items == null || items.size() < 1) {
			similarRL.setVisibility(View.GONE);
		} else {
			similarRL.setVisibility(View.VISIBLE);

			GoodsItem itemsOne = items.get(0);
			int imageWidth = windowWidth * 2 / 7;
			int imageHeight = windowWidth / 3;
			String mediaHeight = itemsOne.getCover().getMediaHeight();
			String mediaWidth = itemsOne.getCover().getMediaWidth();
			try {
				imageHeight = windowWidth * 2 / 7
						* Integer.parseInt(mediaHeight)
						/ Integer.parseInt(mediaWidth);
			} catch (Exception e) {
			}
			final LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(
					windowWidth * 2 / 7, imageHeight);
			for (int i = 0; i < items.size(); i++) {
				View view = inflater.inflate(
						R.layout.collocatoin_similar_adp, null);
				ImageView image = (ImageView) view.findViewById(R.id.image);

				TextView name = (TextView) view.findViewById(R.id.name);
				name.setMaxWidth(windowWidth / 4);
				TextView price = (TextView) view.findViewById(R.id.price);
				final GoodsItem goods = items.get(i);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						startActivity(new Intent(context,
								GoodsDetailAty.class).putExtra("productId",
								goods.getId()).putExtra("from", "goodsList"));
						overridePendingTransition(
								R.anim.slide_in_from_right_fast,
								R.anim.slide_out_to_left_fast);
					}
				});
				image.setLayoutParams(parameter);
				ImageLoader.getInstance().displayImage(
						items.get(i).getCover().getAbsoluteMediaUrl(), image,
						options);
				name.setText(items.get(i).getName());
				double priceD;
				try {
					priceD = Double
							.parseDouble(items.get(i).getPrice());
				} catch (Exception e) {
					priceD = 0;
				}
				price.setText(getString(R.string.rmb) + (int) priceD);
				similarLL.addView(view);
			}
		}
	}

	/**
	 * Copies the loaded bean into the page. The pager and description list are only built when
	 * their lists are non-empty, and attributes, description and brand sections are shown or
	 * hidden to match the data.
	 */
	@SuppressWarnings("deprecation")
	void showDetail() {
		if (bean.getImages() != null && bean.getImages().size() > 0) {
			images = bean.getImages();
			initViewPager();
		}

		if (bean.getDescribes() != null && bean.getDescribes().size() > 0) {
			// Each description row calls showImage with its MallProductDescribe when tapped, which
			// opens the full-screen viewer at that picture.
			GoodsDetailDescribeListAdp listAdp = new GoodsDetailDescribeListAdp(
					context, bean.getDescribes(), screenWidth, options,
					new DescribeInterFace() {

						@Override
						public void describeCallBack(MallProductDescribe object) {
							showImage(object);
						}
					});
			desLL.setAdapter(listAdp);
		}

		goodDtlName
				.setText(TextUtils.isEmpty(bean.getName()) ? "" : bean
						.getName());
		goodDtlPrice.setText(getString(R.string.rmb)
				+ DataUtil.formatDouble(bean.getSalePrice()));

		// Any exception here, for example from a missing original price, leaves oldPrice in its
		// layout default state.
		double priceNow = bean.getSalePrice();
		try {
			double priceOld = bean.getOriginalPrice();
			// 原价高出现价 5% 以上才显示原价
			boolean isprice = (priceOld - priceNow) / priceOld > 0.05;
			if (isprice) {
				oldPrice.setVisibility(View.VISIBLE);
				oldPrice.setText(getResources().getString(R.string.rmb)+(int)priceOld);
				oldPrice.getPaint().setColor(getResources().getColor(R.color.light_red));
				oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				oldPrice.setVisibility(View.GONE);
			}

		} catch (Exception e) {
		}

		// 设置参数
		if (bean.getAttributes() == null || bean.getAttributes().size() < 1) {
		} else {
			// When there are no attributes the layout keeps the visibility set in the layout file.
			goodDtlParamsLayout.setVisibility(View.VISIBLE);
			initAttributes(bean.getAttributes());
		}
		// The unset parameters block is always hidden here.
		goodDtlUnsetParamsLayout.setVisibility(View.GONE);

		if (bean.getDescribes() != null && bean.getDescribes().size() > 0) {
			goodDtlDescribeLayout.setVisibility(View.VISIBLE);
		} else {
			goodDtlDescribeLayout.setVisibility(View.GONE);
		}

		colors = bean.getColors();
		sizes = bean.getSizes();
		// initStatus calls size() on both lists, so the parser must return non-null colour and
		// size lists.
		initStatus();

		// 设置频道
		channels = bean.getProductTags();
		mallProductBrand = bean.getBrand();
		if (mallProductBrand != null) {
			goodDtlBrandLayout.setVisibility(View.VISIBLE);
			initBrand();
		} else {
			goodDtlBrandLayout.setVisibility(View.GONE);
		}
		// 设置消息数目
		String counts = sharedPreferences.getString("counts", "");
		// Restores an unread chat count saved by an earlier page, unless it is empty or "0".
		if (!TextUtils.isEmpty(counts) && !counts.equals("0")) {
			unReadMessageCount.setVisibility(View.VISIBLE);
			unReadMessageCount.setText(counts);
		}

	}

	/**
	 * Makes the pager a square screenWidth on each side and adds one indicator dot per image, with
	 * the first dot green to match page 0.
	 */
	void initViewPager() {

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				screenWidth, screenWidth);
		goodDtlViewPager.setLayoutParams(layoutParams);
		final LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(
				dotWidth, dotWidth);
		parameter.leftMargin = dotWidth / 2;
		parameter.rightMargin = dotWidth / 2;
		for (int i = 0; i < images.size(); i++) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(parameter);
			if (i == 0) {
				iv.setImageResource(R.drawable.round_dot_green);
			} else {
				iv.setImageResource(R.drawable.round_dot_white);
			}
			goodDtlDotLayout.addView(iv);
		}
		goodDtlViewPager.setAdapter(new ImageAdapter(context, images));

	}

	/**
	 * Only page selection matters here; it moves the green dot to the shown image.
	 */
	OnPageChangeListener imagePageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			setCurrentDot(position);
		}
	};

	/**
	 * Paints the dot at posion modulo the image count green and all others white; with 3 images,
	 * posion 4 lights dot 1.
	 */
	void setCurrentDot(int posion) {
		for (int i = 0; i < goodDtlDotLayout.getChildCount(); i++) {
			View childAt = goodDtlDotLayout.getChildAt(i % images.size());
			if (childAt instanceof ImageView) {
				ImageView iv = (ImageView) childAt;
				if (i == posion % images.size()) {
					iv.setImageResource(R.drawable.round_dot_green);
				} else {
					iv.setImageResource(R.drawable.round_dot_white);
				}

			}
		}
	}

	/**
	 * Adds one key-value row per attribute in list order under the fixed parameters parent.
	 */
	void initAttributes(ArrayList<MallProductAttribute> list) {
		KeyValueView keyValueView;
		for (int i = 0; i < list.size(); i++) {
			keyValueView = new KeyValueView(context);
			keyValueView.setKey(list.get(i).getName());
			keyValueView.setValue(list.get(i).getValue());
			goodDtlFixedParamsParent.addView(keyValueView);
		}
	}

	/**
	 * Adds a size row and then a colour row, each only when its list has entries, so a product
	 * without sizes shows colours alone.
	 */
	@SuppressWarnings("deprecation")
	void initStatus() {
		if (sizes.size() > 0) {
			KeyValueView sizeView = buildStatusView(sizes,
					getString(R.string.optional_size));
			goodDtlStatusParent.addView(sizeView);
		}
		if (colors.size() > 0) {
			KeyValueView colorView = buildStatusView(colors,
					getString(R.string.optional_color));
			goodDtlStatusParent.addView(colorView);
		}
	}

	/**
	 * Joins the entries with " | " and cuts at the last bar; for ["S", "M"] the buffer is "S | M |
	 * " and the result is "S | M " with the trailing space kept. Callers only pass non-empty
	 * lists, since an empty buffer gives lastIndexOf of -1 and substring would throw.
	 */
	KeyValueView buildStatusView(ArrayList<String> infoList, String key) {
		KeyValueView attView = new KeyValueView(context);
		attView.setKey(key);
		StringBuilder buffer = new StringBuilder();
		for (String info : infoList) {
			buffer.append(info).append(" | ");
		}
		String attString = buffer
				.substring(0, buffer.lastIndexOf("|"));
		attView.setValue(attString);
		return attView;
	}

	void initBrand() {
		// The brand image and its layout are both sized to full width by half width, for example
		// 1080 by 540 px.
		brandLayoutParams = new RelativeLayout.LayoutParams(screenWidth,
				screenWidth / 2);
		goodDtlBrandImg.setLayoutParams(brandLayoutParams);
		goodDtlBrandLayout.setLayoutParams(brandLayoutParams);

		final MallProductBrand mallProductBrand = bean.getBrand();

		Cover image = mallProductBrand.getImage();
		if (image != null) {
			String url = image.getAbsoluteMediaUrl();
			// The host text is swapped by a plain string replace before loading, the same way
			// showImage treats its URLs.
			url = url.replace("image.dev.shop", "image.prd.shop");
			ImageLoader.getInstance().displayImage(url, goodDtlBrandImg,
					options);
		} else {
			goodDtlBrandImg.setBackgroundResource(R.color.light_green);
		}
		goodDtlBrandName.setText(TextUtils.isEmpty(mallProductBrand.getName()) ? ""
				: mallProductBrand.getName());
		goodDtlBrandDescribe
				.setText(TextUtils.isEmpty(mallProductBrand.getDescribe()) ? ""
						: mallProductBrand.getDescribe());
		// A brand tap passes a search term that already begins with "&" plus showBrand=true.
		goodDtlBrandLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳商品名录
				String mallProductBrandId = "&mallProductBrandId="
						+ mallProductBrand.getId();
				Intent datas = new Intent();
				datas.putExtra("searchTerms", mallProductBrandId);
				datas.putExtra("showBrand", true);
				// For these caller tags a new brand list screen is opened on top; for any other
				// tag, including null from a track item, the intent is returned to the caller as
				// the result and this page closes.
				if ("order".equals(from) || "JinJiDtl".equals(from)
						|| "StoryDtl".equals(from) || "usercollect".equals(from)
						|| "shopCartList".equals(from)
						|| "GoodThings".equals(from)
						|| "goodsList".equals(from)) {
					datas.setClass(context, GoodsListChannelAty.class);
					startActivity(datas);
					overridePendingTransition(R.anim.slide_in_from_right_fast,
							R.anim.slide_out_to_left_fast);
				} else {
					backWithData(datas);
				}
			}
		});
	}

	/**
	 * Fades the title bar in as the page scrolls through the first title-bar height, then gives it
	 * a semi-transparent background past that point.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		final float titleHeight = goodDtlTitleLayout.getHeight();

		float scaleY;
		if (t > titleHeight) {
			goodDtlTitleLayout.setBackgroundColor(getResources().getColor(
					R.color.semi_transparent));

		} else {
			// Example: with a 120 px title bar, t = 60 sets alpha 0.5; past 120 px the alpha is
			// not touched and keeps its last value.
			scaleY = t / titleHeight;
			goodDtlTitleLayout.setAlpha(scaleY);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goodDtlTitleBackLayout:
			// Coming from the "mw" caller, the web view screen is opened before this page
			// finishes.
			if (!TextUtils.isEmpty(from)) {
				if (from.equals("mw")) {
					startActivity(new Intent(context,
							BlueBoxApplyWebViewAty.class));

				}
			}
			backNothing();
			break;
		case R.id.goodDtlShare:
			createShareImg();
			break;
		case R.id.customer:
			getTokentoCustomer();
			break;
		case R.id.suspentionShopCart:
			startActivity(new Intent(context, ShopCartAty.class).putExtra(
					"from", "detail"));
			break;

		case R.id.goodDtlCollect:

			// A tap asks the local table rather than isCollected, so it decides between collect
			// and uncollect from the stored state.
			getToken();
			if (TextUtils.isEmpty(token)) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, Collect_LOGIN);
				overridePendingTransition(R.anim.slide_in_from_right_fast,
						R.anim.slide_out_to_left_fast);
			} else {
				dao.open();
				boolean contains = dao.query(productId);
				dao.close();
				if (contains) {
					unCollect();
				} else {
					collect();
				}
			}
			break;
		case R.id.addtoshopcart_button:

			// Product type key "10" is refused with a toast before any login check; buy-now below
			// has no such check.
			String productTypeKey = bean.getMallProductTypeKey();
			if ("10".equals(productTypeKey)) {
				ToastUtil.showShort(context, "礼金卡不能加入购物车");
			} else {
				// The mode is remembered before login so that onActivityResult can reopen the
				// window in add-to-cart mode.
				payOrAddShopcart = false;
				getToken();
				if (TextUtils.isEmpty(token)) {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, JoinCart_LOGIN);
					overridePendingTransition(R.anim.slide_in_from_right_fast,
							R.anim.slide_out_to_left_fast);
				} else {
					showJoinInShopCartWindow(payOrAddShopcart);
				}
			}
			break;
		case R.id.paynow_button:
			payOrAddShopcart = true;
			getToken();
			if (TextUtils.isEmpty(token)) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, JoinCart_LOGIN);
				overridePendingTransition(R.anim.slide_in_from_right_fast,
						R.anim.slide_out_to_left_fast);
			} else {
				showJoinInShopCartWindow(payOrAddShopcart);
			}
			break;
		// Toggles the first description between 4 and 6 lines and shows or hides the two extra
		// explanation views with it.
		case R.id.openImage:
			if (isOpen) {
				isOpen = false;
				firstDes.setLines(4);
				explanL.setVisibility(View.GONE);
				explanS.setVisibility(View.GONE);
			} else {
				isOpen = true;
				firstDes.setLines(6);
				explanL.setVisibility(View.VISIBLE);
				explanS.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Colours the first text view light green and the other two in the black text colour.
	 */
	void setTextViewRes(TextView tv1, TextView tv2, TextView tv3) {
		tv1.setTextColor(getResources().getColor(R.color.light_green));
		tv2.setTextColor(getResources().getColor(R.color.black_text));
		tv3.setTextColor(getResources().getColor(R.color.black_text));
	}

	/**
	 * Opens the customer chat with a cached messenger token if one exists; "new" in the cache
	 * means none. Without a cache it needs a login (request code 3) and then fetches a token from
	 * the server.
	 */
	void getTokentoCustomer() {
		getToken();
		String customerToken = sharedPreferences.getString("tokentocustomer",
				"new");
		if (!"new".equals(customerToken)) {
			TokentoCustomer = customerToken;
			startCustomerAty();
		} else {
			if (TextUtils.isEmpty(token)) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, SyaToCustomer);
				overridePendingTransition(R.anim.slide_in_from_right_fast,
						R.anim.slide_out_to_left_fast);
			} else {
				StringRequest stringRequest = new StringRequest(
						"https://rest.shop.example/v3/profile/authorize-messenger.html?"
								+ "access-token=" + token,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(response);
									// The token is trimmed, cached in preferences and only then
									// used by startCustomerAty; a reply that is not JSON or has no
									// "data" ends here without opening the chat.
									TokentoCustomer = jsonObject
											.getString("data").trim();
									sharedPreferences.edit()
											.putString("tokentocustomer",
													TokentoCustomer).commit();
								} catch (JSONException e) {
									e.printStackTrace();
									return;
								}
								startCustomerAty();
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								ToastUtil.showShort(context,
										getResources().getString(
												R.string.network_request_failure));
							}
						});
				queue.add(stringRequest);
			}
		}
	}

	/**
	 * Sets up RongIM listeners and the user info provider, connects with TokentoCustomer and opens
	 * the customer service conversation. TokentoCustomer must be set before this call.
	 */
	void startCustomerAty() {
		// Marks the "live" preferences with "customer" as the place the chat was opened from.
		getSharedPreferences("live", MODE_PRIVATE).edit()
				.putString("from", "customer").commit();

		RongIM.registerMessageTemplate(new TextMessageItemProvider());
		/**
		 * 设置接收消息的监听器。
		 */

		RongIM.setOnReceiveMessageListener(new OnReceiveMessageListener() {
			/**
			 * 收到消息的处理。
			 * 
			 * @param message
			 *            收到的消息实体。
			 * @param left
			 *            剩余未拉取消息数目。
			 */
			@Override
			public boolean onReceived(io.rong.imlib.model.Message message, int left) {

				// The total unread count is read at every received message and forwarded to the
				// handler as message 273 only when it is above zero.
				int unreadMsgCount = RongIM.getInstance().getRongIMClient()
						.getTotalUnreadCount();
				if (unreadMsgCount > 0) {
					Message msg = Message.obtain();
					msg.what = 273;
					msg.arg1 = unreadMsgCount;
					handler.sendMessage(msg);
				}

				return false;
			}
		});

		// The current user's id maps to the profile from the local user record, and every other id
		// maps to a customer service entry with the localized customer name and no avatar.
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public io.rong.imlib.model.UserInfo getUserInfo(String userId) {
				io.rong.imlib.model.UserInfo userInfo = null;
				for (int i = 0; i < 2; i++) {
					if (userId.equals(GoodsDetailAty.this.userInfo.getId())) {
						userInfo = new io.rong.imlib.model.UserInfo(
								GoodsDetailAty.this.userInfo.getId(),
								GoodsDetailAty.this.userInfo.getName(),
								Uri.parse(GoodsDetailAty.this.userInfo
										.getAvatar_url()));
					} else {
						userInfo = new io.rong.imlib.model.UserInfo(
								"CUSTOMER_SERVICE_ID", getResources().getString(
										R.string.customer), null);
					}
				}
				return userInfo;
			}
		}, true);

		// The connect result is not awaited; the conversation below is started right away.
		RongIM.connect(TokentoCustomer, new ConnectCallback() {
			// Set once a rejected token has been refetched, so a second rejection is not refetched.
			private boolean tokenRefetched;

			@Override
			public void onError(ErrorCode errorCode) {
				Log.i("------errorCode", errorCode + "----");
				ToastUtil.showShort(context,
						getResources().getString(
								R.string.network_request_failure));

			}

			@Override
			public void onSuccess(String userId) {

			}

			// On a rejected token the cache is reset to "new" and a fresh token is fetched from
			// the server when the user is logged in, then used to connect again, once.
			@Override
			public void onTokenIncorrect() {
				Log.i("----------", "TokenIncorrect");
				sharedPreferences.edit().putString("tokentocustomer", "new")
						.commit();
				if (!tokenRefetched) {
					tokenRefetched = true;
					reconnectCustomer(this);
				}
			}
		});
		// Opening the chat clears both the badge and the stored unread count.
		unReadMessageCount.setVisibility(View.GONE);
		sharedPreferences.edit().putString("counts", "").commit();
		RongIM.getInstance().startConversation(context,
				ConversationType.APP_PUBLIC_SERVICE, "CUSTOMER_SERVICE_ID",
				"客服");
		overridePendingTransition(R.anim.slide_in_from_bottom, 0);
	}

	/**
	 * Fetches a fresh messenger token, caches it and reconnects with the same callback; it stops
	 * quietly when no one is logged in, and a JSON error only prints the stack trace.
	 */
	private void reconnectCustomer(final ConnectCallback callback) {
		getToken();
		if (TextUtils.isEmpty(token)) {
			return;
		}
		queue.add(new StringRequest(
				"https://rest.shop.example/v3/profile/authorize-messenger.html?"
						+ "access-token=" + token,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							TokentoCustomer = new JSONObject(response)
									.getString("data").trim();
							sharedPreferences.edit()
									.putString("tokentocustomer",
											TokentoCustomer).commit();
							RongIM.connect(TokentoCustomer, callback);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showShort(context,
								getResources().getString(
										R.string.network_request_failure));
					}
				}));
	}

	/**
	 * Resumes the action that needed a login, and only when the login screen reported RESULT_OK
	 * and a token is now stored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			getToken();
			switch (requestCode) {

			// Add-to-cart and buy-now share this code; payOrAddShopcart, set before the login,
			// picks the mode again.
			case JoinCart_LOGIN:
				if (!TextUtils.isEmpty(token)) {
					showJoinInShopCartWindow(payOrAddShopcart);
				}
				break;
			case Collect_LOGIN:
				break;
			case SyaToCustomer:
				if (!TextUtils.isEmpty(token)) {
					getTokentoCustomer();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Sets the cart entry for one sku and quantity; the result reaches the UI as handler message
	 * 81, 82 or 83.
	 */
	void addToShopcart(String productSkuId, int quantity) {
		String url = "https://rest.shop.example/v3/cart/set-cart.html?" + "mallProductSkuId="
				+ productSkuId + "&quantity=" + quantity + "&access-token="
				+ token;
		StringRequest stringRequest = new StringRequest(url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (GoodsJsonAnaly.analyOK(response)) {
							Log.i("-----joinshopcart", response);
							handler.obtainMessage(81)
									.sendToTarget();
						} else {
							handler.obtainMessage(
									82).sendToTarget();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						handler.obtainMessage(83).sendToTarget();
					}
				});
		queue.add(stringRequest);
	}

	/**
	 * Builds a default order line with quantity 1, the current sale price and the first colour and
	 * size, then shows the selection window. The callback either adds to the cart or opens order
	 * creation, depending on payOrAddToShopcart.
	 */
	void showJoinInShopCartWindow(final boolean payOrAddToShopcart) {
		try {
			final OrderDetail orderDetail = new OrderDetail();
			// Empty colour or size lists leave "" in the default sku rather than a null value.
			orderDetail.setQuantity(1);
			String productName = bean.getName();
			double price = bean.getSalePrice();

			MallProduct product = new MallProduct();
			product.setName(productName);
			product.setCover(bean.getCover());
			MallProductSku productSku = new MallProductSku();

			if (colors.size() > 0) {
				String baseColor = colors.get(0);
				productSku.setBaseColor(baseColor);

			} else {
				productSku.setBaseColor("");
			}

			if (sizes.size() > 0) {
				String size = sizes.get(0);
				productSku.setSize(size);
			} else {
				productSku.setSize("");
			}

			productSku.setProduct(product);

			orderDetail.setProductSku(productSku);
			orderDetail.setPrice(price);
			final NewJoinShopCartView newJoinShopCartView = new NewJoinShopCartView(
					context);

			newJoinShopCartView.setSizeTableHashMap(bean.getSizeTableHashMap());

			if (payOrAddToShopcart) {
				newJoinShopCartView.changeWindowConfirmText(true);
			} else {
				newJoinShopCartView.changeWindowConfirmText(false);
			}
			newJoinShopCartView.setOrderDetail(orderDetail);
			skuMap = bean.getMallProductSkuMap();
			skuStock = bean.getMallProductSkuStock();
			// Sku details are passed only when both the sku map and the stock from getStockDetail
			// have arrived.
			if (skuMap != null && skuStock != null) {
				newJoinShopCartView.setSkuInfo(skuMap, skuStock);
			}
			// Selectable choices are set only when the product has both sizes and colours; a
			// product with just one of them gets no dynamic choices.
			if (sizes.size() > 0 && colors.size() > 0) {
				newJoinShopCartView.setDynamicData(sizes, colors);
			}
			newJoinShopCartView.showAtLocation(findViewById(R.id.test));
			newJoinShopCartView
					.setJoinCallBackListener(new JoinCallBackListener() {

						@Override
						public void joinInfo(OrderDetail orderDetail) {
							String productSkuId = orderDetail.getProductSku()
									.getId();
							int quantity = orderDetail.getQuantity();
							// A line without a sku id or with a quantity of 0 or less is refused
							// with a toast in both modes.
							if (productSkuId != null && quantity > 0
									&& !payOrAddToShopcart) {
								addToShopcart(productSkuId, quantity);
							} else if (productSkuId != null && quantity > 0
									&& payOrAddToShopcart) {
								Intent intent = new Intent(
										GoodsDetailAty.this,
										OrderDetailAty.class);
								ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
								orderDetails.add(orderDetail);
								// Only the type key "10" is copied onto the order line before
								// OrderDetailAty receives it with action "create".
								if ("10".equals(bean.getMallProductTypeKey())) {
									orderDetail
											.setMallProductTypeKey(bean
													.getMallProductTypeKey());
								}
								intent.putExtra("action", "create");
								intent.putParcelableArrayListExtra("details",
										orderDetails);
								intent.putExtra("from", "goodsdetail");
								startActivity(intent);
							} else {
								ToastUtil
										.showShort(
												context,
												R.string.goods_info_is_not_complete_can_not_join_the_shopping_cart);
							}
						}
					});
		} catch (Exception e) {
			// Any exception while building the window, such as when bean or colors is still null
			// because the detail has not loaded, ends in this toast.
			ToastUtil.showShort(context, "数据加载失败请检查网络稍后重试。");
		}
	}

	/**
	 * Collects on the server first; only on success is the id saved locally, the flag set and the
	 * icon switched.
	 */
	void collect() {
		StringRequest stringRequest = new StringRequest(
				"https://rest.shop.example/v3/profile/crm-user-like-mall-product.html?"
						+ "access-token=" + token
						+ "&mallProductId=" + productId,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (GoodsJsonAnaly.analyOK(response)) {
							CollectJsonAnaly.analyCollectList(response);
							dao.open();
							dao.save(productId);
							dao.close();
							isCollected = true;
							setCollectRes();
							ToastUtil
									.showShort(context,
											getString(R.string.collect_success));
						} else {
							ToastUtil.showShort(context,
									GoodsJsonAnaly.analyFailedReason(response));
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showShort(context, error.getMessage());
					}
				});
		queue.add(stringRequest);
	}

	/**
	 * Uncollects on the server; the local row is removed only after the server agrees, so a
	 * failure keeps both the icon and the table as they were.
	 */
	void unCollect() {
		StringRequest stringRequest = new StringRequest(
				"https://rest.shop.example/v3/profile/crm-user-unlike-mall-product.html?"
						+ "access-token=" + token
						+ "&mallProductId=" + productId,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (GoodsJsonAnaly.analyOK(response)) {
							isCollected = false;
							setCollectRes();
							ToastUtil.showShort(context,
									getString(R.string.collect_canceled));
							dao.open();
							dao.delete(productId);
							dao.close();

						} else {
							ToastUtil.showShort(context,
									GoodsJsonAnaly.analyFailedReason(response));
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showShort(context, error.getMessage());

					}
				});
		queue.add(stringRequest);
	}

	/**
	 * Swaps the collect icon to match isCollected; showDetail, collect and unCollect all call it
	 * after changing the flag.
	 */
	void setCollectRes() {
		if (isCollected) {
			goodDtlCollect.setImageResource(R.mipmap.unlikenew);
		} else {
			goodDtlCollect.setImageResource(R.mipmap.likenew);
		}
	}

	String imgUrl;

	/**
	 * Downloads the cover to the share directory on a background thread and then shares through
	 * handler message 257 or 258. Without a cover it shares right away without an image.
	 */
	public void createShareImg() {

		dialogUtil.showDialog(getString(R.string.loading));
		Cover cover = bean.getCover();
		if (cover != null) {
			imgUrl = cover.getAbsoluteMediaUrl();
		} else {
			imgUrl = "";
		}

		if (!TextUtils.isEmpty(imgUrl)) {
			// Keeps the leading slash: ".../a/b.jpg" gives "/b.jpg".
			picName = imgUrl.substring(imgUrl.lastIndexOf("/"), imgUrl.length());
			// The download runs off the main thread because it is network I/O; only the handler
			// touches the views.
			new Thread(new Runnable() {

				@Override
				public void run() {
					boolean succ = FileUtil.downloadShareImage(imgUrl, picName);
					if (succ) {
						handler.obtainMessage(257).sendToTarget();
					} else {
						handler.obtainMessage(258).sendToTarget();
					}
				}
			}).start();
		} else {
			dialogUtil.cancelDialog();
			share(false);
		}
	}

	/**
	 * Builds the share object from the product name, brief and a product page link with its id,
	 * plus the local image path when the download succeeded, then shows the share panel.
	 */
	void share(boolean hasImg) {

		String title = bean.getName();
		String describe = bean.getBrief();
		String productId = bean.getId();
		String url = "http://prd.shop.example/embed/mall-product/view.html?id=" + productId
				+ "&from=singlemessage&isappinstalled=1";

		if (hasImg) {
			String imgUrl = SDUtil.getShareDirPath() + picName;
			shareObj = new ShareObj(title, describe, imgUrl, url);
		} else {
			shareObj = new ShareObj(title, describe, "", url);
		}

		spfUtil = new SharedPreferencesUtil(context);
		shareView = new ShareView(context);
		// The window is dimmed to 0.5 while the panel shows and restored on dismiss; each share
		// target also stores its action name through spfUtil, except the Sina path.
		shareView.setOnShareListener(new OnShareListener() {

			@Override
			public void onShareShow() {
				AppUtil.setWindowAlpha(GoodsDetailAty.this, 0.5f);
			}

			@Override
			public void onWeChatFriend() {
				spfUtil.setAction(getString(R.string.action_we_chat_share));
				WeChatShare chatShare = new WeChatShare(GoodsDetailAty.this);
				chatShare.shareFriend(shareObj);
				shareView.hidePop();
			}

			@Override
			public void onWeChatTimeLine() {
				spfUtil.setAction(getString(R.string.action_we_chat_share));
				WeChatShare chatShare = new WeChatShare(GoodsDetailAty.this);
				chatShare.shareTimeLine(shareObj);
				shareView.hidePop();
			}

			@Override
			public void onSinaWeiBo() {
				startActivity(new Intent(context, SinaShareAty.class)
						.putExtra("shareObj", shareObj));
				shareView.hidePop();
			}

			@Override
			public void onDismiss() {
				AppUtil.setWindowAlpha(GoodsDetailAty.this, 1f);
			}
		});
		shareView.showAtLocation(findViewById(R.id.goodDtlLayout));

	}

	private SharedPreferences shareZuJi;
	private ZuJiDao zuJiDao;

	/**
	 * Reports this product view to the server's browsing history with the id wrapped in brackets
	 * as a list; both reply and error are ignored.
	 */
	void saveZuJi() {
		String mallProductIds = "[" + productId + "]";
		String url = "https://rest.shop.example/v4/history/add-browsing-history.html?"
				+ "access-token=" + token
				+ "&mallProductIds=" + mallProductIds;
		StringRequest sr = new StringRequest(url, new Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		queue.add(sr);

	}

	/**
	 * Calls finish through backNothing after the default handling so the slide-back animation is
	 * applied.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backNothing();
	}

	void backNothing() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);
	}

	/**
	 * Returns the brand search intent to the caller with RESULT_OK and closes with the same
	 * animation as backNothing.
	 */
	void backWithData(Intent datas) {
		setResult(Activity.RESULT_OK, datas);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the request queue's dispatchers so requests still queued for this page are no
		// longer processed.
		queue.stop();
	}

	/**
	 * 大图片展示
	 */

	@SuppressWarnings("deprecation")
	public void showImage(Object object) {

		// Opens a full-screen pager popup of the description pictures or product images, starting
		// at the tapped one.
		int current = 0;
		ScaleImageView views[];
		ViewPager viewPager = new ViewPager(context);
		final PopupWindow popupWindow;
		int commonHeight = 0;
		int navBarHeight = 0;
		 boolean navigationBarExit = false;
	     // Asks the system resources whether a navigation bar is shown and how tall it is, so the
	     // popup can be stretched over it.
	     int identifier = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
	     if(identifier > 0){
	     navigationBarExit = getResources().getBoolean(identifier);
	     }
	     
		if (navigationBarExit) {
			int id = getResources().getIdentifier("navigation_bar_height",
					"dimen", "android");
			if (id > 0) {
				commonHeight = getResources().getDimensionPixelSize(id);
				navBarHeight = commonHeight;
			}
		}
		// Height is the screen plus the navigation bar, for example 1920 + 144 = 2064 px; clipping
		// is turned off below so it may extend past the screen.
		popupWindow = new PopupWindow(viewPager, screenWidth, screenHeight+navBarHeight);

		// Description taps only show descriptions with a cover whose type key is not "10"; any
		// other object is cast to Cover and shows all product images.
		if (object instanceof MallProductDescribe) {
			MallProductDescribe describes = (MallProductDescribe) object;
			ArrayList<MallProductDescribe> describess = bean.getDescribes();
			ArrayList<MallProductDescribe> des = new ArrayList<MallProductDescribe>();
			for (int i = 0; i < describess.size(); i++) {
				if (!describess
						.get(i)
						.getMallProductDescribeTypeKey()
						.equals("10")
						&& describess.get(i).getCover() != null) {
					des.add(describess.get(i));
				}
			}
			views = new ScaleImageView[des.size()];

			for (int i = 0; i < des.size(); i++) {
				ScaleImageView imageView = new ScaleImageView(context);
				imageView.setCallBack(new MClickCallBack() {

					@Override
					public void click() {
						popupWindow.dismiss();
					}
				});
				String url = des.get(i).getCover().getAbsoluteMediaUrl();
				url = url.replace("image.dev.shop", "image.prd.shop");
				ImageLoader.getInstance().displayImage(url, imageView, options);
				views[i] = imageView;
				// The start page is the last entry whose URL equals the tapped one; with no match
				// the viewer opens at 0.
				if (describes.getCover().getAbsoluteMediaUrl()
						.equals(des.get(i).getCover().getAbsoluteMediaUrl())) {
					current = i;
				}
			}

		} else {

			Cover images = (Cover) object;
			ArrayList<Cover> des = bean.getImages();
			views = new ScaleImageView[des.size()];

			for (int i = 0; i < des.size(); i++) {
				ScaleImageView imageView = new ScaleImageView(context);
				imageView.setCallBack(new MClickCallBack() {

					@Override
					public void click() {
						popupWindow.dismiss();
					}
				});
				String url = des.get(i).getAbsoluteMediaUrl();
				url = url.replace("image.dev.shop", "image.prd.shop");
				ImageLoader.getInstance().displayImage(url, imageView, options);
				views[i] = imageView;
				if (images.getAbsoluteMediaUrl().equals(
						des.get(i).getAbsoluteMediaUrl())) {
					current = i;
				}
			}
		}

		// A final copy of the array, so the anonymous adapter can capture it.
		final ScaleImageView views2[] = views;

		// The views are built up front and the adapter only adds and removes them, so every
		// picture is loaded as soon as the viewer opens.
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views2.length;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(views2[position]);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views2[position]);
				return views2[position];
			}
		});
		viewPager.setCurrentItem(current);
		popupWindow.setClippingEnabled(false);
		popupWindow
				.setBackgroundDrawable(new ColorDrawable(getResources()
						.getColor(R.color.maxblack)));
		popupWindow.setAnimationStyle(R.style.PopAlphaAnima);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation((View) findViewById(R.id.test), Gravity.BOTTOM, 0, 0);

	}

	/**
	 * A track item opens a new detail page for its id without a caller tag, so that page's from is
	 * null.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ZuJi zuJi = (ZuJi) parent.getAdapter().getItem(position);
		startActivity(new Intent(context, GoodsDetailAty.class).putExtra(
				"productId", zuJi.getId()));
	}

	/**
	 * The back key finishes this page itself, opening the web view first for the "mw" caller;
	 * other keys only return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!TextUtils.isEmpty(from)) {
				if (from.equals("mw")) {
					startActivity(new Intent(context,
							BlueBoxApplyWebViewAty.class));

				}
			}
			backNothing();
		}
		return false;
	}
}
