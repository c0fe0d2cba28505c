/*
 * Lets a logged-in user redeem a coupon code typed into one input field. onCreate reads the stored
 * user's token once. Tapping confirm checks the code, shows a progress dialog and sends a Volley
 * GET whose listeners only post messages to the handler. The handler either finishes with
 * RESULT_OK and an "exchangeOk" extra, or shows the server's reason or a network error and stays
 * open; in every case it closes the dialog. Back, by button or system key, finishes with
 * RESULT_CANCELED.
 */
package com.elnerel.jinxiang.user.coupon.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.coupon.json.CouponJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

public class ExchangeCouponAty extends Activity implements View.OnClickListener {

    Context context;
    // 请求
    RequestQueue queue;
    // 用户相关表
    UserInfoDao userInfoDao;
    /**
     * Filled in onCreate from the stored user; left null when no user row is returned.
     */
    String token;
    // view
    View commonBackLayout;
    TextView commonTitle;
    EditText exchangeInput;
    Button exchangeOk;
    // 对话框
    DialogUtil dialogUtil;
    // data
    String strCode;

    /**
     * Bound to the looper of the thread that constructs the activity, so messages posted from the
     * Volley callbacks are handled there. Codes: 65 redeemed, 67 rejected with a reason string in
     * obj, 68 request failed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 65:
                    // 兑换成功，返回结果
                    Intent intent = new Intent();
                    intent.putExtra("exchangeOk", true);
                    // The result is set before finish so the calling activity receives it.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_right_fast,
                            R.anim.slide_out_to_left_fast);
                    break;
                case 67:
                    String errMsg = msg.obj.toString();
                    ToastUtil.showShort(context, errMsg);
                    break;
                case 68:
                    ToastUtil.showNetError(context);
                    break;
            }
            // Runs after every message code, so the dialog opened in exChangeCoupon closes on both
            // success and failure.
            dialogUtil.cancelDialog();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_exchange_coupon);
        GAUtil.addToGA(this, R.string.exchange_coupon_activity);

        findViews();
        setListener();
        // The queue created here is stopped in onDestroy.
        queue = Volley.newRequestQueue(context);

        // 读取已登录用户的token
        userInfoDao = new UserInfoDao(context);
        // The dao is opened just for this one read, then closed; it is not used again.
        userInfoDao.open();
        UserInfo user = userInfoDao.getUserInfo();
        userInfoDao.close();
        if (user != null) {
            token = user.getToken();
        }
    }

    void findViews() {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        exchangeInput = (EditText) findViewById(R.id.exchangeInput);
        exchangeOk = (Button) findViewById(R.id.exchangeOk);
    }

    void setListener() {
        commonBackLayout.setOnClickListener(this);
        exchangeOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBackLayout:
                backNothing();
                break;
            case R.id.exchangeOk:
                // Trimming makes whitespace-only input count as empty, so it is rejected before
                // any dialog or request.
                strCode = exchangeInput.getText().toString().trim();
                if (TextUtils.isEmpty(strCode)) {
                    ToastUtil.showShort(context, R.string.please_enter_the_exchange_code);
                    return;
                }
                exChangeCoupon();
                break;
        }
    }

    void exChangeCoupon() {
        // A fresh dialog helper is made for each attempt; the handler cancels whichever one is
        // current.
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog(getString(R.string.exchanging));
        // The code passes through Uri.encode, so spaces or '&' are percent-escaped and cannot
        // split the query; e.g. "AB C" becomes "AB%20C".
        String url = "https://rest.shop.example/v3/profile/redeem-crm-coupon.html"
                + "?access-token=" + token + "&"
                + "crmCouponChannelCode=" + Uri.encode(strCode);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Both outcomes are forwarded as handler messages rather than touching views here.
                if (CouponJsonAnaly.analyOK(response)) {
                    handler.obtainMessage(65).sendToTarget();
                } else {
                    String errMsg = CouponJsonAnaly.analyFailedReason(response);
                    handler.obtainMessage(67, errMsg)
                            .sendToTarget();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any transport or HTTP error maps to code 68, the generic network toast.
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backNothing();
    }

    void backNothing() {
        setResult(Activity.RESULT_CANCELED);
        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate, ending its dispatcher threads along with the
        // activity.
        queue.stop();
    }

}
