/*
 * Lets the signed-in user pick one coupon and returns its id and discount to the calling screen.
 * On creation it reads the stored user; with a token it requests the coupon list, parses the reply
 * in the Volley callback, and posts a numbered message that the handler turns into the list or a
 * toast. Tapping a row returns that coupon as the result and closes the screen; going back closes
 * it without setting any result.
 */
package com.elnerel.jinxiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.adapter.CouponListAdp;
import com.elnerel.jinxiang.bean.Coupon;
import com.elnerel.jinxiang.bean.UserInfo;
import com.elnerel.jinxiang.dao.UserInfoDao;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.util.DialogUtil;
import com.elnerel.jinxiang.util.ToastUtil;

import java.util.ArrayList;

public class CouponAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    Context context;
    CouponListAdp adapter;

    ImageView commonBack;
    TextView commonTitle;
    ListView couponList;

    UserInfoDao userInfoDao;
    ArrayList<Coupon> coupons;
    DialogUtil dialogUtil;
    String token;

    /**
     * Every message first closes the loading dialog opened in getCouponList; message 17 builds the
     * list, the others show a toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what) {

                case 17:

                    initList();

                    break;

                case 18:

                    ToastUtil.showShort(context, "暂无可用的现金劵");

                    break;

                case 19:

                    ToastUtil.showShort(context, "获取现金劵列表失败");

                    break;

                case 20:

                    ToastUtil.showNetError(context);

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_coupon);

        findViews();
        setListener();

        userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        // With no stored user no request is made, so the dialog never appears and the list stays
        // empty.
        if (userInfo != null) {

            token = userInfo.getToken();
            getCouponList();
        }
    }

    void findViews() {
        commonBack = (ImageView) this.findViewById(R.id.commonBack);
        commonTitle = (TextView) this.findViewById(R.id.commonTitle);

        couponList = (ListView) findViewById(R.id.couponList);
    }

    void setListener() {

        commonBack.setOnClickListener(this);
        couponList.setOnItemClickListener(this);
    }

    void getCouponList() {

        // Created here rather than in onCreate, which is why the handler can only run after this
        // method has been called.
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog("加载中");

        RequestQueue queue = Volley.newRequestQueue(context);
        String url = "https://rest.shop.example/v1/profile/list-crm-coupon.html?access-token=" + token + "&fields=id,name,code,discount,expireTimestamp&expand=crmCouponStatus";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {

                // A null parse result is reported as a failure (19), an empty list as no usable
                // coupons (18), and anything else fills the list (17).
                coupons = JsonAnaly.analyCouponList(s);
                if (coupons == null) {

                    handler.obtainMessage(19).sendToTarget();
                } else if (coupons.size() == 0) {

                    handler.obtainMessage(18).sendToTarget();
                } else {

                    handler.obtainMessage(17).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                handler.obtainMessage(20).sendToTarget();
            }
        });
        queue.add(request);
    }

    void initList() {

        adapter = new CouponListAdp(context, coupons);
        couponList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.commonBack:

                finish();
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The row position indexes the same coupons list that was handed to the adapter, so it
        // identifies the tapped coupon.
        String couponId = coupons.get(i).getId();
        String discount = coupons.get(i).getDiscount();

        Intent intent = new Intent();
        intent.putExtra("couponId", couponId);
        intent.putExtra("discount", discount);
        // The caller gets RESULT_OK with both extras; any other way out of this screen leaves the
        // result at the default RESULT_CANCELED with no data.
        setResult(RESULT_OK, intent);

        finish();

        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
    }

    @Override
    public void onBackPressed() {
        // Back returns no coupon, so the caller should expect a cancelled result here.
        super.onBackPressed();

        finish();

        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
    }

}
