/*
 * Shows the current blue box with its pickup details, two item grids and customer-service contact
 * text. After the view exists, it reads the access token from the local user database and sends
 * two GET requests on one Volley queue: one for the current box and one for the contact config.
 * The box response is parsed into blueBoxBean and reported to the handler as a message code. Code
 * 65 fills the views, while 67 and 68 show a toast, and every message first dismisses the loading
 * dialog opened by netWorkCurrent. The queue is stopped when the fragment is destroyed.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bluebox.adapter.WaitingSendBackAdp;
import com.elnerel.jinxiang.bluebox.bean.BlueBoxBean;
import com.elnerel.jinxiang.bluebox.json.JsonBlueBox;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitingReceiveFragment extends Fragment {


    private Context context;
    private RequestQueue queue;
    private String token;
    private DialogUtil dialogUtil;
    /**
     * Set by the box response listener before it posts a message, so initViews finds it non-null
     * whenever code 65 is handled.
     */
    private BlueBoxBean blueBoxBean;

    private TextView desc;
    private TextView tel;
    private TextView workingHours;
    private TextView weixin;

    private TextView description;

    private TextView receiveAddress;
    private TextView receivePho;
    private TextView receiveTime;

    private CustomGridView waitingBackGridView;
    private CustomGridView hasBuyGridView;

    private ScrollView scrollView;

    private View waitingBackText;
    private View hasBuyText;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. The box listener posts its codes here after storing the parsed bean.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Sits before the switch, so the dialog closes for every code, including ones the
            // switch does not handle.
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 65: {
                    initViews();
                    break;
                }


                case 67: {
                    ToastUtil.showShort(context, context.getString(R.string.failed_to_load));
                    break;
                }

                case 68: {
                    ToastUtil.showShort(context, context.getString(R.string.network_request_failure));
                    break;
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_waiting_receive,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before init, because the responses of the requests started there
        // write into them.
        findViews(view);
        init();
    }

    void findViews(View view){


        desc = (TextView)view.findViewById(R.id.desc);
        tel = (TextView)view.findViewById(R.id.tel);
        workingHours = (TextView)view.findViewById(R.id.workingHours);
        weixin = (TextView)view.findViewById(R.id.weixin);

        description = (TextView)view.findViewById(R.id.description);
        receiveAddress = (TextView)view.findViewById(R.id.receiveAddress);
        receivePho = (TextView)view.findViewById(R.id.receivePho);
        receiveTime = (TextView)view.findViewById(R.id.receiveTime);

        waitingBackGridView = (CustomGridView)view.findViewById(R.id.waitingBackGridView);
        hasBuyGridView = (CustomGridView)view.findViewById(R.id.hasBuyGridView);

        scrollView = (ScrollView)view.findViewById(R.id.scrollView);

        waitingBackText = view.findViewById(R.id.waitingBackText);
        hasBuyText = view.findViewById(R.id.hasBuyText);
    }

    void init(){

        // context is assigned first because the DAO, the queue and the dialog below all need it.
        context = getContext();
        getToken();
        // Keeps an existing queue when the view is recreated, so one queue serves the fragment
        // until onDestroy stops it.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        // Must exist before netWorkCurrent, which shows the dialog right away.
        dialogUtil = new DialogUtil(context);
        netWorkCurrent();
        // This request does not touch the dialog, so only the box response, through the handler,
        // closes it.
        getCustomerDes();

    }

    void initViews(){
        // Pickup contact and phone are joined by one space, as are date and time. A null part is
        // shown as the text null, because string concatenation turns null into that word.
        description.setText(blueBoxBean.getDescription());
        receiveAddress.setText(blueBoxBean.getPickupAddress());
        receivePho.setText(blueBoxBean.getPickupContacts() + " " +blueBoxBean.getPickupPhone());
        receiveTime.setText(blueBoxBean.getPickupDate() +" " + blueBoxBean.getPickupTime());


        // A null or empty list hides the section header and sets no adapter on the grid; the
        // bought-items section below follows the same rule.
        if (blueBoxBean.getMallBlueBoxDetailNotReturn()!=null&&blueBoxBean.getMallBlueBoxDetailNotReturn().size()>0){
            waitingBackGridView.setAdapter(new WaitingSendBackAdp(
                    blueBoxBean.getMallBlueBoxDetailNotReturn(),context,false
            ));

        }else {
            waitingBackText.setVisibility(View.GONE);

        }

        if (blueBoxBean.getMallBlueBoxDetailHasBuy()!=null&&blueBoxBean.getMallBlueBoxDetailHasBuy().size()>0){
            hasBuyGridView.setAdapter(new WaitingSendBackAdp(
                    blueBoxBean.getMallBlueBoxDetailHasBuy(),context,false
            ));

        }else {
            hasBuyText.setVisibility(View.GONE);
        }

        // Posted rather than called directly, so the scroll runs after the layout triggered by the
        // new text and adapters and leaves the page at its top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0,0);
            }
        });
    }

    void netWorkCurrent(){
        dialogUtil.showDialog(getString(R.string.loading));
        // The token is appended to the query string as is, without URL encoding.
        StringRequest request = new StringRequest("https://rest.shop.example/v4/mall/current-mall-blue-box.html?access-token="+token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A null result from the parser is reported as code 67, and any other result as
                // 65.
                blueBoxBean = JsonBlueBox.getBlueBox(response);
                if (blueBoxBean==null){
                    handler.obtainMessage(67).sendToTarget();
                }else {
                    handler.obtainMessage(65).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any Volley error, including the 10-second timeout set below, becomes code 68.
                handler.obtainMessage(68).sendToTarget();
            }
        });

        //Volley的超时重发机制,第二个参数指定Volley超时失败后重发的次数，设置0即不重发
        request.setRetryPolicy(new DefaultRetryPolicy(10000,0,1.0f));
        queue.add(request);
    }

    /**
     * Fills the four contact fields only when BaseJsonAnaly.analyOK accepts the body. Otherwise,
     * and on any network error, they keep whatever text the layout gave them.
     */
    void getCustomerDes(){
        StringRequest request = new StringRequest(
                "https://rest.shop.example/v4/mall/mall-blue-box-config.html?access-token="+token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (BaseJsonAnaly.analyOK(response)){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject customerService = data.getJSONObject("customerService");

                                // Fields are set in order, so a missing key throws after the
                                // earlier fields are already updated and leaves the rest
                                // unchanged.
                                desc.setText(customerService.getString("desc"));
                                tel.setText(customerService.getString("tel"));
                                workingHours.setText(customerService.getString("workingHours"));
                                weixin.setText(customerService.getString("weixin"));

                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );

        queue.add(request);
    }

    /**
     * Opens the user DAO only for this read and closes it right after. getUserInfo must return a
     * non-null record, since getToken is called on it directly.
     */
    void getToken(){
        UserInfoDao userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        token = userInfoDao.getUserInfo().getToken();
        userInfoDao.close();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's cache and network dispatchers, so it processes no further requests.
        queue.stop();
    }
}
