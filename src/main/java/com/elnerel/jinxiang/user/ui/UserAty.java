/*
 * Shows the signed-in user's page. On create it reads the stored profile through UserInfoDao, then
 * either opens LoginActivity for a result or requests the full profile over Volley. The response
 * is parsed and posted to the handler. On success the handler stores the record if it is absent
 * and calls init, which builds the menu fragment and fills the header. Menu taps reach onItemClick
 * and open screens keyed by the item's drawable resource id. The customer-service entry gets or
 * reuses a chat token, connects the IM client and opens the conversation, while login and settings
 * results come back through onActivityResult.
 */
package com.elnerel.jinxiang.user.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MyStringRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.blueboxhome.ui.ApplySuccess;
import com.elnerel.jinxiang.common.ui.BlueBoxApplyWebViewAty;
import com.elnerel.jinxiang.common.ui.WebViewInviteAty;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.AtyComBtmView;
import com.elnerel.jinxiang.common.view.CircleImageView;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;
import com.elnerel.jinxiang.jinji.ui.MMessageProviderU;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.shopcart.util.ShopCartShowUtil;
import com.elnerel.jinxiang.user.bluebox.ui.BlueBoxActivity;
import com.elnerel.jinxiang.user.goodscard.ui.GoodsCardAty;
import com.elnerel.jinxiang.user.json.UserJsonAnaly;
import com.elnerel.jinxiang.user.setting.ui.SysSettingAty;
import com.elnerel.jinxiang.user.setting.ui.UserSettingAty;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAty extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Holds the most recently created instance; assigned in onCreate and never cleared here.
     */
    public static UserAty FINISH;

    final int GO_LOGIN = 01;

    /**
     * Request code 2 for the user-settings screen; onActivityResult handles code 2 by rereading
     * the stored token and reloading the profile, or going home when the token is now empty.
     */
    final int GO_SETTING = 02;

    View userTopLayout;

    CircleImageView userIcon;

    TextView userName;

    ImageView userSetting, userBgImg;

    private BlankFragment blankFragment;

    AtyComBtmView commonBottom;

    Context context;

    /**
     * Current profile: first the stored record loaded by getToken, then replaced by the parsed
     * server response in the handler; menu actions, the chat user provider and the invite link all
     * read it.
     */
    UserInfo userInfo;

    UserInfoDao userInfoDao;

    RequestQueue queue;

    int screenWidth, screenHeight;

    DisplayImageOptions options;

    /**
     * Set true only when the login screen (request code 1) returns OK and a non-empty token is
     * then found in the store.
     */
    public boolean isLogin = false;

    /**
     * Access token sent in the profile, chat-token and invite requests; getToken reloads it from
     * the store, and init reloads it from the loaded profile.
     */
    String token;

    /**
     * 融云相关的
     */
    private SharedPreferences sharePrefernces;
    // 客服Token
    private String TokentoCustomer;
    // Set once a rejected chat token has been refetched, so a second rejection is not refetched.
    private boolean tokenRefetched;

    /**
     * Window in milliseconds in which a second back press exits; see onKeyDown.
     */
    static final int TIME_INTERVAL = 1500;

    /**
     * Time of the last back press that showed the exit prompt; it starts at zero, so the first
     * press always prompts.
     */
    long mBackPressed;

    ShopCartShowUtil shopCartShowUtil;

    /**
     * Builds the DAO and request queue before getToken and getUserInfo, since both depend on them.
     * With no stored token, login opens with request code 1 and its result continues the flow in
     * onActivityResult; otherwise the profile request is sent at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        GAUtil.addToGA(this, R.string.user_activity);
        FINISH = UserAty.this;
        setContentView(R.layout.activity_user);
        findViews();
        setListener();
        shopCartShowUtil = new ShopCartShowUtil(context);
        commonBottom.config(UserAty.this, 4);
        userInfoDao = new UserInfoDao(context);
        queue = Volley.newRequestQueue(context);
        screenWidth = AppUtil.getWindowWidth(context);
        screenHeight = AppUtil.getWindowHeight(context);

        getToken();
        if (TextUtils.isEmpty(token)) {
            startActivityForResult(new Intent(context, LoginActivity.class), 1);
        } else {
            getUserInfo();
        }

    }

    void findViews() {
        userSetting = (ImageView) findViewById(R.id.userSetting);
        userBgImg = (ImageView) findViewById(R.id.userBgImg);
        userTopLayout = findViewById(R.id.userTopLayout);
        userIcon = (CircleImageView) findViewById(R.id.userIcon);
        userName = (TextView) findViewById(R.id.userName);
        commonBottom = (AtyComBtmView) findViewById(R.id.commonBottom);
    }

    void setListener() {
        userTopLayout.setOnClickListener(this);
    }

    /**
     * Runs each time a profile arrives (handler code 65), so a reload after settings rebuilds the
     * fragment and header with fresh data.
     */
    void init() {
        this.token = userInfo.getToken();
        blankFragment = new BlankFragment();
        /**
         * 设置Fragment 所需要参数
         */
        Bundle data = new Bundle();
        data.putString("num", userInfo.getOmSaleOrderCount());
        // An empty status and the literal text "null" both leave the currentMallBlueBox key out of
        // the fragment's arguments.
        if (!TextUtils.isEmpty(userInfo.getMallBlueBoxHeaderStatus())
                && !"null".equals(userInfo.getMallBlueBoxHeaderStatus())) {
            data.putString("currentMallBlueBox",
                    userInfo.getMallBlueBoxHeaderStatus());
        }
        blankFragment.setArguments(data);
        // Item clicks in the fragment's list are routed to this activity's onItemClick.
        blankFragment.setlistViewItemClick(this);
        initFragment(blankFragment);
        showUserInfo();

        // 融云客服
        Intent intent = getIntent();
        if (intent != null) {
            // A "from" extra equal to "rong" opens the customer-service chat. Removing the extra
            // stops a later init on the same intent, such as after a profile reload, from opening
            // it again.
            if (intent.getStringExtra("from") != null
                    && intent.getStringExtra("from").equals("rong")) {
                intent.removeExtra("from");
                getTokentoCustomer();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart count is reread on every resume so the bottom bar badge reflects changes made
        // on other screens.
        int number = shopCartShowUtil.getNumber();
        commonBottom.setNumber(number);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /** 上送token获取用户信息 */
    public void getUserInfo() {
        // The current token goes in the query string. The fields and expand lists choose which
        // profile parts the server returns for UserJsonAnaly to parse.
        MyStringRequest request = new MyStringRequest(
                "https://rest.elnerel.com/v3/profile/view-crm-user.html?access-token="
                        + token
                        + "&fields=id,email,name,params,mobile,birthday,blueBoxUserStatusKey,mobile,wxOpenId,liveSwitch&expand=invitationCode,invitor,avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount,blueBoxUserStatus,currentMallBlueBox",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null parse result goes to handler code 67, which asks the user to log
                        // in again. A parsed profile has the current token copied into it and goes
                        // to code 65.
                        userInfo = UserJsonAnaly.analyUserInfo(response);
                        Log.i("------user", response);
                        if (userInfo != null) {
                            userInfo.setToken(token);
                            handler.obtainMessage(65, userInfo)
                                    .sendToTarget();
                        } else {
                            handler.obtainMessage(67)
                                    .sendToTarget();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure (code 68) only shows an error; the screen keeps no profile until
                // another request succeeds.
                handler.obtainMessage(68).sendToTarget();
            }
        });
        // 5000 ms timeout with zero retries, so a failed request reports its error once instead of
        // being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * Replaces the contents of userFrame and puts the transaction on the back stack.
     * commitAllowingStateLoss lets it run even after state has been saved, such as when a profile
     * arrives while the screen is in the background. Any exception is ignored.
     */
    void initFragment(Fragment fragment) {
        try {
            getSupportFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.userFrame, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /** 显示用户信息 */
    void showUserInfo() {
        userName
                .setText(TextUtils.isEmpty(userInfo.getName()) ? "" : userInfo
                        .getName());

        String Url = userInfo.getAvatar_url();
        // The same placeholder image is shown while loading, for an empty address and on failure.
        // The avatar is cached in memory and on disk, and decoded as RGB_565, which uses two bytes
        // per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.load)
                .showImageOnLoading(R.drawable.load)
                .showImageOnFail(R.drawable.load)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(Url, userIcon, options);
    }

    /**
     * Request codes 1 (login) and 2 (settings) both reread the stored token: empty means no user,
     * so the app goes home; otherwise the profile is reloaded. A cancelled result goes home only
     * when the returned intent carries goHome=true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    getToken();
                    if (TextUtils.isEmpty(token)) {
                        goHome();
                    } else {
                        getUserInfo();
                        isLogin = true;
                    }
                    break;
                case 2:
                    getToken();
                    if (TextUtils.isEmpty(token)) {
                        goHome();
                    } else {
                        getUserInfo();
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (data != null) {
                boolean goHome = data.getBooleanExtra("goHome", false);
                if (goHome) {
                    goHome();
                }
            }
        }
    }

    /**
     * 得到保存本地的token
     */
    void getToken() {
        // Reads the stored record on every call, so a login or logout done on another screen is
        // picked up. The DAO is opened and closed around that single read.
        userInfoDao.open();
        userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        token = userInfo.getToken();
    }

    /**
     * overridePendingTransition is called right after startActivity and finish so the fade applies
     * to this switch.
     */
    void goHome() {
        startActivity(new Intent(context, JinJiAty.class));
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userTopLayout:
                // The settings result returns with request code 2 and is handled in
                // onActivityResult.
                startActivityForResult(new Intent(context, UserSettingAty.class), GO_SETTING);
                overridePendingTransition(R.anim.slide_in_from_right_fast,
                        R.anim.slide_out_to_left_fast);
                break;
            default:
                break;
        }

    }

    /** 获得客服Token */
    void getTokentoCustomer() {
        // Gets the chat token. A value cached under "tokentocustomer" in the "count" preferences
        // is used directly; the marker "new", which is also the default when the key is absent,
        // triggers a server request instead. Both paths call startCustomerAty on success.
        SharedPreferences sb = getSharedPreferences(
                "live", MODE_PRIVATE);
        sb.edit().putString("from", "customer").commit();
        // Reloads the access token from the store so the chat-token request uses the latest login.
        getToken();
        String url = "https://rest.elnerel.com/v3/profile/authorize-messenger.html?access-token="
                + token;

        String tokenstring = null;

        sharePrefernces = context.getSharedPreferences("count",
                MODE_PRIVATE);

        if (sharePrefernces != null) {
            tokenstring = sharePrefernces.getString("tokentocustomer", "new");
        }
        if (tokenstring == null || "new".equals(tokenstring)) {
            // startCustomerAty runs only after a response that parsed. On a parse or network error
            // it does not run.
            StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The chat token is the trimmed "data" string; a missing key
                                // throws JSONException, and only a toast is shown.
                                TokentoCustomer = jsonObject.getString("data")
                                        .trim();
                                // Cached so later taps skip the request until onTokenIncorrect
                                // resets it to "new".
                                sharePrefernces
                                        .edit()
                                        .putString("tokentocustomer",
                                                TokentoCustomer).commit();
                                startCustomerAty();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showShort(context, "网络请求失败");
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil
                            .showShort(
                                    context,
                                    getResources().getString(
                                            R.string.network_request_failure));
                }
            });
            queue.add(stringRequest);
        } else {
            TokentoCustomer = tokenstring;
            startCustomerAty();
        }
    }

    /**
     * Registers the message template, the receive listener and the user-info provider, then calls
     * connect. It opens the conversation straight away, without waiting for the connect callback.
     */
    void startCustomerAty() {
        /** 设置消息模板 */
        RongIM.registerMessageTemplate(new MMessageProviderU());
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(io.rong.imlib.model.Message message, int left) {
                // Each received message posts the library's total unread count to handler code
                // 273, which stores non-zero counts under "counts".
                int totalUnreadCount = RongIM.getInstance().getRongIMClient()
                        .getTotalUnreadCount();
                if (totalUnreadCount >= 0) {
                    Message msg = Message.obtain();
                    msg.what = 273;
                    msg.arg1 = totalUnreadCount;
                    handler.sendMessage(msg);
                }
                return false;
            }
        });
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public io.rong.imlib.model.UserInfo getUserInfo(String userId) {
                for (int i = 0; i < 2; i++) {
                    // The current user's id gets their own name and avatar; any other id gets the
                    // fixed customer-service id, the customer label and no avatar.
                    if (userId.equals(userInfo.getId())) {
                        return new io.rong.imlib.model.UserInfo(userInfo.getId(),
                                userInfo.getName(), Uri.parse(userInfo.getAvatar_url()));
                    } else {
                        return new io.rong.imlib.model.UserInfo("KEFU144955712174350",
                                getResources()
                                        .getString(R.string.customer), null);
                    }
                }
                return null;
            }
        }, true);
        RongIM.connect(TokentoCustomer, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
                Log.i("------", "OnTokenIncorrect");
                // A rejected token resets the cache to "new" and refetches once. tokenRefetched
                // stops a second rejection from looping, and onSuccess clears it so a later
                // rejection can refetch again.
                sharePrefernces.edit().putString("tokentocustomer", "new")
                        .commit();
                if (!tokenRefetched) {
                    tokenRefetched = true;
                    getTokentoCustomer();
                }

            }

            @Override
            public void onSuccess(String arg0) {
                tokenRefetched = false;
            }

            @Override
            public void onError(RongIMClient.ErrorCode arg0) {
                ToastUtil.showShort(context,
                        getResources().getString(
                                R.string.network_request_failure));
            }
        });
        // Clears the stored unread count as the conversation opens; the receive listener writes it
        // again when new messages arrive.
        SharedPreferences.Editor editor = sharePrefernces.edit();
        editor.putString("counts", "");
        editor.commit();
        RongIM.getInstance().startConversation(context,
                Conversation.ConversationType.APP_PUBLIC_SERVICE,
                "KEFU144955712174350", "客服");
        overridePendingTransition(R.anim.slide_in_from_right_fast,
                R.anim.slide_out_to_left_fast);
    }

    /**
     * Message codes: 273 is the unread count from the chat listener, 65 a parsed profile, 67 an
     * unparsable profile and 68 a network error. Messages are handled on the main thread, which
     * creates this activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 273:
                    int count = msg.arg1;
                    if (count != 0) {
                        SharedPreferences.Editor editor = sharePrefernces.edit();
                        editor.putString("counts", "" + count);
                        editor.commit();
                    }
                    break;
                case 65:
                    userInfo = (UserInfo) msg.obj;
                    // The profile is saved only when the DAO reports no matching record, so an
                    // existing stored record is left unchanged; init then rebuilds the fragment
                    // and header from the new data.
                    userInfoDao.open();
                    if (!userInfoDao.exists(userInfo)) {
                        userInfoDao.saveUserInfo(userInfo);
                    }
                    userInfoDao.close();
                    init();
                    break;
                case 67:
                    ToastUtil.showShort(context,
                            R.string.access_to_user_information_failure);
                    ToastUtil.showShort(context, R.string.login_again);
                    // Reopens login with request code 1, so a successful login reloads the profile
                    // through onActivityResult.
                    startActivityForResult(
                            new Intent(context, LoginActivity.class), 1);
                    break;
                case 68:
                    ToastUtil.showNetError(context);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 1.5秒内连按两次返回键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: a first press at t=10000 prompts and records 10000. A second press at
                // 11000 gives 10000+1500 < 11000, which is false, so the screen finishes. A press
                // at 12000 instead prompts again. Other keys return false.
                if (mBackPressed + TIME_INTERVAL < System.currentTimeMillis()) {
                    ToastUtil.showShort(context,
                            getResources().getString(
                                    R.string.press_an_exit));
                    mBackPressed = System.currentTimeMillis();
                    return true;
                }
                finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the request queue created in onCreate when the activity is destroyed.
        queue.stop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Adapter items are drawable resource ids, and they select the target screen; any id not
        // matched below opens UserDetailAty with the id as "position".
        int resId = (Integer) parent.getAdapter().getItem(position);
        if (resId == R.mipmap.setting) {
            startActivity(new Intent(context, SysSettingAty.class));
            overridePendingTransition(R.anim.slide_in_from_right_fast,
                    R.anim.slide_out_to_left_fast);
        } else if (resId == R.mipmap.customer) {
            getTokentoCustomer();
        } else if (resId == R.mipmap.bluebox
                && !TextUtils.isEmpty(userInfo.getBlueBoxUserStatusKey())) {
            if ("10".equals(userInfo.getBlueBoxUserStatusKey())
                    || "20".equals(userInfo.getBlueBoxUserStatusKey())) {
                startActivity(new Intent(context,
                        BlueBoxApplyWebViewAty.class));
                overridePendingTransition(R.anim.slide_in_from_right_fast,
                        R.anim.slide_out_to_left_fast);
            } else if ("30".equals(userInfo.getBlueBoxUserStatusKey())) {
                startActivity(new Intent(context, ApplySuccess.class));
                overridePendingTransition(R.anim.slide_in_from_right_fast,
                        R.anim.slide_out_to_left_fast);

            } else if ("60".equals(userInfo.getBlueBoxUserStatusKey())) {
                startActivity(new Intent(context, BlueBoxActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right_fast,
                        R.anim.slide_out_to_left_fast);
            } else {
                startActivity(new Intent(context,
                        BlueBoxApplyWebViewAty.class));
                overridePendingTransition(R.anim.slide_in_from_right_fast,
                        R.anim.slide_out_to_left_fast);
            }
        } else if (resId == R.mipmap.invite) {
            // The invite page gets the access token in its query string, the back label "我", an
            // empty image address and the profile's invitor code.
            startActivity(new Intent(context, WebViewInviteAty.class)
                    .putExtra(
                            "url",
                            "https://prd.elnerel.com/embed/invitation/index.html?access-token="
                                    + token).putExtra("backName", "我")
                    .putExtra("imgUrl", "")
                    .putExtra("invitorCode", userInfo.getInvitor()));
            overridePendingTransition(R.anim.slide_in_from_right_fast,
                    R.anim.slide_out_to_left_fast);
        } else if (resId == R.mipmap.goodscard) {
            startActivity(new Intent(context, GoodsCardAty.class));
            overridePendingTransition(R.anim.slide_in_from_right_fast,
                    R.anim.slide_out_to_left_fast);
        } else {
            startActivity(new Intent(context, UserDetailAty.class).putExtra(
                    "position", resId));
            overridePendingTransition(R.anim.slide_in_from_right_fast,
                    R.anim.slide_out_to_left_fast);
        }

    }

}
