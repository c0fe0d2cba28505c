/*
 * Resets a forgotten password by phone in two requests. The user enters a mobile number and asks
 * for a reset code (a GET to the server), then submits the number, code and new password as a POST
 * form. A single onClick checks the inputs and copies them into the fields strMobile,
 * strVerifyCode and strPassword. getVerifyCode and resetPassword read those fields, so they depend
 * on onClick having filled them first. On success the screen closes; on failure the server's
 * reason or the network error message is shown.
 */
package com.elnerel.jinxiang.user.setting.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;

/**
 * 重置密码
 */
public class ResetPasswordAty extends Activity implements View.OnClickListener {
    /**
     * This activity, kept for the toasts raised inside the Volley callbacks.
     */
    Context context;
    View commonBackLayout;
    TextView commonBackName;
    TextView commonTitle;
    EditText rePwMobile;
    EditText rePwVerifyCode;
    TextView rePwGetVerifyCode;
    EditText rePwPassword;
    Button rePwReset;
    /**
     * Copied from the inputs in onClick just before a request is sent. The request methods and
     * getParams read these fields, not the views.
     */
    String strMobile;
    String strVerifyCode;
    String strPassword;
    String strConfirmPassword;
    /**
     * Created in onCreate after the views are wired. Clicks only come after onCreate, so it is
     * ready before any request.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_reset_password);
        GAUtil.addToGA(this, R.string.reset_password_activity);

        findViews();
        setListener();
        queue = Volley.newRequestQueue(context);
        // The back label shows the login screen's name, because the title bar's back area calls
        // finish.
        commonBackName.setText(getResources().getString(R.string.login));
        commonTitle.setText(getResources().getString(R.string.reset_password));
    }

    void findViews() {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonBackName = (TextView) findViewById(R.id.commonBackName);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        rePwMobile = (EditText) findViewById(R.id.rePwMobile);
        rePwVerifyCode = (EditText) findViewById(R.id.rePwVerifyCode);
        rePwGetVerifyCode = (TextView) findViewById(R.id.rePwGetVerifyCode);
        rePwPassword = (EditText) findViewById(R.id.rePwPassword);
        rePwReset = (Button) findViewById(R.id.rePwReset);
    }

    void setListener() {
        commonBackLayout.setOnClickListener(this);
        rePwGetVerifyCode.setOnClickListener(this);
        rePwReset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler for all three clickable views, told apart by view id.
        switch (v.getId()) {
            case R.id.commonBackLayout: // 返回
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
                break;
            case R.id.rePwGetVerifyCode: // 获取验证码
                // Only the number is needed for a code. It is trimmed first, so a number of spaces
                // alone counts as empty and shows a toast.
                strMobile = rePwMobile.getText().toString().trim();
                if (TextUtils.isEmpty(strMobile)) {
                    ToastUtil.showShort(context, "请输入手机号");
                } else {
                    getVerifyCode();
                }
                break;
            case R.id.rePwReset: // 重置密码
                // Checks run in order: number, code, password. The first empty one shows its
                // toast, and break leaves the switch, so no request is sent. For example, a filled
                // number with an empty code stops at the code toast. The password is trimmed, so
                // leading or trailing spaces never reach the server.
                strMobile = rePwMobile.getText().toString().trim();
                if (TextUtils.isEmpty(strMobile)) {
                    ToastUtil.showShort(context, "请输入手机号");
                    break;
                }

                strVerifyCode = rePwVerifyCode.getText().toString().trim();
                if (TextUtils.isEmpty(strVerifyCode)) {
                    ToastUtil.showShort(context, "请输入验证码");
                    break;
                }

                strPassword = rePwPassword.getText().toString().trim();
                if (TextUtils.isEmpty(strPassword)) {
                    ToastUtil.showShort(context, "请输入密码");
                    break;
                }

                resetPassword();
                break;
        }
    }

    /**
     * 获取验证码
     */
    void getVerifyCode() {
        // GET with the number URL-encoded in the query. On success only a toast is shown and the
        // screen stays open, so the user can enter the code.
        StringRequest request = new StringRequest("https://api.example/v3/profile/send-password-reset-token.html?mobile=" + Uri.encode(strMobile),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (BaseJsonAnaly.analyOK(response)) {
                            ToastUtil.showShort(context, "验证码发送成功");
                        } else {
                            // analyFailedReason pulls the server's explanation out of the same
                            // response that analyOK rejected.
                            ToastUtil.showShort(context, BaseJsonAnaly.analyFailedReason(response));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors show the VolleyError message directly.
                        ToastUtil.showShort(context, error.getMessage());
                    }
                });
        queue.add(request);
    }

    /**
     * 重置密码
     */
    void resetPassword() {
        // POST to the reset endpoint. The fields go in the body built by getParams below.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/v3/profile/reset-password.html",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (BaseJsonAnaly.analyOK(response)) {
                            // A successful reset closes the screen. The slide transition replaces
                            // the default animation.
                            finish();
                            overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                        } else {
                            ToastUtil.showShort(context, BaseJsonAnaly.analyFailedReason(response));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showShort(context, error.getMessage());
                    }
                }) {
            // The new password and the code go in the form body of the POST, not in the URL.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, so the values are the fields
                // as onClick last set them.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", strMobile);
                params.put("resetPasswordToken", strVerifyCode);
                params.put("newPassword", strPassword);
                return params;
            }
        };
        queue.add(request);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the extra finish and the transition
        // make back match the title-bar back button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatchers of this activity's own queue.
        queue.stop();
    }
}
