/*
 * Resets an account password by mobile number: the user asks for a reset code, then submits the
 * code with the new password entered twice. Both requests share one Volley queue, created on first
 * use and stopped in onDestroy, and their callbacks show toasts directly with no progress dialog.
 * A successful reset closes the screen; a failure shows the server's reason or the Volley error
 * message and leaves the form open.
 */
package com.elnerel.jinxiang;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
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
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.util.ToastUtil;

public class ResetPasswordAty extends Activity implements View.OnClickListener {

	ImageView commonBack;
	TextView commonTitle;

	EditText rePwMobile;
	EditText rePwVerifyCode;
	TextView rePwGetVerifyCode;
	EditText rePwPassword;
	EditText rePwConfirmPassword;
	Button rePwReset;

	Context context;
	RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context must be set before any toast or queue creation uses it.
		context = this;
		setContentView(R.layout.activity_reset_password);
		findViews();
		setListener();

		commonTitle.setText(getResources().getString(R.string.reset_password));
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
		rePwMobile = (EditText) findViewById(R.id.rePwMobile);
		rePwVerifyCode = (EditText) findViewById(R.id.rePwVerifyCode);
		rePwGetVerifyCode = (TextView) findViewById(R.id.rePwGetVerifyCode);
		rePwPassword = (EditText) findViewById(R.id.rePwPassword);
		rePwConfirmPassword = (EditText) findViewById(R.id.rePwConfirmPassword);
		rePwReset = (Button) findViewById(R.id.rePwReset);
	}

	void setListener() {
		commonBack.setOnClickListener(this);
		rePwGetVerifyCode.setOnClickListener(this);
		rePwReset.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBack:
			// Unlike the register screen, no result code is set before closing.
			finish();
			overridePendingTransition(R.anim.slide_in_from_left_fast,
					R.anim.slide_out_to_right_fast);
			break;
		case R.id.rePwGetVerifyCode:
			// If the trimmed number is empty, a toast shows and no code request is sent.
			strMobile = rePwMobile.getText().toString().trim();
			if (TextUtils.isEmpty(strMobile)) {
				ToastUtil.showShort(context, "请输入手机号");
			} else {
				getVerifyCode();
			}
			break;
		case R.id.rePwReset:
			// Checks run in order: mobile, code, password, then matching confirmation. Only the
			// first failure shows a toast, and the mobile is read again so the reset uses the
			// box's current value.
			strMobile = rePwMobile.getText().toString().trim();
			if (TextUtils.isEmpty(strMobile)) {
				ToastUtil.showShort(context, "请输入手机号");
			} else {
				strVerifyCode = rePwVerifyCode.getText().toString().trim();
				if (TextUtils.isEmpty(strVerifyCode)) {
					ToastUtil.showShort(context, "请输入验证码");
				} else {
					strPassword = rePwPassword.getText().toString().trim();
					if (TextUtils.isEmpty(strPassword)) {
						ToastUtil.showShort(context, "请输入密码");
					} else {
						strConfirmPassword = rePwConfirmPassword.getText()
								.toString().trim();
						// Both passwords are trimmed before comparing, so a non-empty password
						// with an empty confirmation fails here as a mismatch.
						if (strPassword.equals(strConfirmPassword)) {
							resetPassword();
						} else {
							ToastUtil.showShort(context, "两次密码输入不一致!");
						}
					}
				}
			}
			break;
		}
	}

	/*************************************************************************
	 ** 获取验证码 **
	 *************************************************************************/
	String strMobile;

	void getVerifyCode() {
		// Whichever request method runs first creates the queue; later calls reuse it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		// Sends a GET with the URL-encoded mobile. The response either confirms the send or shows
		// the reason parsed from the body.
		StringRequest request = new StringRequest(
				"https://rest.shop.example/v1/profile/send-password-reset-token.html?mobile="
						+ Uri.encode(strMobile),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						if (JsonAnaly.analyOK(s)) {
							ToastUtil.showShort(context, "验证码发送成功");
						} else {
							ToastUtil.showShort(context,
									JsonAnaly.analyFailedReason(s));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On a network or HTTP error the toast shows Volley's own error message.
						ToastUtil.showShort(context, volleyError.getMessage());
					}
				});
		requestQueue.add(request);
	}

	/*************************************************************************
	 ** 重置密码 **
	 *************************************************************************/
	String strVerifyCode;
	String strPassword;
	String strConfirmPassword;

	void resetPassword() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		// On success the screen closes with a slide-in-from-right transition, the reverse of the
		// back animation. Otherwise it stays open with the server's reason so the user can correct
		// the input and retry.
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://rest.shop.example/v1/profile/reset-password.html",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						if (JsonAnaly.analyOK(s)) {
							finish();
							overridePendingTransition(
									R.anim.slide_in_from_right_fast,
									R.anim.slide_out_to_left_fast);
						} else {
							ToastUtil.showShort(context,
									JsonAnaly.analyFailedReason(s));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showShort(context, volleyError.getMessage());
					}
				}) {
			// The new password and the code go in the form body of the POST, not in the URL.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The fields are read when Volley builds the body, not when the request is
				// created, so they hold whatever the latest validated click stored.
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", strMobile);
				params.put("resetPasswordToken", strVerifyCode);
				params.put("newPassword", strPassword);
				return params;
			}
		};
		requestQueue.add(request);
	}
}
