/*
 * Shows the current blue box with its item grids and a button that opens SendBackAty for it.
 * onCreate builds the context, the Volley queue and the loading dialog. onViewCreated then binds
 * views, reads the access token from the local user database and sends the contact-config request
 * and then the current-box request. The box response stores the parsed bean and posts a code to
 * the handler, which dismisses the dialog for every code but updates views only for 65. The
 * send-back button does nothing until that bean has been stored.
 */
package com.elnerel.jinxiang.bluebox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elnerel.jinxiang.common.view.CustomGridView;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitingSendBackFragment extends Fragment{

    private Context context;
    private RequestQueue queue;
    private String token;
    private DialogUtil dialogUtil;
    /**
     * Null until the box response arrives; both the send-back click and initView depend on it.
     */
    private BlueBoxBean blueBoxBean;
    private CustomGridView customGridView;
    private CustomGridView customGridViewHasBuy;


    private TextView desc;
    private TextView tel;
    private TextView workingHours;
    private TextView weixin;

    private TextView description;
    private View sendBack;
    private View waitingBack;
    private View hasBuyText;


    /**
     * Code 65 fills the views. Codes 67 and 68, posted on a null parse or a network error, only
     * close the dialog here and show no toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 65: {
                    initView();
                    break;
                }

            }
        }

        // Declared inside the handler but reads the fragment's fields. The not-returned grid gets
        // adapter flag false and the bought grid gets true, and a null or empty list hides that
        // section's header instead.
        private void initView() {
            description.setText(blueBoxBean.getDescription());
            if (blueBoxBean.getMallBlueBoxDetailNotReturn()!=null&&blueBoxBean.getMallBlueBoxDetailNotReturn().size()>0) {
                customGridView.setAdapter(new WaitingSendBackAdp(
                        blueBoxBean.getMallBlueBoxDetailNotReturn(), context, false
                ));
            }else {
                waitingBack.setVisibility(View.GONE);
            }

            if (blueBoxBean.getMallBlueBoxDetailHasBuy()!=null&&blueBoxBean.getMallBlueBoxDetailHasBuy().size()>0) {
                customGridViewHasBuy.setAdapter(new WaitingSendBackAdp(
                        blueBoxBean.getMallBlueBoxDetailHasBuy(), context, true
                ));
            }else {
                hasBuyText.setVisibility(View.GONE);
            }



        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so the queue and dialog outlive view
        // recreation and are ready when onViewCreated sends requests.
        context = getContext();
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatchers before the fragment's own teardown runs.
        queue.stop();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waiting_send_back,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // The token must be read before either request, since both URLs embed it.
        getToken();
        // The config request is sent first. Each request opens the loading dialog, but only the
        // box response leads to a handler message that closes it.
        getCustomerDes();
        netWorkCurrent();
    }

    void findViews(View view){

        desc = (TextView)view.findViewById(R.id.desc);
        tel = (TextView)view.findViewById(R.id.tel);
        workingHours = (TextView)view.findViewById(R.id.workingHours);
        weixin = (TextView)view.findViewById(R.id.weixin);

        description = (TextView) view.findViewById(R.id.description);
        customGridView =(CustomGridView)view.findViewById(R.id.customGridView);
        customGridViewHasBuy = (CustomGridView)view.findViewById(R.id.customGridViewHasBuy);
        sendBack = view.findViewById(R.id.sendBack);
        // Clicks before a successful load are ignored, because blueBoxBean is still null.
        sendBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (blueBoxBean!=null){
                    // Passes the box id and its default shipping address as extras named id and
                    // address.
                    startActivity(new Intent(context,SendBackAty.class)
                            .putExtra("id",blueBoxBean.getId())
                            .putExtra("address",blueBoxBean.getDefaultWmsShippingAddress()));
                    // Called right after startActivity, so the fast slide animation applies to
                    // this transition.
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
                }
            }
        });

        waitingBack = view.findViewById(R.id.waitingBackText);
        hasBuyText = view.findViewById(R.id.hasBuyText);

    }

    void getCustomerDes(){
        // This request's listeners do not dismiss the dialog; the handler does once the box
        // response arrives.
        dialogUtil.showDialog(getString(R.string.loading));
        StringRequest request = new StringRequest(
                "https://rest.shop.example/v4/mall/mall-blue-box-config.html?access-token="+token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Only a body accepted by BaseJsonAnaly.analyOK is parsed. A missing key
                        // stops at that field and leaves the earlier fields already set.
                        if (BaseJsonAnaly.analyOK(response)){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject customerService = data.getJSONObject("customerService");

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

    void netWorkCurrent(){
        dialogUtil.showDialog(getString(R.string.loading));
        // The token is appended to the query string as is, without URL encoding.
        StringRequest request = new StringRequest("https://rest.shop.example/v4/mall/current-mall-blue-box.html?access-token="+token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Stored before posting, so initView reads this bean. A null parse posts 67, and
                // any Volley error, including the 10-second timeout, posts 68.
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

                handler.obtainMessage(68).sendToTarget();
            }
        });

        //Volley的超时重发机制,第二个参数指定Volley超时失败后重发的次数，设置0即不重发
        request.setRetryPolicy(new DefaultRetryPolicy(10000,0,1.0f));
        queue.add(request);
    }

    /**
     * Opens the user DAO for one read and closes it. getUserInfo must return a non-null record,
     * since getToken is called on it directly.
     */
    void getToken(){
        UserInfoDao userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        token = userInfoDao.getUserInfo().getToken();
        userInfoDao.close();
    }


}
