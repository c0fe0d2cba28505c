/*
 * A WebView screen that loads a page URL passed in the intent extras and offers back, share and
 * like actions on top of it. onCreate reads the extras, loads the page and calls setListener,
 * which configures the WebView and restores the like button from the local collect table. A like
 * click goes through getToken, then a Volley request whose result is posted as a code to the
 * Handler, which updates the button and the local table together. Sharing downloads the item image
 * on a background thread, and the Handler then opens the share popup, while MyWebChromeClient
 * swaps the page for a full-screen custom view and back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.listener.OnShareListener;
import com.elnerel.jinxiang.common.sina.share.ui.SinaShareAty;
import com.elnerel.jinxiang.common.sqlite.dao.SheSaidCollectDao;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.FileUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.SDUtil;
import com.elnerel.jinxiang.common.util.SharedPreferencesUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.ShareView;
import com.elnerel.jinxiang.common.wechat.share.WeChatShare;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

public class WebViewActivity extends Activity implements View.OnClickListener {
	WebView webView;
	TextView commonTitle;
	View commonBackLayout;
	TextView commonBackName;
	ImageView commonRight;
	Context context;
	String url;
	String backName;
	String title;
	private RequestQueue queue;
	ShareObj shareObj;
	String token;
	/**
	 * Item id from the extras, sent as homeTaShuoId to the server and used as the key in the local
	 * collect table; an empty id disables liking.
	 */
	String id;

	private FrameLayout viewgetview;
	private View ll;
	DialogUtil dialogUtil;
	String imgUrl;
	/**
	 * File name taken from imgUrl, keeping its leading slash so it can be appended straight onto
	 * the share directory path.
	 */
	String picName;
	String localPicPath;
	SharedPreferencesUtil spfUtil;
	ShareView shareView;
	private SheSaidCollectDao dao;
	private ImageView likeSheSaid;
	private TextView titletext;

	/**
	 * Request code for the login screen opened by getToken; onActivityResult matches it to retry
	 * the like toggle.
	 */
	private static final int LIKELOGIN = 1001;
	/**
	 * Root view kept so onWindowFocusChanged can set system UI flags on it.
	 */
	private View main;

	/************** handler **************/
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The download thread and the Volley listeners post these codes here; this Handler is
			// created with the activity on the main thread, so the UI and DAO work below runs
			// there.
			switch (msg.what) {
			case 129: // like succeeded
				ToastUtil.showShort(context,
						getResources().getString(R.string.collect_success));// 收藏成功
				likeSheSaid.setSelected(true);
				// The local record mirrors the server state, so setListener can show the item as
				// liked the next time the screen opens.
				dao.open();
				dao.save(id);
				dao.close();
				break;
			case 131: // like request failed
				ToastUtil.showShort(context, getResources().getString(R.string.network_request_failure));
				break;
			case 97: // unlike succeeded
				likeSheSaid.setSelected(false);
				dao.open();
				dao.delete(id);
				dao.close();
				break;
			case 99: // unlike request failed
				ToastUtil.showShort(context, getResources().getString(R.string.network_request_failure));
				break;
			case 257: // share image downloaded
				dialogUtil.cancelDialog();
				share(true);
				break;
			case 258: // share image not available
				dialogUtil.cancelDialog();
				share(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Bundle bundle = getIntent().getExtras();

		// The layout is inflated by hand rather than by id so the root view can be kept in main.
		main=LayoutInflater.from(context).inflate(R.layout.activity_webview, null);
		setContentView(main);
		
		
		// With no extras, findViews never runs, so the views stay unbound and no page is loaded.
		if (bundle != null) {
			findViews();
			url = bundle.getString("url");
			backName = bundle.getString("backName");
			title = bundle.getString("title");
			imgUrl = bundle.getString("imgUrl");
			id = bundle.getString("id");

			// The analytics screen name gets the URL appended, so each page is tracked separately.
			GAUtil.addToGA(this, getString(R.string.web_view_activity) + "_" + url);

			commonBackName.setText(TextUtils.isEmpty(backName) ? "" : backName);

			queue = Volley.newRequestQueue(context);
			webView.loadUrl(url);
			setListener();
			// For the about and contact pages, the title is shown in titletext and the like button
			// is hidden, since these pages have no item to like.
			if (!TextUtils.isEmpty(title)) {
				if (getResources().getString(R.string.about_jx).equals(title)
						|| getResources().getString(R.string.contact_us).equals(title)) {
					titletext.setText(title);
					likeSheSaid.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	void findViews() {
		commonBackLayout = findViewById(R.id.commonBackLayout);
		commonBackName = (TextView) findViewById(R.id.commonBackName);
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		commonRight = (ImageView) findViewById(R.id.commonRight);
		webView = (WebView) findViewById(R.id.webView);
		viewgetview = (FrameLayout) findViewById(R.id.fragmet);
		ll = (View) findViewById(R.id.webViewll);
		likeSheSaid = (ImageView) findViewById(R.id.likeSheSaid);
		titletext = (TextView) findViewById(R.id.titletext);
	}

	void setListener() {
		likeSheSaid.setOnClickListener(this);
		commonBackLayout.setOnClickListener(this);
		commonRight.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		// The app's own suffix is appended to the default user agent, so pages can tell they are
		// running inside the app.
		webView.getSettings().setUserAgentString(
				webView.getSettings().getUserAgentString() + getString(R.string.web_view_user_agent));
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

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

		// The dao field is created only here, for a non-empty id, and onClick toggles the like
		// only under the same condition.
		if (!TextUtils.isEmpty(id)) {
			dao = new SheSaidCollectDao(context);
			dao.open();
			boolean isexit = dao.query(id);
			dao.close();
			if (isexit) {
				likeSheSaid.setSelected(true);
			} else {
				likeSheSaid.setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			back();
			break;
		case R.id.commonRight:
			createShareImg();
			break;
		case R.id.likeSheSaid:
			if (!TextUtils.isEmpty(id)) {
				if (likeSheSaid.isSelected()) {
					unLikeSheSaid();
				} else {
					likeSheSaid();
				}
			}
			break;
		default:
			break;
		}
	}

	/** 创建分享图片,然后转发 */
	public void createShareImg() {
		// A new loading dialog is made on each click; it is cancelled either in the Handler or at
		// once when there is no image.
		dialogUtil = new DialogUtil(context);
		dialogUtil.showDialog(getString(R.string.loading));
		if (!TextUtils.isEmpty(imgUrl)) {
			// For example, an imgUrl of a/b/c.jpg gives the picName /c.jpg.
			picName = imgUrl.substring(imgUrl.lastIndexOf("/"), imgUrl.length());
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The download runs off the main thread; its result comes back as 257 or 258,
					// so share runs on the main thread.
					boolean result = FileUtil.downloadShareImage(imgUrl, picName);
					if (result) {
						handler.obtainMessage(257).sendToTarget();
					} else {
						handler.obtainMessage(258).sendToTarget();
					}
				}
			}).start();
		} else {
			// With no image URL there is nothing to download, so the share opens at once without a
			// picture.
			dialogUtil.cancelDialog();
			share(false);
		}

	}

	/** 点赞 */
	void likeSheSaid() {

		getToken();
		// An empty token means getToken has opened the login screen, so the request is skipped
		// here and re-run from onActivityResult.
		if (TextUtils.isEmpty(token)) {
			return;
		}

		StringRequest request = new StringRequest("https://rest.shop.example/v3/profile/"
				+ "crm-user-like-home-ta-shuo.html" + "?access-token=" + token + "&homeTaShuoId=" + id,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("------like",response);
						// A reply that BaseJsonAnaly does not accept posts nothing, so no toast is
						// shown and the button stays as it was.
						if (BaseJsonAnaly.analyOK(response)) {
							handler.obtainMessage(129).sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(131).sendToTarget();
					}
				});
		// The request times out after 20000 ms, with zero retries and a backoff multiplier of 1.0,
		// so a failure reaches the error listener after one attempt.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		queue.add(request);
	}

	/** 取消点赞 */
	void unLikeSheSaid() {
		getToken();
		if (TextUtils.isEmpty(token)) {
			return;
		}
		StringRequest request = new StringRequest("https://rest.shop.example/v3/profile/"
				+ "crm-user-unlike-home-ta-shuo.html" + "?access-token=" + token + "&homeTaShuoId=" + id,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (BaseJsonAnaly.analyOK(response)) {
							handler.obtainMessage(97).sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(99).sendToTarget();
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		queue.add(request);
	}

	/** 分享 */
	void share(boolean withpic) {
		if (withpic) {
			// picName already starts with a slash, so it is joined straight onto the share
			// directory path.
			localPicPath = SDUtil.getShareDirPath() + picName;
			// The page title serves as both the share title and the description, and the page URL
			// is the link.
			shareObj = new ShareObj(title, title, localPicPath, url);
		} else {
			shareObj = new ShareObj(title, title, "", url);
		}
		spfUtil = new SharedPreferencesUtil(context);
		shareView = new ShareView(context);
		shareView.setOnShareListener(new OnShareListener() {
			@Override
			public void onShareShow() {
				// The window is dimmed to half alpha while the popup shows, and onDismiss sets it
				// back to 1.
				AppUtil.setWindowAlpha((Activity) context, 0.5f);
			}

			@Override
			public void onWeChatFriend() {
				// The share action is recorded in shared preferences before the WeChat share
				// starts.
				spfUtil.setAction(getString(R.string.action_we_chat_share));
				WeChatShare share = new WeChatShare((Activity) context);
				share.shareFriend(shareObj);
				shareView.hidePop();
			}

			@Override
			public void onWeChatTimeLine() {
				spfUtil.setAction(getString(R.string.action_we_chat_share));
				WeChatShare share = new WeChatShare((Activity) context);
				share.shareTimeLine(shareObj);
				shareView.hidePop();
			}

			@Override
			public void onSinaWeiBo() {
				startActivity(new Intent(context, SinaShareAty.class).putExtra("shareObj", shareObj));
				shareView.hidePop();
			}

			@Override
			public void onDismiss() {
				AppUtil.setWindowAlpha((Activity) context, 1f);
			}
		});
		shareView.showAtLocation(webView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled login returns another result code and changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// After the login screen returns OK, the like or unlike that asked for the token is sent again.
			case LIKELOGIN:
				// The button still shows the state from before the attempt, so a selected button
				// means an unlike was asked for.
				if (likeSheSaid.isSelected()) {
					unLikeSheSaid();
				} else {
					likeSheSaid();
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	void back() {
		finish();
		// The slide animation is set after finish so the screen leaves towards the right.
		overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed and the request queue stopped, so no more callbacks are
		// dispatched for this screen.
		webView.destroy();
		if (queue != null) {
			queue.stop();
		}
	}

	public void getToken() {
		// The token is read fresh from the user table on each call; the field is set only when
		// that token is non-empty, and otherwise the login screen opens for LIKELOGIN.
		UserInfoDao dao = new UserInfoDao(context);
		dao.open();
		String tok = dao.getUserInfo().getToken();
		dao.close();
		if (TextUtils.isEmpty(tok)) {
			startActivityForResult(new Intent(context, LoginActivity.class), LIKELOGIN);
		} else {
			token = tok;
		}
	}

	// 设置隐藏导航栏
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// These flags are applied again each time the window gets focus back, for example
			// after the share popup or a dialog closes, so the screen stays full-screen with the
			// navigation bar hidden.
			main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// When a page asks for a custom view, such as full-screen video, the window goes
			// full-screen in landscape, and the normal layout in ll is hidden behind the
			// container.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			ll.setVisibility(View.GONE);
			viewgetview.setVisibility(View.VISIBLE);
			// The custom view is added to the container each time and removed on hide.
			viewgetview.addView(view);

		}

		@Override
		public void onHideCustomView() {
			// This reverses onShowCustomView: the screen goes back to portrait, the full-screen
			// flag is cleared, and the custom view is removed so the next one starts from an empty
			// container.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			viewgetview.removeAllViews();
			viewgetview.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);

		}
	}
}
