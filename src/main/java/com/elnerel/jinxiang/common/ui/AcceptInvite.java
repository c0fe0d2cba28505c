/*
 * Lets a signed-in user enter or pick an invite code and submit it to the server. onCreate binds
 * the views and listeners, then init reads the code and token extras and prefills the input, and
 * getInviteCodes fetches the codes the user may use. When that response parses, handler message 65
 * installs an adapter over the same list; tapping a row copies its code into the input. The jihuo
 * button sends the trimmed input with the token and toasts the server's message. The Volley queue
 * built in init is used by both requests and stopped in onDestroy.
 */
package com.elnerel.jinxiang.common.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.bean.Invite;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CircleImageView;
import com.elnerel.jinxiang.common.view.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcceptInvite extends Activity implements OnClickListener {
	Context context;
	private EditText inviteText;
	private View jiHuoButton;
	private View backImageView;
	private RequestQueue queue;
	private String inviteCode;
	private String token;
	/**
	 * Filled only by the getInviteCodes response and read by the adapter; the adapter is installed
	 * only after filling finishes.
	 */
	private ArrayList<Invite> list;
	private CustomListView listview;
	private String userSelfInvitorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.setContentView(R.layout.activity_accept_invite);
		findViews();
		setLisenter();
		// Order matters: init writes into inviteText set by findViews, and getInviteCodes needs
		// the queue and list created by init.
		init();
		getInviteCodes();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so requests still waiting are not processed once the
		// activity is gone.
		queue.stop();
	}

	private void setLisenter() {
		jiHuoButton.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Fires only after message 65 has installed the adapter, so getItem reads from
					// the filled list.
					Invite item = (Invite) listview.getAdapter().getItem(position);
					if(item!=null){
						inviteText.setText(item.getInviteCode());
					}
			}
		});
	}

	void findViews() {
		inviteText = (EditText) findViewById(R.id.invite);
		jiHuoButton = findViewById(R.id.jihuo);
		backImageView = findViewById(R.id.backImageView);
		listview = (CustomListView) findViewById(R.id.listView);
	}

	void init() {
		queue = Volley.newRequestQueue(context);
		list = new ArrayList<Invite>();
		// The launching intent must carry extras; getExtras returns null otherwise and the
		// getString calls below throw.
		Bundle bundle = getIntent().getExtras();
		inviteCode = bundle.getString("code");
		token = bundle.getString("token");
		GAUtil.addToGA(this, getString(R.string.title_activity_accept_invite));
		userSelfInvitorCode = bundle.getString("userSelfInvitorCode");
		// Only a non-empty code prefills the input; otherwise the field keeps its layout default.
		if(TextUtils.isEmpty(inviteCode)){
			
		}else{
			inviteText.setText(inviteCode);
		}
	}

	void jiHuo() {
		// The typed code is trimmed and URI-encoded before being appended, while the token is
		// appended as it is.
		StringRequest request = new StringRequest("https://api.shop.example/v4/invitation/add.html?access-token=" + token+"&inviteCode="+Uri.encode(inviteText.getText().toString().trim()), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("------like", response);
				JSONObject obj;
				try {
					// Expects data.message in the reply; if either key is missing, the
					// JSONException is printed and no toast appears.
					obj = new JSONObject(response).getJSONObject("data");
					ToastUtil.showShort(context, obj.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showShort(context, getString(R.string.network_request_failure));
			}
		});
		// Allows 20000 ms before timing out and 0 retries, so the 1.0 backoff multiplier never
		// takes effect.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		queue.add(request);
	}
	void getInviteCodes() {
		StringRequest request = new StringRequest("https://api.shop.example/v4/invitation/can-use.html?access-token=" + token, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("-----------invite", response);
				// Only replies that BaseJsonAnaly.analyOK accepts are parsed; any other reply is
				// ignored silently.
				if(BaseJsonAnaly.analyOK(response)){
					//crmUserList
					JSONObject obj;
					try {
						obj = new JSONObject(response);
						JSONObject objj = obj.getJSONObject("data").getJSONObject("newInviteCode");
						// crmUserList must exist, be non-empty and not be the literal text "null".
						// Otherwise no message is sent and the list stays without an adapter.
						if(objj.has("crmUserList")&&!TextUtils.isEmpty(objj.getString("crmUserList"))&&!"null".equals(objj.getString("crmUserList"))){
							JSONArray array = objj.getJSONArray("crmUserList");
							for(int i = 0;i<array.length();i++){
								Invite tmp = new Invite();
								tmp.setInviteCode(array.getJSONObject(i).getString("inviteCode"));
								// Entries without a usable avatar keep a null cover, and getView
								// then skips loading an image for them.
								if(!TextUtils.isEmpty(array.getJSONObject(i).getString("avatar"))&&!"null".equals(array.getJSONObject(i).getString("avatar"))){
									tmp.setCover(BaseJsonAnaly.analyCover(array.getJSONObject(i).getJSONObject("avatar")));
								}
								list.add(tmp);
							}
							// Sent only after the whole array parses. A JSONException partway
							// through leaves a partial list and no adapter.
							handler.obtainMessage(65).sendToTarget();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showShort(context, getString(R.string.network_request_failure));
			}
		});
		// 10000 ms timeout with no retries.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		queue.add(request);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jihuo:
			jiHuo();
			break;
		case R.id.backImageView:
			finish();
			break;
		}
	}
	/**
	 * Created without a Looper, so it binds to the thread that constructs the activity and runs
	 * the adapter setup there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 65:
				listview.setAdapter(new BaseAdapter() {
					
					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						// Inflates a new row on every call and ignores convertView.
						View view = LayoutInflater.from(context).inflate(R.layout.invite_adp, null);
						CircleImageView image = (CircleImageView) view.findViewById(R.id.image);
						TextView text = (TextView) view.findViewById(R.id.text);
						Cover cover = list.get(position).getCover();
						if(cover!=null){
							ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), image);
						}
						text.setText(list.get(position).getInviteCode());
						return view;
					}
					
					@Override
					public long getItemId(int position) {
						return position;
					}
					
					@Override
					public Object getItem(int position) {
						return list.get(position);
					}
					
					@Override
					public int getCount() {
						return list.size();
					}
				});
				break;
			}
		}
	};
}
