/*
 * Shows the signed-in user's orders as a paged list filtered by status tabs, and lets the user
 * request a return for one order line. onActivityCreated reads the token from the local user store
 * and loads the first tab. Each tab click calls network with that tab's query fragment, and
 * scrolling to the bottom calls loadMore for the next page while isLast is false. Volley callbacks
 * parse the response into dataSource and post numbered messages to handler, which updates the
 * adapter, shows toasts and then cancels the progress dialog. Coming back from the detail screen
 * reloads the current tab, and a return request runs from the adapter callback through refunds to
 * refundsNetWork.
 */
package com.elnerel.jinxiang.user.order.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.order.adapter.OrderListAdp;
import com.elnerel.jinxiang.user.order.bean.Order;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.user.order.json.OrderJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFrm extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    TextView userCOrderUnpaid;//待付款
    TextView userCOrderToBeShipped;//待发货
    TextView userCOrderDelivered;//已发货
    TextView userCOrderCancelled;//已取消
    TextView userCOrderAll;//全部
    ListView userCOrderList;//订单列表
    /**
     * Access token read from the local user store in onActivityCreated; it stays null when no user
     * is stored, and then no list is requested.
     */
    String token;
    RequestQueue queue;
    UserInfoDao userInfoDao;
    /**
     * Holds only the most recently parsed page: network replaces it with page 1, and loadMore
     * replaces it with just the next page, which case 33 hands to adapter.update.
     */
    ArrayList<Order> dataSource;
    OrderListAdp adapter;
    DialogUtil dialogUtil;
    String currentString;
    /**
     * Page number of the last page requested: a successful first page resets it to 1, loadMore
     * increments it before sending, and message 36 rolls it back on failure.
     */
    int currentPage = 1;
    /**
     * Total page count taken from data._meta.pageCount of the first-page response and compared
     * with currentPage after each extra page.
     */
    int pageCount = 0;
    /**
     * Gate for onScroll: while it is true no further page is requested. It is set to true before
     * each loadMore, and set back to false only when more pages remain or after a failed page
     * load.
     */
    boolean isLast = true;
    /**
     * Filter fragment of the selected tab, reused by loadMore and by the reload in onResume.
     */
    String currentStatus = "";
    /**
     * Display status returned by the last successful return request, copied onto the order line.
     */
    String omSaleOrderDetailStatus;
    private FragmentActivity activity;
    private int refundsPosition;
    /**
     * Query fragments appended to the list URL to filter by header status key and payment status
     * key; all is empty, so it adds no filter.
     */
    String unpaid = "&OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]=20&OmSaleOrderHeaderSearch[basePaymentStatusKey]=10";//待付款
    String toBeShipped = "&OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]=20&OmSaleOrderHeaderSearch[basePaymentStatusKey]=20";//待发货
    String delivered = "&OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]=40&OmSaleOrderHeaderSearch[basePaymentStatusKey]=20";//已发货
    String cancelled = "&OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]=90";//已取消
    String all = "";//全部

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_order, null, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        GAUtil.addToGA(activity, R.string.order_fragment);
        // findViews searches the activity's view hierarchy, so it runs only after the fragment's
        // layout exists; setListener then needs those views to be non-null.
        findViews();
        setListener();
        queue = Volley.newRequestQueue(activity);
        userInfoDao = new UserInfoDao(activity);
        // The DAO is opened only for this single read and closed right after.
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        // Without a stored user nothing is loaded and the list stays empty.
        if (userInfo != null) {
            token = userInfo.getToken();
            // Set before the request so that loadMore and onResume reuse the same filter.
            currentStatus = unpaid;
            network(unpaid);
        }
    }

    void findViews() {
        userCOrderUnpaid = (TextView) activity.findViewById(R.id.userCOrderUnpaid);
        userCOrderToBeShipped = (TextView) activity.findViewById(R.id.userCOrderToBeShipped);
        userCOrderDelivered = (TextView) activity.findViewById(R.id.userCOrderDelivered);
        userCOrderCancelled = (TextView) activity.findViewById(R.id.userCOrderCancelled);
        userCOrderAll = (TextView) activity.findViewById(R.id.userCOrderAll);
        userCOrderList = (ListView) activity.findViewById(R.id.userCOrderList);
    }

    void setListener() {
        userCOrderUnpaid.setOnClickListener(this);
        userCOrderToBeShipped.setOnClickListener(this);
        userCOrderDelivered.setOnClickListener(this);
        userCOrderCancelled.setOnClickListener(this);
        userCOrderAll.setOnClickListener(this);
        userCOrderList.setOnItemClickListener(this);
        userCOrderList.setOnScrollListener(this);
    }

    /**
     * Loads page 1 for the given filter. Each call creates a new DialogUtil and shows it, and the
     * handler cancels it when a result message arrives. A null parse result posts 67, an empty
     * list 66, a non-empty list 65, and a transport error 68. For example, pageCount 3 leaves
     * isLast false so scrolling can fetch pages 2 and 3, while pageCount 1 sets it to true.
     */
    void network(String stataus) {
        currentString = stataus;
        dialogUtil = new DialogUtil(activity);
        dialogUtil.showDialog(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        StringRequest request = new StringRequest("https://rest.shop.example/v3/mall/list-om-sale-order.html?access-token=" + token + "&fields=id,documentNum,filingDate,totalAmount" +
                "&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,displayStatus," + stataus + "&per-page=10",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("--------data", response);
                        Log.i("-------data", "https://rest.shop.example/v3/mall/list-om-sale-order.html?access-token=" + "&fields=id,documentNum,filingDate,totalAmount" +
                                "&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,displayStatus" + stataus + "&per-page=20");
                        dataSource = OrderJsonAnaly.analyOdrList(response);
                        if (dataSource == null) {
                            isLast = true;
                            handler.obtainMessage(67).sendToTarget();
                        } else {
                            if (dataSource.size() == 0) {
                                isLast = true;
                                handler.obtainMessage(66).sendToTarget();
                            } else {
                                try {
                                    // If _meta cannot be read, the exception is only printed:
                                    // pageCount, currentPage and isLast keep their earlier values,
                                    // and the list is still shown through message 65.
                                    JSONObject object = new JSONObject(response).getJSONObject("data").getJSONObject("_meta");
                                    pageCount = object.getInt("pageCount");
                                    currentPage = 1;
                                    if (pageCount > 1) {
                                        isLast = false;
                                    } else {
                                        isLast = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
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
        // 20-second timeout and zero retries, so a slow server produces one error callback
        // (message 68) rather than a repeated request.
        int socketTimeout = 20000;//20s
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

    /**
     * Requests the next page by incrementing currentPage first and adding &page= to the URL;
     * per-page stays at 10 to match network. It reuses the DialogUtil created by network, so
     * network must have run first. Results: a null parse posts 35, an empty list 34, a non-empty
     * list 33, and an error 36; on 36 the handler restores currentPage and isLast so scrolling can
     * retry the same page.
     */
    void loadMore(String stataus) {
        currentPage++;
        dialogUtil.showDialog(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        StringRequest request = new StringRequest("https://rest.shop.example/v3/mall/list-om-sale-order.html?access-token=" + token + "&fields=id,documentNum,filingDate,totalAmount" +
                "&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,displayStatus" + stataus + "&per-page=10" + "&page=" + currentPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dataSource = OrderJsonAnaly.analyOdrList(response);
                        if (dataSource == null) {
                            handler.obtainMessage(35).sendToTarget();
                        } else {
                            if (dataSource.size() == 0) {
                                handler.obtainMessage(34).sendToTarget();
                            } else {
                                handler.obtainMessage(33).sendToTarget();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(36).sendToTarget();
            }
        });
        int socketTimeout = 20000;//20s
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

    /**
     * Shows a confirmation dialog with the line item's cover image, name, color and size. Only the
     * confirm button sends the return request, and both buttons dismiss the dialog first.
     */
    void refunds(OrderDetail od) {
        // Final local so the confirm listener can capture it.
        final OrderDetail orderDetail = od;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.refundschoose_view, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView color = (TextView) view.findViewById(R.id.color);
        TextView size = (TextView) view.findViewById(R.id.size);
        View confirm = view.findViewById(R.id.confirm);
        View cancel = view.findViewById(R.id.cancel);
        // Each link of the getProductSku().getProduct().getCover() chain is dereferenced, so a
        // null anywhere throws before the dialog is shown.
        ImageLoader.getInstance().displayImage(od.getProductSku().getProduct().getCover().getAbsoluteMediaUrl(), image);
        name.setText(od.getProductSku().getProduct().getName());
        color.setText(od.getProductSku().getBaseColor());
        size.setText(od.getProductSku().getSize());
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                refundsNetWork(orderDetail);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks the server to create a return for one order line. On an OK body it reads
     * data.omSaleOrderDetailStatus, stores it as the line's display status and clears
     * canBeReturned, then message 81 refreshes the list. A non-OK body posts 82 and a transport
     * error posts 68. No retry policy is set here, so Volley's default applies.
     */
    void refundsNetWork(final OrderDetail orderDetail) {
        StringRequest stringRequest = new StringRequest("https://rest.shop.example/v4/rma/create-rma-return-order.html?access-token=" + token + "&omSaleOrderDetailId="+orderDetail.getId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("--------", response);
                if (BaseJsonAnaly.analyOK(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject json = object.getJSONObject("data");
                        // If this read fails, omSaleOrderDetailStatus keeps the value from an
                        // earlier return, and that value is written to the line below.
                        omSaleOrderDetailStatus = json.getString("omSaleOrderDetailStatus");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posting only queues the message, so the handler runs after this callback
                    // returns, by which point the two setters below have already updated the line
                    // that notifyDataSetChanged redraws.
                    handler.obtainMessage(81).sendToTarget();
                    orderDetail.setDisplayStatus(omSaleOrderDetailStatus);
                    orderDetail.setCanBeReturned(null);
                } else {
                    handler.obtainMessage(82).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Builds a new adapter over the current dataSource and wires its return callback to refunds,
     * dropping the position argument. Message 65 calls it on every successful first-page load, so
     * each tab switch replaces the adapter.
     */
    void initList() {
        adapter = new OrderListAdp(activity, dataSource, new OrderListAdp.RefundsCallBack() {
            @Override
            public void refounds(OrderDetail orderDetail, int position) {
                refunds(orderDetail);
            }
        });
        userCOrderList.setAdapter(adapter);
    }

    /**
     * Keeps the existing adapter when one exists, so an empty result clears the rows on screen
     * instead of leaving the previous tab's orders.
     */
    void updateList() {
        if (adapter != null) {
            adapter.setDataSource(dataSource);
        } else {
            initList();
        }
    }

    /**
     * Highlights the tapped tab and reloads page 1 with its filter; currentStatus is updated so
     * later loadMore and onResume calls use the new filter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userCOrderUnpaid://待付款
                setCheckedView(userCOrderUnpaid, userCOrderToBeShipped, userCOrderDelivered, userCOrderCancelled, userCOrderAll);
                network(unpaid);
                currentStatus = unpaid;
                break;
            case R.id.userCOrderToBeShipped://待发货
                setCheckedView(userCOrderToBeShipped, userCOrderUnpaid, userCOrderDelivered, userCOrderCancelled, userCOrderAll);
                network(toBeShipped);
                currentStatus = toBeShipped;
                break;
            case R.id.userCOrderDelivered://已发货
                setCheckedView(userCOrderDelivered, userCOrderToBeShipped, userCOrderUnpaid, userCOrderCancelled, userCOrderAll);
                network(delivered);
                currentStatus = delivered;
                break;
            case R.id.userCOrderCancelled://已取消
                setCheckedView(userCOrderCancelled, userCOrderDelivered, userCOrderToBeShipped, userCOrderUnpaid, userCOrderAll);
                network(cancelled);
                currentStatus = cancelled;
                break;
            case R.id.userCOrderAll://全部
                setCheckedView(userCOrderAll, userCOrderCancelled, userCOrderDelivered, userCOrderToBeShipped, userCOrderUnpaid);
                network(all);
                currentStatus = all;
                break;
        }
    }

    /**
     * The first argument is the selected tab and turns green at 15sp, the other four turn grey at
     * 14sp. Every caller passes all five tabs, so each click resets every tab.
     */
    void setCheckedView(TextView one, TextView two, TextView three, TextView four, TextView five) {
        one.setTextColor(getResources().getColor(R.color.light_green));
        one.setTextSize(15);
        two.setTextColor(getResources().getColor(R.color.light_grey));
        two.setTextSize(14);
        three.setTextColor(getResources().getColor(R.color.light_grey));
        three.setTextSize(14);
        four.setTextColor(getResources().getColor(R.color.light_grey));
        four.setTextSize(14);
        five.setTextColor(getResources().getColor(R.color.light_grey));
        five.setTextSize(14);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position + 1 keeps the value above zero even for the first row, which is what onResume
        // checks.
        goDetailPosition = position + 1;
        // Reads the order from the adapter's own data source, because dataSource holds only the
        // last loaded page after loadMore.
        Order order = (Order) ((AbsListAdapter) parent.getAdapter()).getDataSource().get(position);
        startActivity(new Intent(activity, OrderDetailAty.class).putExtra("action", "show")
                .putExtra("odrId", order.getId()).putExtra("from", "orderfrm"));
        activity.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
    }

    /**
     * Also runs on first show, but goDetailPosition is -1 then, so only a return from the detail
     * screen reloads page 1 of the current filter.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (goDetailPosition >0) {
            network(currentStatus);
            goDetailPosition = -1;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further requests go out after the fragment is
        // destroyed.
        queue.stop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Fires when the last row is visible, for example first 5 plus visible 5 equals total 10.
     * Setting isLast to true before loadMore keeps the repeated onScroll calls of one fling from
     * requesting the same page twice.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (!isLast) {
                isLast = true;
                loadMore(currentStatus);
            }
        }
    }

    /**
     * Handles the result messages and cancels the progress dialog after each one, whichever case
     * ran.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 68:
                    ToastUtil.showNetError(activity);
                    break;
                case 67:
                    ToastUtil.showShort(activity, "获取订单列表失败");
                    break;
                case 66:
                    // Empties the list and pushes it to the adapter, or builds an adapter over the
                    // empty list if none exists yet.
                    dataSource.clear();
                    updateList();
                    break;
                case 65:
                    initList();
                    break;
                case 35:
                    ToastUtil.showShort(activity, getString(R.string.all_data_has_been_loaded));
                    break;
                case 34:
                    ToastUtil.showShort(activity, getString(R.string.all_data_has_been_loaded));
                    break;
                case 33:
                    adapter.update(dataSource);
                    // For example, with pageCount 3, finishing page 2 re-enables scrolling; after
                    // page 3, isLast stays true.
                    if (pageCount > currentPage) {
                        isLast = false;
                    }
                    break;
                case 36:
                    // Undoes the increment from loadMore so the failed page is requested again on
                    // the next scroll to the bottom.
                    currentPage--;
                    isLast = false;
                    ToastUtil.showNetError(activity);
                    break;
                case 81:
                    ToastUtil.showShort(getContext(), getString(R.string.refundssuccess));
                    adapter.notifyDataSetChanged();
                    break;
                case 82:
                    ToastUtil.showShort(getContext(), getString(R.string.refundsfail));
                    break;
            }
            dialogUtil.cancelDialog();
        }
    };

    /**
     * -1 means no reload is pending; onItemClick sets it to a positive value and onResume resets
     * it.
     */
    int goDetailPosition = -1;
}
