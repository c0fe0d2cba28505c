/*
 * Shows the current blue box's description and its items in one grid that BlueBoxSendOutAdp builds
 * from the whole bean. onCreate prepares the context, the Volley queue and the loading dialog.
 * onViewCreated binds views, reads the access token from the local user database and sends the
 * contact-config and current-box requests. The box response stores the parsed bean and posts a
 * code that the handler maps to the grid update or a failure toast. onDestroy cancels requests,
 * stops the queue, drops pending handler messages and closes the dialog, so no queued response or
 * message is handled after destruction.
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
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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

public class WaitingSendOutFragment extends Fragment {

    private Context context;
    private RequestQueue queue;
    private String token;
    private DialogUtil dialogUtil;
    private CustomGridView customGridView;


    private TextView desc;
    private TextView tel;
    private TextView workingHours;
    private TextView weixin;

    private TextView description;
    private BlueBoxBean blueBoxBean;

    /**
     * Dismisses the dialog for every code. Code 65 fills the views, 66 and 67 share the
     * load-failure toast, and 68 shows the network-failure toast.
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
                case 66:
                case 67: {
                    ToastUtil.showShort(context, getString(R.string.failed_to_load));
                    break;
                }

                case 68: {
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                    break;
                }
            }
        }

        // The adapter gets the whole bean rather than one list, so what the grid shows is decided
        // inside BlueBoxSendOutAdp.
        private void initView() {
            description.setText(blueBoxBean.getDescription());
            customGridView.setAdapter(new BlueBoxSendOutAdp(context,blueBoxBean));
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue and dialog are created once here and reused by both requests sent from
        // onViewCreated.
        context = getContext();
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waiting_send_out,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // The token must be read before the two requests, which embed it in their URLs.
        getToken();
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

    }

    void getCustomerDes(){
        // The dialog is shown here and again in netWorkCurrent; only the handler, reached from the
        // box response, dismisses it.
        dialogUtil.showDialog(getString(R.string.loading));
        StringRequest request = new StringRequest(
                "https://rest.shop.example/v4/mall/mall-blue-box-config.html?access-token="+token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Parses only a body that BaseJsonAnaly.analyOK accepts. On a missing key,
                        // the fields set before it stay updated.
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
                    // A network error on the config request leaves the contact fields with their
                    // layout text.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );

        queue.add(request);
    }

    void netWorkCurrent(){
        dialogUtil.showDialog(getString(R.string.loading));
        // The token is appended to the query string without URL encoding.
        StringRequest request = new StringRequest("https://rest.shop.example/v4/mall/current-mall-blue-box.html?access-token="+token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Set before posting, so the handler's initView reads this bean. A null result
                // from the parser posts 67.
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

                // Any Volley error, including the 10-second timeout set below, posts 68.
                handler.obtainMessage(68).sendToTarget();
            }
        });

        //Volley的超时重发机制,第二个参数指定Volley超时失败后重发的次数，设置0即不重发
        request.setRetryPolicy(new DefaultRetryPolicy(10000,0,1.0f));
        queue.add(request);
    }

    void getToken(){
        UserInfoDao userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        token = userInfoDao.getUserInfo().getToken();
        userInfoDao.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A filter that returns true matches every queued request, so all of them are cancelled
        // and Volley will not call their listeners.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        queue.stop();
        // A null token removes every message and callback, so a code posted before cancellation is
        // not handled against destroyed views.
        handler.removeCallbacksAndMessages(null);
        // Closes the dialog in case the fragment is destroyed before any response arrives.
        dialogUtil.cancelDialog();
    }
}
