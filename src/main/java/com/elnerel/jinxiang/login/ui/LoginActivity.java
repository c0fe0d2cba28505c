/*
 * Shows a looping background video behind a login screen and leads two login paths, an in-app
 * login screen and WeChat authorization, to one finish: fetch the user profile with a token, store
 * it locally, then sync collections, version, device id and home page before finishing with a
 * result. A background thread copies the video, then posts message 1 to the main-thread handler,
 * which starts playback. Volley callbacks turn results into handler messages (65, 67, 68, 257,
 * 258, 81), so database writes and dialogs run in handleMessage. The field usertoken is set in
 * message 65 before loginOk and is read by every follow-up request. isWechar and the action kept
 * by SharedPreferencesUtil carry the WeChat outcome across onResume.
 */
package com.elnerel.jinxiang.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.sqlite.dao.JinJiCollectDao;
import com.elnerel.jinxiang.common.sqlite.dao.MeiWUCollectDao;
import com.elnerel.jinxiang.common.sqlite.dao.SheSaidCollectDao;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ResourceMgr;
import com.elnerel.jinxiang.common.util.SharedPreferencesUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.wechat.login.WeChatLogin;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.bean.CollectGood;
import com.elnerel.jinxiang.user.collect.json.CollectJsonAnaly;
import com.elnerel.jinxiang.user.json.UserJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.elnerel.jinxiang.user.ui.UserAty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	VideoView loginVideo;
	MediaController mediaController;
	/**
	 * False until initVideo has run once; videoPlay uses it to choose between full setup and a
	 * plain restart.
	 */
	boolean initVideoOk;
	/**
	 * Assigned only in handler case 1, after the copy thread finishes; onResume waits for
	 * mediaController, which initVideo creates after this is set.
	 */
	String videoPath;
	ResourceMgr resourceMgr;
	Context context;
	View loginJXLogin;
	ImageView loginClose;
	View loginWeChatIcon;

	WeChatLogin weChatLogin;

	DialogUtil dialogUtil;

	private String wechat;

	RequestQueue queue;
	/**
	 * Request codes for startActivityForResult; onActivityResult handles both the same way.
	 */
	final int REGISTER = 0x01;
	final int JX_LOGIN = 0x02;

	/**
	 * Read back from the stored user record in handler case 65 and then used by saveCollect,
	 * network, registerDevice and setHomePage.
	 */
	String usertoken;

	/**
	 * Written by the network callback and read by handler case 257, which runs only after a
	 * non-null parse.
	 */
	ArrayList<CollectGood> dataSource;

	/**
	 * Set in onActivityResult when the in-app screen returns the "wx" extra; onActivityResult runs
	 * before onResume, so the next resume starts WeChat login.
	 */
	boolean isWechar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_login);
		GAUtil.addToGA(this, R.string.login_activity);
		// One queue serves every request this activity sends.
		queue = Volley.newRequestQueue(context);
		width = AppUtil.getWindowWidth(context);
		height = AppUtil.getWindowHeight(context);
		// Sizes the video view to the full window width and height measured above.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		findViews();
		setListener();
		loginVideo.setLayoutParams(params);
		// Runs after findViews because handler case 1 plays into loginVideo.
		loadVideo();
	}

	int width;
	int height;

	void findViews() {
		loginClose = (ImageView) findViewById(R.id.loginClose);
		loginVideo = (VideoView) findViewById(R.id.loginVideo);
		loginJXLogin = findViewById(R.id.loginJXLogin);
		loginWeChatIcon = findViewById(R.id.loginWeChatIcon);
	}

	void setListener() {
		loginClose.setOnClickListener(this);
		loginJXLogin.setOnClickListener(this);
		loginWeChatIcon.setOnClickListener(this);
	}

	void loadVideo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Copying happens off the main thread; message 1 is posted only after copyVideo
				// returns, so getVideoPath is read after the copy.
				resourceMgr = new ResourceMgr(context);
				resourceMgr.copyVideo();
				handler.obtainMessage(1).sendToTarget();
			}
		}).start();
	}

	public void videoPlay() {
		if (!initVideoOk) {
			initVideo();
		} else {
			//刚进入activity的时候执行不到这里
			startPlay();
		}

	}

	/**
	 * 设置监听，文件名字
	 */
	void initVideo() {
		mediaController = new MediaController(context);
		// The controller is attached but hidden, so no playback controls appear over the video.
		mediaController.setVisibility(View.GONE);
		loginVideo.setMediaController(mediaController);
		mediaController.setMediaPlayer(loginVideo);
		// On completion the listener calls startPlay again, which makes the video loop.
		loginVideo.setOnCompletionListener(VideoCompletionListener);
		startPlay();
		initVideoOk = true;
	}

	MediaPlayer.OnCompletionListener VideoCompletionListener =
			new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					startPlay();
				}
			};

	void startPlay() {
		// Setting the path again reopens the file, so each resume or completion plays from the
		// start.
		loginVideo.setVideoPath(videoPath);
		loginVideo.start();
	}

	void stopPlay() {
		if (loginVideo.isPlaying()) {
			loginVideo.stopPlayback();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// mediaController stays null until initVideo, so on the first resume nothing plays here
		// and handler case 1 starts playback.
		if (loginVideo != null && mediaController != null) {
			startPlay();
		}
		//微信登陆的处理，打开又退出不跳转到主页面不可以使用微信自带的返回
		if (isWechar) {
			wechatLogin();
			isWechar = false;
		} else if (weChatLogin != null) {
			// The WeChat result comes back through shared preferences: the action was set by
			// wechatLogin, and status 0 with a token means success. With action we_chat_login,
			// status 0 and token "abc", saveUserInfo("abc") runs; any other status shows the
			// failure toast.
			SharedPreferencesUtil spfUtil = new SharedPreferencesUtil(context);
			String action = spfUtil.getAction();
			if (action.equals(getString(R.string.action_we_chat_login))) {
				int status = spfUtil.getLoginStatus();
				if (status == 0) {
					String token = spfUtil.getLoginToken();
					//					注意这里：假如用户点击登陆，打开微信授权没去选择，再重新回来时候，到onresume的时候，此时用户已经选择了授权，而最后一次成功选择授权的token还在spf里面，所以即使取消了授权还是进去了
					saveUserInfo(token);
				} else {
					ToastUtil.showShort(context, R.string.we_chat_login_failed);
				}
				// Resets status to 1, token to empty and action to nothing, so a later resume does
				// not handle the same result again.
				spfUtil.setLoginStatus(1);
				spfUtil.setLoginToken("");
				spfUtil.setAction(getString(R.string.action_nothing));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (loginVideo != null && loginVideo.isPlaying()) {
			stopPlay();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopPlay();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loginWeChatIcon:
				wechatLogin();
				break;
			case R.id.loginJXLogin:
				startActivityForResult(new Intent(context, JXLoginAty.class), JX_LOGIN);
				overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
				// Choosing in-app login records iswxlogin as false in the "count" preferences.
				SharedPreferences count = getSharedPreferences("count", MODE_PRIVATE);
				count.edit().putBoolean("iswxlogin", false).commit();
				break;
			case R.id.loginClose:
				// Closing stops the video, then finishes with RESULT_CANCELED and the goHome
				// extra.
				stopPlay();
				backNothing();
				break;
		}
	}

	void wechatLogin() {
		// onResume treats a non-null weChatLogin as a sign that WeChat login was started. The
		// action is recorded before launching so the return is recognised.
		weChatLogin = new WeChatLogin(this);
		SharedPreferencesUtil spfUtil = new SharedPreferencesUtil(context);
		//登陆完成之后进入判断
		spfUtil.setAction(getString(R.string.action_we_chat_login));
		weChatLogin.weChatLogin();
	}

	/// <summary>
	/// 获取当前版本号，上传到服务器
	/// </summary>
	void version(final String token) {
		// Builds "android" plus the package versionName, so versionName "2.1" gives "android2.1",
		// and sends it with the token.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = "android" + packInfo.versionName;
		putversionName(version, token);
	}

	/**
	 * Sends a GET carrying token and version; both listeners ignore the outcome.
	 */
	void putversionName(String version, final String token) {
		String url = "https://rest.appserver.example/v3/profile/update-version.html?access-token=" + token + "&version=" + version;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		queue.add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored; an OK result with no data finishes through
		// backNothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case JX_LOGIN:
			case REGISTER:
				if (data != null) {
					// A "wx" extra means the user picked WeChat on the other screen; the login
					// waits for onResume through isWechar.
					if ("wx".equals(data.getStringExtra("wx"))) {
						isWechar = true;
					} else {
						// Message 81 resets the "count" preferences before the profile request
						// starts.
						handler.obtainMessage(81).sendToTarget();
						String token = data.getStringExtra("token");

						saveUserInfo(token);
					}
				} else {
					backNothing();
				}

				break;
		}
	}

	void registerDevice(final String token) {
		try {
			// Registers only when the push service reports a non-empty device id, sending it as
			// form field androidDeviceId in a POST. Any exception is swallowed, so login goes on.
			CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
			final String deviceId = cloudPushService.getDeviceId();
			if (!TextUtils.isEmpty(deviceId)) {
				String url = "https://rest.appserver.example/v3/profile/register-android-device-id.html?access-token=" + token;
				StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("------register", response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();

					}
				}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						HashMap<String, String> map = new HashMap<>();
						map.put("androidDeviceId", deviceId);
						return map;
					}
				};
				queue.add(request);
			}
		} catch (Exception e) {

		}
	}

	void saveUserInfo(final String token) {
		// Reports the version, shows a progress dialog, then GETs the profile. A non-null parse
		// posts 65 with the token attached, a null parse posts 67 and a network error posts 68.
		// Each of these closes the dialog created here.
		version(token);
		dialogUtil = new DialogUtil(context);
		dialogUtil.showDialog(getString(R.string.is_getting_user_information_please_later));
		String url = "https://rest.appserver.example/v3/profile/view-crm-user.html?access-token=" + token + "&fields=id,email,name,params,mobile,birthday,blueBoxUserStatusKey,mobile,wxOpenId,liveSwitch&expand=invitationCode,invitor,avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount,blueBoxUserStatus,currentMallBlueBox";
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				//判断成功
				UserInfo userInfo = UserJsonAnaly.analyUserInfo(response);
				if (userInfo != null) {
					userInfo.setToken(token);
					handler.obtainMessage(65, userInfo)
							.sendToTarget();
				} else {
					handler.obtainMessage(67).sendToTarget();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(68).sendToTarget();
			}
		});
		queue.add(request);
	}

	/**
	 * Sends two independent requests, one per collection table. Each callback clears its table
	 * first, so a response that fails analyOK leaves the table empty, while a network error leaves
	 * it as it was. A JSON error partway through keeps the ids already saved. Items are read from
	 * data.items.
	 */
	void saveCollect() {
		//用户收藏内容
		//: 获取用户收藏的锦绣堂的id(访问api:/profile/list-crm-user-like-home-jin-ji.html, 如果要更多内容去掉fields参数)
		//: 获取用户收藏的今夕的id(访问api:/profile/list-crm-user-like-home-ta-shuo.html, 如果要更多内容去掉fields参数)
		StringRequest requestjinji = new StringRequest("https://rest.appserver.example/v3/profile/" + "list-crm-user-like-home-jin-ji.html?fields=homeJinJiId&access-token=" + usertoken, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JinJiCollectDao dao = new JinJiCollectDao(context);
				dao.open();
				dao.deleteAll();
				if (BaseJsonAnaly.analyOK(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray items = data.getJSONArray("items");
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = (JSONObject) items.get(i);
							String homeJinJiId = item.getString("homeJinJiId");
							dao.save(homeJinJiId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				dao.close();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		StringRequest requestshesaid = new StringRequest("https://rest.appserver.example/v3/profile/" + "list-crm-user-like-home-ta-shuo.html?fields=homeTaShuoId&access-token=" + usertoken, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				SheSaidCollectDao dao = new SheSaidCollectDao(context);
				dao.open();
				dao.deleteAll();
				if (BaseJsonAnaly.analyOK(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray items = data.getJSONArray("items");
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = (JSONObject) items.get(i);
							String homeTaShuoId = item.getString("homeTaShuoId");
							dao.save(homeTaShuoId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dao.close();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		queue.add(requestjinji);
		queue.add(requestshesaid);
	}

	@Override
	public void onBackPressed() {
		// After the default handling, backNothing sets the cancelled result with goHome and
		// finishes.
		super.onBackPressed();
		backNothing();
	}

	void loginOk() {
		//成功登陆后返回到这里，进行操作，服务器要注意一致性
		if (!TextUtils.isEmpty(wechat)) {
			startActivity(new Intent(context, UserAty.class));
		} else {
			Intent intent = new Intent();
			intent.putExtra("isLogin", true);
			setResult(RESULT_OK, intent);
			saveCollect();
			network(usertoken);
			registerDevice(usertoken);
			//将本地的首页设置更新至服务器
			setHomePage();
			finish();
			overridePendingTransition(R.anim.slide_in_from_left_fast,
					R.anim.slide_out_to_right_fast);
		}
	}

	void setHomePage() {
		SharedPreferences timesetting = getSharedPreferences("advertisement", Context.MODE_PRIVATE);
		// Reads "index" from the "advertisement" preferences, default 0; only the value 3 sends
		// the home-page update.
		int homePage = timesetting.getInt("index", 0);
		if (homePage == 3) {
			StringRequest requestshesaid = new StringRequest("https://rest.appserver.example/v4/profile/" + "update-crm-user-home-page.html?access-token=" + usertoken, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});
			queue.add(requestshesaid);
		}
	}

	void network(String token) {
		// Fetches liked mall products; a non-null parse posts 257 to rebuild the local cache, and
		// an error posts 258, which finishes the activity.
		StringRequest request = new StringRequest("https://rest.appserver.example/v3/profile/list-crm-user-like-mall-product.html?fields=id&expand=mallProduct&" + "access-token=" + token, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dataSource = CollectJsonAnaly.analyCollectList(response);
				if (dataSource != null) {
					handler.obtainMessage(257, response).sendToTarget();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(258).sendToTarget();
			}
		});
		// Waits 10 seconds per attempt with zero retries, so one timeout goes straight to the
		// error listener.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	void backNothing() {
		// Every cancel path returns the goHome extra with RESULT_CANCELED.
		Intent intent = new Intent();
		intent.putExtra("goHome", true);
		setResult(RESULT_CANCELED, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_from_right_fast,
				R.anim.slide_out_to_left_fast);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//后退键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backNothing();
		}
		return false;
	}

	/**
	 * Runs on the main thread; each case matches a message posted by the thread or the Volley
	 * callbacks above.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					videoPath = resourceMgr.getVideoPath();
					videoPlay();
					break;
				case 65:
					UserInfo user = (UserInfo) msg.obj;
					UserInfoDao userInfoDao = new UserInfoDao(context);
					userInfoDao.open();
					//清空原有的用户信息
					userInfoDao.clearUserInfo();
					boolean exists = userInfoDao.exists(user);
					if (!exists) {
						userInfoDao.saveUserInfo(user);//保存个人信息
					}
					//用户信息获取成功，进入主页面
					usertoken = userInfoDao.getUserInfo().getToken();
					userInfoDao.close();
					// The dialog must close before loginOk, which may finish the activity.
					dialogUtil.cancelDialog();
					loginOk();
					break;
				case 67:
				case 68:
					dialogUtil.cancelDialog();
					ToastUtil.showShort(context, R.string.for_failure_to_obtain_user_information_please_login_again);
					break;
				case 257:
					//保存collect
					MeiWUCollectDao meiWUCollectDao = new MeiWUCollectDao(context);
					meiWUCollectDao.open();
					//清除过去有的缓存收藏
					meiWUCollectDao.deleteAll();
					Log.i("--------", dataSource.size() + "");
					int datasize = dataSource.size();
					//将数据库中的收藏信息保存到缓存收藏中
					for (int i = 0; i < datasize; i++) {
						CollectGood collectGood = dataSource.get(i);
						String id = collectGood.getGood().getId();
						meiWUCollectDao.save(id);
					}
					meiWUCollectDao.close();
					break;
				case 258:
					finish();
					overridePendingTransition(R.anim.slide_in_from_left_fast,
							R.anim.slide_out_to_right_fast);
					break;

				case 81:
					SharedPreferences spref = context.getSharedPreferences("count", context.MODE_PRIVATE);
					// Sets "counts" to empty and "tokentocustomer" to "new" in the "count"
					// preferences, committed at once.
					spref.edit().putString("counts", "").putString("tokentocustomer","new").commit();
					break;

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
