/*
 * Shows a splash screen that sizes its two images to the screen and fetches a splash image URL
 * after 800 ms. It fades that image in once the URL arrives, and moves to MainActivity after 3000
 * ms whether or not the image has arrived. The Volley callback passes the raw response to the
 * main-thread handler as message 17, which parses it. A separate thread loads resources through
 * ResourceMgr at the same time.
 */
package com.elnerel.jinxiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.json.JsonAnaly;
import com.elnerel.jinxiang.util.AppUtil;
import com.elnerel.jinxiang.util.ResourceMgr;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
	Context context;
	ImageView startImage, startBg;
	int screenWidth, screenHeight, picHeight;
	ResourceMgr resourceMgr;
	RelativeLayout.LayoutParams bgParams, picParams;
	 Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_start);
		startImage = (ImageView) findViewById(R.id.startImage);
		startBg = (ImageView) findViewById(R.id.startBg);
		screenWidth = AppUtil.getWindowWidth(context);
		screenHeight = AppUtil.getWindowHeight(context);
		// Height keeps an 828 by 1088 width-to-height proportion: a 1080-pixel-wide screen gives
		// 1080 * 1088 / 828 = 1419 after integer division.
		picHeight = screenWidth * 1088 / 828;
		bgParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		picParams = new RelativeLayout.LayoutParams(screenWidth, picHeight);
		startBg.setLayoutParams(bgParams);
		startImage.setLayoutParams(picParams);
		// Fades from 10% to full opacity over 1200 ms, started only once message 17 has parsed a
		// URL.
		animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1200);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getImage();
			}
		}, 800);
		// Fires whether or not the image request has finished, so the splash lasts about three
		// seconds.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				intentCls(MainActivity.class);
			}
		}, 3000);
		 new Thread(new Runnable() {
			 @Override
			 public void run() {
				 resourceMgr=new ResourceMgr(context);
 				 resourceMgr.loadResource();
			 }
		 }).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String respon = "";
			switch (msg.what) {
			// 获取开机图片链接
			case 17:
				respon = msg.obj.toString();
				String url = "";
				try {
					// Expects data.image.absoluteMediaUrl; a missing key throws JSONException,
					// which is logged and leaves the image unshown.
					JSONObject jsonObject = new JSONObject(respon);
					JSONObject json = jsonObject.getJSONObject("data");
					url = json.getJSONObject("image")
							.getString("absoluteMediaUrl");
					startImage.startAnimation(animation);
					ImageLoader.getInstance().displayImage(url, startImage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	void getImage() {
		RequestQueue mQueue = Volley.newRequestQueue(context);
		StringRequest stringRequest = new StringRequest(
				"http://rest.dev.shop.example/v1/default/"
						+ "view-sys-splash-image.html?fields=name&expand=image",
				new Response.Listener<String>() {
					// 成功回调
					@Override
					public void onResponse(String response) {
						// Responses rejected by analyOK send 19, which has no case in the handler
						// and falls to default.
						if (JsonAnaly.analyOK(response)) {
							// 成功
							handler.obtainMessage(17, response)
									.sendToTarget();
						} else {
							handler.obtainMessage(19)
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		// Passing null drops every pending runnable and message, so backing out early cancels the
		// 800 ms fetch and the 3000 ms jump to MainActivity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	void intentCls(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right_fast,
				R.anim.slide_out_to_left_fast);
		// Finishing takes the splash off the back stack, so Back from MainActivity does not return
		// here.
		finish();
	}

}
