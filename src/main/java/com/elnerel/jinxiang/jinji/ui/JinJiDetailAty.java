/*
 * Shows one sale item's detail page: it loads the item over HTTP with Volley, adds a header chosen
 * by the item type, lists the detail rows, and appends a paged comment list as the outer list's
 * footer. Network callbacks never touch views; they post numbered messages to the handler, which
 * runs on the activity's thread and updates views, the comment adapter and the local collect
 * table. After the detail arrives, initListHead builds the header and calls initList, which starts
 * the comment fetch and the stock requests. Stock is requested in batches of 20 products, and each
 * batch's response triggers the next. Liking, commenting and opening replies first read a token
 * from the stored user; with no token they open the login screen and resume in onActivityResult.
 */
package com.elnerel.jinxiang.jinji.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.listener.OnShareListener;
import com.elnerel.jinxiang.common.sina.share.ui.SinaShareAty;
import com.elnerel.jinxiang.common.sqlite.dao.JinJiCollectDao;
import com.elnerel.jinxiang.common.ui.BlueBoxApplyWebViewAty;
import com.elnerel.jinxiang.common.ui.ChildCommentAty;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.FileUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.SDUtil;
import com.elnerel.jinxiang.common.util.SharedPreferencesUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CircleImageView;
import com.elnerel.jinxiang.common.view.CustomListView;
import com.elnerel.jinxiang.common.view.ShareView;
import com.elnerel.jinxiang.common.wechat.share.WeChatShare;
import com.elnerel.jinxiang.jinji.adapter.CommentListAdp;
import com.elnerel.jinxiang.jinji.adapter.JinJiDetailListAdp;
import com.elnerel.jinxiang.jinji.bean.Avatar;
import com.elnerel.jinxiang.jinji.bean.CrmUser;
import com.elnerel.jinxiang.jinji.bean.JinJiDetail;
import com.elnerel.jinxiang.jinji.bean.MallSaleDetail;
import com.elnerel.jinxiang.jinji.json.JinJiJsonAnaly;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JinJiDetailAty extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Request codes for login screens opened by startActivityForResult; onActivityResult uses them
	 * to resume the action that needed a token.
	 */
	private static int COMMENTLOGIN = 1001;
	private static int ZHANLOGIN = 1002;
	private static int CHILDCOMMENTLOGIN = 1003;
	private static int LIKELOGIN = 1004;
	// views
	Context context;
	View commonBackLayout;
	TextView commonBackName;
	ImageView commonRight;
	ListView jinJiDetailList;
	private LinearLayout commentLinearLayout;
	private EditText commentEditText;
	ShareObj shareObj;
	String imgUrl;
    /**
     * Holds the token used by the last comment-list request made while logged in; stays empty
     * until then.
     */
    String isCurrentLike = "";
	CustomListView commentList;
	/**
	 * Position in commentList of the last tapped comment row, counting its header; -1 until a row
	 * is tapped, and read back after a CHILDCOMMENTLOGIN login.
	 */
	int currentClick = -1;
	/**
	 * Load-more button added as the comment list footer; its click fetches the next comment page
	 * while the server total exceeds the adapter count.
	 */
	private View commentFlooter;
	// data
    int page = 1;
	RequestQueue queue;
	ShareView shareView;
	JinJiDetailListAdp adapter;
	// this para define the head image name in sdcard cache
	String picName;
	JinJiDetail jinJiDetail;
	ArrayList<MallSaleDetail> details;
	String localPicPath;
	private String name;
	String token;
    /**
     * Id the server returns for a newly created comment, parsed before message 274 is posted so
     * the local copy carries it.
     */
    private String commentId = null;
	// from
	private String from;
    /**
     * Comment total taken from the first page's _meta; stays null if that page failed to parse,
     * and the footer click then swallows the parse error.
     */
    private String totalCount;
	private JinJiCollectDao dao;
	private ImageView likeView;
	/**
	 * Set by comment() so that message 274 can attach the author's id, name and avatar to the new
	 * local comment.
	 */
	private UserInfo userInfo;
	CommentListAdp commentListAdp;
	String saleId;
	String id;
	ArrayList<CommentDetails> commentDetails;
	/**
	 * Index of the first detail row in the next stock batch; getStock advances it by 20 after each
	 * successful response.
	 */
	private int stockNum = 0;
	DialogUtil dialogUtil;
	SharedPreferencesUtil spfUtil;
	/**
	 * Each message first hides the loading dialog, even for messages that had none showing. Codes
	 * with no case here, such as 4 from the comment-list error path or 4112 from the unlike error
	 * path, go to the default branch and do nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialogUtil.cancelDialog();
			switch (msg.what) {
			case 65:
				// set name and cover image url
				name = jinJiDetail.getName();
				// Kept for createShareImg, which downloads this cover as the share picture; an
				// empty value makes sharing go ahead without a picture.
				imgUrl = jinJiDetail.getCover().getAbsoluteMediaUrl();
				initListHead();
				break;
			case 66:
				ToastUtil.showShort(context, R.string.not_get_to_the_data);
				break;
			case 67:
				ToastUtil.showShort(context, R.string.to_get_data_failure);
				break;
			case 68:
				ToastUtil.showNetError(context);
				break;
			case 129:
				ToastUtil.showShort(context,
						getResources().getString(R.string.collect_success));
				likeView.setSelected(true);
				// Records the item as collected in the local table, so onCreate can restore the
				// like state on the next visit.
				dao.open();
				dao.save(id);
				dao.close();
				break;
			case 131:
				ToastUtil.showShort(context,
						getResources().getString(R.string.network_request_failure));
				break;
			case 257:
				share(true);
				break;
			case 258:
				share(false);
				break;
			case 274:
				// A posted comment can arrive before any comment page has loaded, so the adapter
				// and the footer list are created here on first use.
				if (commentListAdp == null) {
					if (commentDetails == null) {
						commentDetails = new ArrayList<CommentDetails>();
					}
					commentListAdp = new CommentListAdp(commentDetails,
							context, queue);
					commentList.setAdapter(commentListAdp);
					jinJiDetailList.addFooterView(commentList);
				}
				// Builds the new comment locally from the typed text, zero likes and zero replies,
				// instead of reloading the page; the text is read before the box is cleared below.
				CommentDetails details = new CommentDetails();
				details.setLikeCount("0");
				details.setIsCurrentUserLike("0");
				details.setComment(JinJiDetailAty.this.commentEditText
						.getText().toString().trim());
				details.setId(commentId);
                details.setSubCommentCount("0");
				// crmuser
				CrmUser user = new CrmUser();
				// userInfo here is the object comment() read just before it sent the request.
				user.setId(userInfo.getId());
				user.setName(userInfo.getName());
				Avatar avatar = new Avatar();
				avatar.setAbsoluteMediaUrl(userInfo.getAvatar_url());
				user.setAvatar(avatar);
				details.setCrmUser(user);
				commentListAdp.updata(details);
				commentEditText.setText("");
				adapter.update();
				ToastUtil.showShort(context, R.string.comment_ok);
				break;
			case 275:
				ToastUtil.showShort(context, R.string.comment_fail);
				break;
            case 276:
                ToastUtil.showNetError(JinJiDetailAty.this.context);
                break;
            case 277:
                commentListAdp.upZhan();
                adapter.update();
                break;
			case 4097:
				likeView.setSelected(false);
				// Removes the item from the local collect table to match the unliked state.
				dao.open();
				dao.delete(id);
				dao.close();
				break;
			case 1:
				// First comment page loaded: page moves to 2 so the footer click asks for page 2,
				// and the comment list becomes the detail list's footer.
				page++;
				commentListAdp = new CommentListAdp(commentDetails,
						context, queue);
				commentList.setAdapter(commentListAdp);
				jinJiDetailList.addFooterView(commentList);
				break;
            case 33:
                // A later page succeeded, so it is appended and the next request asks for the
                // following page.
                page++;
                commentListAdp.upDataList(commentDetails);
                adapter.update();
                break;
			case 34:
				ToastUtil.showShort(JinJiDetailAty.this, JinJiDetailAty.this.getResources().getString(R.string.all_data_has_been_loaded));
				break;
			case 35:
				ToastUtil.showShort(JinJiDetailAty.this, R.string.to_get_data_failure);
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
		// Pans the window instead of resizing it when the keyboard opens over the comment box.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_jin_ji_detail);
		findViews();
		setListener();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Everything after the views depends on the extras; with no bundle, no request queue, DAO
		// or dialog is created and nothing loads.
		if (bundle != null) {
			// get saleid
			from = bundle.getString("from");
			saleId = bundle.getString("saleId");
			id = bundle.getString("id");
            GAUtil.addToGA(this, getString(R.string.jin_ji_detail_activity) + "saleId_" + saleId);
			commonBackName.setText(R.string.jin_ji);
			queue = Volley.newRequestQueue(context);
			dao = new JinJiCollectDao(JinJiDetailAty.this);
			dao.open();
			// The like icon starts selected when the local collect table already holds this id;
			// the like click then sends an unlike.
			if (dao.query(id)) {
				likeView.setSelected(true);
			} else {
				likeView.setSelected(false);
			}
			dao.close();
			dialogUtil = new DialogUtil(context);
			loadData();
		}
	}

	void findViews() {
		commonBackLayout = findViewById(R.id.commonBackLayout);
		commonBackName = (TextView) findViewById(R.id.commonBackName);
		commonRight = (ImageView) findViewById(R.id.commonRight);
		jinJiDetailList = (ListView) findViewById(R.id.jinJiDetailList);
		commentLinearLayout = (LinearLayout) findViewById(R.id.commentLinearLayout);
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		// The comment list is built in code and later added as the footer of jinJiDetailList, so
		// comments scroll below the detail rows.
		commentList = new CustomListView(context);
		commentList.setBackgroundColor(getResources()
				.getColor(R.color.old_color));
		commentList.setDivider(null);
        //add listitem header
        LinearLayout commentHeader = new LinearLayout(context);
        commentHeader.setOrientation(LinearLayout.VERTICAL);
        TextView commentHeaderTextView = new TextView(context);
        commentHeaderTextView.setText(JinJiDetailAty.this.getResources().getString(R.string.comment));
        commentHeaderTextView.setPadding(10,10,10,10);
        View view = new View(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        view.setBackgroundColor(JinJiDetailAty.this.getResources().getColor(R.color.black));
        commentHeader.addView(commentHeaderTextView);
        commentHeader.addView(view);
        commentList.addHeaderView(commentHeader);
		// flooter
		commentFlooter = LayoutInflater.from(context).inflate(
				R.layout.hollowbutton, null);
		// The footer is added before any adapter is set; its click handler is attached in
		// setListener.
		commentList.addFooterView(commentFlooter);
		TextView viewById = (TextView)findViewById(R.id.zhan);
		viewById.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The zhan view acts as the send button of the comment box.
				comment();
			}
		});
		likeView = (ImageView) findViewById(R.id.likeIamgeView);
	}

    /**
     * status true loads the first page and lets message 1 create the adapter; false loads the next
     * page for the footer button and reports through 33 (rows added), 34 (empty page) or 35 (parse
     * failed). With a stored token the URL also asks for isCurrentUserLike and passes the token.
     * The page field is appended last and is only advanced by the handler after a success.
     */
    void getCommentList(final boolean status) {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        UserInfo userInfo = dao.getUserInfo();
        dao.close();
        String token = userInfo.getToken();
        String url;
        if (!TextUtils.isEmpty(token)) {
            isCurrentLike = token;
            url = "https://rest.shop.example/v3/profile/list-mall-sale-comment.html?sortField=likeCount&fields=id,comment,likeCount&expand=crmUser,subCommentCount,isCurrentUserLike&mallSaleId="
                    + saleId + "&access-token=" + token;
        } else {
            url = "https://rest.shop.example/v3/profile/list-mall-sale-comment.html?sortField=likeCount&fields=id,comment,likeCount&expand=crmUser,subCommentCount&mallSaleId="
                    + saleId;
        }
        url = url + "&page="+ page;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("-----commlist", response);
                commentDetails = JinJiJsonAnaly.analyJinJiCommentList(response);
                // commentDetails is replaced by the parsed page each time, so for later pages it
                // holds only the new rows handed to upDataList.
                if (status) {
                    if (commentDetails == null) {
                        handler.obtainMessage(3).sendToTarget();
                    } else {
                        if (BaseJsonAnaly.analyOK(response)) {
                            JSONObject meta = null;
                            try {
                                meta = new JSONObject(response).getJSONObject("data").getJSONObject("_meta");
                                totalCount = meta.getString("totalCount");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        handler.obtainMessage(1).sendToTarget();
                    }
                } else {
                    if (commentDetails == null) {
                        handler.obtainMessage(35).sendToTarget();
                    } else if (commentDetails.size() == 0) {
                        handler.obtainMessage(34).sendToTarget();
                    } else {
                        handler.obtainMessage(33).sendToTarget();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(4).sendToTarget();
            }
        });
        // 10 second timeout with zero retries; the third argument only matters when retrying.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    };

	void setListener() {
		likeView.setOnClickListener(this);
		commonBackLayout.setOnClickListener(this);
		commonRight.setOnClickListener(this);
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the "comment" header row, so only later rows open replies, and the
				// adapter index is position - 1; for example, tapping position 3 opens the comment
				// at index 2.
				if (position > 0) {
                    UserInfoDao da = new UserInfoDao(context);
                    da.open();
                    UserInfo userInfo = da.getUserInfo();
                    da.close();
                    currentClick = position;
                    if (TextUtils.isEmpty(userInfo.getToken())) {
                        startActivityForResult(new Intent(context, LoginActivity.class), CHILDCOMMENTLOGIN);
                        overridePendingTransition(
                                R.anim.slide_in_from_right_fast,
                                R.anim.slide_out_to_left_fast);
                    } else {
                        CommentDetails item = (CommentDetails) commentListAdp.getItem(position - 1);
                        startActivityForResult(new Intent(context, ChildCommentAty.class).putExtra("commentId", item.getId()), 1111);
                    }
                }
            }
		});
		jinJiDetailList.setOnScrollListener(this);
		commentFlooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                try {
                    // Compares the server total with the adapter count; for example, a total of 25
                    // with 20 shown fetches another page. A null or non-numeric total throws
                    // inside the try, and the click does nothing.
                    if (Integer.parseInt(totalCount) > commentListAdp.getCount()) {
                        getCommentList(false);
                    } else {
                        ToastUtil.showShort(JinJiDetailAty.this, JinJiDetailAty.this.getResources().getString(R.string.all_data_has_been_loaded));
                    }
                } catch (Exception e) {
                }
            }
		});
	}

	void loadData() {
		dialogUtil.showDialog(getString(R.string.loading));
		// Only the listed fields and expansions are requested; the handler and initListHead read
		// the name, describe, type, canComment, cover and crmUser from this response.
		String url = "https://rest.shop.example/v4/mall/view-mall-sale.html?fields=id,name,describe,displayDate,likeCount,readCount,crmUserId,type,canComment&expand=detailHeadImage,cover,baseWeather,mallSaleDetail,crmUser&mallSaleId=" + saleId;
		Log.i("-----------", url);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						jinJiDetail = JinJiJsonAnaly.analyJinJiDetail(response);
						Log.i("-----jinjidetail", response);
						// A null parse gives message 67, and a detail with no rows gives 66; only
						// 65 builds the page, so with no rows no header, list or comments appear.
						if (jinJiDetail == null) {
							handler.obtainMessage(67).sendToTarget();
						} else {
							details = jinJiDetail.getSaleDetails();
							if (details == null || details.size() == 0) {
								handler.obtainMessage(66).sendToTarget();
							} else {
								handler.obtainMessage(65).sendToTarget();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(68).sendToTarget();
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Builds a list with one image row per detail plus a 2 px shade line under it; getView makes a
	 * new row on every call and ignores convertView.
	 */
	void initListFlooler(final ArrayList<MallSaleDetail> detail) {
		CustomListView listView = new CustomListView(context);
		listView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return detail.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setPadding(10, 0, 10, 0);
				ImageView itemImage = new ImageView(context);
				ImageLoader.getInstance().displayImage(
						detail.get(position).getImage().getAbsoluteMediaUrl(),
						itemImage);
				ImageView linearView = new ImageView(context);
				linearView.setScaleType(ImageView.ScaleType.FIT_XY);
				linearView.setMaxHeight(2);
				linearView.setImageResource(R.mipmap.shade);
				linearLayout.addView(itemImage);
				linearLayout.addView(linearView);
				return linearLayout;
			}
		});
	}

	/**
	 * getToken either fills the token field or opens the login screen with LIKELOGIN. After a
	 * successful login, onActivityResult repeats the toggle. Only an OK response posts 129; a
	 * response that is not OK changes nothing.
	 */
	void likeJinJi() {
		getToken();
		if (!TextUtils.isEmpty(token)) {
			StringRequest request = new StringRequest(
					"https://rest.shop.example/v3/profile/"
							+ "crm-user-like-home-jin-ji.html?" + "access-token="
							+ token + "&homeJinJiId=" + id, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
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
			request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(request);
		}
	}

	/**
	 * Mirror of likeJinJi against the unlike endpoint; an OK response posts 4097, which clears the
	 * icon and the local record.
	 */
	void unLikeJinJi() {
		getToken();
		if (!TextUtils.isEmpty(token)) {
			StringRequest request = new StringRequest(
					"https://rest.shop.example/v3/profile/"
							+ "crm-user-unlike-home-jin-ji.html?"
							+ "access-token=" + token + "&homeJinJiId=" + id,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (BaseJsonAnaly.analyOK(response)) {
								handler.obtainMessage(4097).sendToTarget();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							handler.obtainMessage(4112).sendToTarget();
						}
					});
			request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(request);
		}
	}

	void initListHead() {
        // Type "30" shows the full header: cover, title and author avatar. Type "20" hides the
        // author parts, and "40" shows only the describe text. Any other type adds no header.
        if (jinJiDetail.getType().equals("30")) {
			View headerView = LayoutInflater.from(context).inflate(R.layout.jinji_listheaderview, null);
			ImageView coverImage = (ImageView) headerView.findViewById(R.id.coverimage);
            // The cover fills the screen width, and its height keeps the media aspect ratio. For
            // example, a width of 1080 with media 800 wide and 600 high gives 600 * 1080 / 800 =
            // 810. Multiplying before dividing avoids integer truncation of the ratio.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = Integer.parseInt(jinJiDetail.getCover().getMediaHeight());
            int width1 = Integer.parseInt(jinJiDetail.getCover().getMediaWidth());
            coverImage.setLayoutParams(new LinearLayout.LayoutParams(width, height * width / width1));
			CircleImageView crmUserImage = (CircleImageView) headerView.findViewById(R.id.crmUserImage);
			TextView title = (TextView) headerView.findViewById(R.id.title);
			title.setText(jinJiDetail.getName());
			ImageLoader.getInstance().displayImage(jinJiDetail.getCover().getAbsoluteMediaUrl(), coverImage);
			ImageLoader.getInstance().displayImage(jinJiDetail.getCrmUser().getAvatar().getAbsoluteMediaUrl(), crmUserImage);
			jinJiDetailList.addHeaderView(headerView);
		}

		if (jinJiDetail.getType().equals("20")) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.jinji_listheaderview, null);
            headerView.findViewById(R.id.crmLL).setVisibility(View.GONE);
            headerView.findViewById(R.id.upview).setVisibility(View.GONE);
            ImageView coverImage = (ImageView) headerView.findViewById(R.id.coverimage);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = Integer.parseInt(jinJiDetail.getCover().getMediaHeight());
            int width1 = Integer.parseInt(jinJiDetail.getCover().getMediaWidth());
            coverImage.setLayoutParams(new LinearLayout.LayoutParams(width, height * width / width1));
            TextView title = (TextView) headerView.findViewById(R.id.title);
            title.setText(jinJiDetail.getName());
            // The cover URL's image host name is rewritten to a different host before loading.
            ImageLoader.getInstance().displayImage(jinJiDetail.getCover().getAbsoluteMediaUrl().replace("image.dev.shop.example", "image.prd.shop.example"), coverImage);
            jinJiDetailList.addHeaderView(headerView);
        }
		if (jinJiDetail.getType().equals("40")) {
			LinearLayout headLL = new LinearLayout(context);
			headLL.setOrientation(LinearLayout.VERTICAL);
			headLL.setBackgroundColor(getResources().getColor(R.color.white));
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			headLL.setLayoutParams(layoutParams);
			headLL.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView textView = new TextView(context);
			textView.getPaint().setFakeBoldText(true);
			textView.setTextSize(16);
			textView.setTextColor(getResources().getColor(R.color.maxblack));
			textView.setText(jinJiDetail.getDescribe());
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			headLL.addView(textView);
			jinJiDetailList.addHeaderView(headLL);
		}
		initList();
	}

	/**
	 * The detail adapter is set before the comment fetch, because message 1 adds the comment list
	 * as this list's footer. The stock requests start whether or not comments are allowed.
	 */
	void initList() {
		adapter = new JinJiDetailListAdp(context, details, queue);
		jinJiDetailList.setAdapter(adapter);
        if (jinJiDetail.getCanCommnet().equals("1")) {
            getCommentList(true);
        } else {
            commentLinearLayout.setVisibility(View.GONE);
        }
		getStock();
	}

	/**
	 * Sends one stock request for up to 20 detail rows, starting at stockNum, as a bracketed id
	 * list. Rows with no mallProductId are skipped, and a trailing comma is removed when the
	 * batch's last row has none. Any exception while building the list is swallowed, and the
	 * request is sent with whatever the buffer holds.
	 */
	void getStock() {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("[");
			// Example with 45 rows: stockNum 0 covers rows 0 to 19 and 20 covers rows 20 to 39,
			// both through this branch. Then 40 takes the else branch for rows 40 to 44. stockNum
			// becomes 60, and since 45 is not greater, the chain stops.
			if (stockNum + 20 <= details.size()) {
				// The loop stops one short of the batch end, so that the last id is appended below
				// without a comma.
				for (int i = stockNum; i < stockNum + 20 - 1; i++) {
					String s = details.get(i).getMallProductId();
					if (!TextUtils.isEmpty(s)) {
						buffer.append(details.get(i).getMallProduct().getId()+",");
					}
				}
				String s = details.get(stockNum + 20 - 1).getMallProductId();
				if (details.size() == 0) {
					return;
				}
				if (!TextUtils.isEmpty(s)) {
					buffer.append(details.get(stockNum+20-1).getMallProduct().getId());
				} else if (buffer.lastIndexOf(",") >= 0) {
					buffer.deleteCharAt(buffer.lastIndexOf(","));
				}
				buffer.append("]");
			} else {
				for (int i = stockNum; i < details.size()-1; i++) {
					String s = details.get(i).getMallProductId();
					if (!TextUtils.isEmpty(s)) {
						buffer.append(details.get(i).getMallProduct().getId()+",");
					}
				}
				String s = details.get(details.size() - 1).getMallProductId();
				if (details.size() == 0) {
					return;
				}
				if (!TextUtils.isEmpty(s)) {
					buffer.append(details.get(details.size() - 1).getMallProduct().getId());
				} else if (buffer.lastIndexOf(",") >= 0) {
					buffer.deleteCharAt(buffer.lastIndexOf(","));
				}
				buffer.append("]");
			}
			
		} catch (Exception e) {
		}
		// The id list is appended to the query unencoded, with its brackets and commas.
		String url = "https://rest.shop.example/v4/wms/list-mall-product-mku-stock.html?mallProductIds=" + buffer.toString();
		Log.i("---------stockurl", url);
		StringRequest stockRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (BaseJsonAnaly.analyOK(response)) {
					Log.i("-----stock", response);
					try {
						JSONObject object = new JSONObject(response);
						JSONObject data = object.getJSONObject("data");
						JSONObject stock = data.getJSONObject("mallProductMkuStock");
						Iterator<String> iterator = stock.keys();
						while (iterator.hasNext()) {
							String proId = (String) iterator.next();
							// For each returned product id, the first matching row from stockNum
							// onward receives the stock string; a product that appears in several
							// rows is set only on the first.
							for (int i = stockNum; i < details.size(); i++) {
								String s = details.get(i).getMallProductId();
								if (!TextUtils.isEmpty(s) ) {
									if (details.get(i).getMallProduct().getId().equals(proId)) {
										details.get(i).getMallProduct().setMallProductSkuStock(stock.getString(proId));
										break;
									}
								}
							}
						}
						// The adapter is redrawn only after the batches that start at 0 and 20;
						// later batches update the row objects without an immediate redraw.
						if (stockNum <= 20) {
							adapter.update();
						}
						stockNum += 20;
						// The next batch is requested only after this one succeeds; an error or a
						// response that is not OK ends the chain.
						if (details.size() > stockNum) {
							getStock();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		stockRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(stockRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			// A non-empty "from" extra opens the apply web view before this screen closes.
			if (!TextUtils.isEmpty(from)) {
				startActivity(new Intent(context, BlueBoxApplyWebViewAty.class));
			}
			back();
			break;
		case R.id.commonRight:
			createShareImg();
			break;
		case R.id.likeIamgeView:
			if (likeView.isSelected()) {
				unLikeJinJi();
			} else {
				likeJinJi();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The cover image is downloaded on a plain thread, because the download blocks. The result
	 * comes back as 257 (with picture) or 258 (without), and the handler then hides the dialog and
	 * opens the share panel.
	 */
	public void createShareImg() {
		dialogUtil.showDialog(getString(R.string.loading));
		if (!TextUtils.isEmpty(imgUrl)) {
			// The name keeps its leading slash; for example, .../img/a.jpg gives /a.jpg, which
			// share() appends to the share directory path.
			picName = imgUrl.substring(imgUrl.lastIndexOf("/"),imgUrl.length());
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean downloadOK = FileUtil.downloadShareImage(imgUrl,picName);
					if (downloadOK) {
						handler.obtainMessage(257).sendToTarget();
					} else {
						handler.obtainMessage(258).sendToTarget();
					}
				}
			}).start();
		} else {
			dialogUtil.cancelDialog();
			share(false);
		}
	}

	/**
	 * With no token, login opens with COMMENTLOGIN, and a successful login calls comment() again
	 * with the text still in the box. Blank text sends nothing.
	 */
	void comment() {
		UserInfoDao dao = new UserInfoDao(context);
		dao.open();
		// Stored in the field, not a local, because message 274 reads the author from it.
		userInfo = dao.getUserInfo();
		dao.close();
		String token = userInfo.getToken();
		if (TextUtils.isEmpty(token)) {
			startActivityForResult(new Intent(context, LoginActivity.class), COMMENTLOGIN);
			overridePendingTransition(R.anim.slide_in_from_right_fast,
					R.anim.slide_out_to_left_fast);
		} else {
			final String commentDetail = commentEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(commentDetail)) {
				dialogUtil.showDialog(getString(R.string.commenting));
				StringRequest commentRequest = null;
                try {
                    // The comment text is URL-encoded as UTF-8 because it is sent in the query
                    // string.
                    commentRequest = new StringRequest("https://rest.shop.example/v3/profile/"
                            + "create-mall-sale-comment.html?" + "access-token=" + token + "&mallSaleId=" + saleId + "&comment=" + URLEncoder.encode(commentDetail, "UTF-8")
                            , new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (BaseJsonAnaly.analyOK(response)) {
                                try {
                                    JSONObject data = new JSONObject(response).getJSONObject("data");
                                    // If data or id is missing, the exception is printed and 274
                                    // is still posted, with commentId unchanged.
                                    commentId = data.getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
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
					queue.add(commentRequest);
            }
		}
	}

	/**
	 * hasPic is true only after the cover was downloaded, and then the local file path becomes the
	 * share picture; otherwise the picture path is empty. The page link uses the item id from the
	 * loaded detail.
	 */
	void share(boolean hasPic) {
		String title = jinJiDetail.getName();
		String describe = jinJiDetail.getDescribe();
		String shareUrl = "http://prd.shop.example/embed/mall-sale/view.html?id="
				+ jinJiDetail.getId();
		if (hasPic) {
			localPicPath = SDUtil.getShareDirPath() + picName;
			shareObj = new ShareObj(title, describe, localPicPath, shareUrl);
		} else {
				shareObj = new ShareObj(title, describe, "", shareUrl);
		}
		// Each share target first records the share action through spfUtil, then shares shareObj
		// and closes the panel.
		spfUtil = new SharedPreferencesUtil(context);
		shareView = new ShareView(context);
		shareView.setOnShareListener(new OnShareListener() {
			@Override
			public void onShareShow() {
				// The window is dimmed while the share panel is up and restored to full opacity in
				// onDismiss.
				AppUtil.setWindowAlpha(JinJiDetailAty.this, 0.5f);
			}
			@Override
			public void onWeChatFriend() {
				spfUtil.setAction(getString(R.string.action_we_chat_share));
				WeChatShare weChatShare = new WeChatShare(JinJiDetailAty.this);
				weChatShare.shareFriend(shareObj);
				shareView.hidePop();
			}
			@Override
			public void onWeChatTimeLine() {
				spfUtil.setAction(getString(R.string.action_we_chat_share));
				WeChatShare weChatShare = new WeChatShare(JinJiDetailAty.this);
				weChatShare.shareTimeLine(shareObj);
				shareView.hidePop();
			}
			
			@Override
			public void onSinaWeiBo() {
				startActivity(new Intent(context, SinaShareAty.class).putExtra("shareObj", shareObj));
				shareView.hidePop();
			}

			@Override
			public void onDismiss() {
				AppUtil.setWindowAlpha(JinJiDetailAty.this, 1f);
			}

		});

		shareView.showAtLocation(findViewById(R.id.jinJiDetailList));
	}

	@Override
	public void onBackPressed() {
		// back() finishes with the reverse slide animation, matching the one used when login
		// screens open.
		super.onBackPressed();
		back();
	}
	void back() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == COMMENTLOGIN) {
			comment();
		}
		if (resultCode == RESULT_OK && requestCode == ZHANLOGIN) {
			}
		// After a login started from a comment row, the reply screen opens for the row saved in
		// currentClick.
		if (resultCode == RESULT_OK && requestCode == CHILDCOMMENTLOGIN) {
            // currentClick counts the list header, the adapter does not
            CommentDetails item = (CommentDetails) commentListAdp.getItem(currentClick - 1);
            startActivityForResult(new Intent(context, ChildCommentAty.class).putExtra("commentId", item.getId()), 1111);
		}
		// The like state has not changed during login, so the same toggle as in onClick is
		// repeated.
		if (resultCode == RESULT_OK && requestCode == LIKELOGIN) {
			if (likeView.isSelected()) {
				unLikeJinJi();
			} else {
				likeJinJi();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue exists only when the intent had extras; stopping it halts its dispatchers when
		// the screen goes away.
		if (queue != null) {
			queue.stop();
		}
	}

    /**
     * Builds a like or unlike request for one comment and returns it without adding it to the
     * queue. With no stored token it opens the login screen with ZHANLOGIN, but it builds and
     * returns the request either way. An OK response posts 277, which updates the comment adapter
     * and redraws the list.
     */
    public StringRequest zhan(final boolean islike, final String commentId) {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        UserInfo userInfo = dao.getUserInfo();
        dao.close();
        String token = userInfo.getToken();
        if (TextUtils.isEmpty(token)) {
            startActivityForResult(new Intent(context, LoginActivity.class), ZHANLOGIN);
            overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
        }
        String urlHead;
        if (islike) {
            urlHead = "https://rest.shop.example/v3/profile/"
                    + "crm-user-like-comment.html?";
        } else {
            urlHead = "https://rest.shop.example/v3/profile/"
                    + "crm-user-unlike-comment.html?";
        }
        // The token and comment id are joined into the query unencoded.
        String parme = "access-token=" + token + "&commentId=" + commentId;
        StringRequest request = new StringRequest(urlHead + parme, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (BaseJsonAnaly.analyOK(response)) {
                            handler.obtainMessage(277).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        return request;
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs only after the detail has loaded and only for items that allow comments; other
		// items keep the comment box hidden.
		if (jinJiDetail != null) {
			if (jinJiDetail.getCanCommnet().equals("1")) {
                // Positions include the header rows, so the box shows once the last detail row or
                // the comment footer is on screen. For example, with one header and 5 rows, the
                // rows sit at positions 1 to 5, and a last visible position of 5 shows it.
                if (jinJiDetailList.getLastVisiblePosition() >= adapter.getCount()) {
                    commentLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    commentLinearLayout.setVisibility(View.GONE);
                }
            }
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * With a stored token it fills the token field; otherwise it opens the login screen with
	 * LIKELOGIN and leaves the field as it was.
	 */
	public void getToken() {
		UserInfoDao dao = new UserInfoDao(context);
		dao.open();
		UserInfo userInfo = dao.getUserInfo();
		dao.close();
		String token = userInfo.getToken();
		if (TextUtils.isEmpty(token)) {
			startActivityForResult(new Intent(context, LoginActivity.class), LIKELOGIN);
		} else {
			this.token = token;
		}
	}
}
