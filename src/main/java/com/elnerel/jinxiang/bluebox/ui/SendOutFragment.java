/*
 * Shows the user's current box on the send-out screen. It reads the login token, then sends two
 * requests: one for the current box and one for the customer-service configuration. The box reply
 * is parsed on the Volley callback into blueBoxBean and reported to the handler as a message code.
 * The handler dismisses the loading dialog and, on success, fills the description, web view and
 * grid. Once the box has loaded, the tryon view posts a receipt change for it and, on success,
 * asks the host activity to reload.
 */
package com.elnerel.jinxiang.bluebox.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bluebox.adapter.BlueBoxSendOutAdp;
import com.elnerel.jinxiang.bluebox.bean.BlueBoxBean;
import com.elnerel.jinxiang.bluebox.json.JsonBlueBox;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOutFragment extends Fragment {
    private Context context;

    /**
     * Login token read once in getToken; every request URL here embeds it, so it must be set
     * before any request is built.
     */
    private String token;
    private RequestQueue queue;
    private DialogUtil dialogUtil;
    private WebView webview;
    private CustomGridView customGridView;
    private View tryon;
    /**
     * Box parsed from the current-box reply. It stays null until a parse succeeds and is shared by
     * the handler path and the tryon click.
     */
    private BlueBoxBean blueBoxBean;
    private ScrollView scrollView;
    private TextView desc;
    private TextView tel;
    private TextView workingHours;
    private TextView weixin;
    private TextView description;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        dialogUtil = new DialogUtil(context);
        // One request queue per fragment; onDestroy stops it.
        queue = Volley.newRequestQueue(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_send_out, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first because the reply callbacks write into them, and the token is read
        // before the two requests because both URLs embed it.
        findViews(view);
        getToken();
        netWorkCurrent();
        getCustomerDes();
    }

    void findViews(View view) {
        webview = (WebView) view.findViewById(R.id.webView);
        desc = (TextView) view.findViewById(R.id.desc);
        tel = (TextView) view.findViewById(R.id.tel);
        workingHours = (TextView) view.findViewById(R.id.workingHours);
        weixin = (TextView) view.findViewById(R.id.weixin);
        description = (TextView) view.findViewById(R.id.description);
        customGridView = (CustomGridView) view.findViewById(R.id.customGridView);
        tryon = view.findViewById(R.id.tryon);
        tryon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until the current box has loaded. Before the response, or after
                // a failed load, blueBoxBean is null.
                if (blueBoxBean != null) {
                    chageBluebox();
                }
            }
        });
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
    }

    void getCustomerDes() {
        dialogUtil.showDialog(getString(R.string.loading));
        // The reply fills the four customer-service texts directly on the main thread, without
        // going through the handler.
        String url = "https://rest.shop.example/v4/mall/mall-blue-box-config.html?access-token=" + token;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Only a reply that passes analyOK is parsed; any other reply, or a network error,
                // leaves the texts as inflated.
                if (BaseJsonAnaly.analyOK(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        jsonObject = jsonObject.getJSONObject("data");
                        // Fields sit under data.customerService. org.json getString throws for a
                        // missing key, so the first absent field stops the ones after it from
                        // being set.
                        JSONObject customerServiceObject = jsonObject.getJSONObject("customerService");
                        desc.setText(customerServiceObject.getString("desc"));
                        tel.setText(customerServiceObject.getString("tel"));
                        workingHours.setText(customerServiceObject.getString("workingHours"));
                        weixin.setText(customerServiceObject.getString("weixin"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(stringRequest);
    }

    void netWorkCurrent() {
        dialogUtil.showDialog(getString(R.string.loading));
        String url = "https://rest.shop.example/v4/mall/current-mall-blue-box.html?access-token=" + token;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Null from the parser means an unusable reply: code 67 gives the load-failure
                // toast, and 65 builds the view.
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
        // 10 s timeout with zero retries, so a slow network fails once and posts 68 instead of
        // resending.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(stringRequest);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message first dismisses the loading dialog.
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 65:
                    initView();
                    break;
                case 66:
                case 67:
                    ToastUtil.showShort(context, context.getString(R.string.failed_to_load));
                    break;
                case 68:
                    ToastUtil.showShort(context, context.getString(R.string.network_request_failure));
                    break;
            }
        }
    };

    void initView() {
        description.setText(blueBoxBean.getDescription());
        // The web view loads the shipment link carried by the box.
        webview.loadUrl(blueBoxBean.getWmsShipmentLink());
        customGridView.setAdapter(new BlueBoxSendOutAdp(context, blueBoxBean));
        // Posting defers the scroll until after the pending layout of the new content, so the
        // screen is left at its top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    void getToken() {
        UserInfoDao userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        // Expects a stored user record; the DAO is opened only for this read and closed right
        // after.
        token = userInfoDao.getUserInfo().getToken();
        userInfoDao.close();
    }

    void chageBluebox() {
        // Sends the loaded box's id with the token; the click guard ensures blueBoxBean is set
        // when this runs.
        String url = "https://rest.shop.example/v4/mall/change-mall-blue-box-receipt.html?access-token=" + token + "&id=" + blueBoxBean.getId();
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // On success the host activity reloads, and the cast requires this fragment to be
                // hosted by BlueBoxAty. Failed or rejected replies are ignored.
                if (BaseJsonAnaly.analyOK(s)) {
                    ((BlueBoxAty)context).netWorkCurrent();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatch threads, so requests still pending when the
        // fragment is destroyed are not processed further.
        queue.stop();
    }

}
