/*
 * Loads the signed-in user's current blue box and the shop's customer-service contacts, then shows
 * them in this fragment. init() reads the access token from the local user database and appends it
 * to the URLs of two Volley requests. The blue-box request shows a loading dialog and posts a
 * result code to handler, which closes the dialog on the main thread and then either fills the
 * three item grids or shows a toast. The contacts request writes its text views directly.
 * onDestroyView cancels the tagged request and drops pending messages, and onDestroy stops the
 * queue.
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

public class WaitingShouHuoFragment extends Fragment {


    private TextView desc;
    private TextView tel;
    private TextView workingHours;
    private TextView weixin;
    private TextView description;
    private CustomGridView waitingBackGridView;
    private CustomGridView hasBuyGridView;
    private CustomGridView hasSendGridView;
    private RequestQueue queue;
    private Context context;
    private String token;
    private BlueBoxBean blueBoxBean;
    /**
     * Section headings for the three grids; initViews hides a heading when its list is null or
     * empty.
     */
    private View waitingBackText,hasBuyText,hasBackText;
    private DialogUtil dialogUtil;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waiting_shou_huo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run before init, because both response callbacks write into these views.
        findViews(view);
        init();
    }

    void findViews(View view){
        desc = view.findViewById(R.id.desc);
        tel = view.findViewById(R.id.tel);
        workingHours = view.findViewById(R.id.workingHours);
        weixin = view.findViewById(R.id.weixin);
        description = view.findViewById(R.id.description);
        waitingBackGridView = view.findViewById(R.id.waitingBackGridView);
        hasBuyGridView = view.findViewById(R.id.hasBuyGridView);
        hasSendGridView = view.findViewById(R.id.hasSendGridView);
        waitingBackText = view.findViewById(R.id.waitingBackText);
        hasBuyText = view.findViewById(R.id.hasBuyText);
        hasBackText = view.findViewById(R.id.hasBackText);
    }

    /**
     * The order matters: the token must be read before the URLs are built, and dialogUtil must
     * exist before netWorkCurrent shows the dialog.
     */
    void init(){
        context = getContext();
        getToken();
        if (queue == null) {
            queue  = Volley.newRequestQueue(context);
        }
        dialogUtil = new DialogUtil(context);
        netWorkCurrent();
        getCustomerDes();
    }


    void netWorkCurrent(){
        dialogUtil.showDialog(getString(R.string.loading));
        StringRequest stringRequest = new StringRequest("https://rest.mall.example/v4/mall/current-mall-blue-box.html?access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers this callback on the main thread; a null bean means JsonBlueBox
                // could not parse the body, which is reported as code 67.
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
                // Any Volley error, including the timeout set below, is reported as code 68.
                handler.obtainMessage(68).sendToTarget();
            }
        });
        // 10 second timeout with 0 retries and multiplier 1, so a failed request is attempted only
        // once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));
        // The fragment is the tag, so queue.cancelAll(this) in onDestroyView can find this
        // request.
        stringRequest.setTag(this);
        queue.add(stringRequest);
    }

    /**
     * Has no loading dialog and no tag, and its error listener does nothing. If any key under
     * data.customerService is missing, the JSONException stops the assignments, so fields set
     * before the missing key keep their new text.
     */
    void getCustomerDes(){
        StringRequest stringRequest = new StringRequest("https://rest.mall.example/v4/mall/mall-blue-box-config.html?access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (BaseJsonAnaly.analyOK(response)){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject customerService = data.getJSONObject("customerService");
                        desc.setText(customerService.getString("desc"));
                        tel.setText(customerService.getString("tel"));
                        workingHours.setText(customerService.getString("workingHours"));
                        weixin.setText(customerService.getString("weixin"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(stringRequest);
    }

    /**
     * Requires a non-null blueBoxBean, so it is called only for message 65. Each of the three
     * lists gets a WaitingSendBackAdp when it has items; otherwise that grid gets no adapter and
     * its heading is hidden.
     */
    void initViews(){
        description.setText(blueBoxBean.getDescription());
        if (blueBoxBean.getMallBlueBoxDetailNotReturn()!=null
                && blueBoxBean.getMallBlueBoxDetailNotReturn().size()>0){
            waitingBackGridView.setAdapter(new WaitingSendBackAdp(blueBoxBean.getMallBlueBoxDetailNotReturn(),context,false));
        }else
            waitingBackText.setVisibility(View.GONE);
        if (blueBoxBean.getMallBlueBoxDetailHasBuy()!=null && blueBoxBean.getMallBlueBoxDetailHasBuy().size()>0){
            hasBuyGridView.setAdapter(new WaitingSendBackAdp(blueBoxBean.getMallBlueBoxDetailHasBuy(),context,false));
        }else {
            hasBuyText.setVisibility(View.GONE);
        }
        if (blueBoxBean.getMallBlueBoxDetailHasReturn()!=null && blueBoxBean.getMallBlueBoxDetailHasReturn().size()>0){

            hasSendGridView.setAdapter(new WaitingSendBackAdp(blueBoxBean.getMallBlueBoxDetailHasReturn(),context,false));
        }else
            hasBackText.setVisibility(View.GONE);
    }

    void getToken(){
        // The DAO is opened only long enough to read the token and is closed right after.
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        token = dao.getUserInfo().getToken();
        dao.close();
    }



    /**
     * Message codes: 65 means the box parsed, 67 means parsing failed and 68 means a network
     * error. The dialog is cancelled first for every code.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what){
                case 65:
                    initViews();
                    break;
                case 67:
                    ToastUtil.showShort(context,getString(R.string.failed_to_load));
                    break;
                case 68:
                    ToastUtil.showShort(context,getString(R.string.network_request_failure));
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.cancelAll(this);
        // Removing pending messages stops handleMessage from calling initViews or showing a toast
        // after the views are gone.
        handler.removeCallbacksAndMessages(null);
        dialogUtil.cancelDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        queue.stop();
    }
}
