/*
 * Shows an invitation web page to a logged-in user and lets them share their own invite link or
 * enter someone else's invite code. onCreate reads the intent extras and calls init, which looks
 * up the stored token; with no token it opens the login screen, and a successful login result runs
 * init again to load the page and fetch the profile. Sharing runs createShareImg, an optional
 * thumbnail download on a background thread, getShareUrl and then share, which builds a ShareObj
 * and shows the ShareView. When the origin is "mw" and the profile has no invitor, popupNetWork
 * and showPopwindow let the user pick or type a code for jiHuo to submit. The fields url, token,
 * imageok, picName, title, desc and imgUrl are shared across these asynchronous callbacks.
 */
package com.elnerel.jinxiang.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MyStringRequest;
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
import com.elnerel.jinxiang.common.view.CustomListView;
import com.elnerel.jinxiang.common.view.ShareView;
import com.elnerel.jinxiang.common.wechat.share.WeChatShare;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.user.json.UserJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the header back area, the share button and the likeSheSaid button through the
 * single onClick switch below.
 */
public class WebViewInviteAty extends Activity implements OnClickListener {

    WebView webView;

    View commonBackLayout;
    TextView commonBackName;
    private View commonRight;

    private SheSaidCollectDao dao;

    /**
     * Starts as the "url" extra and is replaced for the "mw" and "ry" origins. createShareImg
     * overwrites it with the share page address, and the getShareUrl response overwrites it again,
     * so after a share it no longer holds the loaded page address.
     */
    String url;
    String backName;
    String id;
    private String from;

    /**
     * Keeps the leading slash of the last path segment, so share can append it straight to the
     * share directory path.
     */
    String picName;
    String localPicPath;
    String desc;
    String imgUrl;
    String title;

    /**
     * Request code for the LoginActivity that getToken starts; onActivityResult checks for it.
     */
    private static final int LIKELOGIN = 1001;

    Context context;
    SharedPreferencesUtil spfUtil;
    ShareView shareView;
    ShareObj shareObj;

    boolean isLogin = false;
    String token;
    private String invitorCode;
    private String invitor;
    /**
     * Written by the download thread or the no-thumbnail branch before getShareUrl is called, and
     * read in getShareUrl's response to choose between share(true) and share(false).
     */
    boolean imageok = false;
    private RequestQueue queue;
    private View ll;
    private TextView likeSheSaid;
    /**
     * The user's own invitation code from the profile response; it stays null until getUserInfo
     * succeeds, and it is used in the share page address and passed to AcceptInvite.
     */
    private String userSelfInvitorCode;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_web_view_invite_aty);
        Bundle b = this.getIntent().getExtras();
        // Views are looked up before init, because init writes the back label and loads the
        // WebView.
        findViews();

        url = b.getString("url");
        backName = b.getString("backName");
        invitorCode = b.getString("invitorCode");
        from = b.getString("from");

        // Stays empty until the share-config response fills it, so a share made before then
        // carries an empty title.
        title = "";

        init();
        // Runs whether or not a token was found, so the share texts load even while the login
        // screen is showing.
        getVisiteDescript();

    }

    /**
     * Beyond getToken, does nothing when no token is stored; the request queue, the page load, the
     * listeners and the profile request are set up only on the logged-in path. onActivityResult
     * calls this again after a successful login.
     */
    void init() {
        Log.i("--------------invite", "http://prd.shop.example/embed/invitation/share.html?code=" + invitorCode);
        getToken();
        if (!TextUtils.isEmpty(token)) {

            //google analytics
            GAUtil.addToGA(this, getString(R.string.web_view_activity) + "_" + url);

            commonBackName.setText(backName == null ? "" : backName);
            queue = Volley.newRequestQueue(context);


            // For the "mw" and "ry" origins the passed url is dropped and the invitation index
            // page is loaded instead, with the token as a query parameter.
            if (!TextUtils.isEmpty(from) && "mw".equals(from)) {
                url = "https://prd.shop.example/embed/invitation/index.html?access-token=" + token;
            }

            if (!TextUtils.isEmpty(from) && "ry".equals(from)) {
                url = "https://prd.shop.example/embed/invitation/index.html?access-token=" + token;
            }

            GAUtil.addToGA(this, url);
            webView.loadUrl(url);
            setListener();

            //来源为 mw 时可能需要弹出邀请码窗口

            getUserInfo();
        }
    }

    /**
     * Fetches the share title, description and thumbnail address. The response is parsed only when
     * BaseJsonAnaly.analyOK accepts it. A missing key throws JSONException partway through, so the
     * fields assigned before that key keep their new values. Network errors are ignored.
     */
    public void getVisiteDescript() {
        // 未登录时 init 不会创建请求队列
        if (queue == null) {
            // Created here when init has not done so, for example when no token was found.
            queue = Volley.newRequestQueue(context);
        }
        String url = "https://rest.shop.example/v4/invitation/share-config.html";
        MyStringRequest request = new MyStringRequest(
                url, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (BaseJsonAnaly.analyOK(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject data = json.getJSONObject("data");
                        title = data.getString("title");
                        desc = data.getString("desc");
                        imgUrl = data.getString("thumbnail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

        });

        // A 5000 ms timeout with zero retries and a backoff multiplier of 1.0 means a single
        // attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * Loads the profile with the token and records the user's invitor and own invitation code. It
     * uses the queue, which init creates just before calling it.
     */
    public void getUserInfo() {
        String url = "https://rest.shop.example/v3/profile/view-crm-user.html?access-token=" + token + "&fields=id,email,name,params,mobile,birthday,blueBoxUserStatusKey,mobile,wxOpenId,liveSwitch&expand=invitationCode,invitor,avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount,blueBoxUserStatus,currentMallBlueBox";
        MyStringRequest request = new MyStringRequest(
                url, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                UserInfo userInfo = UserJsonAnaly.analyUserInfo(response);

                if (userInfo != null) {
                    invitor = userInfo.getInvitor();
                    userSelfInvitorCode = userInfo.getInvitCode();
                    // "mw" with no invitor asks for the code-entry popup. "mw" with an invitor
                    // hides the accept button and shows a toast. Any other origin leaves the
                    // button visible.
                    if ("mw".equals(from) && TextUtils.isEmpty(invitor)) {
                        popupNetWork();
                    }

                    if ("mw".equals(from) && !TextUtils.isEmpty(invitor)) {
                        likeSheSaid.setVisibility(View.GONE);
                        ToastUtil.showLong(context, "你已经被邀请，快去邀请你的朋友吧");
                    } else {
                        likeSheSaid.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        queue.add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is paused and resumed together with the activity.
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
        webView = (WebView) findViewById(R.id.webView);
        ll = (View) findViewById(R.id.webViewll);
        likeSheSaid = (TextView) findViewById(R.id.likeSheSaid);
        commonRight = (View) findViewById(R.id.commonRight);
    }

    /**
     * Called only from init's logged-in path, so the click listeners exist only once a token is
     * present.
     */
    void setListener() {

        commonRight.setOnClickListener(this);
        likeSheSaid.setOnClickListener(this);
        commonBackLayout.setOnClickListener(this);
        // JavaScript is enabled, and the page is laid out to the viewport width and zoomed out to
        // fit the screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);//适应内容大小
        webView.getSettings().setUseWideViewPort(true);//适应屏幕宽度
        //设置UA
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + getString(R.string.web_view_user_agent));

        // 设置setWebChromeClient对象
        webView.setWebChromeClient(new MyWebChromeClient());

        // Every navigation is loaded in this same WebView, and returning true stops the system
        // from handling the link itself.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // The collection DAO is created and opened only when id is non-empty.
        if (!TextUtils.isEmpty(id)) {
            dao = new SheSaidCollectDao(context);
            dao.open();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBackLayout:
                // For the "mw" origin, the apply page is started before this screen finishes.
                if (!TextUtils.isEmpty(from) && "mw".equals(from)) {
                    startActivity(new Intent(context, BlueBoxApplyWebViewAty.class));
                }
                back();
                break;

            case R.id.commonRight:
                createShareImg();
                break;
            case R.id.likeSheSaid:
                // AcceptInvite receives the code from the intent, the token and the user's own
                // code.
                startActivity(new Intent(this, AcceptInvite.class).putExtra("code", invitorCode).putExtra("token", token).putExtra("userSelfInvitorCode", userSelfInvitorCode));
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);

                break;

        }
    }

    DialogUtil dialogUtil;

    /**
     * Points url at the share page for the user's own code. With a thumbnail address it downloads
     * the image off the main thread and posts getShareUrl back to the UI thread; without one it
     * calls getShareUrl directly with imageok false.
     */
    public void createShareImg() {
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog(getString(R.string.loading));

        url = "http://prd.shop.example/embed/invitation/share.html?inviteCode=" + userSelfInvitorCode;
        if (!TextUtils.isEmpty(imgUrl)) {
            // For example, an imgUrl ending in "/a/b.jpg" gives picName "/b.jpg".
            picName = imgUrl.substring(imgUrl.lastIndexOf("/"), imgUrl.length());
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // imageok follows whether FileUtil.downloadShareImage reports success.
                    boolean downloadOK = FileUtil.downloadShareImage(imgUrl, picName);
                    if (downloadOK) {
                        imageok = true;
                    } else {
                        imageok = false;
                    }
                    // The share link is asked for once the picture is in place, so that the share
                    // it leads to knows whether it has one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getShareUrl();
                        }
                    });
                }
            }).start();
        } else {
            imageok = false;
            getShareUrl();
        }
        dialogUtil.cancelDialog();
    }

    /**
     * Asks the server for the user's personal share link. No retry policy is set here, so Volley's
     * defaults apply. share runs only when analyOK accepts the response and "shareUrl" is present.
     */
    public void getShareUrl() {
        String url = "https://rest.shop.example/v4/invitation/personal-config.html?access-token=" + token;
        StringRequest request = new StringRequest(
                url, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (BaseJsonAnaly.analyOK(response)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(response);
                        JSONObject data = json.getJSONObject("data");
                        // The local url shadows the field, so the field is assigned through the
                        // outer instance.
                        WebViewInviteAty.this.url = data.getString("shareUrl");
                        share(imageok);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(request);
    }

    /**
     * With a picture, the image path is the share directory plus picName; otherwise the image path
     * is empty. The window is dimmed to half opacity while the share view shows and restored on
     * dismiss.
     */
    void share(boolean hasPic) {
        if (hasPic) {
            localPicPath = SDUtil.getShareDirPath() + picName;
            shareObj = new ShareObj(title, desc, localPicPath, url);
        } else {
            shareObj = new ShareObj(title, desc, "", url);
        }
        spfUtil = new SharedPreferencesUtil(context);
        shareView = new ShareView(context);
        shareView.setOnShareListener(new OnShareListener() {

            @Override
            public void onShareShow() {
                AppUtil.setWindowAlpha(WebViewInviteAty.this, 0.50f);
            }

            @Override
            public void onWeChatFriend() {
                // The share action is recorded in preferences before the ShareObj is handed to
                // WeChat, and the share view is then closed.
                spfUtil.setAction(getString(R.string.action_we_chat_share));
                WeChatShare weChatShare = new WeChatShare(WebViewInviteAty.this);
                weChatShare.shareFriend(shareObj);
                shareView.hidePop();
            }

            @Override
            public void onWeChatTimeLine() {
                spfUtil.setAction(getString(R.string.action_we_chat_share));
                WeChatShare weChatShare = new WeChatShare(WebViewInviteAty.this);
                weChatShare.shareTimeLine(shareObj);
                shareView.hidePop();
            }

            @Override
            public void onSinaWeiBo() {
                // Sina Weibo sharing goes through its own activity, which receives the whole
                // ShareObj as an extra.
                startActivity(new Intent(context, SinaShareAty.class).putExtra("shareObj", shareObj));
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                shareView.hidePop();
            }

            @Override
            public void onDismiss() {
                AppUtil.setWindowAlpha(WebViewInviteAty.this, 1.0f);
            }
        });
        shareView.showAtLocation(webView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for LIKELOGIN reruns init. A cancelled login leaves the page unloaded,
        // with no listeners set.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LIKELOGIN:
                    isLogin = true;
                    init();
                    break;
            }
        }
    }

    /**
     * Fetches the codes that can be used, and opens the popup only when analyOK accepts the
     * response.
     */
    private void popupNetWork() {
        String url = "https://rest.shop.example/v4/invitation/can-use.html?access-token=" + token;
        StringRequest request = new StringRequest(
                url, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (BaseJsonAnaly.analyOK(response)) {
                    showPopwindow(response);
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(request);
    }

    /**
     * The popup is sized from the window, for example 1080x1920 gives 810x960. It is prefilled
     * with the intent's invitorCode, and tapping a listed code copies it into the edit text.
     */
    public void showPopwindow(String response) {
        int windowWidth = AppUtil.getWindowWidth(context);
        int windowHeight = AppUtil.getWindowHeight(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_invite_layout, null);
        final PopupWindow popupWindow = new PopupWindow(view, windowWidth * 3 / 4, windowHeight / 2);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        View back = view.findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
            }
        });

        editText.setText(invitorCode);

        final CustomListView listView = (CustomListView) view.findViewById(R.id.listView);

        final ArrayList<String> strings = new ArrayList<String>();
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("data");
            JSONArray array = data.getJSONArray("inviteCode");
            for (int i = 0; i < array.length(); i++) {
                // Each element is turned into text with toString, so numeric codes become strings
                // too.
                strings.add(array.get(i).toString());
            }
            listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, strings));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        View jihuo = view.findViewById(R.id.jihuo);
        jihuo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String jihuo = editText.getText().toString().trim();
                // Blank input does nothing and leaves the popup open; otherwise the trimmed code
                // is submitted and the popup closes.
                if (!TextUtils.isEmpty(jihuo)) {
                    jiHuo(jihuo);
                    popupWindow.dismiss();
                }
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editText.setText(strings.get(position));
            }
        });

        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.PopAlphaAnim);
        // Outside touches do not close the popup, so it closes through the back view or a
        // successful activate. Being focusable lets the EditText take keyboard input.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                AppUtil.setWindowAlpha(WebViewInviteAty.this, 1.0f);
            }
        });
        popupWindow.showAtLocation(commonRight, Gravity.CENTER, 0, 0);
        // The window is dimmed to 0.3 after the popup is shown, and the dismiss listener restores
        // it to 1.0.
        AppUtil.setWindowAlpha(this, 0.30f);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

    /**
     * Finishes with the reverse slide animation of the one used on entry.
     */
    void back() {

        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and the request queue stopped when the activity goes away; the
        // null check covers the case where no queue was ever created.
        webView.destroy();
        if (queue != null) {
            queue.stop();
        }
    }


    /**
     * Reads the stored user's token. When it is empty it starts LoginActivity for a result and
     * leaves the token field unset. The local token shadows the field until the assignment.
     */
    public void getToken() {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        String token = dao.getUserInfo().getToken();
        dao.close();
        if (TextUtils.isEmpty(token)) {
            startActivityForResult(new Intent(context, LoginActivity.class), LIKELOGIN);
            overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        } else {
            this.token = token;
        }
    }

    void jiHuo(String inviteCode) {
        // The code is trimmed and URL-encoded before it is put into the query string.
        String url = "https://rest.shop.example/v4/invitation/add.html?access-token=" + token + "&inviteCode=" + Uri.encode(inviteCode.trim());
        StringRequest request = new StringRequest(
                url, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("------like", response);
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    JSONObject data = json.getJSONObject("data");
                    // The server's message is shown without an analyOK check, so both accepted and
                    // rejected codes show their message.
                    ToastUtil.showShort(context, data.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network error shows the generic failure toast.
                ToastUtil.showShort(context, getString(R.string.network_request_failure));
            }
        });
        // A 20 s timeout with no retries gives one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        queue.add(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key, for the "mw" origin, also opens the apply page before this screen
            // finishes.
            if (!TextUtils.isEmpty(from) && from.equals("mw")) {
                startActivity(new Intent(context, BlueBoxApplyWebViewAty.class));
            }
            finish();
        }
        return false;

    }

    /**
     * When page content asks for a custom view, the window switches to fullscreen landscape and
     * hides ll; when it ends, portrait and the normal window come back and ll is shown again.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            WebViewInviteAty.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WebViewInviteAty.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ll.setVisibility(View.GONE);


        }

        @Override
        public void onHideCustomView() {
            WebViewInviteAty.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WebViewInviteAty.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ll.setVisibility(View.VISIBLE);
        }
    }
}
