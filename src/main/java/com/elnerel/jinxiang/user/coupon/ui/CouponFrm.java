/*
 * Shows the user's coupons under four status tabs (not used, used, expired, all), with buttons
 * that open the code-exchange screen and a web page of usage rules. A tab click sets statusKey and
 * refetches, and onResume refetches the current tab, so the list reloads on every return to the
 * fragment. Volley callbacks post a code to a Handler, which builds or refreshes the adapter, and
 * initList filters coupons by status text before they are shown. The token, statusKey and view
 * fields are set in onActivityCreated, which runs before onResume's first fetch.
 */
package com.elnerel.jinxiang.user.coupon.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.ui.WebViewActivity;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CustomListView;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.coupon.adapter.CouponListAdp;
import com.elnerel.jinxiang.user.coupon.bean.Coupon;
import com.elnerel.jinxiang.user.coupon.json.CouponJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

public class CouponFrm extends Fragment implements View.OnClickListener {

    TextView couponNotUsed, couponUsed, couponExpired, couponAll, couponExchange, couponUseRule;
    CustomListView couponList;
    DialogUtil dialogUtil;
    UserInfoDao userInfoDao;
    /**
     * Set by the tab clicks: "20" for not used, "30" for used, "40" for expired and "90" for all.
     * onActivityCreated starts it at "20" only when a user is stored.
     */
    String statusKey;//未使用，已使用，已过期，全部
    /**
     * Null until the first initList; update() uses it to choose between building a filtered list
     * and replacing the data source.
     */
    CouponListAdp adapter;
    ArrayList<Coupon> coupons;
    RequestQueue queue;
    String token;
    /**
     * INIT_LIST and EXCHANGE_COUPON are both 1 but are never compared with each other: the first
     * is a fetch mode for getCouponList, the second is an activity request code. Any mode other
     * than INIT_LIST, such as REFRESH_LIST, makes the fetch post codes 17 to 19 instead of 1 to 3.
     */
    final int INIT_LIST = 1,REFRESH_LIST = 2,EXCHANGE_COUPON = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Always fetches with INIT_LIST, so a reply with data is rebuilt through initList for the
        // current tab.
        getCouponList(INIT_LIST);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GAUtil.addToGA(getActivity(),R.string.coupon_fragment);

        findViews();
        setListener();
        queue = Volley.newRequestQueue(getActivity());

        userInfoDao = new UserInfoDao(getActivity());
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();

        if (userInfo != null) {
            token = userInfo.getToken();
            statusKey = "20";
        }
    }

    void findViews() {
        // Views are looked up through the activity, so this must run once the fragment's view is
        // attached, as it is in onActivityCreated.
        couponNotUsed = (TextView) getActivity().findViewById(R.id.couponNotUsed);
        couponUsed = (TextView) getActivity().findViewById(R.id.couponUsed);
        couponExpired = (TextView) getActivity().findViewById(R.id.couponExpired);
        couponAll = (TextView) getActivity().findViewById(R.id.couponAll);
        couponList = (CustomListView) getActivity().findViewById(R.id.couponList);
        couponExchange = (TextView) getActivity().findViewById(R.id.couponExchange);
        couponUseRule = (TextView) getActivity().findViewById(R.id.couponUseRule);
    }

    void setListener() {
        couponNotUsed.setOnClickListener(CouponFrm.this);
        couponUsed.setOnClickListener(CouponFrm.this);
        couponExpired.setOnClickListener(CouponFrm.this);
        couponAll.setOnClickListener(CouponFrm.this);
        couponExchange.setOnClickListener(CouponFrm.this);
        couponUseRule.setOnClickListener(CouponFrm.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.couponNotUsed:
                // The first argument gets the selected style; the order of the other three does
                // not change the result.
                setCheckedView(couponNotUsed, couponUsed, couponExpired, couponAll);
                statusKey = "20";
                getCouponList(INIT_LIST);
                break;
            case R.id.couponUsed:
                setCheckedView(couponUsed, couponNotUsed, couponExpired, couponAll);
                statusKey = "30";
                getCouponList(INIT_LIST);
                break;
            case R.id.couponExpired:
                setCheckedView(couponExpired, couponNotUsed, couponUsed, couponAll);
                statusKey = "40";
                getCouponList(INIT_LIST);
                break;
            case R.id.couponAll:
                setCheckedView(couponAll, couponExpired, couponNotUsed, couponUsed);
                statusKey = "90";
                getCouponList(INIT_LIST);
                break;
            case R.id.couponExchange:
                // Started for a result, so onActivityResult receives the exchange screen's reply
                // under EXCHANGE_COUPON.
                startActivityForResult(new Intent(getActivity(), ExchangeCouponAty.class),EXCHANGE_COUPON);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;
            case R.id.couponUseRule:
                startActivity(new Intent(getActivity(), WebViewActivity.class)
                        .putExtra("title", getResources().getString(R.string.coupon_use_rule))
                        .putExtra("url", "http://prd.mall.example/embed/default/coupon-terms.html"));
                getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;
        }
    }

    /**
     * Marks one as selected in green at 15sp and resets the other three to grey at 14sp, with
     * setTextSize taking scaled-pixel units.
     */
    void setCheckedView(TextView one, TextView two, TextView three, TextView four) {
        one.setTextColor(getResources().getColor(R.color.light_green));
        one.setTextSize(15.0f);
        two.setTextColor(getResources().getColor(R.color.light_grey));
        two.setTextSize(14.0f);
        three.setTextColor(getResources().getColor(R.color.light_grey));
        three.setTextSize(14.0f);
        four.setTextColor(getResources().getColor(R.color.light_grey));
        four.setTextSize(14.0f);
    }

    /**
     * 获取代金券列表
     */
    void getCouponList(final int status) {
        Log.i("---------------1", "https://rest.mall.example/v3/profile/list-crm-coupon.html?access-token=" +
                "***" + "&fields=id,name,code,discount,expireTimestamp&expand=crmCouponStatus" + ("90".equals(statusKey) ? "" : "&CrmCouponSearch[crmCouponStatusKey]=" + statusKey) + "&crmCouponStatusKey=" + statusKey);

        // A new dialog is made for each request, and the handler closes it whatever the outcome.
        dialogUtil = new DialogUtil(getActivity());
        dialogUtil.showDialog("正在获取现金券列表,请稍候");
        // The server's search filter takes the tab's statusKey, and the "90" tab (all) sends no
        // filter. statusKey is also appended as a second crmCouponStatusKey parameter. initList
        // still filters the reply by status text.
        StringRequest stringRequest = new StringRequest("https://rest.mall.example/v3/profile/list-crm-coupon.html?access-token=" +
                token + "&fields=id,name,code,discount,expireTimestamp&expand=crmCouponStatus" + ("90".equals(statusKey) ? "" : "&CrmCouponSearch[crmCouponStatusKey]=" + statusKey) + "&crmCouponStatusKey=" + statusKey,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // With INIT_LIST, null, empty and non-empty results post 3, 2 and 1. With
                        // any other mode they post 19, 18 and 17. A transport error posts 4 in
                        // either mode.
                        coupons = CouponJsonAnaly.analyCouponList(s);
                        Log.i("---------xianjinjuan", s);
                        if (coupons == null){
                            if (status == INIT_LIST) {
                                handler.obtainMessage(3).sendToTarget();
                            }else
                                handler.obtainMessage(19).sendToTarget();
                        }else if (coupons.size() == 0) {
                            if (status == INIT_LIST) {
                                handler.obtainMessage(2).sendToTarget();
                            }else
                                handler.obtainMessage(18).sendToTarget();
                        }else {
                            if (status == INIT_LIST) {
                                handler.obtainMessage(1).sendToTarget();
                            }else
                                handler.obtainMessage(17).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(4).sendToTarget();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * 初始化代金券列表
     */
    void initList() {
        // Builds a new list of only the coupons whose status text matches the tab, and "90" copies
        // them all. For example, with statusKey "30" and three coupons whose statuses are not
        // used, used and used, only the two used ones are shown. In the filtered tabs every coupon
        // needs a non-null status text, or equals throws.
        ArrayList<Coupon> list = new ArrayList<>();
        switch (statusKey) {
            case "20"://未使用
                for (int i = 0; i < coupons.size(); i++) {
                    if (coupons.get(i).getCrmCouponStatus().equals("未使用"))
                        list.add(coupons.get(i));
                }
                break;
            case "30"://已使用
                for (int i = 0; i < coupons.size(); i++) {
                    if (coupons.get(i).getCrmCouponStatus().equals("已使用"))
                        list.add(coupons.get(i));
                }
                break;
            case "40"://已过期
                for (int i = 0; i < coupons.size(); i++) {
                    if (coupons.get(i).getCrmCouponStatus().equals("已过期"))
                        list.add(coupons.get(i));
                }
                break;
            case "90"://全部
                list.addAll(coupons);
                break;
        }
        // A new adapter replaces the old one on every call and is kept so that later update()
        // calls reuse it.
        adapter = new CouponListAdp(getActivity(), list);
        couponList.setAdapter(adapter);
    }

    /**
     * Once an adapter exists, the whole coupons list is handed to it as it is, without the status
     * filter that initList applies.
     */
    void update() {
        if (adapter == null){
            initList();
        }else
            adapter.setDataSource(coupons);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 1://获取代金券成功并有数据
                    initList();
                    break;
                case 2://获取代金券成功但无数据
                case 18:
                    // Clearing leaves coupons as an empty non-null list. update() then either
                    // empties the existing adapter, which removes the previous tab's rows, or
                    // builds an empty one through initList.
                    coupons.clear();
                    update();
                    break;
                case 3:
                case 19:
                    ToastUtil.showShort(getActivity(), "获取现金券列表失败");
                    break;
                case 4:
                    ToastUtil.showNetError(getActivity());
                    break;
                case 17:
                    update();
                    break;
            }
            dialogUtil.cancelDialog();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EXCHANGE_COUPON && resultCode == Activity.RESULT_OK && data != null){
            data.getBooleanExtra("exchangeOk",false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the fragment's own queue when the fragment is destroyed.
        queue.stop();
    }
}
