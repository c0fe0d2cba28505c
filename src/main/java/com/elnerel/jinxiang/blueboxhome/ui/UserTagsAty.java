/*
 * Lets the user pick descriptive tags and save them to the server. The tag list is fetched first;
 * on success the handler fetches the user's saved tag ids, and initGroup then fills the layout
 * with one clickable text chip per tag, preselecting saved ones. A chip's selected flag and its
 * view tag (the tag id) are the only selection state: MClick flips the flag, and saveTags reads it
 * back from the views. Failing to load the tag list closes the screen, and a successful save opens
 * ApplySuccess.
 */
package com.elnerel.jinxiang.blueboxhome.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.blueboxhome.bean.UserTag;
import com.elnerel.jinxiang.blueboxhome.json.JsonUserTag;
import com.elnerel.jinxiang.common.app.JXApplication;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.FixGridLayout;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTagsAty extends Activity implements OnClickListener {
	Context context;
	/**
	 * Tags from the tags response; initGroup requires this to be non-null.
	 */
	ArrayList<UserTag> tags;
	private RequestQueue queue;
	private FixGridLayout group;
	/**
	 * Saved tag ids from the profile response, used to preselect chips.
	 */
	ArrayList<String> list;
	private View backImageView;
	private View save;

	/**
	 * 1 loads saved tags after the list arrives; 3 (empty list) and 4 (network failure) show a
	 * toast and close the screen; 257 opens ApplySuccess; 258 only shows a toast.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getHistory();
				break;
			case 3:
				ToastUtil.showShort(context, getString(R.string.failed_to_load));
				finish();
				overridePendingTransition(R.anim.slide_in_from_left_fast,
						R.anim.slide_out_to_right_fast);
				break;
			case 4:
				ToastUtil.showShort(context,
						getString(R.string.network_request_failure));
				finish();
				overridePendingTransition(R.anim.slide_in_from_left_fast,
						R.anim.slide_out_to_right_fast);
				break;
			case 257:
				startActivity(new Intent(context, ApplySuccess.class));
				break;
			case 258:
				ToastUtil.showShort(context,
						getString(R.string.network_request_failure));
				break;
			default:
				break;
			}
		};
	};
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_user_tags_aty);
		GAUtil.addToGA(this, R.string.bluebox_apply_tags);
		JXApplication.getInstance().addActivity(this);
		findViews();
		setListener();
		init();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the profile request returns a body, initGroup rebuilds every chip, so unsaved
		// toggles give way to the saved state.
		if (tags != null) {
			getHistory();
		}
	}

	void findViews() {
		group = (FixGridLayout) findViewById(R.id.group);
		backImageView = findViewById(R.id.backImageView);
		save = findViewById(R.id.save);
	}

	void setListener() {
		backImageView.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	void init() {
		queue = Volley.newRequestQueue(context);
		// The token is read before any request that puts it in a URL.
		UserInfoDao dao = new UserInfoDao(context);
		dao.open();
		UserInfo userInfo = dao.getUserInfo();
		token = userInfo.getToken();
		dao.close();
		getType();
	}

	void getType() {
		String url = "https://rest.elnerel.com/v4/blue-box/tags.html?fields=id,name,displayOrder";
		StringRequest request = new StringRequest(url,
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						tags = JsonUserTag.getTags(arg0);
						if (tags != null && tags.size() != 0) {
							handler.obtainMessage(1).sendToTarget();
						} else {
							handler.obtainMessage(3).sendToTarget();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.obtainMessage(4).sendToTarget();
					}
				});
		queue.add(request);
	}

	void saveTags() {
		String blueBoxUserTagIds = "[";
		ArrayList<String> s = new ArrayList<String>();
		try {
			// Only chips whose selected flag is set are collected, using the id stored as the view
			// tag in initGroup.
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).isSelected()) {
					s.add(group.getChildAt(i).getTag().toString());
				}
			}
			for (int i = 0; i < s.size() - 1; i++) {
				blueBoxUserTagIds = blueBoxUserTagIds + s.get(i) + ",";
			}
			// For selected ids "2" and "5" this gives "[2,5]"; with none selected, s.get(-1)
			// throws and the catch closes the brackets.
			blueBoxUserTagIds = blueBoxUserTagIds + s.get(s.size() - 1) + "]";
		} catch (Exception e) {
			// nothing selected: send an empty list
			blueBoxUserTagIds = blueBoxUserTagIds + "]";
		}
		Log.i("-----------", "blueBoxUserTagIds=" + blueBoxUserTagIds);

		// An OK body posts 257; a non-OK body or a network error both post 258.
		StringRequest request = new StringRequest(
				"https://rest.elnerel.com/v4/blue-box/save-tags.html?"
						+"access-token=" + token + "&blueBoxUserTagIds="
						+ blueBoxUserTagIds, new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (BaseJsonAnaly.analyOK(arg0)) {
							handler.obtainMessage(257).sendToTarget();
						} else {
							handler.obtainMessage(258).sendToTarget();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.obtainMessage(258).sendToTarget();
					}
				});
		queue.add(request);
	}

	void getHistory() {
		String url = "https://rest.elnerel.com/v4/blue-box/view-user-info.html?fields=id,clothingSize,pantsSize,shoeSize,height,weight,bust,waist,hip,wechat&expand=birthday,wmsShippingAddress,blueBoxStyleIds,blueBoxUserTagIds&access-token="
				+ token;
		StringRequest request = new StringRequest(url,
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (BaseJsonAnaly.analyOK(arg0)) {
							inithistory(arg0);
						} else {
							initGroup();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// If no chips exist yet (first load), the screen closes via 4; if chips
						// are already shown, only the 258 toast appears.
						handler.obtainMessage(group.getChildCount() == 0 ? 4 : 258).sendToTarget();
					}
				});
		queue.add(request);

	}

	private void inithistory(String arg0) {
		// Reset on every parse, so a JSON error leaves it empty or partly filled before initGroup
		// still runs.
		list = new ArrayList<String>();
		try {
			if (BaseJsonAnaly.analyOK(arg0)) {
				JSONObject obj = new JSONObject(arg0);
				JSONObject data = obj.getJSONObject("data");
				String blueBoxUserTagIds = data.getString("blueBoxUserTagIds");
				// Android's org.json returns the text "null" for a JSON null, so both checks mean
				// no saved tags and nothing is preselected.
				if (TextUtils.isEmpty(blueBoxUserTagIds)
						|| "null".equals(blueBoxUserTagIds)) {

				} else {
					JSONArray array = data.getJSONArray("blueBoxUserTagIds");
					for (int i = 0; i < array.length(); i++) {
						list.add(array.getString(i));
					}
				}
				initGroup();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			initGroup();
		}
	}

	@SuppressWarnings("deprecation")
	void initGroup() {
		// Clearing first lets repeated calls replace the chips instead of duplicating them.
		group.removeAllViews();

		for (int i = 0; i < tags.size(); i++) {
			TextView b = new TextView(context);
			b.setText(tags.get(i).getName());
			b.setOnClickListener(new MClick(tags.get(i)));
			b.setTextSize(14);
			// The background drawable always mirrors the selected flag, and MClick keeps the two
			// in step.
			if (list != null && list.contains(tags.get(i).getId())) {
				b.setSelected(true);
				b.setBackgroundResource(R.drawable.textbackground_g);
			} else {
				b.setSelected(false);
				b.setBackgroundResource(R.drawable.textbackground);
			}
			// The tag id stored here is what saveTags sends.
			b.setTag(tags.get(i).getId());

			group.addView(b);
		}
		Log.i("------------sss", "" + group.getMeasuredHeight());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			this.finish();
			overridePendingTransition(R.anim.slide_in_from_left_fast,
					R.anim.slide_out_to_right_fast);
			break;
		case R.id.save:
			saveTags();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		queue.stop();
	}

	/**
	 * Toggles a chip's selected flag and swaps its background to match.
	 */
	public class MClick implements OnClickListener {
		UserTag tag;

		MClick(UserTag tag) {
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			if (v.isSelected()) {
				v.setBackgroundResource(R.drawable.textbackground);
				v.setSelected(false);
			} else {
				v.setBackgroundResource(R.drawable.textbackground_g);
				v.setSelected(true);
			}
		}
	}
}
