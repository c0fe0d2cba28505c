/*
 * Shows the logged-in user's profile header with three counters and a fragment area that switches
 * between collect, coupon and order views. With no saved token, onCreate sends the user to
 * LoginActivity for a result; otherwise it fetches the profile through Volley. A successful reply
 * (code 17) is saved if it is new, and then init creates the three fragments, highlights the first
 * tab, shows the collect fragment and fills the header. Returning from login or settings reads the
 * store again and either finishes the screen when the token is empty or fetches the profile again.
 */
package com.elnerel.jinxiang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.bean.UserInfo;
import com.elnerel.jinxiang.dao.UserInfoDao;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.util.ImageLoaderUtil;
import com.elnerel.jinxiang.util.ToastUtil;
import com.elnerel.jinxiang.view.CircleImageView;

public class UserCenterAty extends FragmentActivity implements View.OnClickListener {

	ImageView userCBack, userCSetting;
	CircleImageView userCIcon;
	TextView userCName;
	View userCCollectLayout, userCVoucherLayout, userCOrderLayout;
	TextView userCCollect, userCVoucher, userCOrder, userCCollectTag,
			userCVoucherTag, userCOrderTag;

	Context context;
	ImageLoaderUtil loaderUtil;

	String token;
	UserInfoDao userInfoDao;
	UserInfo userInfo;

	/**
	 * These stay null until init runs after the first successful fetch. Until then,
	 * replaceFragment ignores tab taps, although setChecked still recolors the labels.
	 */
	CollectFrm collectFrm;
	OrderFrm orderFrm;
	CouponFrm couponFrm;

	RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_user_center);
		findViews();
		setListener();

		loaderUtil = new ImageLoaderUtil();

		userInfoDao = new UserInfoDao(context);
		userInfoDao.open();
		userInfo = userInfoDao.getUserInfo();
		userInfoDao.close();

		// userInfo must be non-null, since getToken is called on it directly.
		token = userInfo.getToken();
		if (TextUtils.isEmpty(token)) {
			startActivityForResult(new Intent(context, LoginActivity.class),
					GO_LOGIN);
		} else {
			getUserInfo();
		}
	}

	void findViews() {
		userCBack = (ImageView) findViewById(R.id.userCBack);
		userCSetting = (ImageView) findViewById(R.id.userCSetting);

		userCIcon = (CircleImageView) findViewById(R.id.userCIcon);

		userCName = (TextView) findViewById(R.id.userCName);

		userCCollectLayout = findViewById(R.id.userCCollectLayout);
		userCVoucherLayout = findViewById(R.id.userCVoucherLayout);
		userCOrderLayout = findViewById(R.id.userCOrderLayout);

		userCCollect = (TextView) findViewById(R.id.userCCollect);
		userCVoucher = (TextView) findViewById(R.id.userCVoucher);
		userCOrder = (TextView) findViewById(R.id.userCOrder);

		userCCollectTag = (TextView) findViewById(R.id.userCCollectTag);
		userCVoucherTag = (TextView) findViewById(R.id.userCVoucherTag);
		userCOrderTag = (TextView) findViewById(R.id.userCOrderTag);
	}

	void setListener() {

		userCBack.setOnClickListener(this);
		userCSetting.setOnClickListener(this);

		userCIcon.setOnClickListener(this);

		userCCollectLayout.setOnClickListener(this);
		userCCollect.setOnClickListener(this);
		userCCollectTag.setOnClickListener(this);

		userCVoucherLayout.setOnClickListener(this);
		userCVoucher.setOnClickListener(this);
		userCVoucherTag.setOnClickListener(this);

		userCOrderLayout.setOnClickListener(this);
		userCOrder.setOnClickListener(this);
		userCOrderTag.setOnClickListener(this);
	}

	/**
	 * Runs after every successful fetch, so each refresh builds new fragment instances and puts
	 * the collect fragment in the frame again. It also records one more back-stack entry each
	 * time.
	 */
	void init() {

		token = userInfo.getToken();

		setChecked(0);

		collectFrm = new CollectFrm();
		orderFrm = new OrderFrm();
		couponFrm = new CouponFrm();

		initFragment(collectFrm);

		showUserInfo();
	}

	/**
	 * Creates the queue on the first call and reuses it after that. Each call adds one request,
	 * and its outcome reaches handler as code 17, 19 or 20.
	 */
	public void getUserInfo() {

		// 创建一个请求队列
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}

		StringRequest stringRequest = new StringRequest(
				"https://rest.api.example/v1/profile/view-crm-user.html?access-token="
						+ token
						+ "&fields=id,email,name,params,mobile,birthday&expand=avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {

						UserInfo u = JsonAnaly.analyUserInfo(s);
						if (u != null) {
							// The token is set on the parsed user because the requested fields
							// leave it out, and the saved record needs it.
							u.setToken(token);
							handler.obtainMessage(17,
									u).sendToTarget();
						} else {
							handler.obtainMessage(19)
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					// ERROR
					@Override
					public void onErrorResponse(VolleyError error) {

						handler.obtainMessage(20)
								.sendToTarget();
					}
				});

		// 将StringRequest对象添加进RequestQueue请求队列中
		requestQueue.add(stringRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The queue is stopped before super.onDestroy. It is null only if no fetch was ever made.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Uses the same transaction as replaceFragment but without its null check. This is safe only
	 * because init creates the fragment just before calling it.
	 */
	void initFragment(Fragment fragment) {

		getSupportFragmentManager()
				.beginTransaction()
				.addToBackStack(null)
				.replace(R.id.userCFrame, fragment)
				.commit();
	}

	void replaceFragment(Fragment fragment) {

		// Guards taps on the counters before init has created the fragments.
		if (fragment == null) {
			return;
		}

		getSupportFragmentManager()
				.beginTransaction()
				.addToBackStack(null)
				.replace(R.id.userCFrame, fragment)
				.commit();
	}

	void showUserInfo() {

		userCName.setText(TextUtils.isEmpty(userInfo.getName()) ? ""
				: userInfo.getName());

		// Concatenating with "" turns each count into text before it is passed to setText.
		userCVoucher.setText(userInfo.getCrmCouponCount() + "");
		userCCollect.setText(userInfo.getCrmUserLikeMallProductCount() + "");
		userCOrder.setText(userInfo.getOmSaleOrderCount() + "");

		String url = userInfo.getAvatar_url();
		loaderUtil.displayImage(url, userCIcon);
	}

	/**
	 * The two request codes share one branch in onActivityResult. Both are constant values, so
	 * they can be used as case labels.
	 */
	final int GO_LOGIN = 1;
	final int GO_SETTING = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// The result code is ignored. If the token is empty after returning from login or
		// settings, the screen finishes; otherwise the profile is fetched again.
		case GO_LOGIN:
		case GO_SETTING:

			// The DAO created in onCreate is reused here, so it is never null by the time a result
			// arrives.
			userInfoDao.open();
			userInfo = userInfoDao.getUserInfo();
			userInfoDao.close();

			token = userInfo.getToken();
			if (TextUtils.isEmpty(token)) {
				finish();
			} else {
				getUserInfo();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userCBack:

			back();
			break;

		case R.id.userCSetting:

			startActivityForResult(new Intent(context, SettingAty.class),
					GO_SETTING);
			overridePendingTransition(R.anim.slide_in_from_right_fast,
					R.anim.slide_out_to_left_fast);
			break;

		case R.id.userCCollectLayout:
		case R.id.userCCollect:
		case R.id.userCCollectTag:

			setChecked(0);
			replaceFragment(collectFrm);
			break;

		case R.id.userCVoucherLayout:
		case R.id.userCVoucher:
		case R.id.userCVoucherTag:

			setChecked(1);
			replaceFragment(couponFrm);
			break;

		case R.id.userCOrderLayout:
		case R.id.userCOrder:
		case R.id.userCOrderTag:

			setChecked(2);
			replaceFragment(orderFrm);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	void back() {

		// The result is set before finish so that the calling activity receives RESULT_OK.
		setResult(RESULT_OK);

		finish();

		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);
	}

	/**
	 * Index 0 and any value other than 1 or 2 fall to default and highlight collect. 1 highlights
	 * the coupon views and 2 the order views, and each case recolors both the count and its tag.
	 */
	void setChecked(int id) {

		switch (id) {

		default:

			setViewRes(userCCollect, userCVoucher, userCOrder);
			setViewRes(userCCollectTag, userCVoucherTag, userCOrderTag);

			break;

		case 1:

			setViewRes(userCVoucher, userCCollect, userCOrder);
			setViewRes(userCVoucherTag, userCCollectTag, userCOrderTag);

			break;

		case 2:

			setViewRes(userCOrder, userCCollect, userCVoucher);
			setViewRes(userCOrderTag, userCCollectTag, userCVoucherTag);

			break;
		}
	}

	/**
	 * The first view gets the highlight color and the other two are reset to white, so exactly one
	 * view of each triple stands out.
	 */
	void setViewRes(TextView one, TextView two, TextView three) {

		one.setTextColor(getResources().getColor(R.color.light_green));
		one.setTextColor(getResources().getColor(R.color.light_green));

		two.setTextColor(getResources().getColor(R.color.white));
		two.setTextColor(getResources().getColor(R.color.white));

		three.setTextColor(getResources().getColor(R.color.white));
		three.setTextColor(getResources().getColor(R.color.white));
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 获取用户信息成功
			case 17:

				// 取出用户信息
				userInfo = (UserInfo) msg.obj;

				// 数据库
				userInfoDao.open();
				// Saves only when no matching record exists, but init always uses the fresh reply
				// held in userInfo.
				if (!userInfoDao.exists(userInfo)) {
					userInfoDao.saveUserInfo(userInfo);
				}
				userInfoDao.close();

				init();
				break;

			case 19:

				ToastUtil.showShort(context, "获取用户信息失败");
				break;

			case 20:

				ToastUtil.showNetError(context);
				break;
			}
		}
	};
}
