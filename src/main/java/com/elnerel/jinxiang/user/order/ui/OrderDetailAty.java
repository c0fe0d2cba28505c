/*
 * Shows a shop order and lets the user pay for it. The order is one of three kinds: a new order
 * built from item details passed in the Intent, a new one-item order built from a product fetched
 * by id, or an existing order loaded by id. Every network call goes through one Volley queue and
 * reports back by posting a numbered message to the handler. The handler updates the views and
 * starts the next step: create or update the order, request payment data, launch the AlipayUtil or
 * WeChatPay flow, query the result, and open PaySuccessAty. Fields such as odrId, addressId,
 * payWay, couponId and cardNo hold the current choices and are read when the request URLs are
 * built. With no stored token the screen first opens LoginActivity and is recreated when that
 * returns OK.
 */
package com.elnerel.jinxiang.user.order.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.ali.listener.AliPayListener;
import com.elnerel.jinxiang.common.ali.pay.AlipayUtil;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.bean.MallProduct;
import com.elnerel.jinxiang.common.bean.MallProductSku;
import com.elnerel.jinxiang.common.bean.WeChatPayInfo;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.SharedPreferencesUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.OrderGoodView;
import com.elnerel.jinxiang.common.wechat.pay.WeChatPay;
import com.elnerel.jinxiang.goodthings.bean.GoodsDetail;
import com.elnerel.jinxiang.goodthings.json.GoodsJsonAnaly;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;
import com.elnerel.jinxiang.user.address.bean.Address;
import com.elnerel.jinxiang.user.address.json.AddressJsonAnaly;
import com.elnerel.jinxiang.user.address.ui.AddressMgrAty;
import com.elnerel.jinxiang.user.coupon.bean.CrmCoupon;
import com.elnerel.jinxiang.user.coupon.ui.CouponAty;
import com.elnerel.jinxiang.user.order.bean.OmSaleOrderPayment;
import com.elnerel.jinxiang.user.order.bean.Order;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.user.order.bean.WmsShipmentHeader;
import com.elnerel.jinxiang.user.order.bean.WmsShippingAddress;
import com.elnerel.jinxiang.user.order.json.OrderJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request codes below are compared in onActivityResult. The handler's case numbers must match
 * the numbers posted by the request callbacks in this class.
 */
public class OrderDetailAty extends Activity implements OnClickListener {
    /**
     * Request code for AddressMgrAty; a returned "address" extra replaces the shown receiver.
     */
    final int CHECK_ADR = 1;
    final int USE_COUPON = 2;
    /**
     * Request code used when opening CouponAty. The result can carry either a coupon or a gift
     * card, told apart by its "from" extra.
     */
    final int USE_Card = 3;

    /**
     * Request code for LoginActivity; an OK result recreates the activity so onCreate runs again
     * with a token.
     */
    final int LOGIN = 4;
    /**
     * Request code for PaySuccessAty; on return, setOrderInfo redraws from the order that
     * queryPayResult refreshed.
     */
    final int PAYOK = 1001;
    View commonBackLayout;
    TextView commonTitle;

    ImageView odrDtlAliPayImg;
    View odrDtlAliPayLayout;
    TextView odrDtlCoupon;
    ImageView odrDtlCouponMore;
    View odrDtlCouponLayout;
    View odrDtlCueLayout;
    ImageView odrDtlReceiverMore;
    View odrDtlReceiverLayout;
    View odrDtlReceiverInfo;
    TextView odrDtlReceiverName;
    TextView odrDtlReceiverMobile;
    TextView odrDtlReceiverAdrCity;    //选择的地址信息
    TextView odrDtlReceiverAdrDtl;
    TextView odrDtlSelectReceiver;
    ImageView odrDtlWeChatPayImg;
    View odrDtlWeChatPayLayout;
    Button odrDtlPayment;
    TextView odrDtlStatus;
    TextView odrDtlOdrNo;
    View odrDtlStatusLayout;
    LinearLayout odrDtlGoodsLayout;
    TextView odrDtlSum;

    Context context;

    /**
     * Single Volley queue for this screen, stopped in onDestroy.
     */
    RequestQueue queue;
    /**
     * "create", "fromscheme" or any other value; it selects one of three paths in onCreate,
     * onClick and orderDetail.
     */
    String action;
    DialogUtil dialogUtil;
    UserInfoDao userInfoDao;
    SharedPreferencesUtil spfUtil;
    /**
     * Access token read in getToken and appended to every request URL except the product and
     * logistics pages.
     */
    String token;

    /**
     * Line items for a new order, either from the Intent or built from goodsDetail. For an
     * existing order, orderDetail reads order.getDetails() instead.
     */
    ArrayList<OrderDetail> details;
    /**
     * Empty until a create call returns an id; once set, a payment tap on a new order updates that
     * order instead of creating another.
     */
    String odrId;
    /**
     * Payment channel key sent to the server. payOrder uses the AlipayUtil path for "20" and the
     * WeChatPay path for anything else; "20" is the default and "10" is set by the WeChat row.
     */
    String payWay;

    GoodsDetail goodsDetail;
    private String blueboxid;

    /**
     * Running sum of price times quantity, added to in showGoods and never reset here.
     */
    double total;
    ImageLoader imageLoader;
    /**
     * Receiver address id sent with create and update; null after noAdr, which blocks payment on
     * address-required paths.
     */
    String addressId;
    DisplayImageOptions options;

    Address address;
    /**
     * At most one of couponId and cardNo is set by onActivityResult, because choosing one clears
     * the other.
     */
    String couponId;
    /**
     * Raw payOrder response kept for message 130, so createPayInfoFile can show its "message"
     * field.
     */
    String createPayInfoError;
    String cardNo;
    String discount;
    /**
     * Payment status key from queryPayResult, passed to PaySuccessAty.
     */
    String payStatus;
    /**
     * Caller tag from the Intent; "bluebox" hides the address and coupon sections and switches
     * createOrder to its blue-box URL.
     */
    private String from;
    /**
     * Loaded by getOrderInfo and replaced by queryPayResult; setOrderInfo, orderDetail and onClick
     * read it.
     */
    Order order;
    /**
     * Display status text of a loaded order; onClick only updates and pays an existing
     * non-blue-box order when this equals the unpaid string.
     */
    String odrStatus;
    private String productId;
    private String skuId;
    /**
     * Price text shown by showGoods only when from is "bluebox".
     */
    private String totalPrice;

    //处理网络请求的结果
    Handler handler = new Handler() {

        // Volley delivers its callbacks on the main thread, so every message arrives here on the
        // UI thread. The loading dialog is cancelled first for every message, including numbers
        // with no case such as 258 from getGoodDetail.
        @Override
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what) {
                //没有默认地址
                case 3:
                    // Message 3 comes from getDefaultAdr when the response parses to no address,
                    // leaving only the select-address prompt.
                    noAdr();
                    dialogUtil.cancelDialog();
                    break;
                //获取默认地址成功
                case 1:
                    // Message 1 means the default address was parsed into the address field.
                    updateAdr();
                    dialogUtil.cancelDialog();
                    break;
                //获取订单信息成功
                case 65:
                    // Message 65 means order now holds the parsed order from getOrderInfo.
                    setOrderInfo();
                    dialogUtil.cancelDialog();
                    break;
                // Message 67 means the order response could not be parsed into an Order.
                case 67:
                    dialogUtil.cancelDialog();
                    ToastUtil.showShort(context, R.string.to_get_data_failure);
                    break;
                // Message 81 means the return request succeeded; reloading the order redraws
                // per-item status and return buttons.
                case 81:
                    ToastUtil.showShort(context, getString(R.string.refundssuccess));
                    getOrderInfo();
                    break;
                case 82:
                    ToastUtil.showShort(context, getString(R.string.refundsfail));
                    break;
                //创建订单成功，如果本地购物车有数据，将购物车置为无，然后支付
                case 17:
                    // With from empty, the ordered skus are deleted from the server cart and the
                    // stored cart count is set to 0 before paying. Any other from value goes
                    // straight to payment. For an existing order, details is null and clearCart
                    // returns at once.
                    if (TextUtils.isEmpty(from)) {
                        clearCart();
                        ShopCartShowUtil shopCartShowUtil = new ShopCartShowUtil(context);
                        shopCartShowUtil.saveNumber(0);
                        payOrder();
                    } else {
                        payOrder();
                    }
                    break;
                // Message 19 carries a reason string in obj. It is posted when orderDetail fails
                // or when a create or update response has no order id.
                case 19:
                    dialogUtil.cancelDialog();
                    String errMsg = (String) msg.obj;
                    ToastUtil.showShort(context, errMsg);
                    break;
                //网络错误
                case 4:
                // Network errors: 4 from getDefaultAdr, 20 from createOrder and updateOrd, 68 from
                // getOrderInfo and refundsNetWork.
                case 20:
                case 68:
                case 83:
                    dialogUtil.cancelDialog();
                    ToastUtil.showNetError(context);
                    break;
                //支付页面已弹出
                case 129:
                    // Message 129 is posted once the AlipayUtil or WeChatPay flow has been
                    // started.
                    dialogUtil.cancelDialog();
                    break;
                //创建支付信息失败，并给出提示
                case 130:
                    // Message 130 means payOrder got no usable payment data; the server's message
                    // is shown from createPayInfoError.
                    createPayInfoFile(createPayInfoError);
                    break;
                // Message 131 means the payOrder request itself failed.
                case 131:
                    ToastUtil.showShort(context, R.string.create_a_transaction_failure);
                    dialogUtil.cancelDialog();
                    break;
                //查询到支付结果
                case 145:
                    // Message 145 follows a parsed queryPayResult response. The order's document
                    // number comes from the freshly parsed order, and the result returns under
                    // PAYOK.
                    startActivityForResult(
                            new Intent(context, PaySuccessAty.class).putExtra("payway", payWay).putExtra
                                    ("payStatus", payStatus).putExtra("orderId", odrId).putExtra("documentNum", order.getDocumentNum())
                            ,
                            PAYOK);
                    break;
                //查询支付结果失败
                case 146:
                // 146 means the query response did not parse; 147 means the query request failed.
                case 147:
                    dialogUtil.cancelDialog();
                    ToastUtil.showShort(
                            context, R.string.query_failed_to_pay_results);
                    break;
                //获取商品信息成功，生成新订单的明细
                case 257:
                    // Message 257 builds a one-item order from goodsDetail. The int cast truncates
                    // the price, so a sale price of 129.9 gives "129".
                    totalPrice = "" + (int) goodsDetail.getSalePrice();
                    setListener(true);
                    // The line item always has quantity 1 at the product's sale price and carries
                    // the skuId from the Intent.
                    details = new ArrayList<OrderDetail>();
                    OrderDetail orderDetail1 = new OrderDetail();
                    orderDetail1.setPrice(goodsDetail.getSalePrice());
                    orderDetail1.setQuantity(1);
                    MallProductSku mallProductSku = new MallProductSku();
                    mallProductSku.setId(skuId);
                    // Color and size are a single space, so the goods row shows them blank.
                    mallProductSku.setBaseColor(" ");
                    mallProductSku.setSize(" ");
                    MallProduct mallProduct = new MallProduct();
                    mallProduct.setCover(goodsDetail.getCover());
                    mallProduct.setName(goodsDetail.getName());
                    mallProduct.setSalePrice(goodsDetail.getSalePrice());
                    mallProductSku.setProduct(mallProduct);
                    orderDetail1.setProductSku(mallProductSku);
                    details.add(orderDetail1);
                    odrDtlOdrNo.setVisibility(View.VISIBLE);
                    odrDtlOdrNo.setText("订单：新订单");
                    odrDtlCoupon.setVisibility(View.INVISIBLE);
                    showGoods();
                    odrDtlAliPayImg.setVisibility(View.VISIBLE);
                    odrDtlWeChatPayImg.setVisibility(View.GONE);
                    // Same initial state as the "create" path in onCreate: Alipay selected, unpaid
                    // status, pay button and 24-hour notice shown.
                    payWay = "20";
                    odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.unpaid));
                    odrDtlStatus.setText(R.string.unpaid);
                    odrDtlPayment.setVisibility(View.VISIBLE);
                    odrDtlCueLayout.setVisibility(View.VISIBLE);
                    odrDtlCue.setText(Html.fromHtml("请在订单生成后<font color='#50E3C2'> 24 </font>小时内完成付款逾期订单将自动取消"));
                    // Product type key "10" hides the coupon section. For other types the dialog
                    // was already cancelled at the top of handleMessage.
                    if ("10".equals(goodsDetail.getMallProductTypeKey())) {
                        odrDtlCouponLayout.setVisibility(View.GONE);
                        dialogUtil.cancelDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    TextView odrDtlCue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before anything touches a view field. The queue, dialog, image
        // options and DAO are created before getToken and any request uses them.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_order_detail);
        findViews();
        commonBackLayout.setOnClickListener(this);
        commonTitle.setText(getResources().getString(R.string.order_detail));
        spfUtil = new SharedPreferencesUtil(context);
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.load)
                .showImageOnLoading(R.drawable.load)
                .showImageOnFail(R.drawable.load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        userInfoDao = new UserInfoDao(context);
        //获取token,判断是否创建订单与获得订单
        getToken();
        // With no token, getToken has already opened the login screen and nothing below runs. The
        // LOGIN result recreates the activity and repeats this method.
        if (!TextUtils.isEmpty(token)) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                action = bundle.getString("action");
                // New order from passed-in details: items are drawn now, and payment creates the
                // order on the server.
                if ("create".equals(action)) {
                    GAUtil.addToGA(this, getString(R.string.pay_way_activity)+"_create");
                    from = bundle.getString("from");
                    // totalPrice is only displayed when from is "bluebox"; otherwise showGoods
                    // shows the summed total.
                    totalPrice = bundle.getString("totalPrice");
                    dialogUtil.showDialog(getString(R.string.loading));
                    setListener(true);
                    // Details arrive as a Parcelable list; orderDetail and clearCart read them
                    // later.
                    details = bundle.getParcelableArrayList("details");
                    blueboxid = bundle.getString("blueboxid");
                    odrDtlOdrNo.setVisibility(View.VISIBLE);
                    odrDtlOdrNo.setText("订单：新订单");
                    odrDtlCoupon.setVisibility(View.INVISIBLE);
                    showGoods();
                    odrDtlAliPayImg.setVisibility(View.VISIBLE);
                    odrDtlWeChatPayImg.setVisibility(View.GONE);
                    payWay = "20";
                    odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.unpaid));
                    odrDtlStatus.setText(R.string.unpaid);
                    odrDtlPayment.setVisibility(View.VISIBLE);
                    odrDtlCueLayout.setVisibility(View.VISIBLE);
                    odrDtlCue.setText(Html.fromHtml("请在订单生成后<font color='#50E3C2'> 24 </font>小时内完成付款逾期订单将自动取消"));
                    // Blue-box orders hide the coupon and receiver sections and never fetch a
                    // default address, since their create URL carries the blue-box id instead of
                    // an address. The inner check repeats the outer one.
                    if (!TextUtils.isEmpty(from) && from.equals("bluebox")) {
                        //首页蓝盒过来的，部分模块隐藏
                        if (!TextUtils.isEmpty(from) && from.equals("bluebox")) {
                            odrDtlCouponLayout.setVisibility(View.GONE);
                            odrDtlReceiverLayout.setVisibility(View.GONE);
                            dialogUtil.cancelDialog();
                        }
                    } else {
                        // details.get(0) requires at least one item. Only the first item's product
                        // type is checked.
                        if ("10".equals(details.get(0).getMallProductTypeKey())) {
                            odrDtlCouponLayout.setVisibility(View.GONE);
                            dialogUtil.cancelDialog();
                        }
                        // The dialog shown above stays open until getDefaultAdr's message (1, 3 or
                        // 4) reaches the handler.
                        getDefaultAdr();    //获取默认地址信息
                    }
                } else if ("fromscheme".equals(action)) {
                    // Scheme path: only product and sku ids are known, so the product is fetched
                    // and message 257 builds the order.
                    productId = getIntent().getStringExtra("productId");
                    skuId = getIntent().getStringExtra("skuId");
                    getGoodDetail();
                } else {
                    // Any other action views an existing order by odrId, without the
                    // payment-deadline notice.
                    odrDtlCueLayout.setVisibility(View.GONE);
                    odrId = bundle.getString("odrId");
                    from = bundle.getString("from");
                    GAUtil.addToGA(this, getString(R.string.pay_way_activity)+"_"+odrId);
                    getOrderInfo();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // payOrder sets this action flag just before starting WeChatPay, so this only runs on the
        // first resume after that launch. Resetting the flag first stops it running again.
        if (getString(R.string.action_we_chat_pay).equals(spfUtil.getAction())) {
            spfUtil.setAction(getString(R.string.action_nothing));
            // The pay status is read from shared preferences. 0 starts a server query; 1, -1, -2
            // and -3 show a failure toast; any other value does nothing.
            int status = spfUtil.getPayStatus();
            Log.i("-----", status + "---");
            switch (status) {
                case 0:
                    queryPayResult();
                    break;
                case 1:
                case -1:
                case -2:
                case -3:
                    ToastUtil.showShort(context, "支付失败");
                    break;
            }
        }
    }

    /**
     * Binds every view field from activity_order_detail. The receiver info view is bound here but
     * setListener never registers a click listener on it.
     */
    void findViews() {
        //返回键
        commonBackLayout = findViewById(R.id.commonBackLayout);
        //标题
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        //订单状态布局
        odrDtlStatusLayout = findViewById(R.id.odrDtlStatusLayout);
        //总额度
        odrDtlSum = (TextView) findViewById(R.id.odrDtlSum);
        //订单号
        odrDtlOdrNo = (TextView) findViewById(R.id.odrDtlOdrNo);
        //订单状态
        odrDtlStatus = (TextView) findViewById(R.id.odrDtlStatus);
        //物品的布局
        odrDtlGoodsLayout = (LinearLayout) findViewById(R.id.odrDtlGoodLayout);
        //地址布局
        odrDtlReceiverLayout = findViewById(R.id.odrDtlReceiverLayout);
        //收件人信息
        odrDtlReceiverInfo = findViewById(R.id.odrDtlReceiverInfo);
        //收件人姓名
        odrDtlReceiverName = (TextView) findViewById(R.id.odrDtlReceiverName);
        //收件人手机号
        odrDtlReceiverMobile = (TextView) findViewById(R.id.odrDtlReceiverMobile);
        //收件人地址
        odrDtlReceiverAdrCity = (TextView) findViewById(R.id.odrDtlReceiverAdrCity);
        //收件人详细地址
        odrDtlReceiverAdrDtl = (TextView) findViewById(R.id.odrDtlReceiverAdrDtl);
        //选择收件地址
        odrDtlSelectReceiver = (TextView) findViewById(R.id.odrDtlSelectReceiver);
        //收件地址导航图片
        odrDtlReceiverMore = (ImageView) findViewById(R.id.odrDtlReceiverMore);
        //选择支付方式布局
        odrDtlAliPayLayout = findViewById(R.id.odrDtlAliPayLayout);
        //阿里支付单选框
        odrDtlAliPayImg = (ImageView) findViewById(R.id.odrDtlAliPayImg);
        //选择支付方式布局
        odrDtlWeChatPayLayout = findViewById(R.id.odrDtlWeChatPayLayout);
        //微信支付单选框
        odrDtlWeChatPayImg = (ImageView) findViewById(R.id.odrDtlWeChatPayImg);
        //优惠券布局
        odrDtlCouponLayout = findViewById(R.id.odrDtlCouponLayout);
        //选择的优惠券
        odrDtlCoupon = (TextView) findViewById(R.id.odrDtlCoupon);
        //选择优惠券图片
        odrDtlCouponMore = (ImageView) findViewById(R.id.odrDtlCouponMore);
        // Notice row, its text, and the pay button that starts create or update.
        odrDtlCueLayout = findViewById(R.id.odrDtlCueLayout);
        odrDtlCue = (TextView) findViewById(R.id.odrDtlCue);
        odrDtlPayment = (Button) findViewById(R.id.odrDtlPayment);
    }

    /**
     * 设置点击效果
     * @param isEnable
     */
    void setListener(boolean isEnable) {
        // Registers this activity as click listener on the address, payment-method, coupon and pay
        // views. Passing false does nothing, so listeners set earlier stay in place.
        if (isEnable) {
            odrDtlReceiverLayout.setOnClickListener(this);
            odrDtlReceiverName.setOnClickListener(this);
            odrDtlReceiverMobile.setOnClickListener(this);
            odrDtlReceiverMore.setOnClickListener(this);
            odrDtlAliPayLayout.setOnClickListener(this);
            odrDtlWeChatPayLayout.setOnClickListener(this);
            odrDtlCouponMore.setOnClickListener(this);
            odrDtlPayment.setOnClickListener(this);
            odrDtlReceiverAdrDtl.setOnClickListener(this);
            odrDtlCouponLayout.setOnClickListener(this);
            odrDtlCoupon.setOnClickListener(this);
        }
    }

    /**
     * 获取用户信息
     */
    void getToken() {
        // The DAO is opened, read and closed in one step; a null UserInfo leaves token as it was.
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        if (userInfo != null) {
            token = userInfo.getToken();
        }
        if (TextUtils.isEmpty(token)) {
            // The login result comes back under LOGIN and recreates this activity.
            startActivityForResult(new Intent(context, LoginActivity.class), LOGIN);
        }
    }

    /**
     * 获取订单信息
     */
    void getOrderInfo() {
        // Loads the full order for odrId, expanding details, shipment, coupon, payment and status.
        // The result arrives as 65, 67 or 68.
        dialogUtil.showDialog(getString(R.string.loading));
        String urltwo = "https://rest.store.example/v3/mall/view-om-sale-order.html?access-token="
                + token + "&fields=id,basePaymentStatusKey,documentNum,filingDate,totalAmount,crmCouponId,mallBlueBoxHeaderId" +
                "&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,wmsShipmentHeader,crmCoupon,omSaleOrderPayment,displayStatus,basePaymentStatusKey,giftCard" +
                "&omSaleOrderHeaderId=" + odrId;
        StringRequest stringRequest = new StringRequest(urltwo, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("--------resp", response);
                Log.i("---------respUrl",
                        "https://rest.store.example/v3/mall/view-om-sale-order.html?access-token="
                                + "***" + "&fields=id,basePaymentStatusKey,documentNum,filingDate,totalAmount,crmCouponId,mallBlueBoxHeaderId" +
                                "&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,wmsShipmentHeader,crmCoupon,omSaleOrderPayment,displayStatus,basePaymentStatusKey,giftCard" +
                                "&omSaleOrderHeaderId=" + odrId);
                // A null parse result is treated as failure (67); otherwise order is kept for
                // setOrderInfo.
                order = OrderJsonAnaly.analyOrderDetail(response);
                if (order == null) {
                    handler.obtainMessage(67).sendToTarget();
                } else {
                    handler.obtainMessage(65).sendToTarget();
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * 动态添加显示物品
     */
    void showGoods() {
        // Adds one OrderGoodView per detail and sums price times quantity into total. For prices
        // 99.5 x2 and 10 x1, total becomes 209.0 and is shown formatted by DataUtil.formatDouble.
        for (int i = 0; i < details.size(); i++) {    //得到订单明细列表
            OrderGoodView good = new OrderGoodView(context);
            OrderDetail detail = details.get(i);
            // A missing cover only skips the image load, but the sku and its product must be
            // present.
            Cover cover = detail.getProductSku().getProduct().getCover();
            String coverUrl = null;
            if (cover != null) {
                coverUrl = cover.getAbsoluteMediaUrl();
                imageLoader.displayImage(coverUrl, good.getOdrGoodImg(), options);
            }
            good.setName(detail.getProductSku().getProduct().getName());
            good.setColor(detail.getProductSku().getBaseColor());
            good.setSize(detail.getProductSku().getSize());
            double price = details.get(i).getPrice();
            int count = details.get(i).getQuantity();
            good.setPrice(price);
            good.setCount(count);
            odrDtlGoodsLayout.addView(good);    //生成物品的信息布局
            // total keeps growing across calls; each creation path calls showGoods once.
            total = total + price * count;
        }
        // Blue-box orders show the passed totalPrice text as is, without the amount prefix.
        if ("bluebox".equals(from)) {
            odrDtlSum.setText(totalPrice);
        } else {
            odrDtlSum.setText(getString(R.string.order_amount)
                    + getString(R.string.rmb) + DataUtil.formatDouble(total));
        }
    }

    // 退货
    void refunds(final OrderDetail detail) {
        // Confirmation dialog for returning one item, showing its image, name, color and size.
        // Confirm dismisses it and sends the return request; cancel only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.refundschoose_view, null);    // 设置对话框弹出界面
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView color = (TextView) view.findViewById(R.id.color);
        TextView size = (TextView) view.findViewById(R.id.size);
        View confirm = view.findViewById(R.id.confirm);
        View cancel = view.findViewById(R.id.cancel);
        ImageLoader.getInstance().displayImage(detail.getProductSku().getProduct().getCover().getAbsoluteMediaUrl(), image, options);
        name.setText(detail.getProductSku().getProduct().getName());
        color.setText(detail.getProductSku().getBaseColor());
        size.setText(detail.getProductSku().getSize());
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                refundsNetWork(detail);
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void refundsNetWork(OrderDetail detail) {
        // Asks the server to create a return for one order detail id. The outcome is 81 or 82, or
        // 68 on a network error.
        String urltwo = "https://rest.store.example/v4/rma/create-rma-return-order.html?access-token="
                + token + "&omSaleOrderDetailId=" + detail.getId();
        StringRequest stringRequest = new StringRequest(urltwo, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                // BaseJsonAnaly.analyOK decides success from the response body.
                boolean ok = BaseJsonAnaly.analyOK(response);
                if (ok) {
                    handler.obtainMessage(81).sendToTarget();
                } else {
                    handler.obtainMessage(82).sendToTarget();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * 获取默认地址
     */
    void getDefaultAdr() {
        // Fetches the account's default shipping address; results are 1 (found), 3 (none) or 4
        // (network error).
        String url = "https://rest.store.example/v3/mall/view-wms-shipping-address-default.html?access-token=" + token
                + "&fields=id,address,shippingToName,shippingToPhone,isDefault,addressAlias&expand=sysHatDistrict";
        StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null parse result is read as having no default address.
                address = AddressJsonAnaly.analyAddress(response);
                if (address == null) {
                    handler.obtainMessage(3).sendToTarget();
                } else {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(4).sendToTarget();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Shows the receiver block and stores the address id used by create and update. Callers must
     * have set address first.
     */
    void updateAdr() {
        odrDtlReceiverInfo.setVisibility(View.VISIBLE);
        odrDtlSelectReceiver.setVisibility(View.GONE);
        odrDtlReceiverName.setText(address.getName());
        odrDtlReceiverMobile.setText(address.getMobile());
        odrDtlReceiverAdrCity.setText(address.getSysHatDistrict());
        odrDtlReceiverAdrDtl.setText(address.getAddress());
        // Reached both from the default-address load and from a returned AddressMgrAty choice.
        addressId = address.getId();
    }

    /**
     * Clearing addressId makes the next payment tap on address-required paths ask for an address.
     */
    void noAdr() {
        odrDtlReceiverInfo.setVisibility(View.GONE);
        odrDtlSelectReceiver.setVisibility(View.VISIBLE);
        addressId = null;
    }

    /**
     * 根据订单页面显示不同信息
     */
    void setOrderInfo() {
        // Draws a loaded order: number, amount, status, items with their status, logistics and
        // return buttons, shipping address, payment channel and coupon. The payment object from
        // getOmSaleOrderPayment must not be null.
        odrDtlOdrNo.setVisibility(View.VISIBLE);
        odrDtlOdrNo.setText(getResources().getString(R.string.order) + "：" + order.getDocumentNum());
        odrDtlSum.setText(getResources().getString(R.string.order_amount)
                + getString(R.string.rmb) + order.getTotalAmount());

        odrStatus = order.getDisplayStatus();
        // The payment status is read from the payment object, while the normal branch below reads
        // the order-level key.
        String status = order.getOmSaleOrderPayment().getBasePaymentStatusKey();
        // The literal string "null" is treated like an empty status and hides the status view.
        if (!TextUtils.isEmpty(odrStatus) && !"null".equals(odrStatus)) {
            odrDtlStatus.setVisibility(View.VISIBLE);
            odrDtlStatus.setText(odrStatus);
        } else {
            odrDtlStatus.setVisibility(View.GONE);
        }
        //蓝盒订单的显示，已经支付的不能再修改
        if (!TextUtils.isEmpty(order.getMallBlueBoxHeaderId()) && !"0".equals(order.getMallBlueBoxHeaderId()) && !"null".equals(order.getMallBlueBoxHeaderId())) {
            // Blue-box order, with a header id that is not empty, "0" or "null". Payment key "10"
            // keeps it payable with the coupon section hidden; any other key hides the pay button.
            if (order.getOmSaleOrderPayment().getBasePaymentStatusKey().equals("10")) {
                odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.unpaid));
                odrDtlPayment.setVisibility(View.VISIBLE);
                enableClick();
                odrDtlCouponLayout.setVisibility(View.GONE);
            } else {
                odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.to_be_shipped));
                odrDtlPayment.setVisibility(View.GONE);
                disableClick();
            }
        } else {
            Log.i("--------statuskey", order.getBasePaymentStatusKey());
            // For normal orders, key "10" shows the pay button and enables clicks; otherwise the
            // button is hidden.
            if ("10".equals(order.getBasePaymentStatusKey())) {
                odrDtlPayment.setVisibility(View.VISIBLE);
                enableClick();
            } else {
                odrDtlPayment.setVisibility(View.GONE);
            }
            // Status color by display text: unpaid gets its color and to-be-shipped leaves the
            // background unchanged. Delivered gets its color only when the payment key is "20";
            // anything else gets the cancelled color. odrStatus must be non-null here.
            if (odrStatus.equals(getResources().getString(R.string.unpaid))) {
                odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.unpaid));
            } else if (odrStatus.equals(getResources().getString(R.string.to_be_shipped))) {
            } else if (odrStatus.equals(getResources().getString(R.string.delivered))
                    && status.equals("20")) {
                odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.delivered));
            } else {
                odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.cancelled));
            }
        }
        //设置订单的商品信息
        odrDtlGoodsLayout.removeAllViews();
        // Views are cleared first, so reloading after a refund or payment does not duplicate rows.
        ArrayList<OrderDetail> details = order.getDetails();
        for (int i = 0; i < details.size(); i++) {
            final OrderDetail detail = details.get(i);
            OrderGoodView view = new OrderGoodView(context);
            view.setName(detail.getProductSku().getProduct().getName());
            view.setColor(detail.getProductSku().getBaseColor());
            view.setPrice(detail.getPrice());
            view.setCount(detail.getQuantity());
            // Per-item status shows only when the item's display status is neither empty nor
            // "null".
            if (!TextUtils.isEmpty(detail.getDisplayStatus()) && !"null".equals(details.get(i).getDisplayStatus())) {
                view.setStatus(detail.getDisplayStatus(), true);
            } else {
                view.setStatus(null, false);
            }
            // A non-empty shipment button text adds a button that opens the logistics dialog for
            // that detail id.
            if (!TextUtils.isEmpty(detail.getShowShipmentButton()) && !"null".equals(detail.getShowShipmentButton())) {
                view.setTerms(true, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTrem(detail.getId());
                    }
                }, detail.getShowShipmentButton());
            } else {
                view.setTerms(false, null, null);
            }
            //是否显示退货
            String returned = detail.getCanBeReturned();
            // The return button appears only when canBeReturned holds text other than "null"; that
            // text becomes the button label.
            if (!TextUtils.isEmpty(returned) && !"null".equals(returned)) {
                view.setRefunds(true, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refunds(detail);
                    }
                }, returned);
            } else {
                view.setRefunds(false, null, null);
            }
            // Unlike showGoods, this reads the cover without a null check.
            String imgUrl = detail.getProductSku().getProduct().getCover().
                    getAbsoluteMediaUrl();
            imageLoader.displayImage(imgUrl, view.getOdrGoodImg(), options);
            odrDtlGoodsLayout.addView(view);
        }
        //设置运送的地址
        ArrayList<WmsShipmentHeader> wmsShipmentHeaders = order.getWmsShipmentHeaders();
        // Only the first shipment header's address is shown. Its id also becomes addressId, so an
        // update keeps the same address unless the user picks another.
        if (wmsShipmentHeaders != null && wmsShipmentHeaders.size() > 0) {
            odrDtlSelectReceiver.setVisibility(View.GONE);
            WmsShippingAddress shippingAdress = wmsShipmentHeaders.get(0).getWmsShippingAddress();
            if (shippingAdress != null) {
                odrDtlReceiverName.setText(wmsShipmentHeaders.get(0).getWmsShippingAddress().getShippingToName());
                odrDtlReceiverMobile.setText(wmsShipmentHeaders.get(0).getWmsShippingAddress().getShippingToPhone());
                odrDtlReceiverAdrCity.setText(wmsShipmentHeaders.get(0).getWmsShippingAddress().getSysHatDistrict());
                odrDtlReceiverAdrDtl.setText(wmsShipmentHeaders.get(0).getWmsShippingAddress().getAddress());
                addressId = wmsShipmentHeaders.get(0).getWmsShippingAddress().getId();
            }
        }
        //设置支付方式，设置使用的优惠券

        OmSaleOrderPayment payment = order.getOmSaleOrderPayment();
        // A channel equal to the WeChat string resource selects "10"; every other channel falls
        // back to "20".
        if (getResources().getString(R.string.we_chat_pay).equals(payment.getOmSaleOrderPaymentChannel())) {
            odrDtlWeChatPayImg.setVisibility(View.VISIBLE);
            odrDtlAliPayImg.setVisibility(View.GONE);
            payWay = "10";
        } else {
            odrDtlAliPayImg.setVisibility(View.VISIBLE);
            odrDtlWeChatPayImg.setVisibility(View.GONE);
            payWay = "20";
        }
        // Coupon text shows only when the order has a coupon id and the coupon object was
        // expanded. The text shows the discount formatted by DataUtil.formatDouble.
        String coupon = order.getCrmCouponId();
        if (!TextUtils.isEmpty(coupon)) {
            CrmCoupon crmCoupon = order.getCrmCoupon();
            if (crmCoupon == null) {
                odrDtlCoupon.setVisibility(View.INVISIBLE);
            } else {
                odrDtlCoupon.setVisibility(View.VISIBLE);
                odrDtlCoupon.setText(getString(R.string.rmb) + DataUtil.formatDouble(crmCoupon.getDiscount()) + "元代金券");
                couponId = order.getCrmCouponId();
                Log.i("-------couponId", couponId);
            }
        }
    }

    /**
     * Hides the address and coupon arrows and the payment notice.
     */
    void hideMore() {
        odrDtlReceiverMore.setVisibility(View.INVISIBLE);
        odrDtlCouponMore.setVisibility(View.INVISIBLE);
        odrDtlCueLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the pay button and registers every click listener.
     */
    void enableClick() {
        hideMore();
        odrDtlPayment.setVisibility(View.VISIBLE);
        odrDtlPayment.setOnClickListener(this);
        setListener(true);
    }

    /**
     * 设置显示界面
     */
    void disableClick() {
        // Hides the pay button; setListener(false) removes nothing.
        hideMore();
        odrDtlPayment.setVisibility(View.GONE);
        setListener(false);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Address views open AddressMgrAty and coupon views open CouponAty, both for a result. The
        // payment rows toggle payWay, and the pay button creates or updates the order.
        switch (v.getId()) {
            case R.id.commonBackLayout:
                back();
                break;
            //点击选择地址，跳到选择地址列表
            case R.id.odrDtlReceiverLayout:
            case R.id.odrDtlReceiverInfo:
            case R.id.odrDtlReceiverMore:
            case R.id.odrDtlReceiverName:
            case R.id.odrDtlReceiverMobile:
            case R.id.odrDtlReceiverAdrDtl:
            case R.id.odrDtlSelectReceiver:
                // The current addressId is passed so the address list can mark the present choice;
                // it may be null.
                Bundle bundle = new Bundle();
                bundle.putString("addressId", addressId);
                startActivityForResult(new Intent(context, AddressMgrAty.class).putExtras(bundle), CHECK_ADR);
                overridePendingTransition(R.anim.slide_in_from_right_fast,
                        R.anim.slide_out_to_left_fast);
                break;
            // The two payment rows act as radio buttons by showing one check image and hiding the
            // other.
            case R.id.odrDtlAliPayLayout:
                odrDtlAliPayImg.setVisibility(View.VISIBLE);
                odrDtlWeChatPayImg.setVisibility(View.GONE);
                payWay = "20";
                break;
            case R.id.odrDtlWeChatPayLayout:
                odrDtlWeChatPayImg.setVisibility(View.VISIBLE);
                odrDtlAliPayImg.setVisibility(View.GONE);
                payWay = "10";
                break;
            //点击选择优惠券，跳到优惠券界面
            case R.id.odrDtlCouponLayout:
            case R.id.odrDtlCoupon:
            case R.id.odrDtlCouponMore:
                // Launched with USE_Card; USE_COUPON is not used as a request code here.
                startActivityForResult(new Intent(context, CouponAty.class), USE_Card);
                overridePendingTransition(R.anim.slide_in_from_right_fast,
                        R.anim.slide_out_to_left_fast);
                break;
            //创建或更新订单并且支付
            case R.id.odrDtlPayment:
                // New order: blue-box orders skip all checks. Others need an address and a payment
                // way, then create once and update on later taps after odrId is set.
                if ("create".equals(action)) {
                    if (!TextUtils.isEmpty(from) && "bluebox".equals(from)) {
                        createOrder();
                    } else {
                        if (TextUtils.isEmpty(addressId)) {
                            ToastUtil.showShort(context, R.string.please_choose_the_receiving_address);
                        } else if (TextUtils.isEmpty(payWay)) {
                            ToastUtil.showShort(context, R.string.please_choose_the_payment_method);
                        } else if (TextUtils.isEmpty(odrId)) {
                            createOrder();
                        } else {
                            updateOrd();
                        }
                    }
                } else if ("fromscheme".equals(action)) {
                    // Scheme orders skip the address check in this branch.
                    if (TextUtils.isEmpty(odrId)) {
                        createOrder();
                    } else {
                        updateOrd();
                    }
                } else {
                    // Existing blue-box order, with a header id that is not empty or "0", is
                    // updated and paid directly. Others need an address, and only an unpaid status
                    // text triggers the update.
                    if (!TextUtils.isEmpty(order.getMallBlueBoxHeaderId()) && !"0".equals(order.getMallBlueBoxHeaderId())) {
                        updateOrd();
                    } else {
                        if (TextUtils.isEmpty(
                                addressId)) {
                            ToastUtil.showShort(context, R.string.please_choose_the_receiving_address);
                        } else {
                            if (odrStatus.equals(
                                    getResources().getString(R.string.unpaid))) {
                                updateOrd();
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled pickers leave the current choices
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHECK_ADR) {
                if (data != null) {
                    // The address comes back as a Serializable extra under "address".
                    address = (Address) data.getExtras().getSerializable("address");
                    if (address != null) {
                        updateAdr();
                    }
                }
            } else if (requestCode == USE_Card) {
                if (data != null) {
                    // A coupon result sets couponId and clears cardNo; a card result sets cardNo
                    // and clears couponId. An empty id keeps the old values, but the shown
                    // discount text is still replaced.
                    if ("coupon".equals(data.getStringExtra("from"))) {
                        odrDtlCoupon.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(data.getStringExtra("couponId"))) {
                            couponId = data.getStringExtra("couponId");
                            cardNo = null;
                        }
                        discount = data.getStringExtra("discount");
                        odrDtlCoupon.setText(getString(R.string.rmb) + discount);
                    } else {
                        odrDtlCoupon.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(data.getStringExtra("cardNo"))) {
                            cardNo = data.getStringExtra("cardNo");
                            couponId = null;
                        }
                        discount = data.getStringExtra("cardBalance");
                        odrDtlCoupon.setText(getString(R.string.rmb) + discount);
                    }
                } else {
                    // OK with no data hides the coupon text but keeps couponId and cardNo.
                    odrDtlCoupon.setVisibility(View.INVISIBLE);
                }
            } else if (requestCode == LOGIN) {
                // recreate reruns onCreate, which now finds the token saved by the login flow.
                recreate();
            } else if (requestCode == PAYOK) {
                // Redraws from the order object that queryPayResult stored before PaySuccessAty
                // opened.
                setOrderInfo();
            }
        }
    }

    //创建订单
    void createOrder() {
        // Creates the order on the server. A non-empty order id in the response posts 17, which
        // moves on to payment; otherwise 19 carries the server's reason.
        dialogUtil.showDialog(getString(R.string.ready_please_later));
        // A null result means the line items could not be turned into JSON, so no request is sent.
        String params = orderDetail();
        if (params == null) {
            handler.obtainMessage(19, getString(R.string.create_order_failure)).sendToTarget();
        } else {
            // The JSON item array and the property string are appended to the query without
            // encoding.
            String url = "https://rest.store.example/v5/mall/create-om-sale-order.html?access-token="
                    + token + "&wmsShippingAddressId=" + addressId
                    + "&omSaleOrderPaymentChannelKey=" + payWay
                    + "&omSaleOrderDetail=" + params
                    + "&property=" + getString(R.string.jinxiangzhistring);
            //添加选择的优惠券信息
            if (!TextUtils.isEmpty(couponId)) {
                url = url + "&crmCouponId=" + couponId;
            }
            if (!TextUtils.isEmpty(cardNo)) {
                url = url + "&giftCardId=" + cardNo;
            }
            // Blue-box orders replace the whole URL, so the address, coupon and gift card are not
            // sent.
            if (!TextUtils.isEmpty(from) && from.equals("bluebox")) {
                url = "https://rest.store.example/v5/mall/create-om-sale-order.html?access-token="
                        + token + "&omSaleOrderPaymentChannelKey=" + payWay + "&property="
                        + getString(R.string.jinxiangzhistring) + "&omSaleOrderDetail="
                        + params + "&mallBlueBoxHeaderId=" + blueboxid;
            }
            Log.i("----------CreateUrl", url.replace("access-token=" + token, "access-token=***"));
            StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // odrId is overwritten with whatever the parser returns, even when it is
                    // empty.
                    odrId = OrderJsonAnaly.analyOrderId(response);
                    Log.i("----------craeteorder", response);
                    if (!TextUtils.isEmpty(odrId)) {
                        handler.obtainMessage(17).sendToTarget();
                    } else {
                        String failedReason = OrderJsonAnaly.analyFailedReason(response);
                        handler.obtainMessage(19, failedReason)
                                .sendToTarget();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handler.obtainMessage(20).sendToTarget();
                }
            });
            queue.add(stringRequest);
        }
    }

    //更新订单并且支付
    void updateOrd() {
        // Same flow as createOrder, but against the update endpoint with the current odrId. It
        // carries address, channel, items and the chosen coupon or card.
        dialogUtil.showDialog(getString(R.string.ready_please_later));
        String params = orderDetail();
        if (params == null) {
            handler.obtainMessage(19, getString(R.string.create_order_failure)).sendToTarget();
        } else {
            String url = "https://rest.store.example/v5/mall/update-om-sale-order.html?access-token="
                    + token + "&wmsShippingAddressId=" + addressId
                    + "&omSaleOrderPaymentChannelKey=" + payWay
                    + "&omSaleOrderDetail=" + params
                    + "&omSaleOrderHeaderId=" + odrId;
            //添加选择的优惠券信息
            if (!TextUtils.isEmpty(couponId)) {
                url = url + "&crmCouponId=" + couponId;
            }
            if (!TextUtils.isEmpty(cardNo)) {
                url = url + "&giftCardId=" + cardNo;
            }
            Log.i("------cupUrl", url.replace("access-token=" + token, "access-token=***"));
            StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("----------updateorder", response);
                    // odrId only changes when the response carries a non-empty id.
                    String id = OrderJsonAnaly.analyOrderId(response);
                    if (!TextUtils.isEmpty(id)) {
                        odrId = id;
                        handler.obtainMessage(17).sendToTarget();
                    } else {
                        String failedReason = OrderJsonAnaly.analyFailedReason(response);
                        handler.obtainMessage(19, failedReason)
                                .sendToTarget();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handler.obtainMessage(20).sendToTarget();
                }
            });
            queue.add(stringRequest);
        }
    }

    //获取商品信息，用于生成新订单
    void getGoodDetail() {
        // Loads the product for productId; a parsed product posts 257, and both parse and network
        // failures post 258.
        dialogUtil.showDialog(getString(R.string.loading));
        String orderDetailUrl = "https://rest.store.example/v3/mall/view-mall-product.html?fields="
                + "id,name,brief,productId,salePrice,originalPrice,mallProductTypeKey" +
                "&expand=cover,image,mallProductBrand,mallProductAttribute,mallProductDescribe,color,size,mallProductSkuMap,mallProductTag,mallProductSizeChart" +
                "&mallProductId=" + productId;
        Log.i("-------", orderDetailUrl);
        StringRequest stringRequest = new StringRequest(orderDetailUrl, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                goodsDetail = GoodsJsonAnaly.analyGoodDetail(response);
                Log.i("gooddetails", response);
                if (goodsDetail != null) {
                    handler.obtainMessage(257).sendToTarget();
                } else {
                    handler.obtainMessage(258).sendToTarget();
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(258).sendToTarget();
            }
        });
        // Ten-second timeout with zero retries, so a slow response fails once instead of being
        // resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Serializes the line items as a JSON array such as
     * [{"mallProductSkuId":"s1","quantity":1,"price":129.9}]. Returns null only when a
     * JSONException occurs.
     */
    String orderDetail() {
        JSONArray params = new JSONArray();
        try {
            // New orders use the details field; existing orders use the loaded order's items.
            if ("create".equals(action) || "fromscheme".equals(action)) {
                for (int i = 0; i < details.size(); i++) {
                    JSONObject param = new JSONObject();
                    param.put("mallProductSkuId",
                            details.get(i).getProductSku().getId());
                    param.put("quantity", details.get(i).getQuantity());
                    param.put("price", details.get(i).getPrice());
                    params.put(param);
                }
            } else {
                // This local list shadows the details field inside this branch.
                ArrayList<OrderDetail> details = order.getDetails();
                for (int i = 0; i < details.size(); i++) {
                    JSONObject param = new JSONObject();
                    param.put("mallProductSkuId", details.get(i).getProductSku().getId());
                    param.put("quantity", details.get(i).getQuantity());
                    param.put("price", details.get(i).getPrice());
                    params.put(param);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return params.toString();
    }

    /**
     * 订单支付
     */
    void payOrder() {
        // Asks the server to start payment for odrId. The response carries either payment data for
        // the chosen channel or an empty data field.
        String urltwo = "https://rest.store.example/v5/mall/pay-om-sale-order.html?access-token=" + token + "&omSaleOrderHeaderId=" + odrId;
        StringRequest request = new StringRequest(urltwo, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("------payorder", response);
                boolean isAllOk = BaseJsonAnaly.analyOK(response);
                if (isAllOk) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String data = json.getString("data");
                        // An OK response whose data is empty or "[]" skips the payment step and
                        // goes straight to querying the result. A parse error falls through to the
                        // normal payment handling.
                        if (DataUtil.netDataIsEmpty(data) || "[]".equals(data)) {
                            queryPayResult();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //创建支付信息
                if ("20".equals(payWay)) {
                    // A non-empty payment string starts the AlipayUtil flow; otherwise the raw
                    // response is kept for the error toast.
                    String value = OrderJsonAnaly.analyAliPayInfo(response);
                    if (!TextUtils.isEmpty(value)) {
                        aliPay(value);    //阿里支付
                        handler.obtainMessage(129).sendToTarget();
                    } else {
                        // The raw body is stored before posting 130, so the handler reads it in
                        // createPayInfoFile.
                        createPayInfoError = response;
                        handler.obtainMessage(130).sendToTarget();
                    }
                } else {
                    WeChatPayInfo payInfo = OrderJsonAnaly.analyWeChatPayInfo(response);
                    if (payInfo != null) {
                        // The flag must be set before launching, so onResume recognizes the return
                        // from the WeChatPay flow.
                        spfUtil.setAction(getString(R.string.action_we_chat_pay));
                        WeChatPay pay = new WeChatPay(OrderDetailAty.this);
                        pay.pay(payInfo);    //微信支付
                        handler.obtainMessage(129).sendToTarget();
                    } else {
                        createPayInfoError = response;
                        handler.obtainMessage(130).sendToTarget();
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(131).sendToTarget();
            }
        });
        queue.add(request);

    }

    /**
     * 删除购物车
     */
    void clearCart() {
        // Nothing to delete when there are no details, which includes every existing-order path
        // where details is null.
        if (details == null || details.size() == 0) {
            return;
        }
        StringBuffer id = new StringBuffer();
        id.append("[");
        // Joins the sku ids into a bracketed list: ids s1, s2 and s3 give "[s1,s2,s3]". The last
        // id is appended outside the loop, so no trailing comma is added.
        for (int i = 0; i < details.size() - 1; i++) {
            id.append(details.get(i).getProductSku().getId() + ",");
        }
        id.append(details.get(details.size() - 1).getProductSku().getId());
        id.append("]");
        StringRequest request =
                new StringRequest("https://rest.store.example/v3/cart/delete-cart-batch" + ".html?access-token=" + token + "&mallProductSkuIds=" + id
                        .toString(), new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("---------clearcart", response);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        queue.add(request);
    }

    /**
     * 阿里支付接口
     * @param orderInfo
     */
    public void aliPay(String orderInfo) {
        // Starts the AlipayUtil flow with the server's payment string. Success and waiting both
        // query the server for the real status, while failure only shows a toast.
        AlipayUtil pay = new AlipayUtil(this, orderInfo);
        pay.setPayListener(new AliPayListener() {
            @Override
            public void paySuccess() {
                Log.i("----------", "alipayok");
                queryPayResult();
            }

            @Override
            public void payWaiting() {
                Log.i("----------", "alipaywaiting");
                queryPayResult();
            }

            @Override
            public void payFail() {
                ToastUtil.showShort(context, R.string.paw_failed);
            }
        });
        pay.pay();
    }

    /**
     * 查询支付结果
     */
    void queryPayResult() {
        // Refreshes the order through the update endpoint with only the order id plus field and
        // expand lists. Success stores the order and its payment key and posts 145; failures post
        // 146 or 147.
        dialogUtil.showDialog(getString(R.string.confirmation_of_payment));
        String urltwo = "https://rest.store.example/v5/mall/update-om-sale-order.html?access-token=" + token + "&omSaleOrderHeaderId=" + odrId
                + "&fields=id,basePaymentStatusKey,documentNum,filingDate,totalAmount,crmCouponId,mallBlueBoxHeaderId&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,wmsShipmentHeader,crmCoupon,omSaleOrderPayment,displayStatus,basePaymentStatusKey,giftCard";
        Log.i("----------", urltwo.replace("access-token=" + token, "access-token=***"));
        StringRequest request = new StringRequest(urltwo, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                order = OrderJsonAnaly.analyOrderDetail(response);
                if (order != null) {
                    Log.i("------order-----", order.getBasePaymentStatusKey());
                    // payStatus is taken from the order-level key and passed on to PaySuccessAty.
                    payStatus = order.getBasePaymentStatusKey();
                    //支付成功后执行代码
                    handler.obtainMessage(145).sendToTarget();
                } else {
                    handler.obtainMessage
                            (146).sendToTarget();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(147).sendToTarget();
            }
        });
        queue.add(request);
    }

    /**
     * 提示创建支付信息失败的原因
     */
    void createPayInfoFile(String errorInfo) {
        // Shows the "message" field of the failed payment response; a body without that field only
        // prints the stack trace.
        JSONObject json;
        try {
            json = new JSONObject(errorInfo);
            String message = json.getString("message");
            ToastUtil.showShort(context, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void showTrem(String id) {
        // Opens a dialog with a WebView loading the shipment page for one order detail id; tapping
        // the image closes it.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        View inflate =
                LayoutInflater.from(context).inflate(R.layout.orderdetail_dialogview, null);
        ImageView odrDtlLogisticsImg = (ImageView) inflate.findViewById(R.id.odrDtlLogisticsImg);
        WebView odrDtlLogisticsWeb = (WebView) inflate.findViewById(R.id.odrDtlLogisticsWeb);
        String path = "http://prd.store.example/embed/wms-shipment/view-by-om-sale-order-detail-id.html?id=" + id;
        Log.i("---------logist", path);
        odrDtlLogisticsWeb.loadUrl(path);
        odrDtlLogisticsImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(inflate);
        // If showing the dialog throws, the method returns without showing it again.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The superclass handler already finishes the activity; back then sets the OK result and
        // slide animation.
        super.onBackPressed();
        back();
    }

    void back() {
        // Always reports RESULT_OK, so the caller gets OK whether or not anything changed.
        setResult(RESULT_OK);
        overridePendingTransition(R.anim.slide_in_from_left_fast,
                R.anim.slide_out_to_right_fast);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen is destroyed.
        queue.stop();
    }
}
