/*
 * Builds a screen with up to five tabs whose labels come from the server. onCreate finds the
 * views, wires the tab clicks and calls init, which starts the tab-config request and shows the
 * article fragment at once. Each network result is posted as a message to handle. initHome then
 * labels and reveals one tab per returned string, and it fetches the live program list for any tab
 * labelled LIVE so that handle can put a dot on that tab when the first program is live. A tap on
 * a tab goes through selectFrg using the tab's visible label, swapping the fragment in
 * R.id.fragment, while currentTyle remembers which tab is highlighted.
 */
package com.elnerel.jinxiang.jinji.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.sqlite.dao.ListCacheDao;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.AtyComBtmView;
import com.elnerel.jinxiang.goodthings.ui.CollocationFra;
import com.elnerel.jinxiang.jinji.bean.PlayerList;
import com.elnerel.jinxiang.jinji.json.PlayerJsonAnaly;
import com.elnerel.jinxiang.shesaid.bean.StoryData;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JinJiAty extends FragmentActivity {
	AtyComBtmView commonBottom;
	Context context;
	private View goodsThingView;
	private TextView goodsThingText;
	private View goodsThingsDot;

	private TextView collocationText;
	private View collocationView;
	private View collocationDot;

	private TextView playerText;
	private View playerView;
	private View playerDot;
	private View playerLL;
	private View goodsThingLL;
	private View collocationLL;

	private View videoRL;
	private TextView videoText;
	private View videoView;
	private View videoDot;
	private View newRL;
	private TextView newText;
	private View newView;
	private View newNot;

	StoryData storyData;
	TextView jinJiNone;
	/**
	 * Time in milliseconds of the last back press that only showed the exit toast; it starts at 0,
	 * so the first press can never finish the screen.
	 */
	long mBackPressed;
	static final int TIME_INTERVAL = 1500;// 两次点击间隔不能少于1500ms
	ListCacheDao dao;// 数据库的表操作
	ShopCartShowUtil shopCartShowUtil;// 底部购物车数据模型
	RequestQueue queue;
	DialogUtil dialogUtil;

	// 切换视图
	private static final String JINJI = "锦集";
	private static final String DAPEI = "搭配";
	private static final String VIDEO = "视频";
	private static final String LIVE = "直播";
	private static final String VIP = "会员";
	/**
	 * Programs parsed by getPlayerlist; message 1 reads only the first element.
	 */
	private ArrayList<PlayerList> playerListItem;

	/**
	 * Tab labels in the order the server returned them; initHome uses at most the first five, and
	 * an empty or failed config response leaves a single default label.
	 */
	ArrayList<String> homeList;
	/**
	 * Slot index 0 to 4 of the tab whose label matches LIVE's text, deciding which dot message 1
	 * shows; if several slots carry that label, the last one checked in initHome is kept.
	 */
	int livingIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		GAUtil.addToGA(this, R.string.jin_ji_activity);
		setContentView(R.layout.activity_jin_ji);
		dao = new ListCacheDao(context);
		// findViews must run before setListener and init, which use the view fields; init also
		// creates the request queue that netWorkHome needs.
		findViews();
		setListener();
		init();
	}

	void findViews() {

		commonBottom = (AtyComBtmView) findViewById(R.id.commonBottom);
		// 商品
		goodsThingView = (View) findViewById(R.id.goodsThingsView);

		goodsThingText = (TextView) findViewById(R.id.goodsThingsText);
		goodsThingsDot = (View) findViewById(R.id.goodsThingsDot);
		// 搭配
		collocationText = (TextView) findViewById(R.id.collocationText);
		collocationView = (View) findViewById(R.id.collocationView);
		collocationDot = (View) findViewById(R.id.collocationDot);
		// 直播
		playerText = (TextView) findViewById(R.id.playerText);
		playerView = (View) findViewById(R.id.playerView);
		playerDot = (View) findViewById(R.id.playerDot);

		playerLL = (View) findViewById(R.id.playerLL);
		goodsThingLL = (View) findViewById(R.id.goodsThingsLL);
		collocationLL = (View) findViewById(R.id.collocationLL);
		videoRL = (View) findViewById(R.id.videoRL);
		videoText = (TextView) findViewById(R.id.videoText);
		videoView = (View) findViewById(R.id.videoView);
		videoDot = (View) findViewById(R.id.videoDot);
		newRL = (View) findViewById(R.id.newRL);
		newText = (TextView) findViewById(R.id.newText);
		newView = (View) findViewById(R.id.newView);
		newNot = (View) findViewById(R.id.newDot);

	}

	/**
	 * Requests the tab configuration and reports through handle: 65 when data.tab yields at least
	 * one label, 67 when it is empty, 68 when analyOK rejects the response, when JSON parsing
	 * fails or when the request errors. Labels are appended to homeList before the message is
	 * posted, so initHome sees them.
	 */
	void netWorkHome() {

		StringRequest request = new StringRequest(
				"https://rest.fashion-shop.example/v5/home/config.html",

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!BaseJsonAnaly.analyOK(response)) {
							handle.obtainMessage(68).sendToTarget();
						} else {
							try {
								JSONObject jo = new JSONObject(response);
								JSONObject data = jo.getJSONObject("data");
								JSONArray tab = data.getJSONArray("tab");
								for (int i = 0; i < tab.length(); i++) {
									homeList.add(tab.getString(i));
								}
								if (homeList.size() > 0) {
									handle.obtainMessage(65).sendToTarget();
								} else {
									handle.obtainMessage(67).sendToTarget();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								handle.obtainMessage(68).sendToTarget();
							}
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handle.obtainMessage(68).sendToTarget();
					}
				});
		queue.add(request);
	}

	/**
	 * Reveals and labels one slot per label in the fixed order goods, collocation, player, video,
	 * new; slots beyond the list size are left untouched. Example: three labels show the first
	 * three slots only.
	 */
	void initHome() {
		if (homeList.size() >= 1) {
			goodsThingLL.setVisibility(View.VISIBLE);
			goodsThingText.setText(homeList.get(0));
			// The first label's fragment replaces the one init showed, unless it is JINJI, which
			// is already there. The swap is also skipped once state is saved, because committing a
			// transaction then throws IllegalStateException. Example: labels DAPEI, JINJI show
			// CollocationFra and put JINJI on the second slot.
			if (!homeList.get(0).equals(JINJI) && !getSupportFragmentManager().isStateSaved()) {
				selectFrg(homeList.get(0));
			}
			if (homeList.get(0).equals("直播")) {
				getPlayerlist();
				// Setting this after queuing the request still works, because Volley delivers the
				// response later on the main thread.
				livingIndex = 0;
			}
		}
		if (homeList.size() >= 2) {
			collocationLL.setVisibility(View.VISIBLE);
			collocationText.setText(homeList.get(1));
			if (homeList.get(1).equals("直播")) {
				getPlayerlist();
				livingIndex = 1;
			}
		}
		if (homeList.size() >= 3) {
			playerLL.setVisibility(View.VISIBLE);
			playerText.setText(homeList.get(2));
			if (homeList.get(2).equals("直播")) {
				getPlayerlist();
				livingIndex = 2;
			}
		}

		if (homeList.size() >= 4) {
			videoRL.setVisibility(View.VISIBLE);
			videoText.setText(homeList.get(3));
			if (homeList.get(3).equals("直播")) {
				getPlayerlist();
				livingIndex = 3;
			}
		}

		if (homeList.size() >= 5) {
			newRL.setVisibility(View.VISIBLE);
			newText.setText(homeList.get(4));
			if (homeList.get(4).equals("直播")) {
				getPlayerlist();
				livingIndex = 4;
			}
		}

	}

	/**
	 * Fetches the live program list and reports 1 when PlayerJsonAnaly yields at least one
	 * program, 3 when it yields null or none, and 4 on a request error; only message 1 changes
	 * anything in handle.
	 */
	void getPlayerlist() {
		StringRequest request = new StringRequest(
				"https://rest.fashion-shop.example/v5/live/list-live-program.html" + "?fields=id,name,streamName&expand=crmUser,cover,onlineUserNum,liveProgramHeaderStatus"
						+ ",likeCount",

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						playerListItem = PlayerJsonAnaly.getPlayerList(response);

						if (playerListItem == null || playerListItem.size() <= 0) {
							handle.obtainMessage(3).sendToTarget();
						} else {
							handle.obtainMessage(1).sendToTarget();
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						handle.obtainMessage(4).sendToTarget();
					}
				});
		queue.add(request);
	}

	/**
	 * Maps a tab label to its fragment, replaces R.id.fragment with a new instance and logs the
	 * switch to GAUtil; a label matching none of the five constants changes nothing. Each call
	 * builds a fresh fragment, so a reselected tab starts over.
	 */
	void selectFrg(String flag) {
		if (flag.equals(JINJI)) {
			GAUtil.addToGA(this, "fragmentjinji");
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment,
							new JinjiArticleDetailFrg()).commit();// 锦集界面
		} else if (flag.equals(DAPEI)) {
			GAUtil.addToGA(this, "fragmentjinjicollocation");
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new CollocationFra()).commit();// 搭配界面

		} else if (flag.equals(VIDEO)) {
			GAUtil.addToGA(this, "fragmentjinjivideo");
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new VideoFrg()).commit();// 视频界面
		} else if (flag.equals(LIVE)) {
			GAUtil.addToGA(this, "fragmentjinjilive");
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new PlayerListFrg()).commit();// 直播界面
		} else if (flag.equals(VIP)) {
			GAUtil.addToGA(this, "fragmentvip");
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new MemberFrag()).commit();// 会员界面
		}

	}

	/**
	 * Selected tab, 1 to 5 in the order goods, collocation, player, video, new. It starts at 1
	 * because the first tab's fragment is already shown at start, so tapping the first tab then
	 * does nothing.
	 */
	int currentTyle = 1;

	/**
	 * Created without an explicit looper, so it runs on the thread that builds the activity, the
	 * main thread; every view and homeList update from network results therefore happens there.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				// Only the first program's status decides the dot; message 1 is sent only for a
				// non-empty list, so element 0 exists.
				PlayerList playerList = playerListItem.get(0);
				String liveStatus = playerList.getLiveProgramHeaderStatus();
				// The dot is shown only when the status equals the living string resource; a
				// livingIndex outside 0 to 4 shows nothing.
				if (liveStatus.equals(getString(R.string.living))) {
					switch (livingIndex) {
					case 0:
						goodsThingsDot.setVisibility(View.VISIBLE);
						break;
					case 1:
						collocationDot.setVisibility(View.VISIBLE);
						break;
					case 2:
						playerDot.setVisibility(View.VISIBLE);
						break;
					case 3:
						videoDot.setVisibility(View.VISIBLE);
						break;
					case 4:
						newNot.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}

				}

				break;
			// An empty list or a request error leaves every tab without a dot.
			case 3:
				break;
			case 4:
				break;

			case 65:
				initHome();

				break;
			case 67:
			case 68:
				// initHome then shows only the first slot, and it calls selectFrg only if this
				// string differs from JINJI.
				homeList.add(getString(R.string.jin_ji));//无后台数据默认只有锦集
				initHome();
				break;
			default:
				break;
			}
		}

	};

	// 新增方法listener
	void setListener() {
		// 商品
		goodsThingLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the already selected tab are ignored. Otherwise the listener takes the
				// fragment from the tab's own label, so the server's label decides the content and
				// the slot does not. The chosen tab's text and underline turn blue_bluebox, and
				// the other four get maxblack text and a white underline.
				if (currentTyle != 1) {
					currentTyle = 1;
					// trim removes surrounding spaces so the text matches the constants in
					// selectFrg exactly.
					String selectText = goodsThingText.getText().toString()
							.trim();
					selectFrg(selectText);

					collocationText.setTextColor(getResources().getColor(
							R.color.maxblack));
					collocationView
							.setBackgroundColor(getResources().getColor(
									R.color.white));
					playerText.setTextColor(getResources().getColor(
							R.color.maxblack));
					playerView.setBackgroundColor(getResources().getColor(
							R.color.white));
					videoText.setTextColor(getResources().getColor(
							R.color.maxblack));
					videoView.setBackgroundColor(getResources().getColor(
							R.color.white));
					newText.setTextColor(getResources()
							.getColor(R.color.maxblack));
					newView.setBackgroundColor(getResources().getColor(
							R.color.white));
					goodsThingText.setTextColor(getResources().getColor(
							R.color.blue_bluebox));
					goodsThingView.setBackgroundColor(getResources().getColor(
							R.color.blue_bluebox));
				}
			}

		});

		collocationLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This listener and the three after it follow the same pattern, each with its own
				// slot number and its own highlighted views.
				if (currentTyle != 2) {
					currentTyle = 2;
					String selectText = collocationText.getText().toString()
							.trim();
					selectFrg(selectText);
					collocationText.setTextColor(getResources().getColor(
							R.color.blue_bluebox));
					collocationView
							.setBackgroundColor(getResources().getColor(
									R.color.blue_bluebox));
					playerText.setTextColor(getResources().getColor(
							R.color.maxblack));
					playerView.setBackgroundColor(getResources().getColor(
							R.color.white));
					goodsThingText.setTextColor(getResources().getColor(
							R.color.maxblack));
					goodsThingView.setBackgroundColor(getResources().getColor(
							R.color.white));
					videoText.setTextColor(getResources().getColor(
							R.color.maxblack));
					videoView.setBackgroundColor(getResources().getColor(
							R.color.white));
					newText.setTextColor(getResources()
							.getColor(R.color.maxblack));
					newView.setBackgroundColor(getResources().getColor(
							R.color.white));
				}
			}

		});

		playerLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentTyle counts slots, not labels, so slot 3 may show any fragment the server
				// assigned to it.
				if (currentTyle != 3) {
					currentTyle = 3;
					String selectText = playerText.getText().toString().trim();
					selectFrg(selectText);

					collocationText.setTextColor(getResources().getColor(
							R.color.maxblack));
					collocationView
							.setBackgroundColor(getResources().getColor(
									R.color.white));
					playerText.setTextColor(getResources().getColor(
							R.color.blue_bluebox));
					playerView.setBackgroundColor(getResources().getColor(
							R.color.blue_bluebox));
					goodsThingText.setTextColor(getResources().getColor(
							R.color.maxblack));
					goodsThingView.setBackgroundColor(getResources().getColor(
							R.color.white));
					videoText.setTextColor(getResources().getColor(
							R.color.maxblack));
					videoView.setBackgroundColor(getResources().getColor(
							R.color.white));

					newText.setTextColor(getResources()
							.getColor(R.color.maxblack));
					newView.setBackgroundColor(getResources().getColor(
							R.color.white));
				}
			}

		});

		videoRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentTyle != 4) {
					currentTyle = 4;
					String selectText = videoText.getText().toString().trim();
					selectFrg(selectText);

					collocationText.setTextColor(getResources().getColor(
							R.color.maxblack));
					collocationView
							.setBackgroundColor(getResources().getColor(
									R.color.white));
					playerText.setTextColor(getResources().getColor(
							R.color.maxblack));
					playerView.setBackgroundColor(getResources().getColor(
							R.color.white));
					goodsThingText.setTextColor(getResources().getColor(
							R.color.maxblack));
					goodsThingView.setBackgroundColor(getResources().getColor(
							R.color.white));
					videoText.setTextColor(getResources().getColor(
							R.color.blue_bluebox));
					videoView.setBackgroundColor(getResources().getColor(
							R.color.blue_bluebox));

					newText.setTextColor(getResources()
							.getColor(R.color.maxblack));
					newView.setBackgroundColor(getResources().getColor(
							R.color.white));
				}
			}
		});

		newRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentTyle != 5) {
					currentTyle = 5;
					String selectText = newText.getText().toString().trim();
					selectFrg(selectText);

					collocationText.setTextColor(getResources().getColor(
							R.color.maxblack));
					collocationView
							.setBackgroundColor(getResources().getColor(
									R.color.white));
					playerText.setTextColor(getResources().getColor(
							R.color.maxblack));
					playerView.setBackgroundColor(getResources().getColor(
							R.color.white));
					goodsThingText.setTextColor(getResources().getColor(
							R.color.maxblack));
					goodsThingView.setBackgroundColor(getResources().getColor(
							R.color.white));
					videoText.setTextColor(getResources().getColor(
							R.color.maxblack));
					videoView.setBackgroundColor(getResources().getColor(
							R.color.white));

					newText.setTextColor(getResources().getColor(
							R.color.blue_bluebox));
					newView.setBackgroundColor(getResources().getColor(
							R.color.blue_bluebox));
				}
			}

		});

	}

	// 初始化
	void init() {

		shopCartShowUtil = new ShopCartShowUtil(context);
		commonBottom.config(this, 0);
		// 网络请求队列
		queue = Volley.newRequestQueue(context);
		dialogUtil = new DialogUtil(context);

		// homeList must exist before netWorkHome runs, since the response appends to it.
		homeList = new ArrayList<String>();
		// The request is asynchronous; the fragment below is shown at once, and initHome
		// replaces it when the first tab gets another label.
		netWorkHome();
		// 初始化列表信息
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment, new JinjiArticleDetailFrg()).commit();
	}

	// 重启
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the cart count every time the screen returns; shopCartShowUtil is set in init
		// during onCreate, which always runs first.
		int number = shopCartShowUtil.getNumber();
		commonBottom.setNumber(number);
	}

	// 拦截按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the first press only shows the toast. Example:
		// a press at 10000 ms with mBackPressed 0 shows the toast and stores 10000; a press at
		// 11000 meets 10000 + 1500 >= 11000 and finishes; a press at 12000 would show the toast
		// again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mBackPressed + TIME_INTERVAL >= System.currentTimeMillis()) {
				finish();
				return false;
			} else {
				ToastUtil.showShort(context, getResources().getString(
						R.string.press_an_exit));
			}
			mBackPressed = System.currentTimeMillis();

			return true;

		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's cache and network dispatchers, so requests still waiting are not sent
		// after the screen is gone.
		queue.stop();
	}
}
