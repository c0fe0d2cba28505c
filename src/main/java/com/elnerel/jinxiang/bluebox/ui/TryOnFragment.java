/*
 * Lets the user choose which items of the current box to keep and pay for. Once views are bound,
 * it requests the current box. A successful parse reaches the handler, which marks every chosen
 * item selected, sets the grid adapter and then requests the discount tiers, whose arrival
 * recomputes the totals. Item taps toggle entries in select and redraw the totals. The pay button
 * turns the selected items into order lines for OrderDetailAty, and the all-back button, after
 * confirmation, posts a return request and asks the host activity to reload. onDestroyView cancels
 * outstanding requests and pending messages.
 */
package com.elnerel.jinxiang.bluebox.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bluebox.adapter.BlueBoxTryOnFra;
import com.elnerel.jinxiang.bluebox.bean.BlueBoxBean;
import com.elnerel.jinxiang.bluebox.json.JsonBlueBox;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.user.order.ui.OrderDetailAty;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class TryOnFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    private RequestQueue queue;
    /**
     * Discount thresholds and their price multipliers as parallel lists, filled in reply order by
     * netWorkPreferentialPrice; entry i of priceValues belongs to entry i of priceKeys.
     */
    ArrayList<Integer> priceKeys = new ArrayList<>();
    ArrayList<Double> priceValues = new ArrayList<>();

    private String token;
    private DialogUtil dialogUtil;
    private TextView payCount;
    private CustomGridView customGridView;
    private BlueBoxBean blueBoxBean;
    private TextView totalPrice;
    private View payLL;
    private BlueBoxTryOnFra adapter;
    /**
     * Positions into getMallBlueBoxDetailStylistChoosed() of the items currently kept, maintained
     * together with each item's select flag; setTotalPrice and goPayAty read only these positions.
     */
    ArrayList<Integer> select = new ArrayList<>();
    private TextView oldPrice;
    private TextView favourable;
    private TextView descriptionPrice;
    private View allback;
    /**
     * True while every item is deselected and the all-back button shows in place of the pay bar.
     */
    boolean isAllBack = false;


    public TryOnFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);
        // The token is read here, before any view exists, because every request URL embeds it.
        getToken();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        payCount = (TextView) view.findViewById(R.id.payCount);
        customGridView = (CustomGridView) view.findViewById(R.id.customGridView);
        totalPrice = (TextView) view.findViewById(R.id.totalPrice);
        oldPrice = (TextView) view.findViewById(R.id.oldPrice);
        favourable = (TextView) view.findViewById(R.id.favourable);
        payLL = view.findViewById(R.id.payLL);
        descriptionPrice = (TextView) view.findViewById(R.id.descriptionPrice);
        allback = view.findViewById(R.id.allback);

        setOnclickLisener();
        // The load starts once the views are bound, since its handler writes into them.
        netWorkCurrent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A filter that accepts every request cancels the whole queue, so Volley delivers no
        // callbacks after the view is gone; removing all handler messages does the same for
        // results already posted.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        handler.removeCallbacksAndMessages(null);
        dialogUtil.cancelDialog();
    }


    void setOnclickLisener() {
        payLL.setOnClickListener(this);
        customGridView.setOnItemClickListener(this);
        allback.setOnClickListener(this);
    }


    void netWorkCurrent() {
        dialogUtil.showDialog(getString(R.string.loading));
        String url = "https://rest.shop.example/v4/mall/current-mall-blue-box.html?access-token=" + token;
        // Logs the endpoint without the token.
        Log.i("--------------", "https://rest.shop.example/v4/mall/current-mall-blue-box.html");
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Null from the parser sends 67 (load-failure toast); a bean sends 65, which
                // starts initGridView.
                blueBoxBean = JsonBlueBox.getBlueBox(s);
                if (blueBoxBean == null) {
                    handler.obtainMessage(67).sendToTarget();
                } else {
                    handler.obtainMessage(65).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        // 10 s timeout, zero retries, backoff multiplier 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Every message first dismisses the loading dialog. 65 builds the grid, 67 and 68 show failure
     * toasts, and 257 recomputes the totals after a discount entry arrives or the discount request fails.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 65:
                    initGridView();
                    break;
                case 66:
                case 67:
                    ToastUtil.showShort(context, getString(R.string.failed_to_load));
                    break;
                case 68:
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                    break;
                case 257:
                    setTotalPrice();
                    break;
            }
        }
    };

    void netWorkPreferentialPrice() {
        String url = "https://rest.shop.example/v3/mall/mall-blue-box-discount-config.html?access-token=" + token;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (BaseJsonAnaly.analyOK(s)) {
                    // strip the fixed response prefix and suffix, leaving the "threshold":rate pairs
                    String data = s.substring(24, s.length() - 2);
                    // Splitting on commas gives one threshold:rate pair per piece.
                    String[] keyValues = data.split(",");
                    try {
                        for (int i = 0; i < keyValues.length; i++) {
                            // Braces turn the pair into a one-key JSON object, so org.json can
                            // read both key and number.
                            String str = "{" + keyValues[i] + "}";
                            JSONObject jsonObject = new JSONObject(str);
                            Iterator iterator = jsonObject.keys();
                            String key = (String) iterator.next();
                            // The key becomes the integer threshold; the value is then read back
                            // through the same key as a double multiplier.
                            int keyInt = Integer.parseInt(key);
                            priceKeys.add(keyInt);
                            priceValues.add(jsonObject.getDouble("" + keyInt));
                            // Sent once per entry, so totals are redrawn after each one using the
                            // tiers read so far.
                            handler.obtainMessage(257).sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Totals are drawn with whatever tiers are already held, then the network-failure
                // toast is shown.
                handler.obtainMessage(257).sendToTarget();
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(stringRequest);

    }

    /**
     * Every chosen item starts selected, so select holds 0..n-1. Totals are not drawn here; they
     * first appear when a discount entry arrives or the discount request fails (257), or an item is tapped.
     */
    void initGridView() {
        descriptionPrice.setText(blueBoxBean.getDescription());
        // Clearing first keeps positions from an earlier load from being counted twice when the
        // box is reloaded.
        select.clear();
        for (int i = 0; i < blueBoxBean.getMallBlueBoxDetailStylistChoosed().size(); i++) {
            select.add(i);
            // Each item's flag mirrors its membership in select; onItemClick relies on both
            // staying in step.
            blueBoxBean.getMallBlueBoxDetailStylistChoosed().get(i).setSelect(true);
        }
        adapter = new BlueBoxTryOnFra(blueBoxBean, context);
        customGridView.setAdapter(adapter);
        // Tiers are fetched only after the grid is set up, since their arrival triggers
        // setTotalPrice, which reads blueBoxBean and select.
        netWorkPreferentialPrice();

    }

    void setTotalPrice() {
        // Shows the count of selected items, e.g. (3).
        payCount.setText("(" + select.size() + ")");
        int total = 0;
        int oldPriceInt = 0;
        BlueBoxDetail blueBoxDetailTemp;
        double priceTemp;
        for (int i = 0; i < select.size(); i++) {
            blueBoxDetailTemp = blueBoxBean.getMallBlueBoxDetailStylistChoosed().get(select.get(i));
            priceTemp = blueBoxDetailTemp.getPrice();
            // The compound assignment narrows to int after each addition, so fractions are dropped
            // as they accumulate: prices 99.9 and 50.5 at quantity 1 give 99, then 149.
            oldPriceInt += priceTemp * getQuantity(blueBoxDetailTemp.getQuantity());
        }

        // The last tier in list order whose threshold the subtotal reaches wins. With keys [300,
        // 500] and a subtotal of 520, index 1 is used; below 300 the index stays -1 and no
        // discount applies.
        int discountIndex = -1;
        for (int i = 0; i < priceKeys.size(); i++) {
            if (oldPriceInt >= priceKeys.get(i)) {
                discountIndex = i;
            }
        }
        if (discountIndex != -1) {
            if (select != null) {
                for (int i = 0; i < select.size(); i++) {
                    blueBoxDetailTemp = blueBoxBean.getMallBlueBoxDetailStylistChoosed().get(select.get(i));
                    priceTemp = blueBoxDetailTemp.getPrice();
                    // Each item's discounted line is truncated to int separately: at rate 0.8,
                    // items priced 320 and 200 give 256 + 160 = 416.
                    total += (int) (priceTemp * priceValues.get(discountIndex) * getQuantity(blueBoxDetailTemp.getQuantity()));
                }
            } else {
                total = oldPriceInt;
            }
        } else {
            total = oldPriceInt;
        }
        totalPrice.setText("  " + getString(R.string.rmb) + total + "  ");
        oldPrice.setText("  " + oldPriceInt + "  ");
        // The saving is the undiscounted subtotal minus the discounted total, 520 - 416 = 104 in
        // the example above.
        String favourableStr = "" + (oldPriceInt - total);
        favourable.setText("优惠" + getString(R.string.rmb) + favourableStr + "  ");

    }

    /**
     * Does nothing when no item is selected. Quantity is read through getQuantity, as in the totals,
     * so a non-numeric quantity counts as 1.
     */
    void goPayAty() {
        if (select != null && select.size() != 0) {
            BlueBoxDetail blueBoxDetailTemp;
            ArrayList<OrderDetail> details = new ArrayList<>();
            for (int i = 0; i < select.size(); i++) {
                blueBoxDetailTemp = blueBoxBean.getMallBlueBoxDetailStylistChoosed().get(select.get(i));
                OrderDetail orderDetail = new OrderDetail();
                // Each selected position becomes one order line holding the item's SKU, unit price
                // and parsed quantity.
                orderDetail.setProductSku(blueBoxDetailTemp.getMallProductSku());
                orderDetail.setPrice(blueBoxDetailTemp.getPrice());
                orderDetail.setQuantity(getQuantity(blueBoxDetailTemp.getQuantity()));
                details.add(orderDetail);
            }

            Intent intent = new Intent(context, OrderDetailAty.class);
            intent.putExtra("action", "create");
            intent.putParcelableArrayListExtra("details", details);
            intent.putExtra("from", "bluebox");
            intent.putExtra("blueboxid", blueBoxBean.getId());
            // The total passed on is the displayed text, currency sign included, not a number.
            intent.putExtra("totalPrice", totalPrice.getText().toString().trim());
            startActivity(intent);
            // The slide animation is applied to the host activity right after the order screen is
            // started.
            getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        }
    }

    void getToken() {
        UserInfoDao userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        token = userInfoDao.getUserInfo().getToken();
        userInfoDao.close();
    }

    void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog =
                builder.setTitle(getString(R.string.questionallback))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                // The dialog is dismissed before the return request, which shows
                                // its own loading dialog.
                                changBlueBox();

                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        })
                        .create();
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.payLL:
                goPayAty();
                break;
            case R.id.allback:
                showDialog();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The grid position indexes the chosen-items list directly.
        BlueBoxDetail blueBoxDetail = blueBoxBean.getMallBlueBoxDetailStylistChoosed().get(i);
        if (blueBoxDetail.isSelect()) {
            blueBoxDetail.setSelect(false);
            // The Integer cast selects remove(Object), which deletes the value i; remove(int)
            // would delete whatever sits at position i instead.
            select.remove((Integer) i);
            // Deselecting the last item swaps the pay bar for the all-back button.
            if (select.size() == 0) {
                allback.setVisibility(View.VISIBLE);
                payLL.setVisibility(View.GONE);
                isAllBack = true;
            }
        } else {
            blueBoxDetail.setSelect(true);
            select.add(i);
            // Reselecting any item after all were deselected restores the pay bar.
            if (isAllBack) {
                allback.setVisibility(View.GONE);
                payLL.setVisibility(View.VISIBLE);
                isAllBack = false;
            }
        }
        // The grid is told its data changed, then totals are recomputed at once for the new
        // selection.
        adapter.notifyDataSetChanged();
        setTotalPrice();
    }

    int getQuantity(String quantity) {
        // Defaults to 1: a null or non-numeric quantity makes parseInt throw and the catch keeps
        // the default, while "3" gives 3.
        int quantityInt = 1;
        try {
            quantityInt = Integer.parseInt(quantity);
        } catch (Exception e) {
        }
        return quantityInt;
    }

    void changBlueBox() {
        dialogUtil.showDialog(getString(R.string.loading));
        // Asks the server to mark the whole box, identified by its id, as returned.
        String url = "https://rest.shop.example/v4/mall/change-mall-blue-box-be-returned.html?access-token=" + token + "&id=" + blueBoxBean.getId();
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dialogUtil.cancelDialog();
                // On success the host activity reloads, which requires the host to be BlueBoxAty;
                // a rejected reply shows the network-failure toast.
                if (BaseJsonAnaly.analyOK(s)) {
                    ((BlueBoxAty) context).netWorkCurrent();
                } else {
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialogUtil.cancelDialog();
                ToastUtil.showShort(context, getString(R.string.network_request_failure));
            }
        });
        queue.add(stringRequest);
    }
}
