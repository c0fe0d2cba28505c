/*
 * Shows a menu screen with the user's avatar and name above a four-row list of destinations.
 * onCreate reads the saved user from UserInfoDao: an empty token shows the logged-out view, and
 * otherwise the saved profile is shown without a network call. Tapping the avatar, name or more
 * icon opens the user center for a result; when it returns, the saved user is read again and, if a
 * token exists, a Volley request refreshes the profile. The reply reaches handler as code 17, 19
 * or 20, and code 17 saves the user if it is not already stored and redraws the header. Close and
 * back both start MainActivity and finish this screen.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.adapter.OptionLayoutAdp;
import com.elnerel.jinxiang.bean.OptionLayout;
import com.elnerel.jinxiang.bean.UserInfo;
import com.elnerel.jinxiang.dao.UserInfoDao;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.util.ImageLoaderUtil;
import com.elnerel.jinxiang.util.ToastUtil;
import com.elnerel.jinxiang.view.CircleImageView;

import java.util.ArrayList;

public class UserActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	CircleImageView userIcon;
	ImageView userClose, userMore;
	TextView userName;
	ListView userList;

	Context context;
	ImageLoaderUtil loaderUtil;

	/**
	 * resData, textData and clsData are parallel arrays: index i of each makes up list row i.
	 * initOptions loops over resData.length, so the other two arrays must be at least as long and
	 * in the same order.
	 */
	int[] resData = new int[] { R.mipmap.user_jin_jie,
			R.mipmap.user_article, R.mipmap.user_shop_cart,
			R.mipmap.user_other };

	int[] textData = new int[] { R.string.jin_jie,
			R.string.article, R.string.shop_repertory, R.string.other };

	Class<?>[] clsData = new Class<?>[] { MainActivity.class,
			ArticleAty.class,
			ShopCartAty.class, OtherAty.class };

	ArrayList<OptionLayout> options;
	OptionLayoutAdp adapter;

	String token;
	UserInfoDao userInfoDao;
	UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_user);
		findViews();
		setListener();

		initOptions();

		loaderUtil = new ImageLoaderUtil();

		userInfoDao = new UserInfoDao(context);
		userInfoDao.open();
		userInfo = userInfoDao.getUserInfo();
		userInfoDao.close();

		// userInfo must be non-null here, because getToken is called on it without a check.
		token = userInfo.getToken();
		if (TextUtils.isEmpty(token)) {
			notUserInfo();
		} else {
			showUserInfo();
		}
	}

	void findViews() {

		userClose = (ImageView) findViewById(R.id.userClose);
		userIcon = (CircleImageView) findViewById(R.id.userIcon);
		userMore = (ImageView) findViewById(R.id.userMore);
		userName = (TextView) findViewById(R.id.userName);
		userList = (ListView) findViewById(R.id.userList);

	}

	void setListener() {

		userClose.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		userMore.setOnClickListener(this);
		userName.setOnClickListener(this);

		userList.setOnItemClickListener(this);
	}

	/**
	 * Row position equals array index, and onItemClick relies on this when it switches on
	 * position.
	 */
	void initOptions() {
		options = new ArrayList<OptionLayout>();

		for (int i = 0; i < resData.length; i++) {
			OptionLayout option = new OptionLayout();
			option.setImgResId(resData[i]);
			option.setTextResId(textData[i]);
			option.setCls(clsData[i]);
			options.add(option);
		}

		adapter = new OptionLayoutAdp(context, options);
		userList.setAdapter(adapter);
	}

	void showUserInfo() {

		userMore.setVisibility(View.VISIBLE);
		// TextUtils.isEmpty also returns true for null, so a missing name is shown as an empty
		// string.
		userName.setText(TextUtils.isEmpty(userInfo.getName()) ? ""
				: userInfo.getName());

		String url = userInfo.getAvatar_url();
		loaderUtil.displayImage(url, userIcon);
	}

	void notUserInfo() {

		// GONE hides the more icon and also removes its space. Tapping the avatar or name still
		// opens the user center.
		userMore.setVisibility(View.GONE);

		userIcon.setImageResource(R.mipmap.avatar);
		userName.setText(getResources().getString(R.string.login_app));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userClose:

			startActivity(new Intent(context, MainActivity.class));
			overridePendingTransition(R.anim.slide_in_from_right_fast,
					R.anim.slide_out_to_left_fast);
			finish();
			break;

		case R.id.userIcon:
		case R.id.userMore:
		case R.id.userName:

			// onActivityResult reloads the user for GO_USER_CENTER whatever the result code,
			// because the user center can log in or out.
			startActivityForResult(new Intent(context, UserCenterAty.class), GO_USER_CENTER);
			overridePendingTransition(R.anim.slide_in_from_right_fast,
					R.anim.slide_out_to_left_fast);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case GO_USER_CENTER:

			// The store is read again because the user center may have changed the saved user. An
			// empty token switches to the logged-out view. Otherwise the profile is fetched again,
			// and the result arrives through handler.
			userInfoDao = new UserInfoDao(context);
			userInfoDao.open();
			userInfo = userInfoDao.getUserInfo();
			userInfoDao.close();

			token = userInfo.getToken();
			if (TextUtils.isEmpty(token)) {
				notUserInfo();
			} else {
				getUserInfo();
			}
			break;
		}
	}

	/**
	 * Stays null until the first getUserInfo call creates it. onDestroy stops it only if it
	 * exists.
	 */
	RequestQueue requestQueue;

	/**
	 * Builds the Volley queue on the first call and reuses it after. fields and expand ask for the
	 * profile values and counts that UserInfo parsing reads.
	 */
	void getUserInfo() {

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

						// Volley delivers this callback on the main thread. If analyUserInfo
						// returns null the reply is unusable and code 19 is sent; a transport
						// failure goes to onErrorResponse and code 20 instead.
						UserInfo u = JsonAnaly.analyUserInfo(s);
						if (u != null) {
							// The requested fields do not include the token, so it is copied onto
							// the parsed user to keep it in the record that handler may save.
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

	/**
	 * final with a constant initializer makes this a compile-time constant, which lets it serve as
	 * a case label in onActivityResult.
	 */
	final int GO_USER_CENTER = 1;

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
				// Saves only when the record is not already stored. If it is stored, the saved
				// copy stays as it was, but the userInfo field still holds the fresh reply that
				// showUserInfo displays.
				if (!userInfoDao.exists(userInfo)) {
					userInfoDao.saveUserInfo(userInfo);
				}
				userInfoDao.close();

				showUserInfo();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		OptionLayout option = options.get(position);

		switch (position) {
		// Only row 0 finishes this screen after opening its target. Rows 1 to 3 leave it on the
		// back stack, and row 2 also passes needClose as false.
		case 0:

			startActivity(new Intent(context, option.getCls()));
			overridePendingTransition(R.anim.slide_in_from_right_fast,
					R.anim.slide_out_to_left_fast);
			finish();
			break;

		case 1:

			startActivity(new Intent(context, option.getCls()));
			overridePendingTransition(R.anim.slide_in_from_right_fast,
					R.anim.slide_out_to_left_fast);
			break;

		case 2:

			startActivity(new Intent(context, option.getCls()).putExtra(
					"needClose", false));
			overridePendingTransition(R.anim.slide_in_from_right_fast,
					R.anim.slide_out_to_left_fast);
			break;

		case 3:
			startActivity(new Intent(context, option.getCls()));
			overridePendingTransition(R.anim.slide_in_from_right_fast,
					R.anim.slide_out_to_left_fast);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Back does not simply return to the previous screen: it always starts MainActivity and
		// finishes this one.
		startActivity(new Intent(context, MainActivity.class));
		overridePendingTransition(R.anim.slide_in_from_right_fast,
				R.anim.slide_out_to_left_fast);
		finish();
	}
}
