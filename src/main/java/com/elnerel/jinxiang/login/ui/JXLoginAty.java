/*
 * Shows the login screen and returns its outcome to the activity that started it through
 * setResult. A valid mobile and password are posted as form parameters with Volley, and the
 * response is reduced to a token. The Volley callbacks only post messages to a Handler, and the
 * Handler dismisses the progress dialog and acts on each message. On success the result carries a
 * "token" extra. A WeChat choice returns RESULT_OK with a "wx" marker extra, and back navigation
 * returns RESULT_CANCELED. Results from the register screen are passed back to the caller.
 */
package com.elnerel.jinxiang.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.wechat.login.WeChatLogin;
import com.elnerel.jinxiang.login.json.LoginJsonAnaly;
import com.elnerel.jinxiang.user.setting.ui.ResetPasswordAty;

import java.util.HashMap;
import java.util.Map;

public class JXLoginAty extends Activity implements View.OnClickListener {
	Context context;
	/**
	 * Created in onCreate and stopped in onDestroy.
	 */
	RequestQueue queue;
	
	View commonBackLayout;
	TextView commonBackName;
	TextView commonTitle;
	EditText loginMobile;
	EditText loginPassword;
	Button loginLogin;
	TextView loginForgetPassword;
	/**
	 * Set in onClick before login() runs, and read again later when Volley calls getParams to
	 * build the request body.
	 */
	String strMobile;
	private WeChatLogin weChatLogin;
	private View register;
	private View weichart;
	String strPassword;
	/**
	 * Created anew on each login() call, while the Handler cancels it. The Handler relies on
	 * login() having run before any message arrives.
	 */
	DialogUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_jx_login);
		GAUtil.addToGA(this,R.string.jx_login_activity);
		queue = Volley.newRequestQueue(context);
		findViews();
		setListener();
		commonBackName.setText(getResources().getString(R.string.welcome));
		commonTitle.setText(getResources().getString(R.string.login));
	}

	void findViews() {
		commonBackLayout = findViewById(R.id.commonBackLayout);
		commonBackName = (TextView) findViewById(R.id.commonBackName);
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		loginMobile = (EditText) findViewById(R.id.loginMobile);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		loginLogin = (Button) findViewById(R.id.loginLogin);
		loginForgetPassword = (TextView) findViewById(R.id.loginForgetPassword);
		register = findViewById(R.id.zu);
		weichart=findViewById(R.id.weichart);
	}

	void setListener() {
		commonBackLayout.setOnClickListener(this);
		loginLogin.setOnClickListener(this);
		loginForgetPassword.setOnClickListener(this);
		register.setOnClickListener(this);
		weichart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			backNothing();
			break;
		case R.id.loginForgetPassword:
			startActivity(new Intent(context,ResetPasswordAty.class));
			overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
			break;
		case R.id.zu:
			// The request code is not checked in onActivityResult, so any RESULT_OK coming back is
			// forwarded.
			startActivityForResult(new Intent(context,RegisterAty.class),1001);
			overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
			break;
		case R.id.loginLogin:
			// Input is trimmed, so a mobile of only spaces counts as empty. It shows a toast and
			// sends no request.
			strMobile = loginMobile.getText().toString().trim();
			if (TextUtils.isEmpty(strMobile)) {
				ToastUtil.showShort(context, R.string.please_input_mobile_phone_no);
				return;
			}
			strPassword = loginPassword.getText().toString().trim();
			if (TextUtils.isEmpty(strPassword)) {
				ToastUtil.showShort(context, R.string.please_input_password);
				return;
			}
			login();
			break;
		case R.id.weichart:
			wechatLogin();
			break;
		}
	}

	void wechatLogin() {
		// No WeChat call is made here. The activity just finishes with RESULT_OK and the "wx"
		// marker.
		setResult(RESULT_OK,new Intent().putExtra("wx", "wx"));
		finish();
	}
	void login() {
		dialogUtil=new DialogUtil(context);
		dialogUtil.showDialog(getString(R.string.logging));		
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.shop.example/v3/profile/authorize.html", 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The token travels as msg.obj. A null token from parsing becomes a
						// failure message instead.
						String token=LoginJsonAnaly.analyToken(response);
						if (token!=null) {
							handler.obtainMessage(LOGIN_JSON_SUCCESS, token).sendToTarget();
						}else {
							handler.obtainMessage(LOGIN_JSON_FAILED).sendToTarget();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						//网络连接错误
						handler.obtainMessage(NET_ERROR).sendToTarget();
					}}){
			// Volley sends these values as the POST form body. The last value comes from a string
			// resource.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params=new HashMap<String, String>();
				params.put("mobile", strMobile);
				params.put("password", strPassword);
				params.put("property", getString(R.string.jinxiangzhistring));
				return params;
			}
		};
		queue.add(stringRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==RESULT_OK) {
			// A "wx" marker from the register screen is sent on as a new intent. Any other
			// successful result intent is handed back unchanged.
			if ("wx".equals(data.getStringExtra("wx"))) {
				setResult(RESULT_OK,new Intent().putExtra("wx", "wx"));
				finish();
			}else {
				setResult(RESULT_OK, data);
				finish();
			}
		}
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backNothing();
	}
	/**
	 * RESULT_CANCELED tells the caller that no token was obtained.
	 */
	void backNothing(){
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
	}
	/**
	 * 接收handler发送的消息的常量
	 */
	final int NET_ERROR = 0x44;
	final int LOGIN_JSON_FAILED = 0x43;
	final int LOGIN_JSON_SUCCESS = 0x41;
	
	/**
	 * Handler() with no argument binds to the Looper of the thread that creates it. Field
	 * initialization runs during activity construction, so it binds to the main Looper and UI work
	 * is allowed in handleMessage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The dialog is cancelled first for every message, whether success, bad credentials or
			// network error.
			dialogUtil.cancelDialog();
			switch (msg.what) {
			case LOGIN_JSON_SUCCESS:
				String token=msg.obj.toString();
				Intent intent=new Intent();
				intent.putExtra("token",token);
				setResult(RESULT_OK,intent);
				finish();
				overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
				break;
			case LOGIN_JSON_FAILED:
				ToastUtil.showLong(context, R.string.login_failed_please_check_the_username_and_password);
				break;
			case NET_ERROR:
				ToastUtil.showNetError(context);
				break;
			}
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads of the queue built in onCreate.
		queue.stop();
	}
}
