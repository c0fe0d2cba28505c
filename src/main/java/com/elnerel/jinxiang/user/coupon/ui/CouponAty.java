/*
 * Lets the user pick either a cash coupon or a gift card and hands the choice back to the caller
 * through setResult. onCreate reads the stored user's token and loads the coupon list, and two
 * tabs switch between the coupon and goods-card lists, each fetched through a Volley queue. Every
 * network callback posts a message code to a Handler, which closes the loading dialog and installs
 * an adapter only if the tab that asked is still showing. isCoupon, coupons and goodsCardList are
 * shared by the tab clicks, the handler and onItemClick, which reads whichever list matches the
 * current tab.
 */
package com.elnerel.jinxiang.user.coupon.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.elnerel.jinxiang.user.coupon.adapter.CouponListAdp;
import com.elnerel.jinxiang.user.goodscard.adapter.GoodsCardAdp;
import com.elnerel.jinxiang.user.coupon.bean.Coupon;
import com.elnerel.jinxiang.user.coupon.json.CouponJsonAnaly;
import com.elnerel.jinxiang.user.goodscard.bean.GoodsCardBean;
import com.elnerel.jinxiang.user.goodscard.json.GoodsCardJSON;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

public class CouponAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    Context context;
    RequestQueue queue;
    ArrayList<Coupon> coupons; //代金券集合
    private ArrayList<GoodsCardBean> goodsCardList; //好物卡集合
    View commonBackLayout;
    TextView commonTitle;
    ListView couponList;
    /**
     * Access token of the stored user, sent in every request URL; it stays null when no user is
     * stored.
     */
    String token;
    DialogUtil dialogUtil;
    private TextView coupon;
    private TextView goodsCard;
    private View couponView;
    private View goodsCardView;
    private TextView commonRight;
    /**
     * True while the coupon tab is showing. It starts true to match the coupon list that onCreate
     * loads, and it decides which list the handler installs and onItemClick reads.
     */
    Boolean isCoupon = true;
    UserInfoDao userInfoDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_coupon);
        GAUtil.addToGA(CouponAty.this, R.string.coupon_activity);
        findViews();
        setListener();

        // The DAO is opened only for this single read and closed right after it.
        userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();

        // The queue must exist before getCouponList adds its request below.
        queue = Volley.newRequestQueue(context);
        commonTitle.setText(getString(R.string.use_coupon));
        // Without a stored user no request is sent and the list stays empty.
        if (userInfo != null) {
            token = userInfo.getToken();
            getCouponList();
        }
    }

    void findViews() {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        couponList = (ListView) findViewById(R.id.couponList);
        coupon = (TextView) findViewById(R.id.coupon);
        goodsCard = (TextView) findViewById(R.id.goodsCard);
        couponView = findViewById(R.id.couponView);
        goodsCardView = findViewById(R.id.goodsCardView);
        commonRight = (TextView) findViewById(R.id.commonRight);
    }

    void setListener() {
        commonBackLayout.setOnClickListener(CouponAty.this);
        couponList.setOnItemClickListener(CouponAty.this);
        coupon.setOnClickListener(CouponAty.this);
        goodsCard.setOnClickListener(CouponAty.this);
        commonRight.setVisibility(View.VISIBLE);
        commonRight.setOnClickListener(CouponAty.this);
        commonRight.setText(getString(R.string.getcoupon));
        commonRight.setTextColor(getResources().getColor(R.color.light_green));
    }

    /**
     * Coming back from another activity, such as the exchange screen opened by the right title
     * button, reloads coupons. On the goods-card tab the handler leaves the shown list alone,
     * because isCoupon is false.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getCouponList();
    }

    /**
     * 获取代金券列表
     */
    void getCouponList() {
        // A new dialog is made for each coupon request and kept in dialogUtil, which the handler
        // closes when any reply arrives.
        dialogUtil = new DialogUtil(CouponAty.this);
        dialogUtil.showDialog("加载中");
        // The filter asks only for status key 20, the key CouponFrm uses for its not-used tab, and
        // crmCouponStatus is expanded so each item carries its status text.
        StringRequest stringRequest = new StringRequest("https://rest.mall.example/v3/profile/list-crm-coupon.html?access-token=" +
                token + "&fields=id,name,code,discount,expireTimestamp&expand=crmCouponStatus&CrmCouponSearch[crmCouponStatusKey]=20",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // An unreadable reply (null) posts 67, an empty list posts 66, which shows
                        // a no-usable-coupon toast, and a non-empty list posts 65.
                        coupons = CouponJsonAnaly.analyCouponList(s);
                        Log.i("-------","https://rest.mall.example/v3/profile/list-crm-coupon.html?access-token=" +
                                "***" + "&fields=id,name,code,discount,expireTimestamp&expand=crmCouponStatus&CrmCouponSearch[crmCouponStatusKey]=20");
                        if (coupons == null) {
                            handler.obtainMessage(67).sendToTarget();
                        } else if (coupons.size() == 0) {
                            handler.obtainMessage(66).sendToTarget();
                            //暂无可用的现金劵
                        } else
                            handler.obtainMessage(65).sendToTarget();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport errors from both requests post 68, which only shows a network-error
                // toast.
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * 获取赠品卡列表
     */
    void getGoodsCardList() {
        // No dialog is created for this request; the handler's cancelDialog call acts on the one
        // kept from the last coupon request.
        StringRequest stringRequest = new StringRequest(
                "https://rest.mall.example/v5/profile/list-gift-card.html?access-token=" +
                        token + "&fields=id,cardNo,cardAmount,cardBalance&expand=expireDate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        goodsCardList = GoodsCardJSON.getGoodsCardList(s);
                        // A null or empty result posts 3, which matches no handler case, so its
                        // only effect is closing the dialog.
                        if (goodsCardList != null && goodsCardList.size() > 0) {
                            handler.obtainMessage(1).sendToTarget();
                        } else {
                            handler.obtainMessage(3).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * 初始化代金券/好物卡列表
     */
    void initList(boolean isCoupon) {
        // Each adapter wraps the shared list itself, so a row position in onItemClick indexes the
        // same list the rows were drawn from.
        if (isCoupon){
            couponList.setAdapter(new CouponListAdp(context, coupons));
        }else {
            couponList.setAdapter(new GoodsCardAdp(goodsCardList, context));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBackLayout:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_left_fast);
                break;
            case R.id.commonRight:
                startActivity(new Intent(context, ExchangeCouponAty.class));
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;
            case R.id.coupon:
                // Clicking the tab that is already selected does nothing. Switching tabs clears
                // the adapter before the new request, so no rows from the other list are shown
                // while onItemClick would already read the new tab's list.
                if (!isCoupon) {
                    couponView.setVisibility(View.VISIBLE);
                    goodsCardView.setVisibility(View.GONE);
                    isCoupon = true;
                    couponList.setAdapter(null);
                    getCouponList();
                    coupon.setTextColor(this.getResources().getColor(R.color.light_green));
                    goodsCard.setTextColor(this.getResources().getColor(R.color.black_text));
                }
                break;
            case R.id.goodsCard:
                if (isCoupon) {
                    couponView.setVisibility(View.GONE);
                    goodsCardView.setVisibility(View.VISIBLE);
                    isCoupon = false;
                    couponList.setAdapter(null);
                    getGoodsCardList();
                    coupon.setTextColor(this.getResources().getColor(R.color.black_text));
                    goodsCard.setTextColor(this.getResources().getColor(R.color.light_green));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Leaving by the back key uses the slide-out-to-the-right transition, the same one used
        // when an item is picked.
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatching once the activity is destroyed.
        queue.stop();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply code closes the loading dialog first, including codes that have no case
            // below.
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 1:
                    if (!isCoupon) initList(false);
                    break;
                case 65:
                    if (isCoupon) initList(true);
                    break;
                case 66:
                    // The list is cleared only if the coupon tab is still showing; the toast
                    // appears either way.
                    if (isCoupon) couponList.setAdapter(null);
                    ToastUtil.showShort(context, "暂无可用的现金劵");
                    break;
                case 67:
                    if (isCoupon) couponList.setAdapter(null);
                    ToastUtil.showShort(context, "获取现金劵列表失败");
                    break;
                case 68:
                    ToastUtil.showNetError(context);
                    break;
            }
        }
    };

    /**
     * Sends the tapped item back with "from" set to "coupon" or "card", so the caller knows which
     * keys to read. Tapping the third coupon row returns coupons.get(2)'s id and discount. A
     * goods-card row returns its id under "cardNo" and its balance.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String cardNo;
        String couponId;
        String cardBalance;
        String discount;
        Intent intent = new Intent();
        if (isCoupon) {
            couponId = coupons.get(position).getId();//代金券id
            discount = coupons.get(position).getDiscount();//代金券面额
            intent.putExtra("couponId", couponId);
            intent.putExtra("discount", discount);
            intent.putExtra("from", "coupon");
        } else {
            GoodsCardBean goodsCardBean = goodsCardList.get(position);
            cardNo = goodsCardBean.getId();//卡号
            cardBalance = goodsCardBean.getCardBalance();
            intent.putExtra("cardNo", cardNo);
            intent.putExtra("cardBalance", cardBalance);
            intent.putExtra("from", "card");
        }
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }
}
