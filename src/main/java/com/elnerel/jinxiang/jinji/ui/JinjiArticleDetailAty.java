/*
 * Shows one sale article as a single scrolling list. It loads the article detail over Volley, then
 * adds a header image and an adapter of product detail rows. It then starts two further requests:
 * a paged comment list, added as a footer, and stock lookups in batches of 20 products. Network
 * callbacks do no UI work themselves; they post integer codes to the handler, which updates views
 * on the main thread and always dismisses the progress dialog first. The order is fixed: onCreate
 * calls loadData, its success code runs initListHead and then initList, and initList starts
 * getCommentList(true) and getStock. Actions that need an account start LoginActivity with a
 * request code, and onActivityResult repeats the action after a successful login.
 */
package com.elnerel.jinxiang.jinji.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ant.liao.GifView;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.CommentDetails;
import com.elnerel.jinxiang.common.bean.Cover;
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
import com.elnerel.jinxiang.common.view.CustomListView;
import com.elnerel.jinxiang.common.view.ShareView;
import com.elnerel.jinxiang.common.view.animbar.ThemeUtil;
import com.elnerel.jinxiang.common.wechat.share.WeChatShare;
import com.elnerel.jinxiang.jinji.adapter.CommentListAdp;
import com.elnerel.jinxiang.jinji.adapter.JinJiArticleDetailListAdp;
import com.elnerel.jinxiang.jinji.bean.Avatar;
import com.elnerel.jinxiang.jinji.bean.CrmUser;
import com.elnerel.jinxiang.jinji.bean.JinJiDetail;
import com.elnerel.jinxiang.jinji.bean.MallSaleDetail;
import com.elnerel.jinxiang.jinji.json.JinJiJsonAnaly;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, share and like views. It also scrolls the detail list
 * so it can show the comment input bar only near the end of the list.
 */
public class JinjiArticleDetailAty extends Activity implements OnClickListener, OnScrollListener {
    /**
     * Stays null until the first comment page arrives (case 1) or the first comment is posted
     * (case 274). Case 274 creates it if it is still missing.
     */
    CommentListAdp commentListAdp;
    /**
     * Set by share() as the share directory path plus picName, so it only has a value after a
     * successful download.
     */
    String localPicPath;
    private String from;
    /**
     * Article id used as the key in the local collect table and by the like and unlike endpoints.
     * The detail and comment endpoints use saleId instead.
     */
    String id;
    private JinJiCollectDao dao;
    private ImageView headImage;
    private DisplayImageOptions options;
    private ImageView likeView;
    /**
     * Starts as the extra passed in, then case 65 replaces it with the cover URL. createShareImg
     * takes its last path segment as the download file name.
     */
    String imgUrl;
    private Cover cover;
    /**
     * Written only by getToken, and only with a non-empty value, so it can keep a token read
     * earlier.
     */
    String token;
    private float initTopY;
    private float y;
    private View topLL;
    private EditText commentEditText;
    private LinearLayout commentLinearLayout;
    /****************** RequestCode ***************************/
    private static int COMMENTLOGIN = 1001;
    /**
     * Request codes for LoginActivity, so onActivityResult knows which gated action to resume
     * after login.
     */
    private static int ZHANLOGIN = 1002;
    private static int CHILDCOMMENTLOGIN = 1003;
    private static int LIKELOGIN = 1004;
    /**
     * Holds the token that getCommentList adds to the comment URL when the user is logged in.
     */
    String isCurrentLike = "";
    /**
     * Raw position of the tapped comment row. Row 0 is the "comment" header, so the adapter item
     * is currentClick - 1. The value is kept so CHILDCOMMENTLOGIN can open that comment after
     * login.
     */
    int currentClick = -1;
    /**
     * Created without a Looper while the activity is constructed, so it runs on the main thread.
     * Every message dismisses the dialog before the switch, including codes that no case handles.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 1:
                    // Increments page so the next getCommentList call asks for page 2. The comment
                    // list only becomes visible once it is added as a footer of the detail list.
                    page++;
                    commentListAdp = new CommentListAdp(commentDetails, context, queue);
                    commentList.setAdapter(commentListAdp);
                    jinJiDetailList.addFooterView(commentList);
                    break;
                case 33:
                    // Appends a later page, then refreshes the detail adapter as well so the list
                    // lays out the longer footer.
                    page++;
                    commentListAdp.upDataList(commentDetails);
                    adapter.update();
                    break;
                case 34:
                    ToastUtil.showShort(context, getResources().getString(R.string.all_data_has_been_loaded));
                    break;
                case 35:
                case 67:
                    ToastUtil.showShort(context, R.string.to_get_data_failure);
                    break;
                case 66:
                    ToastUtil.showShort(context, R.string.not_get_to_the_data);
                    break;
                case 68:
                case 276:
                    ToastUtil.showNetError(context);// 提示网络错误
                    break;
                case 65:
                    // The header must be added before initList calls setAdapter, because older
                    // ListView versions reject addHeaderView after an adapter is set.
                    imgUrl = jinJiDetail.getCover().getAbsoluteMediaUrl();
                    cover = jinJiDetail.getCover();
                    initListHead();
                    initList();
                    break;
                case 257:
                    // Case 257 shares with the image that createShareImg downloaded; case 258
                    // shares without an image.
                    share(true);
                    break;
                case 258:
                    share(false);
                    break;
                case 129:
                    ToastUtil.showShort(context, getResources().getString(R.string.collect_success));
                    // Saves the id locally so onCreate shows the heart as selected the next time
                    // this article opens.
                    likeView.setSelected(true);
                    dao.open();
                    dao.save(id);
                    dao.close();
                    break;
                case 131:
                    ToastUtil.showShort(context, getResources().getString(R.string.network_request_failure));
                    break;
                case 4097:
                    // Undoes case 129: clears the heart and removes the id from the collect table.
                    likeView.setSelected(false);
                    dao.open();
                    dao.delete(id);
                    dao.close();
                    break;
                case 274:
                    // A comment can be posted before any comment page has loaded. In that case
                    // this builds the adapter and footer around an empty list first.
                    if (commentListAdp == null) {
                        if (commentDetails == null) {
                            commentDetails = new ArrayList<CommentDetails>();
                        }
                        commentListAdp = new CommentListAdp(commentDetails, context, queue);
                        commentList.setAdapter(commentListAdp);
                        jinJiDetailList.addFooterView(commentList);
                    }
                    // Builds the new row locally instead of reloading the list. It takes the text
                    // still in the input field and the userInfo that comment() loaded, so the
                    // field must be cleared only afterwards. commentId is null if the response had
                    // no readable id.
                    CommentDetails cd = new CommentDetails();
                    cd.setLikeCount("0");
                    cd.setIsCurrentUserLike("0");
                    cd.setComment(commentEditText.getText().toString().trim());
                    cd.setId(commentId);
                    cd.setSubCommentCount("0");
                    CrmUser crmUser = new CrmUser();
                    crmUser.setId(userInfo.getId());
                    crmUser.setName(userInfo.getName());
                    Avatar avatar = new Avatar();
                    avatar.setAbsoluteMediaUrl(userInfo.getAvatar_url());
                    crmUser.setAvatar(avatar);
                    cd.setCrmUser(crmUser);
                    commentListAdp.updata(cd);
                    commentEditText.setText("");
                    adapter.update();
                    ToastUtil.showShort(context, R.string.comment_ok);
                    break;
                case 275:
                    ToastUtil.showShort(context, R.string.comment_fail);
                    break;
                case 277:
                    // A like or unlike of a comment succeeded. The comment adapter applies the
                    // change to its own row.
                    commentListAdp.upZhan();
                    adapter.update();
                    break;
                default:
                    break;

            }
        }
    };
    Context context;
    View commonBackLayout;
    ImageView commonRight;
    RequestQueue queue;
    ShareObj shareObj;
    ShareView shareView;
    SharedPreferencesUtil spfUtil;
    ListView jinJiDetailList;
    String picName;
    private UserInfo userInfo;
    DialogUtil dialogUtil;
    CustomListView commentList;
    ArrayList<CommentDetails> commentDetails;
    /**
     * One-based page number for the comment endpoint. It advances only when a page arrives with
     * data.
     */
    int page = 1;
    /**
     * Total comment count read from the first page's "_meta". The footer click parses it to decide
     * whether more pages remain.
     */
    private String totalCount;
    /**
     * The "load more" row inflated from hollowbutton and added as the comment list's own footer.
     */
    private View commentFlooter;
    /**
     * Id of the comment just posted, read from the create response and used by case 274.
     */
    private String commentId = null;
    String saleId;
    JinJiDetail jinJiDetail;
    JinJiArticleDetailListAdp adapter;
    /**
     * Index of the first product detail in the next stock batch. It grows by 20 after each
     * successful batch.
     */
    private int stockNum = 0;
    ArrayList<MallSaleDetail> details;

    /**
     * findViews must run before setListener, which attaches listeners to those views. The request
     * queue, collect DAO and dialog are created only when extras are present, and loading starts
     * only then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_jinji_article_detail_aty);
        // 40dp in pixels. It caps both how far the top bar tracking can move and the list's top
        // margin. margin starts at that maximum, so the list begins pushed below the top bar.
        initHeight = ThemeUtil.dpToPx(context, 40);
        margin = initHeight;
        findViews();
        setListener();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // RGB_565 uses 2 bytes per pixel instead of 4. Images are cached in memory and on disk,
        // and each view is cleared before loading.
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();
        if (bundle != null) {
            from = bundle.getString("from");
            saleId = bundle.getString("saleId");
            id = bundle.getString("id");
            imgUrl = bundle.getString("imgUrl");
            GAUtil.addToGA(JinjiArticleDetailAty.this,
                    getString(R.string.jin_ji_article_detail_activity) + "saleId_" + saleId);
            cover = (Cover) bundle.getParcelable("cover");
            queue = Volley.newRequestQueue(context);
            dao = new JinJiCollectDao(context);
            dao.open();
            // Sets the heart from the local collect table, not from the server.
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

    /**
     * Builds the comment list in code: a "comment" title over a 2px black line as its header, and
     * the load-more row as its footer. The list is not on screen until a handler case adds it as a
     * footer of jinJiDetailList.
     */
    void findViews() {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonRight = (ImageView) findViewById(R.id.commonRight);
        jinJiDetailList = (ListView) findViewById(R.id.jinJiDetailList);
        commentLinearLayout = (LinearLayout) findViewById(R.id.commentLinearLayout);
        commentEditText = (EditText) findViewById(R.id.commentEditText);
        commentList = new CustomListView(context);
        commentList.setBackgroundColor(getResources().getColor(R.color.old_color));
        commentList.setDivider(null);
        LinearLayout commnetHead = new LinearLayout(context);
        commnetHead.setOrientation(LinearLayout.VERTICAL);
        TextView commnetHeadTV = new TextView(context);
        commnetHeadTV.setText(getResources().getString(R.string.comment));
        commnetHeadTV.setPadding(10, 10, 10, 10);
        View v = new View(context);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        v.setBackgroundColor(getResources().getColor(R.color.black));
        commnetHead.addView(commnetHeadTV);
        commnetHead.addView(v);
        commentList.addHeaderView(commnetHead);
        commentFlooter = LayoutInflater.from(context).inflate(R.layout.hollowbutton, null);
        commentList.addFooterView(commentFlooter);
        // The "zhan" view acts as the send button for the comment input.
        TextView zhan = (TextView) findViewById(R.id.zhan);
        zhan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                comment();
            }
        });
        likeView = (ImageView) findViewById(R.id.likeIamgeView);
        topLL = findViewById(R.id.topLL);
    }

    /**
     * status true is the first load and false is a later page. The user is read from the database
     * on each call. With a token, the URL also asks for isCurrentUserLike and passes the token;
     * without one, the request is anonymous.
     */
    void getCommentList(final boolean status) {
        UserInfoDao userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        String urlPre = "";
        if (!TextUtils.isEmpty(userInfo.getToken())) {
            isCurrentLike = userInfo.getToken();
            urlPre =
                    "https://rest.shop.example/v3/profile/list-mall-sale-comment.html?sortField=likeCount&fields=id,comment,likeCount&expand=crmUser,subCommentCount,isCurrentUserLike&mallSaleId=";
            urlPre += saleId + "&access-token=" + isCurrentLike;
        } else {
            urlPre =
                    "https://rest.shop.example/v3/profile/list-mall-sale-comment.html?sortField=likeCount&fields=id,comment,likeCount&expand=crmUser,subCommentCount&mallSaleId=";
            urlPre += saleId;
        }
        // For example, after the first page arrives, page is 2, so the next call ends with
        // "&page=2".
        String url = urlPre + "&page=" + page;
        StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
            public void onResponse(String arg0) {
                Log.i("-----commlist", arg0);
                // Parsed for both kinds of call. A null result means the response could not be
                // parsed.
                commentDetails = JinJiJsonAnaly.analyJinJiCommentList(arg0);
                if (status) {
                    if (commentDetails == null) {
                        handler.obtainMessage(3).sendToTarget();
                    } else {
                        // totalCount is read only on the first load and only for an OK response. A
                        // JSON error leaves the previous value in place.
                        if (BaseJsonAnaly.analyOK(arg0)) {
                            try {
                                JSONObject obj = new JSONObject(arg0);
                                JSONObject dataObj = obj.getJSONObject("data");
                                JSONObject objMeta = dataObj.getJSONObject("_meta");
                                totalCount = objMeta.getString("totalCount");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        handler.obtainMessage(1).sendToTarget();
                    }
                } else {
                    // For later pages: null shows a failure toast (35), an empty list shows "all
                    // loaded" (34), and data is appended (33).
                    if (commentDetails == null) {
                        handler.obtainMessage(35).sendToTarget();
                    } else if (commentDetails.size() == 0) {
                        handler.obtainMessage(34).sendToTarget();
                    } else {
                        handler.obtainMessage(33).sendToTarget();
                    }
                }
            }
        }, new ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {
                handler.obtainMessage(4).sendToTarget();
            }
        });
        // 10 second timeout with zero retries, so one failed attempt goes straight to the error
        // listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Wires the like, back and share clicks, comment row taps, load-more, and the touch tracking
     * that moves the top bar and the list margin.
     */
    void setListener() {
        likeView.setOnClickListener(this);
        commonBackLayout.setOnClickListener(this);
        commonRight.setOnClickListener(this);
        commentList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is the comment header row, so only taps on position 1 or more are
                // handled. They map to adapter item arg2 - 1.
                if (arg2 > 0)
                {
                    UserInfoDao infoDao = new UserInfoDao(context);
                    infoDao.open();
                    UserInfo userInfo = infoDao.getUserInfo();
                    infoDao.close();
                    currentClick = arg2;
                    // Without a token, the position is kept in currentClick and login starts with
                    // CHILDCOMMENTLOGIN. onActivityResult then opens the sub-comments for that
                    // row.
                    if (TextUtils.isEmpty(userInfo.getToken()))
                    {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivityForResult(intent, CHILDCOMMENTLOGIN);
                        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);

                    } else {
                        CommentDetails clickDetailsp = (CommentDetails) commentListAdp.getItem(arg2 - 1);
                        Intent intent = new Intent(context, ChildCommentAty.class);
                        intent.putExtra("commentId", clickDetailsp.getId());
                        startActivityForResult(intent, 1111);
                    }
                }
            }

        });
        jinJiDetailList.setOnScrollListener(this);
        // Loads another page only while the server total exceeds the rows loaded. For example,
        // totalCount "25" with 20 rows requests the next page. If totalCount has not been read
        // yet, parseInt throws and the click does nothing.
        commentFlooter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try
                {
                    if (Integer.parseInt(totalCount) > commentListAdp.getCount())
                    {
                        getCommentList(false);
                    } else {
                        ToastUtil.showShort(context,
                                getResources().getString(R.string.all_data_has_been_loaded));
                    }
                } catch (Exception e) {
                }
            }
        });

        // Read while setListener runs inside onCreate.
        initTopY = topLL.getY();
        // One LayoutParams object is reused for every margin change in the touch listener.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Each move does three things in order. A rightward swipe closes the page. A running
        // vertical offset shows or hides the top bar. While the list is at its very top, the drag
        // changes the list's top margin.
        jinJiDetailList.setOnTouchListener(new OnTouchListener() {
            private float y;
            private float x;
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y = event.getY();
                        x = event.getX();
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getX() - x;
                        float moveY = Math.abs(event.getY() - y);
                        // a horizontal swipe to the right closes the page
                        if (moveX > 150 && (moveY < 100)) {
                            back();
                            break;
                        }
                        // The vertical delta is measured from the previous event, so each move
                        // adds only the distance since the last one. For example, a press at
                        // y=500 followed by moves at 510 and 520 adds 10 and then 10, so initY
                        // becomes 20.
                        float deltaY = event.getY() - lastY;
                        lastY = event.getY();
                        // initY is clamped to ±initHeight. Each animation runs only when the
                        // offset first reaches a limit, so repeated moves past the limit do not
                        // restart it.
                        initY = (int) (initY + deltaY);
                        // Reaching +initHeight (dragging down) with the flag false sets it true
                        // and slides the bar in.
                        if (initY >= initHeight) {
                            initY = initHeight;
                            if (!topLLIsInvisible) {
                                topLLIsInvisible = true;
                                changeTopLL(topLLIsInvisible);
                            }
                        }
                        // Reaching -initHeight (dragging up) with the flag true sets it false and
                        // slides the bar out. The flag starts true, so the first upward drag hides
                        // the bar.
                        if (initY <= -initHeight) {
                            initY = -initHeight;
                            if (topLLIsInvisible) {
                                topLLIsInvisible = false;
                                changeTopLL(topLLIsInvisible);
                            }
                        }
                        // The margin changes only when the first row's top is at or below the
                        // padding, meaning the list is scrolled fully to the top.
                        if ((jinJiDetailList.getChildCount() > 0
                                && jinJiDetailList.getFirstVisiblePosition() == 0 && jinJiDetailList
                                .getChildAt(0).getTop() >= jinJiDetailList.getPaddingTop())) {
                            // margin stays between 0 and initHeight. For example, with initHeight
                            // 120, a drag up of 50 from 120 sets 70. The next drag up of 100
                            // reaches -30, which is clamped to 0.
                            margin = (int) (margin + deltaY);
                            if (margin > initHeight) {
                                margin = initHeight;
                            }
                            if (margin < 0)
                            {
                                Log.i("-------margin1", margin + "");
                                margin = 0;
                                params.topMargin = margin;
                                jinJiDetailList.setLayoutParams(params);
                            } else
                            {
                                Log.i("-------margin2", margin + "");
                                params.topMargin = margin;
                                jinJiDetailList.setLayoutParams(params);
                                // Consuming the event stops the list scrolling while its margin
                                // moves. Once the margin hits 0, the branch above falls through,
                                // so the list scrolls normally.
                                return true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Touch-tracking state shared by the listener in setListener and changeTopLL. All values are
     * in pixels except the flag.
     */
    int initHeight = 0;
    int initY = 0;
    boolean topLLIsInvisible = true;
    int margin;
    RelativeLayout.LayoutParams params;

    /**
     * true animates Y from minus the bar's measured height to 0, sliding it down into view. false
     * animates from the current Y to minus that height, moving it just above the screen. Both take
     * 300 ms.
     */
    void changeTopLL(boolean out) {
        if (out) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(topLL, "Y", -topLL.getMeasuredHeight(), 0);
            animator.setDuration(300).start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(topLL, "Y", topLL.getY(),
                    -topLL.getMeasuredHeight());
            animator.setDuration(300).start();
        }
    }

    /**
     * Fetches the article by saleId. An unparsable body posts 67, an article with no sale details
     * posts 66, a usable one posts 65 to build the list, and a network error posts 68.
     */
    void loadData()
    {
        String url =
                "https://rest.shop.example/v4/mall/view-mall-sale.html?fields=id,name,describe,displayDate,likeCount,readCount,crmUserId,type,canComment&expand=detailHeadImage,cover,baseWeather,mallSaleDetail,crmUser&mallSaleId="
                        + saleId;
        Log.i("-----------", url);
        StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
            public void onResponse(String arg0) {
                // details is kept in a field because initList and getStock both read it later.
                jinJiDetail = JinJiJsonAnaly.analyJinJiDetail(arg0);

                Log.i("-----jinjidetail", arg0);
                if (jinJiDetail == null)
                {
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
        }, new ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * getToken may start login instead of setting the token. In that case nothing is sent here,
     * and LIKELOGIN repeats the like after login. A response that is not OK posts nothing, so the
     * heart stays unchanged.
     */
    void likeJinJi() {
        getToken();
        if (!TextUtils.isEmpty(token)) {
            String url =
                    "https://rest.shop.example/v3/profile/crm-user-like-home-jin-ji.html?access-token=" + token
                            + "&homeJinJiId=" + id;
            StringRequest stringRequest = new StringRequest(url, new Listener<String>() {

                @Override
                public void onResponse(String arg0) {
                    if (BaseJsonAnaly.analyOK(arg0)) {
                        handler.obtainMessage(129).sendToTarget();
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    handler.obtainMessage(131).sendToTarget();
                }
            });
            // 20 second timeout with no retries, the same as the other profile actions here.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            queue.add(stringRequest);
        }

    }

    /**
     * Mirrors likeJinJi against the unlike endpoint. Success posts 4097, which clears the heart
     * and the local record.
     */
    void unLikeJinJi() {
        getToken();
        if (!TextUtils.isEmpty(token)) {
            String url =
                    "https://rest.shop.example/v3/profile/crm-user-unlike-home-jin-ji.html?access-token=" + token
                            + "&homeJinJiId=" + id;
            StringRequest stringRequest = new StringRequest(url, new Listener<String>() {

                @Override
                public void onResponse(String arg0) {
                    if (BaseJsonAnaly.analyOK(arg0)) {
                        handler.obtainMessage(4097).sendToTarget();
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    handler.obtainMessage(4112).sendToTarget();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            queue.add(stringRequest);
        }
    }

    /**
     * Prefers the detail header image over the cover. The height is scaled to the screen width to
     * keep the aspect ratio. For example, a 750x500 image on a 1080-pixel-wide screen gets
     * 1080*500/750 = 720. Integer division drops any fraction. If no media width is set, the
     * height is WRAP_CONTENT.
     */
    void initListHead() {
        if (jinJiDetail.getDetailHeadImage() != null) {
            cover = jinJiDetail.getDetailHeadImage();
        }
        ImageView headImage = new ImageView(context);
        AbsListView.LayoutParams params;
        if (!TextUtils.isEmpty(cover.getMediaWidth()) && cover != null) {
            int mediaHeightInt = Integer.parseInt(cover.getMediaHeight());
            int mediaWidthInt = Integer.parseInt(cover.getMediaWidth());
            int picHeight =
                    AppUtil.getWindowWidth(context) * (mediaHeightInt) / mediaWidthInt;
            params = new AbsListView.LayoutParams(AppUtil.getWindowWidth(context), picHeight);
        } else {
            params = new AbsListView.LayoutParams(AppUtil.getWindowWidth(context),
                    AbsListView.LayoutParams.WRAP_CONTENT);
        }
        headImage.setLayoutParams(params);
        jinJiDetailList.addHeaderView(headImage);
        String url = "";
        if (jinJiDetail.getDetailHeadImage() != null) {
            url = jinJiDetail.getDetailHeadImage().getAbsoluteMediaUrl();
        } else {
            url = cover.getAbsoluteMediaUrl();
        }
        ImageLoader.getInstance().displayImage(url, headImage, options);
    }

    /**
     * The adapter's callback receives raw GIF bytes and their size and shows them in a popup.
     * Comments load only when canComment is "1"; otherwise the input bar is hidden. Stock is
     * fetched in both cases.
     */
    void initList() {
        adapter =
                new JinJiArticleDetailListAdp(context, details, queue,
                        new JinJiArticleDetailListAdp.MClickCallBack() {

                            @Override
                            public void click(byte[] datas, int w, int h) {
                                Log.i("------call", "ok");
                                showGifPop(datas, w, h);
                            }
                        });
        jinJiDetailList.setAdapter(adapter);
        if(jinJiDetail.getCanCommnet().equals("1"))
            getCommentList(true);
        else
            commentLinearLayout.setVisibility(View.GONE);
        getStock();
    }

    /**
     * The GIF fills the screen width and keeps the ratio given by width and height. The popup is
     * one third of the screen height. The window is dimmed to 0.2 alpha while it shows. The same
     * params object is restored to 1.0 on dismiss, and tapping the popup content dismisses it.
     */
    void showGifPop(byte[] datas, int width, int height) {
        final WindowManager.LayoutParams params = this.getWindow().getAttributes();
        View view = LayoutInflater.from(context).inflate(R.layout.jinjipop_gif, null);

        GifView gifView = (GifView) view.findViewById(R.id.gifview);
        gifView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(AppUtil
                .getWindowWidth(context), AppUtil.getWindowWidth(context) * height / width));
        gifView.setShowDimension(AppUtil.getWindowWidth(context),
                AppUtil.getWindowWidth(context) * height / width);
        gifView.setGifImage(datas);

        final PopupWindow popupWindow = new PopupWindow(view, AppUtil.getWindowWidth(context),
                AppUtil.getWindowHeight(context) / 3);
        popupWindow.setClippingEnabled(false);

        popupWindow.setBackgroundDrawable(null);
        popupWindow.setAnimationStyle(R.style.PopAlphaAnima);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        // 显示PopupWindow
        popupWindow.showAtLocation(jinJiDetailList, Gravity.CENTER, 0, 0);
        // 并且设置背景透明度
        params.alpha = 0.2f;
        this.getWindow().setAttributes(params);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                JinjiArticleDetailAty.this.getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Builds a bracketed id list such as "[12,15,18]" for the batch starting at stockNum. The
     * batch has 20 details when that many remain, otherwise all the rest. Details with an empty
     * product id are skipped. The last entry of a batch is appended without a comma. If that entry
     * has no id, the trailing comma is removed instead. Any exception leaves the partly built
     * buffer, and the request is sent anyway.
     */
    void getStock() {
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append("[");
            if (stockNum + 20 <= details.size()) {
                // Stops one short of the batch end, so the final element can be written after the
                // loop without a comma.
                for (int i = stockNum; i < stockNum + 20 - 1; i++) {
                    String str = details.get(i).getMallProductId();
                    if (!TextUtils.isEmpty(str)) {
                        buffer.append(details.get(i).getMallProduct().getId() + ",");
                    }
                }
                String str2 = details.get(stockNum + 20 - 1).getMallProductId();
                if (details.size() == 0) {
                    return;
                } else {
                    if (!TextUtils.isEmpty(str2)) {
                        buffer.append(details.get(stockNum + 20 - 1).getMallProduct().getId());
                    } else {
                        // If no entry in the batch has a product id, there is no comma to remove
                        // and an empty list is sent.
                        if (buffer.lastIndexOf(",") >= 0) {
                            buffer.deleteCharAt(buffer.lastIndexOf(","));
                        }
                    }
                }
                buffer.append("]");
            } else {
                // Last, shorter batch. For example, with 45 details, the first two batches take
                // indexes 0-19 and 20-39, then this branch takes 40-44.
                for (int i = stockNum; i < details.size() - 1; i++) {
                    String str = details.get(i).getMallProductId();
                    if (!TextUtils.isEmpty(str)) {
                        buffer.append(details.get(i).getMallProduct().getId() + ",");
                    }
                }
                String str2 = details.get(details.size() - 1).getMallProductId();
                if (details.size() == 0) {
                    return;
                } else {
                    if (!TextUtils.isEmpty(str2)) {
                        buffer.append(details.get(details.size() - 1).getMallProduct().getId());
                    } else {
                        if (buffer.lastIndexOf(",") >= 0) {
                            buffer.deleteCharAt(buffer.lastIndexOf(","));
                        }
                    }
                }
                buffer.append("]");
            }
        } catch (Exception e1) {
        }

        String url =
                "https://rest.shop.example/v4/wms/list-mall-product-mku-stock.html?mallProductIds="
                        + buffer.toString();

        Log.i("---------stockurl", url);
        StringRequest stringRequest = new StringRequest(url, new Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                if (BaseJsonAnaly.analyOK(arg0)) {
                    Log.i("-----stock", arg0);
                    try {
                        JSONObject object = new JSONObject(arg0);
                        JSONObject oData = object.getJSONObject("data");
                        final JSONObject oSKU = oData.getJSONObject("mallProductMkuStock");
                        Iterator iterator = oSKU.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            // Each stock key is matched to the first detail from stockNum onward
                            // whose product id equals the key. Its stock string is then set on
                            // that product.
                            for (int i = stockNum; i < details.size(); i++) {
                                String str = details.get(i).getMallProductId();
                                if (!TextUtils.isEmpty(str)) {
                                    if (details.get(i).getMallProduct().getId().equals(key)) {
                                        details.get(i).getMallProduct()
                                                .setMallProductSkuStock(oSKU.getString(key));
                                        break;
                                    }
                                }
                            }
                        }
                        // Redraws only after the first two batches, while stockNum is 0 or 20.
                        // Later batches update the data without an explicit refresh.
                        if (stockNum <= 20)
                            adapter.update();
                        // stock is requested in batches of 20 products
                        stockNum = stockNum + 20;
                        // Batches run one after another. The next request starts only after this
                        // response has been handled, and a failed or non-OK response ends the
                        // chain.
                        if (details.size() > stockNum) {
                            getStock();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * The like view toggles between the unlike and like requests based on its current selected
     * state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBackLayout:
                // When opened with a "from" extra, back also opens BlueBoxApplyWebViewAty before
                // this screen finishes.
                if (!TextUtils.isEmpty(from)) {
                    Intent intent = new Intent(context, BlueBoxApplyWebViewAty.class);
                    startActivity(intent);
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
        }
    }

    /**
     * picName keeps the leading slash. For example, a URL ending in "/a/b.jpg" gives "/b.jpg",
     * which share() appends to the share directory path. The download runs on a separate thread
     * and reports through 257 or 258, and the handler then dismisses the dialog. With no image
     * URL, sharing goes ahead without a picture.
     */
    public void createShareImg() {
        dialogUtil.showDialog(getString(R.string.loading));
        if (!TextUtils.isEmpty(imgUrl)) {
            picName = imgUrl.substring(imgUrl.lastIndexOf("/"), imgUrl.length());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isOK = FileUtil.downloadShareImage(imgUrl, picName);
                    if (isOK) {
                        handler.obtainMessage(257)
                                .sendToTarget();
                    } else {
                        handler.obtainMessage(258)
                                .sendToTarget();
                    }
                }
            }).start();
        } else {
            dialogUtil.cancelDialog();
            share(false);
        }
    }

    /**
     * Loads the stored user into the userInfo field, which case 274 later uses to build the local
     * comment row. Without a token, login starts with COMMENTLOGIN, and onActivityResult calls
     * this method again so the text still in the field is posted. Empty text sends nothing.
     */
    void comment() {
        UserInfoDao infoDao = new UserInfoDao(context);
        infoDao.open();
        userInfo = infoDao.getUserInfo();
        infoDao.close();
        String token = userInfo.getToken();
        if (TextUtils.isEmpty(token))
        {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivityForResult(intent, COMMENTLOGIN);
            overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        } else {
            String content = commentEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                dialogUtil.showDialog(getString(R.string.commenting));
                StringRequest stringRequest = null;
                try
                {
                    String url = "https://rest.shop.example/v3/profile/create-mall-sale-comment.html?access-token="
                            + token
                            + "&mallSaleId="
                            + saleId
                            + "&comment=" + URLEncoder.encode(content, "UTF-8");
                    stringRequest = new StringRequest(url, new Listener<String>() {
                        public void onResponse(String arg0)
                        {
                            if (BaseJsonAnaly.analyOK(arg0))
                            {
                                try {
                                    JSONObject object = new JSONObject(arg0);
                                    JSONObject objData = object.getJSONObject("data");
                                    // If the id cannot be read, 274 is still posted and the new
                                    // row gets the previous commentId.
                                    commentId = objData.getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                handler.obtainMessage(274).sendToTarget();
                            } else {
                                handler.obtainMessage(275).sendToTarget();
                            }
                        }
                    }, new ErrorListener()
                    {
                        public void onErrorResponse(VolleyError arg0) {
                            handler.obtainMessage(276).sendToTarget();
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                queue.add(stringRequest);
            }
        }

    }

    /**
     * Builds the share payload from the article name, description and web view URL. The image path
     * is the downloaded local file or empty. The ShareView callbacks send the payload to WeChat
     * timeline, WeChat friend or Sina, and dim the window to 0.5 while the panel is open.
     */
    void share(boolean isLocalPic) {
        String title = jinJiDetail.getName();
        String des = jinJiDetail.getDescribe();
        String targetUrl = "http://prd.shop.example/embed/mall-sale/view.html?id=" + jinJiDetail.getId();
        if (isLocalPic)
        {
            localPicPath = SDUtil.getShareDirPath() + picName;
            shareObj = new ShareObj(title, des, localPicPath, targetUrl);
        } else {
            shareObj = new ShareObj(title, des, "", targetUrl);
        }
        spfUtil = new SharedPreferencesUtil(context);
        shareView = new ShareView(context);
        shareView.setOnShareListener(new OnShareListener() {
            public void onWeChatTimeLine() {
                spfUtil.setAction(getString(R.string.action_we_chat_share));
                WeChatShare weChatShare =
                        new WeChatShare(JinjiArticleDetailAty.this);
                weChatShare.shareTimeLine(shareObj);
                shareView.hidePop();
            }

            public void onWeChatFriend() {
                spfUtil.setAction(getString(R.string.action_we_chat_share));
                WeChatShare weChatShare =
                        new WeChatShare(JinjiArticleDetailAty.this);
                weChatShare.shareFriend(shareObj);
                shareView.hidePop();
            }

            public void onSinaWeiBo() {
                Intent intent = new Intent(context, SinaShareAty.class);
                intent.putExtra("shareObj", shareObj);
                startActivity(intent);
                shareView.hidePop();
            }

            @Override
            public void onShareShow() {
                AppUtil.setWindowAlpha(JinjiArticleDetailAty.this, 0.5f);
            }

            @Override
            public void onDismiss() {
                AppUtil.setWindowAlpha(JinjiArticleDetailAty.this, 1.0f);
            }
        });
        shareView.showAtLocation(findViewById(R.id.jinJiDetailList));
    }

    /**
     * super finishes the activity, and back() adds the slide-back transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

    /**
     * Every exit goes through here so the reverse slide animation plays.
     */
    void back() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    /**
     * Only a RESULT_OK from login resumes an action. ZHANLOGIN resumes nothing. The 1111 result
     * from the sub-comment screen is not handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == COMMENTLOGIN)
        {
            comment();
        }
        if (resultCode == RESULT_OK && requestCode == ZHANLOGIN)
        {

        }
        if (resultCode == RESULT_OK && requestCode == CHILDCOMMENTLOGIN)
        {
            // Uses the same header offset as the row click listener: the adapter item is
            // currentClick - 1.
            CommentDetails clickDetailsp = (CommentDetails) commentListAdp.getItem(currentClick - 1);
            Intent intent = new Intent(JinjiArticleDetailAty.this, ChildCommentAty.class);
            intent.putExtra("commentId", clickDetailsp.getId());
            startActivityForResult(intent, 1111);
        }
        if (resultCode == RESULT_OK && requestCode == LIKELOGIN)
        {
            if (likeView.isSelected()) {
                unLikeJinJi();
            } else {
                likeJinJi();
            }
        }
    }

    /**
     * Stops the queue's dispatcher threads so queued requests are not processed after the screen
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Builds a like request (isZhan true) or an unlike request for one comment, and returns it
     * without adding it to the queue. An OK response posts 277 so the comment adapter updates its
     * row. Errors are ignored.
     */
    public StringRequest zhan(final boolean isZhan, String commentId) {
        UserInfoDao info = new UserInfoDao(context);
        info.open();
        UserInfo userInfo = info.getUserInfo();
        info.close();
        String token = userInfo.getToken();
        if (TextUtils.isEmpty(token)) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivityForResult(intent, ZHANLOGIN);
            overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        }
        String zhan = "";
        if (isZhan) {
            zhan = "https://rest.shop.example/v3/profile/crm-user-like-comment.html?";
        } else {
            zhan = "https://rest.shop.example/v3/profile/crm-user-unlike-comment.html?";
        }
        String para = "access-token=" + token + "&commentId=" + commentId;
        StringRequest stringRequest = new StringRequest(zhan + para, new Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                if (BaseJsonAnaly.analyOK(arg0)) {
                    handler.obtainMessage(277).sendToTarget();
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });
        return stringRequest;
    }

    /**
     * The comment bar is shown once the last visible position reaches the adapter count. Header
     * row 0 shifts every detail row down by one, so position count is the last detail row. For
     * example, with 10 details the bar appears when row 10 is on screen.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (jinJiDetail != null && jinJiDetail.getCanCommnet().equals("1")) {
            int lastVisible = jinJiDetailList.getLastVisiblePosition();
            int count = adapter.getCount();
            if (lastVisible >= count) {
                commentLinearLayout.setVisibility(View.VISIBLE);
            } else {
                commentLinearLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Required by OnScrollListener; all scroll handling happens in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    /**
     * Reads the token fresh from the user database on every call, so a login that just finished is
     * picked up.
     */
    public void getToken() {
        UserInfoDao infoDao = new UserInfoDao(context);
        infoDao.open();
        String token = infoDao.getUserInfo().getToken();
        infoDao.close();
        // With no token, login is started with LIKELOGIN so a successful return repeats the like or unlike.
        // this.token is only overwritten with a non-empty value.
        if (TextUtils.isEmpty(token)) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivityForResult(intent, LIKELOGIN);
        } else {
            this.token = token;
        }
    }
}
