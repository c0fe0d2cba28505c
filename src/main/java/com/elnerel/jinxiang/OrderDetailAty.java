/*
 * Shows one shop order and takes the user through paying it, in one of two modes chosen by the
 * intent's "action" extra. In create mode the cart items arrive as parallel string lists and are
 * rendered locally, and a default address is fetched; pressing pay first creates the order on the
 * server, then empties the cart and asks for payment. In any other mode an existing order is
 * fetched by id and rendered from the server's copy. Every request goes through one lazily built
 * Volley queue, and each reply becomes a numbered message for the single Handler, which updates
 * views and dismisses the shared loading dialog. After Alipay or WeChat Pay is launched, the
 * outcome is confirmed by asking the server, either from the Alipay callback or from onResume
 * through a shared-preferences flag.
 */
package com.elnerel.jinxiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.bean.Address;
import com.elnerel.jinxiang.bean.CrmCoupon;
import com.elnerel.jinxiang.bean.OmSaleOrderPayment;
import com.elnerel.jinxiang.bean.Order;
import com.elnerel.jinxiang.bean.OrderDetail;
import com.elnerel.jinxiang.bean.UserInfo;
import com.elnerel.jinxiang.bean.WeChatPay;
import com.elnerel.jinxiang.bean.WmsShipmentHeader;
import com.elnerel.jinxiang.bean.WmsShippingAddress;
import com.elnerel.jinxiang.dao.UserInfoDao;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.listener.AliPayListener;
import com.elnerel.jinxiang.util.AlipayUtil;
import com.elnerel.jinxiang.util.DataUtil;
import com.elnerel.jinxiang.util.DialogUtil;
import com.elnerel.jinxiang.util.SharedPreferencesUtil;
import com.elnerel.jinxiang.util.ToastUtil;
import com.elnerel.jinxiang.util.WeiXinUtil;
import com.elnerel.jinxiang.view.OrderGoodView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick switch on view ids serves the back arrow,
 * the address, pay-way and coupon rows, and the pay button.
 */
public class OrderDetailAty extends Activity implements View.OnClickListener {

    ImageView commonBack;
    TextView commonTitle;

    View odrDtlStatusLayout;
    TextView odrDtlSum;
    TextView odrDtlOdrNo;
    TextView odrDtlStatus;
    LinearLayout odrDtlGoodLayout;
    View odrDtlReceiverLayout;
    View odrDtlReceiverInfo;
    TextView odrDtlReceiverName;
    TextView odrDtlReceiverMobile;
    TextView odrDtlReceiverAdrCity;
    TextView odrDtlReceiverAdrDtl;
    TextView odrDtlSelectReceiver;
    ImageView odrDtlReceiverMore;
    View odrDtlPayLayout;
    TextView odrDtlPayWay;
    ImageView odrDtlPayMore;
    View odrDtlCouponLayout;
    TextView odrDtlCoupon;
    ImageView odrDtlCouponMore;
    View odrDtlCueLayout;
    TextView odrDtlCue;
    Button odrDtlPayment;

    UserInfoDao userInfoDao;
    String token;

    /**
     * Holds "create" when the screen is building a new order from the cart; any other value, or
     * null, means an existing order is shown by id.
     */
    String action;
    /**
     * This list and the four after it are parallel: index i in each describes the same cart item,
     * and showGoods and orderDetail read them by the size of idArray.
     */
    ArrayList<String> idArray;
    ArrayList<String> nameArray;
    ArrayList<String> priceArray;
    ArrayList<String> countArray;
    ArrayList<String> imgUrlArray;
    /**
     * Discount text returned by the coupon screen; it is only displayed, and couponId is what
     * reaches the server.
     */
    String discount;
    /**
     * Read from the intent and handed back unchanged to the caller in back().
     */
    boolean needClose;

    /**
     * Sum of price times count, added up once by showGoods in create mode and then shown as the
     * order amount.
     */
    double total;
    Context context;
    DialogUtil dialogUtil;

    Address address;
    /**
     * Must be non-empty before the pay button does anything; updateAdr sets it, noAdr clears it,
     * and setOrderInfo fills it from the shipment.
     */
    String addressId;
    // "20" = Alipay, "10" = WeChat Pay
    String payWay;
    /**
     * Sent as crmCouponId only when non-empty, so an order without a coupon omits the parameter
     * entirely.
     */
    String couponId;

    SharedPreferencesUtil spfUtil;

    /**
     * Parsed server copy of the order, set by getOrderInfo and replaced by queryPayResult on a
     * successful parse.
     */
    Order order;
    /**
     * Comes from the intent in view mode; in create mode it stays empty until the create reply
     * supplies it, and onResume relies on that.
     */
    String odrId;

    /**
     * Built on first use by getQueue and stopped in onDestroy, so replies still pending then are
     * not delivered.
     */
    RequestQueue requestQueue;

    /**
     * Request codes for startActivityForResult; they are matched only in onActivityResult and
     * never overlap with the Handler's message codes.
     */
    final int PAY_WAY = 1;
    final int CHECK_ADR = 2;
    final int USE_COUPON = 3;

    // Handler message codes
    static final int UPDATE_ADR = 1;
    static final int NO_ADR = 3;
    static final int GET_ADR_ON_ERROR = 4;
    static final int GET_ORDER_OK = 17;
    static final int GET_ORDER_FAILED = 19;
    static final int GET_ORDER_ON_ERROR = 20;
    static final int CREATE_ORDER_OK = 33;
    static final int CREATE_ORDER_FAILED = 35;
    static final int CREATE_ORDER_ON_ERROR = 36;
    static final int PAY_OK = 65;
    static final int PAY_FAILED = 66;
    static final int PAY_ON_ERROR = 67;
    static final int QUERY_OK = 81;
    static final int QUERY_FAILED = 82;
    static final int QUERY_ON_ERROR = 83;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_order_detail);

        findViews();

        commonBack.setOnClickListener(this);
        commonTitle.setText(getResources().getString(R.string.order_detail));

        userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        // The DAO is opened only for this one read. If no user is stored, token stays null and the
        // null is concatenated into every request URL.
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        if (userInfo != null) {
            token = userInfo.getToken();
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            action = bundle.getString("action");
            // The loading dialog opened here stays up until the default-address reply reaches the
            // Handler as UPDATE_ADR, NO_ADR or GET_ADR_ON_ERROR.
            if ("create".equals(action)) {
                dialogUtil = new DialogUtil(context);
                dialogUtil.showDialog("加载中");

                idArray = bundle.getStringArrayList("idArray");
                nameArray = bundle.getStringArrayList("nameArray");
                priceArray = bundle.getStringArrayList("priceArray");
                countArray = bundle.getStringArrayList("countArray");
                imgUrlArray = bundle.getStringArrayList("imgUrlArray");
                needClose = bundle.getBoolean("needClose");

                // No server order exists yet, so the order number and the coupon label are hidden
                // until one is created or a coupon is picked.
                odrDtlOdrNo.setVisibility(View.INVISIBLE);
                odrDtlCoupon.setVisibility(View.INVISIBLE);
                // Only create mode makes the address, pay-way and coupon rows clickable; view mode
                // never calls setListener(true).
                setListener(true);
                showGoods();
                // Alipay is preselected, so payWay is never empty in create mode and the pay-way
                // check in onClick always passes there.
                setPayWayIcon(R.mipmap.alipay);
                payWay = "20";
                odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.unpaid));
                odrDtlPayment.setVisibility(View.VISIBLE);
                odrDtlCue.setText(Html.fromHtml("请在订单生成后<font color='#50E3C2'> 24 </font>小时内完成付款逾期订单将自动取消"));
                getDefaultAdr();
            } else {
                // View mode: getOrderInfo opens its own dialog, so dialogUtil exists in this
                // branch as well.
                odrId = bundle.getString("odrId");
                getOrderInfo();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        spfUtil = new SharedPreferencesUtil(context);
        if (!"create".equals(action) || !TextUtils.isEmpty(odrId)) {
            // The "pay" flag is written just before WeChat Pay is launched. When the user comes
            // back here, the server is asked for the real payment state. The flag is then reset so
            // a later resume does not query again. In create mode this check only runs once the
            // order exists.
            if ("pay".equals(spfUtil.getAction())) {
                queryPayResult();
                spfUtil.setAction("normal");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Every request in this class shares this single queue, which is what lets onDestroy stop all
     * of them at once.
     */
    private RequestQueue getQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    void findViews() {
        commonBack = (ImageView) findViewById(R.id.commonBack);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        odrDtlStatusLayout = findViewById(R.id.odrDtlStatusLayout);
        odrDtlSum = (TextView) findViewById(R.id.odrDtlSum);
        odrDtlOdrNo = (TextView) findViewById(R.id.odrDtlOdrNo);
        odrDtlStatus = (TextView) findViewById(R.id.odrDtlStatus);
        odrDtlGoodLayout = (LinearLayout) findViewById(R.id.odrDtlGoodLayout);
        odrDtlReceiverLayout = findViewById(R.id.odrDtlReceiverLayout);
        odrDtlReceiverInfo = findViewById(R.id.odrDtlReceiverInfo);
        odrDtlReceiverName = (TextView) findViewById(R.id.odrDtlReceiverName);
        odrDtlReceiverMobile = (TextView) findViewById(R.id.odrDtlReceiverMobile);
        odrDtlReceiverAdrCity = (TextView) findViewById(R.id.odrDtlReceiverAdrCity);
        odrDtlReceiverAdrDtl = (TextView) findViewById(R.id.odrDtlReceiverAdrDtl);
        odrDtlSelectReceiver = (TextView) findViewById(R.id.odrDtlSelectReceiver);
        odrDtlReceiverMore = (ImageView) findViewById(R.id.odrDtlReceiverMore);
        odrDtlPayLayout = findViewById(R.id.odrDtlPayLayout);
        odrDtlPayWay = (TextView) findViewById(R.id.odrDtlPayWay);
        odrDtlPayMore = (ImageView) findViewById(R.id.odrDtlPayMore);
        odrDtlCouponLayout = findViewById(R.id.odrDtlCouponLayout);
        odrDtlCoupon = (TextView) findViewById(R.id.odrDtlCoupon);
        odrDtlCouponMore = (ImageView) findViewById(R.id.odrDtlCouponMore);
        odrDtlCueLayout = findViewById(R.id.odrDtlCueLayout);
        odrDtlCue = (TextView) findViewById(R.id.odrDtlCue);
        odrDtlPayment = (Button) findViewById(R.id.odrDtlPayment);
    }

    /**
     * true registers this activity on the twelve editable views and the pay button; false removes
     * those same listeners, leaving the screen read-only. commonBack is left alone, so back keeps
     * working.
     */
    void setListener(boolean hasListener) {
        if (hasListener) {
            odrDtlReceiverLayout.setOnClickListener(this);
            odrDtlReceiverName.setOnClickListener(this);
            odrDtlReceiverMobile.setOnClickListener(this);
            odrDtlReceiverAdrDtl.setOnClickListener(this);
            odrDtlReceiverMore.setOnClickListener(this);
            odrDtlPayLayout.setOnClickListener(this);
            odrDtlPayWay.setOnClickListener(this);
            odrDtlPayMore.setOnClickListener(this);
            odrDtlCouponLayout.setOnClickListener(this);
            odrDtlCoupon.setOnClickListener(this);
            odrDtlCouponMore.setOnClickListener(this);
            odrDtlPayment.setOnClickListener(this);
        } else {
            odrDtlReceiverLayout.setOnClickListener(null);
            odrDtlReceiverName.setOnClickListener(null);
            odrDtlReceiverMobile.setOnClickListener(null);
            odrDtlReceiverAdrDtl.setOnClickListener(null);
            odrDtlReceiverMore.setOnClickListener(null);
            odrDtlPayLayout.setOnClickListener(null);
            odrDtlPayWay.setOnClickListener(null);
            odrDtlPayMore.setOnClickListener(null);
            odrDtlCouponLayout.setOnClickListener(null);
            odrDtlCoupon.setOnClickListener(null);
            odrDtlCouponMore.setOnClickListener(null);
            odrDtlPayment.setOnClickListener(null);
        }
    }

    /**
     * Fetches the order by odrId, expanding status, detail lines, shipment, coupon and payment so
     * that setOrderInfo has everything it reads. Volley hands the reply to the main thread, and
     * the outcome is passed on as a Handler message.
     */
    void getOrderInfo() {
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog("加载中");

        RequestQueue queue = getQueue();
        StringRequest request = new StringRequest(
                "https://api.store.example/v1/mall/view-om-sale-order.html" +
                        "?access-token=" + token +
                        "&fields=id,documentNum,filingDate,totalAmount" +
                        "&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail," +
                        "wmsShipmentHeader,crmCoupon,omSaleOrderPayment,displayStatus" +
                        "&omSaleOrderHeaderId=" + odrId,
                response -> {
                    // A reply the parser cannot turn into an Order gives null, and that is
                    // reported as GET_ORDER_FAILED instead of a network error.
                    order = JsonAnaly.analyOrderDetail(response);
                    if (order == null) {
                        handler.obtainMessage(GET_ORDER_FAILED).sendToTarget();
                    } else {
                        handler.obtainMessage(GET_ORDER_OK).sendToTarget();
                    }
                },
                error -> handler.obtainMessage(GET_ORDER_ON_ERROR).sendToTarget());
        queue.add(request);
    }

    /**
     * Adds one row per cart item and sums the line totals. For example, prices "12.50" and "3"
     * with counts "2" and "1" give 25.0 + 3.0 = 28.0. A price or count that is not numeric throws
     * NumberFormatException from the parse calls.
     */
    void showGoods() {
        OrderGoodView orderGoodView;
        for (int i = 0; i < idArray.size(); i++) {
            orderGoodView = new OrderGoodView(context);
            orderGoodView.setImage(imgUrlArray.get(i));
            orderGoodView.setName(nameArray.get(i));
            orderGoodView.setPrice(priceArray.get(i));
            orderGoodView.setCount(countArray.get(i));

            odrDtlGoodLayout.addView(orderGoodView);

            double price = Double.parseDouble(priceArray.get(i));
            int count = Integer.parseInt(countArray.get(i));
            total += (double) count * price;
        }
        odrDtlSum.setText("￥" + DataUtil.formatDouble(total));
    }

    /**
     * Asks for the user's default shipping address; a reply that parses to no address is treated
     * as having none, which shows the select prompt.
     */
    void getDefaultAdr() {
        RequestQueue queue = getQueue();
        StringRequest request = new StringRequest(
                "https://api.store.example/v1/mall/view-wms-shipping-address-default.html" +
                        "?access-token=" + token +
                        "&fields=id,address,shippingToName,shippingToPhone,isDefault" +
                        "&expand=sysHatDistrict",
                response -> {
                    address = JsonAnaly.analyAddress(response);
                    if (address == null) {
                        handler.obtainMessage(NO_ADR).sendToTarget();
                    } else {
                        handler.obtainMessage(UPDATE_ADR).sendToTarget();
                    }
                },
                error -> handler.obtainMessage(GET_ADR_ON_ERROR).sendToTarget());
        queue.add(request);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_ADR:
                    updateAdr();
                    dialogUtil.cancelDialog();
                    break;
                case NO_ADR:
                    noAdr();
                    dialogUtil.cancelDialog();
                    break;
                case GET_ORDER_OK:
                    setOrderInfo();
                    dialogUtil.cancelDialog();
                    break;
                case GET_ORDER_FAILED:
                    dialogUtil.cancelDialog();
                    ToastUtil.showShort(context, "获取订单信息失败");
                    break;

                case CREATE_ORDER_FAILED:
                    String errMsg = (String) msg.obj;
                    dialogUtil.cancelDialog();
                    ToastUtil.showShort(context, errMsg);
                    break;
                // The dialog stays open here on purpose: the cart is flushed without waiting, and
                // payOrder runs with the odrId just stored, so the pay reply's PAY_OK or
                // PAY_FAILED closes the dialog.
                case CREATE_ORDER_OK:
                    clearCart();
                    payOrder();
                    break;
                case CREATE_ORDER_ON_ERROR:
                case GET_ADR_ON_ERROR:
                case GET_ORDER_ON_ERROR:
                    dialogUtil.cancelDialog();
                    ToastUtil.showNetError(context);
                    break;

                // Only means the payment SDK was launched; the real outcome comes later from
                // queryPayResult.
                case PAY_OK:
                    dialogUtil.cancelDialog();
                    break;
                case PAY_FAILED:
                case PAY_ON_ERROR:
                    ToastUtil.showShort(context, "创建交易失败");
                    dialogUtil.cancelDialog();
                    break;

                // Re-renders from the freshly returned order; in create mode this switches the
                // screen to the server's status, number and amount.
                case QUERY_OK:
                    ToastUtil.showShort(context, "支付成功");
                    setOrderInfo();
                    dialogUtil.cancelDialog();
                    break;
                case QUERY_FAILED:
                case QUERY_ON_ERROR:
                    dialogUtil.cancelDialog();
                    ToastUtil.showShort(context, "查询支付结果失败");
                    break;
            }
        }
    };

    /**
     * Shows the receiver block and takes addressId from the chosen address, which is what later
     * satisfies the pay check.
     */
    void updateAdr() {
        odrDtlReceiverInfo.setVisibility(View.VISIBLE);
        odrDtlSelectReceiver.setVisibility(View.GONE);
        odrDtlReceiverName.setText(address.getName());
        odrDtlReceiverMobile.setText(address.getMobile());
        odrDtlReceiverAdrCity.setText(address.getSysHatDistrict());
        odrDtlReceiverAdrDtl.setText(address.getAddress());
        addressId = address.getId();
    }

    /**
     * Hides the receiver block and shows the select prompt; the null addressId makes the pay
     * button show "please choose an address".
     */
    void noAdr() {
        odrDtlReceiverInfo.setVisibility(View.GONE);
        odrDtlSelectReceiver.setVisibility(View.VISIBLE);
        addressId = null;
    }

    /**
     * Uses the theme-aware getDrawable from Lollipop on. Bounds are set first because
     * setCompoundDrawables draws with the drawable's current bounds; the icon goes on the left of
     * the pay-way text.
     */
    void setPayWayIcon(int drawableId) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(drawableId);
        } else {
            drawable = getResources().getDrawable(drawableId, null);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            odrDtlPayWay.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Styles the screen from the server's display status, which is compared against string
     * resources. Any status that matches none of unpaid, to be shipped or delivered falls through
     * to the cancelled color with payment hidden.
     */
    void setOrderInfo() {
        odrDtlOdrNo.setVisibility(View.VISIBLE);
        odrDtlOdrNo.setText(getResources().getString(R.string.order) + "：" + order.getDocumentNum());
        odrDtlSum.setText(getResources().getString(R.string.order_amount) + " ￥" + order.getTotalAmount());
        String state = order.getDisplayStatus();
        odrDtlStatus.setText(TextUtils.isEmpty(state) ? "" : state);
        if (getResources().getString(R.string.unpaid).equals(state)) {
            odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.unpaid));
            odrDtlPayment.setVisibility(View.VISIBLE);
            // Unpaid orders keep the pay button live, but hideMore still hides the arrows and the
            // payment-time cue.
            enableClick();
        } else if (getResources().getString(R.string.to_be_shipped).equals(state)) {
            odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.to_be_shipped));
            odrDtlPayment.setVisibility(View.GONE);
            disableClick();
        } else if (getResources().getString(R.string.delivered).equals(state)) {
            odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.delivered));
            odrDtlPayment.setVisibility(View.GONE);
            disableClick();
        } else {
            odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.cancelled));
            odrDtlPayment.setVisibility(View.GONE);
            disableClick();
        }

        // Clears any rows added by showGoods in create mode, so after a payment query the list
        // shows only the server's lines.
        odrDtlGoodLayout.removeAllViews();
        ArrayList<OrderDetail> details = order.getDetails();
        OrderDetail detail;
        for (int i = 0; i < details.size(); i++) {
            detail = details.get(i);
            OrderGoodView orderGoodView = new OrderGoodView(context);
            // Each getter in this chain is dereferenced directly, so every detail line needs a
            // SKU, product and cover.
            orderGoodView.setName(detail.getMallProductSku().getMallProduct().getName());
            orderGoodView.setPrice(DataUtil.formatDouble(detail.getPrice()));
            orderGoodView.setCount(detail.getQuantity());
            orderGoodView.setImage(detail.getMallProductSku().getMallProduct().getCover().getAbsoluteMediaUrl());
            odrDtlGoodLayout.addView(orderGoodView);
        }

        // Only the first shipment header is used. Its id becomes addressId, so an unpaid order can
        // be paid again without picking an address.
        ArrayList<WmsShipmentHeader> shipmentHeaders = order.getWmsShipmentHeaders();
        if (shipmentHeaders != null && shipmentHeaders.size() > 0) {
            odrDtlSelectReceiver.setVisibility(View.GONE);
            WmsShippingAddress address = shipmentHeaders.get(0).getWmsShippingAddress();
            if (address != null) {
                odrDtlReceiverName.setText(shipmentHeaders.get(0).getWmsShippingAddress().getShippingToName());
                odrDtlReceiverMobile.setText(shipmentHeaders.get(0).getWmsShippingAddress().getShippingToPhone());
                odrDtlReceiverAdrCity.setText(shipmentHeaders.get(0).getWmsShippingAddress().getSysHatDistrict());
                odrDtlReceiverAdrDtl.setText(shipmentHeaders.get(0).getWmsShippingAddress().getAddress());
                addressId = shipmentHeaders.get(0).getId();
            }
        }

        // The channel text is shown as-is; only an exact match with the WeChat Pay string selects
        // "10", and anything else, including an empty channel, maps to Alipay "20".
        OmSaleOrderPayment payment = order.getOmSaleOrderPayment();
        odrDtlPayWay.setText(payment.getOmSaleOrderPaymentChannel());
        if (getResources().getString(R.string.we_chat_pay).equals(payment.getOmSaleOrderPaymentChannel())) {
            setPayWayIcon(R.mipmap.wechat_pay);
            payWay = "10";
        } else {
            setPayWayIcon(R.mipmap.alipay);
            payWay = "20";
        }

        // Shows the coupon's formatted discount; an order without a coupon hides the label but
        // keeps its layout space.
        if (order.getCrmCoupon() != null) {
            CrmCoupon coupon = order.getCrmCoupon();
            odrDtlCoupon.setVisibility(View.VISIBLE);
            odrDtlCoupon.setText("￥" + DataUtil.formatDouble(coupon.getDiscount()) + "元代金券");
        } else {
            odrDtlCoupon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the three arrows and the cue layout, marking the rows as not editable.
     */
    void hideMore() {
        odrDtlReceiverMore.setVisibility(View.INVISIBLE);
        odrDtlPayMore.setVisibility(View.INVISIBLE);
        odrDtlCouponMore.setVisibility(View.INVISIBLE);
        odrDtlCueLayout.setVisibility(View.GONE);
    }

    void enableClick() {
        hideMore();
        odrDtlPayment.setVisibility(View.VISIBLE);
        odrDtlPayment.setOnClickListener(this);
    }

    /**
     * Also removes every listener set by setListener, so a shipped, delivered or cancelled order
     * cannot be changed or paid.
     */
    void disableClick() {
        hideMore();
        odrDtlPayment.setVisibility(View.GONE);
        setListener(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back goes through back(), so the caller gets the same result as with the system back
            // key.
            case R.id.commonBack:
                back();
                break;

            case R.id.odrDtlReceiverLayout:
            case R.id.odrDtlReceiverInfo:
            case R.id.odrDtlReceiverMore:
            case R.id.odrDtlReceiverName:
            case R.id.odrDtlReceiverMobile:
            case R.id.odrDtlReceiverAdrDtl:
            case R.id.odrDtlSelectReceiver:
                // The address screen opens in "select" mode; its choice comes back under
                // CHECK_ADR.
                startActivityForResult(
                        new Intent(context, AddressMgrAty.class).putExtra("action",
                                "select"), CHECK_ADR);
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;

            case R.id.odrDtlPayLayout:
            case R.id.odrDtlPayWay:
            case R.id.odrDtlPayMore:
                startActivityForResult(new Intent(context, PayWayAty.class), PAY_WAY);
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;

            case R.id.odrDtlCouponLayout:
            case R.id.odrDtlCoupon:
            case R.id.odrDtlCouponMore:
                startActivityForResult(new Intent(context, CouponAty.class), USE_COUPON);
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;

            // The address is checked before the pay way. Create mode makes the order first and
            // pays once it exists; otherwise payment is requested straight away for the known
            // odrId.
            case R.id.odrDtlPayment:
                if (TextUtils.isEmpty(addressId)) {
                    ToastUtil.showShort(context, "请选择收货地址");
                    return;
                }
                if (TextUtils.isEmpty(payWay)) {
                    ToastUtil.showShort(context, "请选择支付方式");
                    return;
                }
                if ("create".equals(action)) {
                    createOrder();
                } else {
                    dialogUtil.showDialog("准备中，请稍候");
                    payOrder();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PAY_WAY) {
                if (data != null) {
                    String way = data.getStringExtra("way");
                    odrDtlPayWay.setText(way);
                    // Any returned label other than the Alipay string, including null, is treated
                    // as WeChat Pay "10".
                    if (getResources().getString(R.string.ali_pay).equals(way)) {
                        setPayWayIcon(R.mipmap.alipay);
                        payWay = "20";
                    } else {
                        setPayWayIcon(R.mipmap.wechat_pay);
                        payWay = "10";
                    }
                }
            } else if (requestCode == CHECK_ADR) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // The address screen returns a serialized Address; a null one leaves the
                    // current selection and addressId unchanged.
                    address = (Address) bundle.getSerializable("address");
                    if (address != null) {
                        updateAdr();
                    }
                }
            } else if (requestCode == USE_COUPON) {
                // A RESULT_OK with no data hides the coupon label.
                if (data != null) {
                    odrDtlCoupon.setVisibility(View.VISIBLE);
                    couponId = data.getStringExtra("couponId");
                    discount = data.getStringExtra("discount");
                    odrDtlCoupon.setText("￥" + discount);
                } else {
                    odrDtlCoupon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Builds the line items and sends them with addressId and the optional coupon. If the JSON
     * cannot be built, no request is sent and the Handler shows a generic create-order failure.
     * The dialog opened here is closed by the Handler.
     */
    void createOrder() {
        dialogUtil.showDialog("准备中，请稍候");
        RequestQueue queue = getQueue();
        String orderDetail = orderDetail();
        if (orderDetail == null) {
            handler.obtainMessage(CREATE_ORDER_FAILED, "创建订单失败").sendToTarget();
        } else {
            String str = "https://api.store.example/v1/mall/create-om-sale-order.html" +
                    "?access-token=" + token +
                    "&wmsShippingAddressId=" + addressId +
                    "&omSaleOrderDetail=" + orderDetail();
            if (!TextUtils.isEmpty(couponId)) {
                str += "&crmCouponId=" + couponId;
            }
            StringRequest request = new StringRequest(
                    str,
                    response -> {
                        // An empty id means the server refused, and its stated reason is passed as
                        // msg.obj for the CREATE_ORDER_FAILED toast.
                        odrId = JsonAnaly.analyOrderId(response);
                        if (!TextUtils.isEmpty(odrId)) {
                            handler.obtainMessage(CREATE_ORDER_OK).sendToTarget();
                        } else {
                            String errMsg = JsonAnaly.analyFailedReason(response);
                            handler.obtainMessage(CREATE_ORDER_FAILED, errMsg).sendToTarget();
                        }
                    },
                    error -> handler.obtainMessage(CREATE_ORDER_ON_ERROR).sendToTarget());
            queue.add(request);
        }
    }

    /**
     * Returns a JSON array with one object per line holding mallProductSkuId, quantity and price,
     * or null on JSONException. In create mode the values stay strings from the intent: id "a",
     * count "2" and price "9.9" give one element with those three strings.
     */
    String orderDetail() {
        JSONArray arrayDetail = new JSONArray();
        JSONObject object;
        try {
            if ("create".equals(action)) {
                for (int i = 0; i < idArray.size(); i++) {
                    object = new JSONObject();
                    object.put("mallProductSkuId", idArray.get(i));
                    object.put("quantity", countArray.get(i));
                    object.put("price", priceArray.get(i));
                    arrayDetail.put(object);
                }
            } else {
                // For an existing order the values come from the parsed detail lines, so the
                // server's own SKU ids, quantities and prices are sent back.
                ArrayList<OrderDetail> orderDetails = order.getDetails();
                OrderDetail orderDetail;
                for (int i = 0; i < orderDetails.size(); i++) {
                    object = new JSONObject();
                    orderDetail = orderDetails.get(i);
                    object.put("mallProductSkuId", orderDetail.getMallProductSku().getId());
                    object.put("quantity", orderDetail.getQuantity());
                    object.put("price", orderDetail.getPrice());
                    arrayDetail.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return arrayDetail.toString();
    }

    /**
     * Asks the server to start a payment on the selected channel; the reply is read as Alipay
     * order info when payWay is "20" and as WeChat parameters otherwise.
     */
    void payOrder() {
        RequestQueue queue = getQueue();
        StringRequest request = new StringRequest(
                "https://api.store.example/v1/mall/pay-om-sale-order.html" +
                        "?access-token=" + token +
                        "&omSaleOrderPaymentChannelKey=" + payWay +
                        "&omSaleOrderHeaderId=" + odrId,
                response -> {
                    if ("20".equals(payWay)) {
                        String payInfo = JsonAnaly.analyAliPayInfo(response);
                        if (!TextUtils.isEmpty(payInfo)) {
                            // aliPay is called here, and PAY_OK is sent as soon as it returns; the
                            // Alipay listener calls queryPayResult later.
                            aliPay(payInfo);
                            handler.obtainMessage(PAY_OK).sendToTarget();
                        } else {
                            handler.obtainMessage(PAY_FAILED).sendToTarget();
                        }
                    } else {
                        WeChatPay weChatPay = JsonAnaly.analyWeChatPayInfo(response);
                        if (weChatPay != null) {
                            // The "pay" flag is saved before the WeChat app opens, so onResume can
                            // query the result when the user returns.
                            spfUtil = new SharedPreferencesUtil(context);
                            spfUtil.setAction("pay");
                            WeiXinUtil.getInstance().initWXApi(OrderDetailAty.this);
                            WeiXinUtil.getInstance().pay(weChatPay);
                            handler.obtainMessage(PAY_OK).sendToTarget();
                        } else {
                            handler.obtainMessage(PAY_FAILED).sendToTarget();
                        }
                    }
                },
                error -> handler.obtainMessage(PAY_ON_ERROR).sendToTarget());
        queue.add(request);
    }

    /**
     * Empties the server-side cart after an order is created; both the reply and any error are
     * ignored.
     */
    void clearCart() {
        RequestQueue queue = getQueue();
        StringRequest request = new StringRequest(
                "https://api.store.example/v1/cart/flush-cart.html" +
                        "?access-token=" + token,
                response -> {
                },
                error -> {
                });
        queue.add(request);
    }

    /**
     * A success or a pending result both make the server confirm the payment status; a failure
     * only shows a toast and sends no request.
     */
    public void aliPay(String payInfo) {
        AlipayUtil alipay = new AlipayUtil(this, payInfo);
        alipay.setPayListener(new AliPayListener() {
            @Override
            public void paySuccess() {
                queryPayResult();
            }

            @Override
            public void payWaiting() {
                queryPayResult();
            }

            @Override
            public void payFail() {
                ToastUtil.showShort(context, "支付失败");
            }
        });
        alipay.pay();
    }

    void queryPayResult() {
        // Reuses dialogUtil, which onCreate or getOrderInfo has already created, so the caller
        // must be past one of those paths.
        dialogUtil.showDialog("支付结果确认中");
        RequestQueue queue = getQueue();
        // Hits the payment-status endpoint with the same fields and expand list as getOrderInfo,
        // so the same order parser reads the reply.
        StringRequest request = new StringRequest(
                "https://api.store.example/v1/mall/update-om-sale-order-payment-status.html" +
                        "?access-token=" + token +
                        "&omSaleOrderHeaderId=" + odrId +
                        "&fields=id,documentNum,filingDate,totalAmount" +
                        "&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail," +
                        "wmsShipmentHeader,crmCoupon,omSaleOrderPayment,displayStatus",
                response -> {
                    Order result = JsonAnaly.analyOrderDetail(response);
                    // The stored order is replaced only when the reply parses, so a failed query
                    // keeps the previous order on screen.
                    if (result != null) {
                        order = result;
                        handler.obtainMessage(QUERY_OK).sendToTarget();
                    } else {
                        handler.obtainMessage(QUERY_FAILED).sendToTarget();
                    }
                },
                error -> handler.obtainMessage(QUERY_ON_ERROR).sendToTarget());
        queue.add(request);
    }

    @Override
    public void onBackPressed() {
        // back() sets the result and the exit animation before super.onBackPressed finishes the
        // activity.
        back();
        super.onBackPressed();
    }

    /**
     * Always reports RESULT_OK with needClose, so the caller decides from that flag whether to
     * close as well.
     */
    void back() {
        Intent intent = new Intent();
        intent.putExtra("needClose", needClose);
        setResult(RESULT_OK, intent);
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
        finish();
    }
}
