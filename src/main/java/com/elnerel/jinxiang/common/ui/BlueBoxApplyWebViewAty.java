/*
 * Decides from the signed-in user's blue box status key whether to show the application page in a
 * WebView or to open another screen. init reads the token from UserInfoDao. With no token it shows
 * the apply button and loads the page; with a token it sets style 1 and fetches the profile. The
 * Volley callbacks post messages 65, 67 or 68 to the handler, which routes by status key. Tapping
 * apply without a token starts LoginActivity, and RESULT_OK sets style 2 and fetches again. token,
 * userInfo and style are shared between callbacks, handler and onClick. MyWebChromeClient hosts
 * full-screen page content in a separate frame.
 */
package com.elnerel.jinxiang.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bluebox.ui.BlueBoxAty;
import com.elnerel.jinxiang.blueboxhome.ui.ApplyFail;
import com.elnerel.jinxiang.blueboxhome.ui.ApplySuccess;
import com.elnerel.jinxiang.blueboxhome.ui.UserBaseInforAty;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.user.json.UserJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

public class BlueBoxApplyWebViewAty extends Activity implements OnClickListener{
	Context context;
	private WebView webView;
	private View apply;
	private View backImageView;
	private String url;
	String token;
	private FrameLayout fragment;
	private DialogUtil dialogUtil;
	UserInfo userInfo;
	private RequestQueue queue;
	/**
	 * 0 at start, 1 when init found a stored token, 2 after a successful login result. Only style
	 * 1 makes the handler stay on the page for status 10 or 20 and finish itself after forwarding.
	 */
	int style = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		GAUtil.addToGA(this, R.string.bluebox_home);
		init();
	}
	/**
	 * Also sets the content view, so it must run before any view field is touched.
	 */
	void findViews(){
		setContentView(R.layout.activity_blue_box_apply_web_view_aty);
		webView = (WebView) findViewById(R.id.webView);
		fragment = (FrameLayout) findViewById(R.id.fragmet);
		apply = findViewById(R.id.apply);
		backImageView = findViewById(R.id.backImageView);
		apply.setOnClickListener(this);
		backImageView.setOnClickListener(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	void init() {
		dialogUtil = new DialogUtil(context);
		getToken();
		findViews();
		// An empty or null token means no stored login, so the page is loaded at once with the
		// apply button showing.
		if (TextUtils.isEmpty(token)) {
			apply.setVisibility(View.VISIBLE);
			initWebView();
		} else {
			style = 1;
			getUserInfor();
		}
	}
	void initWebView() {
		url = "https://www.shop.example/embed/blue-box/index.html";
		// JavaScript is enabled and the wide viewport with overview mode fits the page to the
		// screen width; the app's own user-agent text is appended to the default.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + getString(R.string.web_view_user_agent));
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			// Every link opens in this same WebView, and returning true keeps the system from
			// handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(url);
	}
	void getUserInfor(){
		// Replaces the dialog created in init; handleMessage dismisses whichever dialog this field
		// holds, which is the one shown here.
		dialogUtil = new DialogUtil(context);
		dialogUtil.showDialog("...");
		// Created lazily and reused for the fetch after login; onDestroy stops it only if it
		// exists.
		if (queue == null) {
			queue = Volley.newRequestQueue(context);
		}
		// The log line masks the token, while the real request below carries it.
		Log.i("-------haha", "https://api.shop.example/v3/profile/view-crm-user.html?access-token=***"+"&fields=id,email,name,params,mobile,birthday,blueBoxUserStatusKey,mobile,wxOpenId,liveSwitch&expand=invitationCode,invitor,avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount,blueBoxUserStatus,currentMallBlueBox");
		StringRequest request = new StringRequest("https://api.shop.example/v3/profile/view-crm-user.html?access-token=" + token+"&fields=id,email,name,params,mobile,birthday,blueBoxUserStatusKey,mobile,wxOpenId,liveSwitch&expand=invitationCode,invitor,avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount,blueBoxUserStatus,currentMallBlueBox", new Listener<String>() {
			@Override
			public void onResponse(String response) {
				userInfo = UserJsonAnaly.analyUserInfo(response);
				// Parsed profile leads to 65, a null parse result to 67 (apply page), and a
				// network error to 68 (a toast only).
				if (userInfo != null) {
					userInfo.setToken(token);
					handler.obtainMessage(65).sendToTarget();
				} else {
					handler.obtainMessage(67).sendToTarget();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(68).sendToTarget();
			}
		});
		queue.add(request);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply:
			if (TextUtils.isEmpty(token)) {
				// Any RESULT_OK reaches onActivityResult, which does not check this 1001 request
				// code.
				startActivityForResult(new Intent(context, LoginActivity.class), 1001);
			} else {
				if (userInfo != null) {
					// Status 10 or 20 opens UserBaseInforAty, 30 opens ApplySuccess and 90 opens
					// ApplyFail. Any other key, or a profile that is still null, does nothing.
					if ("10".equals(userInfo.getBlueBoxUserStatusKey()) || "20".equals(userInfo.getBlueBoxUserStatusKey())) {
						startActivity(new Intent(context, UserBaseInforAty.class));
						this.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
					} else if ("30".equals(userInfo.getBlueBoxUserStatusKey())) {
						startActivity(new Intent(context, ApplySuccess.class));
						this.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
					} else if ("90".equals(userInfo.getBlueBoxUserStatusKey())) {
						startActivity(new Intent(context, ApplyFail.class));
					}
				}
			}
			break;
		case R.id.backImageView:
			finish();
			break;
		}
	}
	// 根据用户蓝盒状态跳转对应页面，其余状态显示申请页
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the loading dialog for every message before routing.
			dialogUtil.cancelDialog();
			switch (msg.what) {
			case 65:
				// For message 65, an empty status key neither loads the page nor navigates.
				if (!TextUtils.isEmpty(userInfo.getBlueBoxUserStatusKey())) {
					if ("10".equals(userInfo.getBlueBoxUserStatusKey()) || "20".equals(userInfo.getBlueBoxUserStatusKey())) {
						// For example, status "20" with style 1 keeps this screen and loads the
						// page, while the same status with style 2 (after login) opens
						// UserBaseInforAty.
						if(style==1){
							apply.setVisibility(View.VISIBLE);
							initWebView();
							
						}else{
							startActivity(new Intent(context, UserBaseInforAty.class));
							overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
						}
					} else if ("30".equals(userInfo.getBlueBoxUserStatusKey())) {
						startActivity(new Intent(context, ApplySuccess.class));
						overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
						// Finishes only with style 1; after login this activity stays in the back
						// stack under the new screen.
						if (style == 1) {
							finish();
						}
					} else if ("60".equals(userInfo.getBlueBoxUserStatusKey())) {
						startActivity(new Intent(context, BlueBoxAty.class));
						overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
						if (style == 1) {
							finish();
						}
					} else if ("90".equals(userInfo.getBlueBoxUserStatusKey())) {
						startActivity(new Intent(context, ApplyFail.class));
						overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
						if (style == 1) {
							finish();
						}
					}else{
						apply.setVisibility(View.VISIBLE);
						initWebView();
					}
				}
				break;
			case 67:
				apply.setVisibility(View.VISIBLE);
				initWebView();
				break;
			case 68:
				ToastUtil.showShort(context, getString(R.string.network_request_failure));
				break;
			}
		}
	};
	/**
	 * While shown, the custom view replaces the WebView inside the frame, in full screen and
	 * landscape. The view and its callback are kept so that hiding can remove the view and notify
	 * the callback.
	 */
	class MyWebChromeClient extends WebChromeClient {
		private View customView;
		private android.webkit.WebChromeClient.CustomViewCallback customViewCallback;
		@Override
		public void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			webView.setVisibility(View.GONE);
			fragment.setVisibility(View.VISIBLE);
			fragment.addView(view);
			customView = view;
			customViewCallback = callback;
		}
		@Override
		public void onHideCustomView() {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The null checks let a hide call without a matching show pass harmlessly.
			if (customView != null) {
				fragment.removeView(customView);
				customView = null;
			}
			fragment.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
		}
	}
	public void getToken() {
		UserInfoDao dao = new UserInfoDao(context);
		dao.open();
		// Reads the token from the stored user row, with the DAO open only around this read.
		token = dao.getUserInfo().getToken();
		dao.close();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Set before the fetch so the handler applies the after-login routing.
			style = 2;
			getToken();
			getUserInfor();
		}
	}
	@Override
	protected void onPause() {
		if (webView != null) {
			// Before the activity pauses, asks the loaded page to run its closeVideo function.
			webView.loadUrl("javascript:closeVideo();");
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if (queue != null) {
			// The queue is null when no profile fetch ever ran, as when there was no token and no
			// login.
			queue.stop();
		}
		super.onDestroy();
	}
}
