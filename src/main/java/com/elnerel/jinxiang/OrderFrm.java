/*
 * Fragment that lists the signed-in user's sale orders, fetched with Volley and filtered by five
 * status tabs. onActivityCreated reads the stored token through UserInfoDao and loads the
 * unfiltered list. Each tab click highlights its label and calls network with that tab's filter
 * fragment appended to the request URL. The response listener stores the parsed list in dataSource
 * and posts a message code to handler, which builds or refreshes the adapter or shows a toast, and
 * always closes the loading dialog opened by network. Clicking a row opens the order detail screen
 * for that order's id.
 */
package com.elnerel.jinxiang;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.adapter.OrderListAdp;
import com.elnerel.jinxiang.bean.Order;
import com.elnerel.jinxiang.bean.UserInfo;
import com.elnerel.jinxiang.dao.UserInfoDao;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.util.DialogUtil;
import com.elnerel.jinxiang.util.ToastUtil;

import java.util.ArrayList;

public class OrderFrm extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    TextView userCOrderUnpaid, userCOrderToBeShipped, userCOrderDelivered, userCOrderCancelled, userCOrderAll;
    ListView userCOrderList;

    /**
     * Each filter is a query-string fragment starting with & that network appends to the end of
     * the URL; all is empty, so that request carries no status filter.
     */
    String unpaid = "&OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]=20&OmSaleOrderHeaderSearch[basePaymentStatusKey]=10";
    String toBeShipped = "&OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]=20&OmSaleOrderHeaderSearch[basePaymentStatusKey]=20";
    String delivered = "&OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]=40&OmSaleOrderHeaderSearch[basePaymentStatusKey]=20";
    String cancelled = "&OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]=90";
    String all = "";

    ArrayList<Order> dataSource;
    OrderListAdp adapter;
    UserInfoDao userInfoDao;
    /**
     * Access token read once from the stored user info; when no user info is stored it stays null
     * and no request is made on creation.
     */
    String token;
    DialogUtil dialogUtil;
    RequestQueue queue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews searches the activity's view tree instead of this returned view, which is why
        // it runs in onActivityCreated, after onCreateView.
        return inflater.inflate(R.layout.fragment_order, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
        userInfoDao = new UserInfoDao(getActivity());
        // The DAO is opened only for this one read and closed right after.
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();

        if (userInfo != null){
            String token = userInfo.getToken();
            this.token = token;
            network(all);
        }
    }

    void findViews(){
        userCOrderUnpaid = (TextView) getActivity().findViewById(R.id.userCOrderUnpaid);
        userCOrderToBeShipped = (TextView) getActivity().findViewById(R.id.userCOrderToBeShipped);
        userCOrderDelivered = (TextView) getActivity().findViewById(R.id.userCOrderDelivered);
        userCOrderCancelled = (TextView) getActivity().findViewById(R.id.userCOrderCancelled);
        userCOrderAll = (TextView) getActivity().findViewById(R.id.userCOrderAll);
        userCOrderList = (ListView) getActivity().findViewById(R.id.userCOrderList);
    }

    void setListener(){
        userCOrderUnpaid.setOnClickListener(this);
        userCOrderToBeShipped.setOnClickListener(this);
        userCOrderDelivered.setOnClickListener(this);
        userCOrderCancelled.setOnClickListener(this);
        userCOrderAll.setOnClickListener(this);
        userCOrderList.setOnItemClickListener(this);
    }

    void network(String stataus){
        // A new dialog is made on each call; handler cancels whichever one was made last.
        dialogUtil = new DialogUtil(getActivity());
        dialogUtil.showDialog("加载中");
        // The queue is created on the first request and reused after that; onDestroy stops it and
        // clears the field.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        // The token and the status filter are joined into the URL; fields and expand name the
        // order data and related records being requested.
        StringRequest request = new StringRequest("https://rest.mall-app.example/v1/mall/list-om-sale-order.html?access-token="
                + token + "&fields=id,documentNum,filingDate,totalAmount" +
                "&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,wmsShipmentHeader,crmCoupon,omSaleOrderPayment,displayStatus"
        + stataus, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("order", response);
                // dataSource is replaced by every response that parses, so onItemClick indexes
                // whichever list arrived last.
                ArrayList<Order> parsed = JsonAnaly.analyOdrList(response);
                // When analyOdrList returns null, code 19 shows a failure toast and dataSource
                // keeps its earlier list; any non-null result, empty or not, becomes the new
                // dataSource.
                if (parsed == null){
                    handler.obtainMessage(19).sendToTarget();
                }else if ((dataSource = parsed).size() == 0){
                    handler.obtainMessage(18).sendToTarget();
                }else {
                    handler.obtainMessage(17).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error posts code 20, which shows the network error toast.
                handler.obtainMessage(20).sendToTarget();
            }
        });

        queue.add(request);
    }

    void initList(){
        // A new adapter is built around the current dataSource each time this runs.
        adapter = new OrderListAdp(getActivity(), dataSource);
        userCOrderList.setAdapter(adapter);

    }

    /**
     * Reuses the adapter when one exists and only swaps its data; otherwise builds one.
     */
    void updateList(){
        if (adapter != null){
            adapter.setDataSource(dataSource);
        }else{
            initList();
        }
    }

    /**
     * Built with the default constructor, so messages run on the looper of the thread that creates
     * this fragment.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Code 17 builds a fresh adapter from the new list, even when one already exists.
                case 17:
                    initList();
                    break;
                // Code 18: dataSource already holds the empty parsed list, and refreshing with it
                // removes rows left from an earlier filter.
                case 18:
                    dataSource.clear();
                    updateList();
                    break;
                case 19:
                    ToastUtil.showShort(getActivity(), "获取订单列表失败");
                    break;
                case 20:
                    ToastUtil.showNetError(getActivity());
                    break;
            }
            // Runs after every code, so the dialog closes on success, an empty list, a parse
            // failure and a network error alike.
            dialogUtil.cancelDialog();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.userCOrderUnpaid:
                // The first argument is highlighted and the other four are reset, so only which
                // label comes first matters.
                setCheckedView(userCOrderUnpaid, userCOrderToBeShipped, userCOrderDelivered, userCOrderCancelled, userCOrderAll);
                network(unpaid);
                break;
            case R.id.userCOrderToBeShipped:
                setCheckedView(userCOrderToBeShipped, userCOrderUnpaid, userCOrderDelivered, userCOrderCancelled, userCOrderAll);
                network(toBeShipped);
                break;
            case R.id.userCOrderDelivered:
                setCheckedView(userCOrderDelivered, userCOrderToBeShipped, userCOrderUnpaid, userCOrderCancelled, userCOrderAll);
                network(delivered);
                break;
            case R.id.userCOrderCancelled:
                setCheckedView(userCOrderCancelled, userCOrderDelivered, userCOrderToBeShipped, userCOrderUnpaid, userCOrderAll);
                network(cancelled);
                break;
            case R.id.userCOrderAll:
                setCheckedView(userCOrderAll, userCOrderCancelled, userCOrderDelivered, userCOrderToBeShipped, userCOrderUnpaid);
                network(all);
                break;
        }
    }

    /**
     * Selected label: light green at 15 sp; each of the others: light grey at 14 sp.
     */
    void setCheckedView(TextView one, TextView two, TextView three, TextView four, TextView five){
        one.setTextColor(getResources().getColor(R.color.light_green));
        one.setTextSize(15f);
        two.setTextColor(getResources().getColor(R.color.light_grey));
        two.setTextSize(14f);
        three.setTextColor(getResources().getColor(R.color.light_grey));
        three.setTextSize(14f);
        four.setTextColor(getResources().getColor(R.color.light_grey));
        four.setTextSize(14f);
        five.setTextColor(getResources().getColor(R.color.light_grey));
        five.setTextSize(14f);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the dataSource from the last parsed response, which is the list the
        // adapter was last given.
        startActivity(new Intent(getActivity(), OrderDetailAty.class).putExtra("action", "show")
                .putExtra("odrId", dataSource.get(position).getId()));
        getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers so no further queued requests run after the
        // fragment is gone.
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }
}
