/*
 * Login screen that signs a user in with mobile number and password in two network steps. Clicking
 * login checks that both fields are non-empty, then POSTs them to the authorize endpoint. A parsed
 * token is posted to the handler, which starts a second request for the user profile using that
 * token. On a profile result the handler stores the user through UserInfoDao unless a matching
 * record already exists, sets RESULT_OK and finishes. Both requests share one lazily created
 * Volley queue that onDestroy stops.
 */
package com.elnerel.jinxiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.bean.UserInfo;
import com.elnerel.jinxiang.dao.UserInfoDao;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.util.DialogUtil;
import com.elnerel.jinxiang.util.ToastUtil;

public class JXLoginAty extends Activity implements View.OnClickListener {

    ImageView commonBack;
    TextView commonTitle;

    EditText loginMobile;
    EditText loginPassword;
    Button loginLogin;
    TextView loginForgetPassword;

    DialogUtil dialogUtil;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_login);

        findViews();
        setListener();

        commonTitle.setText(getResources().getString(R.string.login));

    }

    private RequestQueue requestQueue;

    /**
     * The queue is created on first use so both requests share it; onDestroy stops it only if it
     * was created.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    void findViews() {
        commonBack = (ImageView) findViewById(R.id.commonBack);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        loginMobile = (EditText) findViewById(R.id.loginMobile);
        loginPassword = (EditText) findViewById(R.id.loginPassword);
        loginLogin = (Button) findViewById(R.id.loginLogin);
        loginForgetPassword = (TextView) findViewById(R.id.loginForgetPassword);
    }

    void setListener() {
        commonBack.setOnClickListener(this);
        loginLogin.setOnClickListener(this);
        loginForgetPassword.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back action and the header back button both return RESULT_OK, the same code a
        // successful login returns.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
    }

    /**
     * These are captured on each login click. getParams reads them when Volley builds the POST
     * body, after the click handler has returned.
     */
    String strMobile;
    String strPassword;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBack:
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;

            case R.id.loginForgetPassword:
                startActivity(new Intent(context, ResetPasswordAty.class));
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;

            case R.id.loginLogin:
                // Input is trimmed first, so a whitespace-only entry counts as empty and stops
                // here with a toast.
                strMobile = loginMobile.getText().toString().trim();
                if (TextUtils.isEmpty(strMobile)) {
                    ToastUtil.showShort(context, "请输入手机号");
                    break;
                }

                strPassword = loginPassword.getText().toString().trim();
                if (TextUtils.isEmpty(strPassword)) {
                    ToastUtil.showShort(context, "请输入密码");
                    break;
                }

                //login
                login();
                break;
        }
    }

    void login() {
        // A new dialog is created for each attempt, and the handler cancels whichever one was made
        // last.
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog("登录中");

        RequestQueue queue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, "https://rest.store.example/v1/profile/authorize.html", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null token means the response did not parse into a token; it is reported as a
                // login failure, not a network error.
                String token = JsonAnaly.analyToken(response);

                if (token != null) {
                    //有用户登录了
                    handler.obtainMessage(what_getToken_suc, token).sendToTarget();
                } else {
                    handler.obtainMessage(what_getToken_fail).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(what_error1).sendToTarget();
            }
        }) {
            // The mobile and password go in the form body of the POST, not in the URL.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", strMobile);
                params.put("password", strPassword);
                return params;
            }
        };

        queue.add(request);
    }

    /**
     * cancelDialog after the switch runs for every message, including the token-success step that
     * starts the profile request.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case what_getToken_suc:
                    String token = msg.obj.toString();
                    saveUserInfo(token);
                    break;

                case what_getToken_fail:
                    ToastUtil.showLong(context, "登录失败，请检查用户名和密码");
                    break;

                case what_error1:
                case what_error2:
                    ToastUtil.showNetError(context);
                    break;

                case what_getUserInfo_suc:
                    UserInfo userInfo = (UserInfo) msg.obj;

                    UserInfoDao dao = new UserInfoDao(context);
                    dao.open();
                    // exists is checked first so repeated logins by the same user add no second
                    // stored record. The DAO is opened before these calls and closed after them.
                    if (!dao.exists(userInfo)) {
                        dao.saveUserInfo(userInfo);
                    }
                    dao.close();

                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                    break;

                case what_getUserInfo_fail:
                    ToastUtil.showLong(context, "获取用户信息失败，请重新登录");
                    break;
            }
            dialogUtil.cancelDialog();
        }
    };

    /**
     * These codes only need to differ from each other. handleMessage switches on them, and
     * what_error1 and what_error2 share one branch.
     */
    final int what_getToken_suc = 17;
    final int what_getToken_fail = 19;

    final int what_getUserInfo_suc = 33;
    final int what_getUserInfo_fail = 35;

    final int what_error1 = 20;
    final int what_error2 = 36;

    void saveUserInfo(final String token) {
        RequestQueue queue = getRequestQueue();
        // The token is sent as a query parameter, and the fields and expand lists choose which
        // profile data the response contains.
        StringRequest request = new StringRequest("https://rest.store.example/v1/profile/view-crm-user.html?access-token=" + token + "&fields=id,email,name,params,mobile,birthday&expand=avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UserInfo userInfo = JsonAnaly.analyUserInfo(response);

                if (userInfo != null) {
                    // The token is attached to the parsed user so it travels with the profile to
                    // the DAO.
                    userInfo.setToken(token);
                    handler.obtainMessage(what_getUserInfo_suc, userInfo).sendToTarget();
                } else {
                    handler.obtainMessage(what_getUserInfo_fail).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(what_error2).sendToTarget();
            }
        });

        queue.add(request);
    }
}
