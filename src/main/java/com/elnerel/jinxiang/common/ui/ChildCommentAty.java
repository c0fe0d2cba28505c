/*
 * Shows the replies under one comment, identified by the "commentId" extra, in a paged list, and
 * posts new replies to it. loadData sends a Volley GET for the current page, stores the parsed
 * rows in the shared commentDetailses field and posts a numeric message to the handler. The
 * handler runs on the main thread, cancels the loading dialog, and then builds the adapter on the
 * first load or appends rows on later ones. It advances page only when rows arrived. The list
 * footer asks for the next page while the server's totalCount exceeds the rows shown. comment()
 * posts a reply using the stored user's token, and on success the handler adds a locally built row
 * instead of reloading.
 */
package com.elnerel.jinxiang.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.CommentDetails;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.jinji.adapter.ChildCommentListAdp;
import com.elnerel.jinxiang.jinji.bean.Avatar;
import com.elnerel.jinxiang.jinji.bean.CrmUser;
import com.elnerel.jinxiang.jinji.json.JinJiJsonAnaly;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子评论页面和子评论列表
 * 
 */
public class ChildCommentAty extends Activity implements View.OnClickListener {
	private View backView;// 返回
	private ListView listView;
	private TextView sendImage;// 发布评论
	private EditText commentText;
	Context context;
	private ChildCommentListAdp adpter;// 适配器
	/**
	 * Next page to request. It is raised only by the handler on message 65 or 33, so a failed or
	 * empty load asks for the same page again.
	 */
	int page = 1;// 页码，第一页
	DialogUtil dialogUtil;
	private String commentId;// 评论id
	/**
	 * Set only by the first load, from data._meta.totalCount, and kept as a string. Until then it
	 * is null, so the footer click fails inside its try block and does nothing.
	 */
	private String totalCount;
	private View commentFlooter;
	private String fields;
	/**
	 * Latest page parsed in a Volley callback and read later by the handler. The adapter is built
	 * around the list from the first load.
	 */
	ArrayList<CommentDetails> commentDetailses;
	UserInfo userInfo;
	RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.child_comment);
		queue = Volley.newRequestQueue(context);
		dialogUtil = new DialogUtil(context);
		findView();
		setLisener();
		Bundle bundle = getIntent().getExtras();
		// Without extras no request is made and commentId stays null.
		if (bundle != null) {
			commentId = bundle.getString("commentId");// 评论id
			loadData(true);
		}
	}

	void findView() {
		backView = findViewById(R.id.commonBackLayout);
		listView = (ListView) findViewById(R.id.childList);
		sendImage = (TextView) findViewById(R.id.childZhan);
		commentText = (EditText) findViewById(R.id.childCommentEditText);
		commentFlooter = LayoutInflater.from(context).inflate(R.layout.hollowbutton, null);
		listView.addFooterView(commentFlooter);
	}

	void setLisener() {
		backView.setOnClickListener(this);
		sendImage.setOnClickListener(this);
		commentFlooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// For example, a totalCount of "25" with 20 rows shown fetches the next page.
					// If totalCount or the adapter is missing, the exception is swallowed and the
					// click has no effect.
					if (Integer.parseInt(totalCount) > adpter.getCount()) {
						loadData(false);
					} else {
						ToastUtil.showShort(context, getResources().getString(R.string.all_data_has_been_loaded));
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * status true is the first load (read totalCount, build the adapter), and false appends a
	 * page. Every outcome ends in a handler message, which is what cancels the dialog shown here.
	 */
	void loadData(final boolean status) {
		dialogUtil.showDialog(getString(R.string.loading));
		StringRequest request = new StringRequest("https://rest.shop.example/v3/" + "profile/list-sub-comment.html?" + "commentId=" + commentId + "&fields=" + "id,comment&expand=crmUser&page=" + page, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				commentDetailses = JinJiJsonAnaly.analyJinJiCommentList(response);
				if (status) {
					if (commentDetailses == null) {
						handler.obtainMessage(67).sendToTarget();
					} else {
						// totalCount is read only when the response passes analyOK. Message 65 is
						// still sent even if that read fails.
						if (BaseJsonAnaly.analyOK(response)) {
							try {
								JSONObject root = new JSONObject(response);
								JSONObject data = root.getJSONObject("data");
								JSONObject page = data.getJSONObject("_meta");
								totalCount = page.getString("totalCount");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.obtainMessage(65).sendToTarget();
					}
				} else {
					// A null result means parsing failed (35). An empty list means no further
					// pages (34).
					if (commentDetailses == null) {
						handler.obtainMessage(35).sendToTarget();
					} else if (commentDetailses.size() == 0) {
						handler.obtainMessage(34).sendToTarget();
					} else {
						handler.obtainMessage(33).sendToTarget();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(68).sendToTarget();
			}
		});
		// 10-second timeout with zero retries, so one failure goes straight to the error listener
		// and message 68.
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
		queue.add(request);
	}

	/**
	 * The user is read from the database on every post. It is kept in userInfo because handler
	 * case 274 builds the local row from it.
	 */
	void comment() {
		UserInfoDao userInfoDao = new UserInfoDao(context);
		userInfoDao.open();
		userInfo = userInfoDao.getUserInfo();
		userInfoDao.close();
		dialogUtil.showDialog(getString(R.string.commenting));
		StringRequest request = null;
		try {
			// Only the trimmed comment text is URL-encoded as UTF-8. The token and commentId are
			// appended as they are.
			request = new StringRequest("https://rest.shop.example/v3/" + "profile/create-sub-comment.html?access-token=" + userInfo.getToken() + "&commentId=" + commentId + "&comment=" + URLEncoder.encode(commentText.getText().toString().trim(), "UTF-8"), new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// 274 means the server accepted the reply, 275 that it rejected it, and 276 a
					// network failure.
					if (BaseJsonAnaly.analyOK(response)) {
						handler.obtainMessage(274).sendToTarget();
					} else {
						handler.obtainMessage(275).sendToTarget();

					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					handler.obtainMessage(276).sendToTarget();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
		queue.add(request);
	}

	void initList() {
		adpter = new ChildCommentListAdp(commentDetailses, context);
		listView.setAdapter(adpter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads that Volley.newRequestQueue started in onCreate.
		queue.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.childZhan:
			Log.i("----------", "click");
			// Blank or whitespace-only input sends nothing.
			if (!TextUtils.isEmpty(commentText.getText().toString().trim())) {
				comment();
			}
			break;
		}
	}

	/**
	 * Created on the main thread, so all list and toast updates happen there. Each message first
	 * dismisses the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialogUtil.cancelDialog();
			switch (msg.what) {
			case 65:
				page++;
				initList();
				break;
			case 33:
				page++;
				adpter.upDataList(commentDetailses);
				break;
			case 34:
				ToastUtil.showShort(context, getResources().getString(R.string.all_data_has_been_loaded));
				break;
			case 67:
			case 35:
				ToastUtil.showShort(context, R.string.to_get_data_failure);
				break;
			case 68:
			case 276:
				ToastUtil.showNetError(context);
				break;
			case 274:
				ToastUtil.showShort(context, R.string.comment_ok);
				CommentDetails newComment = new CommentDetails();
				newComment.setLikeCount("0");
				// The text is read before the field is cleared below. The row reuses the parent
				// commentId as its id and starts with likeCount "0".
				newComment.setComment(commentText.getText().toString().trim());
				newComment.setId(commentId);

				CrmUser crmUser = new CrmUser();
				crmUser.setId(userInfo.getId());
				crmUser.setName(userInfo.getName());

				Avatar avatar = new Avatar();
				avatar.setAbsoluteMediaUrl(userInfo.getAvatar_url());
				crmUser.setAvatar(avatar);

				newComment.setCrmUser(crmUser);
				commentText.setText("");
				// If the first load never built an adapter, an empty list is created so the new
				// reply can still be shown.
				if (adpter == null) {
					commentDetailses = new ArrayList<CommentDetails>();
					initList();
				}
				adpter.updata(newComment);
				break;
			case 275:
				ToastUtil.showShort(context, R.string.comment_fail);
				break;
			default:
				break;
			}
		};
	};
}
