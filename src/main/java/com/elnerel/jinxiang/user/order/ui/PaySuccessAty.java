/*
 * Shows the screen that follows a payment: order number, payment method, an expected shipping note
 * and a status message. init reads the intent extras and the stored token. When the passed
 * payStatus is not "20" it shows a waiting text and fetches the order, whose payment status key
 * decides whether handler shows the success text or the failure text and view. The shipping-time
 * request runs in every case and fills description from its own callback. Back finishes with
 * RESULT_OK, while the link opens JinJiAty and finishes with RESULT_CANCELED.
 */
package com.elnerel.jinxiang.user.order.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.order.bean.Order;
import com.elnerel.jinxiang.user.order.json.OrderJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessAty extends Activity implements View.OnClickListener {

    private View backImage;
    private TextView payStatus;
    private TextView goJinJi;
    private TextView description;
    private TextView sucessText;//成功提示

    Context context;
    private RequestQueue queue;

    private String token;
    private String orderId;
    private View searchfail;
    private String documentNum;
    private TextView documentNumText;


    /**
     * findViews must run before setLisener and init, because both use the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_pay_success_aty);
        findViews();
        setLisener();
        init();
    }

    void findViews(){
        backImage = findViewById(R.id.backImageView);
        payStatus = (TextView) findViewById(R.id.payStatus);
        goJinJi = (TextView) findViewById(R.id.goJinJi);
        description = (TextView) findViewById(R.id.description);
        sucessText = (TextView) findViewById(R.id.sucessText);
        searchfail = findViewById(R.id.searchfail);
        documentNumText = (TextView) findViewById(R.id.documentNum);
    }

    void setLisener(){
        backImage.setOnClickListener(this);
        goJinJi.setOnClickListener(this);
    }

    void init(){
        queue = Volley.newRequestQueue(context);
        String payway = getIntent().getStringExtra("payway");
        orderId = getIntent().getStringExtra("orderId");
        String pay_status = getIntent().getStringExtra("payStatus");
        documentNum = getIntent().getStringExtra("documentNum");
        documentNumText.setText(getString(R.string.documentnum)+documentNum);
        // Any other payway, including a missing extra, is labeled with the other payment-method
        // string.
        if ("10".equals(payway)) {
            payStatus.setText(getString(R.string.pay_way) + ":" + getString(R.string.we_chat_pay));
        } else {
            payStatus.setText(getString(R.string.pay_way)+":" + getString(R.string.ali_pay));
        }
        goJinJi.setText(Html.fromHtml("<u>"+getString(R.string.go_home_and_see)+"</u>"));
        // Must run before getOrderInfo and netWork, because both put token into the request URL.
        getToken();
        // A missing payStatus extra also takes this branch, so the order is then checked with the
        // server.
        if (!"20".equals(pay_status)) {
            sucessText.setText(getString(R.string.waiting));
            getOrderInfo();
        }
        netWork();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.goJinJi:
                setResult(RESULT_CANCELED);
                startActivity(new Intent(context, JinJiAty.class));
                finish();
                break;
        }
    }

    /**
     * Fetches the expected shipping-time text; on an OK body the data field is shown as a string
     * in description, while errors and parse failures leave description unchanged.
     */
    void netWork(){
        Log.i("-----------", "https://rest.shop.example/v4/mall/expected-sale-order-ship-time.html");
        StringRequest stringRequest = new StringRequest("https://rest.shop.example/v4/mall/expected-sale-order-ship-time.html?access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                boolean isOk = BaseJsonAnaly.analyOK(response);
                if (isOk) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String data = object.getString("data");
                        description.setText(data);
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
        queue.add(stringRequest);
    }

    /**
     * Loads the order by orderId and posts 65 only when it parses and its basePaymentStatusKey
     * equals "20". A null parse or any other key posts 67. A transport error posts 68, which the
     * handler has no case for, so the waiting text stays.
     */
    void getOrderInfo() {
        StringRequest request = new StringRequest("https://rest.shop.example/v3/mall/view-om-sale-order.html?access-token=" + token + "&fields=id,basePaymentStatusKey,documentNum,filingDate,totalAmount," +
                "crmCouponId,mallBlueBoxHeaderId&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,wmsShipmentHeader,crmCoupon," +
                "omSaleOrderPayment,displayStatus,basePaymentStatusKey,giftCard&omSaleOrderHeaderId=" + orderId,
                new Response.Listener<String>() {
                    private Order order;

                    @Override
                    public void onResponse(String response) {
                        Log.i("---------respUrl","https://rest.shop.example/v3/mall/view-om-sale-order.html?access-token=" + "&fields=id,basePaymentStatusKey,documentNum,filingDate,totalAmount," +
                                "crmCouponId,mallBlueBoxHeaderId&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,wmsShipmentHeader,crmCoupon," +
                                "omSaleOrderPayment,displayStatus,basePaymentStatusKey,giftCard&omSaleOrderHeaderId=" + orderId);
                        order = OrderJsonAnaly.analyOrderDetail(response);
                        if (order == null) {
                            handler.obtainMessage(67).sendToTarget();
                        } else {
                            if (!"20".equals(order.getBasePaymentStatusKey())) {
                                handler.obtainMessage(67).sendToTarget();
                            } else {
                                handler.obtainMessage(65).sendToTarget();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(request);
    }

    /**
     * Reads the token through a short-lived DAO; the result of getUserInfo is used without a
     * check, so a stored user must exist here.
     */
    void getToken() {
        UserInfoDao userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        token = userInfo.getToken();
        userInfoDao.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so pending requests are not sent after the activity is
        // gone.
        queue.stop();
    }

    int count = 0;
    /**
     * Message 67 shows the failure text and reveals searchfail, and 65 replaces the waiting text
     * with the success text.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 67:
                    sucessText.setText(getString(R.string.searchfial));
                    searchfail.setVisibility(View.VISIBLE);
                    break;
                case 65:
                    sucessText.setText(getString(R.string.paw_success));
                    break;
            }
        }
    };
}
