/*
 * Shows the blue box application page in a WebView or, for a signed-in user, first fetches the
 * user's profile and routes on its blue box status key. init reads the stored token. Without a
 * token, the apply button and the web page appear at once. With a token, style becomes 1 and
 * getUserInfor sends a Volley request whose listeners post message 65, 67 or 68 to handler, which
 * picks the next screen. The apply button sends a user without a token to login, and
 * onActivityResult fetches the profile again afterwards. During fullscreen video,
 * MyWebChromeClient swaps the WebView for the page's custom view inside the frame layout.
 */
package com.elnerel.jinxiang.bluebox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.blueboxhome.ui.ApplyFail;
import com.elnerel.jinxiang.blueboxhome.ui.ApplySuccess;
import com.elnerel.jinxiang.blueboxhome.ui.UserBaseInforAty;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.login.ui.LoginActivity;
import com.elnerel.jinxiang.user.json.UserJsonAnaly;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

/**
 * 申请蓝盒子
 */
public class BlueBoxApplyFrg extends Fragment implements View.OnClickListener {

    private WebView webView;
    private String url;
    private FrameLayout fragment;
    private DialogUtil dialogUtil;
    /**
     * style is 0 when the fragment starts without a token and 1 when it starts with one. It
     * decides whether handler shows the web page or opens a screen, and whether it finishes the
     * hosting activity. Nothing sets it back to 0.
     */
    int style = 0;
    private View apply;
    /**
     * Filled by getToken; TextUtils.isEmpty treats null and empty alike, and both mean not signed
     * in.
     */
    String token;

    Context context;

    /**
     * Set from the parse in getUserInfor. While it is null, onClick does nothing for a signed-in
     * user.
     */
    UserInfo userInfo;
    /**
     * Created lazily by getUserInfor and reused, so the second profile request after login goes
     * into the same queue that onDestroy cancels and stops.
     */
    RequestQueue queue;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A profile answer that comes after the fragment is gone is dropped, so the handler never
        // runs on a detached fragment.
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        }
        handler.removeCallbacksAndMessages(null);
        // Each getUserInfor call replaces dialogUtil, so this dismisses the most recent loading
        // dialog.
        dialogUtil.cancelDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context is captured once here and used later for the dialog, the DAO, the queue and
        // every intent.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blue_box_apply_frg, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) view.findViewById(R.id.webView);
        fragment = (FrameLayout) view.findViewById(R.id.fragmet);
        apply = view.findViewById(R.id.apply);
        apply.setOnClickListener(this);

        // init needs webView and apply already found, since both of its branches may touch them.
        init();
    }

    void init() {
        dialogUtil = new DialogUtil(context);

        // Must run before the check below, because the token alone chooses between showing the
        // page now and waiting for the profile.
        getToken();
        if (TextUtils.isEmpty(token)) {
            apply.setVisibility(View.VISIBLE);
            initWebView();
        } else {
            // Marks that the fragment opened with a signed-in user, so handler later finishes the
            // activity after routing on keys 30, 60 and 90.
            style = 1;
            getUserInfor();
        }
    }

    /**
     * Can run more than once: from init, from handler for keys 10/20 with style 1, for unknown
     * keys, or for message 67. Each call resets the settings and clients and reloads the same
     * page.
     */
    void initWebView() {
        // 申请蓝盒子
        url = "https://prd.boxshop.example/embed/blue-box/index.html";


        // 启用javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // 自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // The string from web_view_user_agent is appended to the default agent, so the page sees
        // the usual WebView agent plus that string.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + getString(R.string.web_view_user_agent));

        webView.setWebChromeClient(new MyWebChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            //覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 用WebView加载
                view.loadUrl(url);
                // Loading the link here and returning true keeps every navigation, including links
                // inside the page, in this WebView.
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        //load url
        webView.loadUrl(url);
    }

    void getUserInfor() {
        // A new dialog object replaces the one made in init, so handler's cancelDialog closes the
        // dialog shown here.
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog("...");

        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        Log.i("-------haha", "https://rest.boxshop.example/v3/profile/view-crm-user.html?access-token=***&fields=id,email,name,params,mobile,birthday,blueBoxUserStatusKey,mobile,wxOpenId,liveSwitch&expand=invitationCode,invitor,avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount,blueBoxUserStatus,currentMallBlueBox");

        // The token goes in the query string as access-token. fields and expand name the profile
        // attributes wanted, including blueBoxUserStatusKey, which drives routing.
        StringRequest request = new StringRequest("https://rest.boxshop.example/v3/profile/view-crm-user.html?access-token=" + token + "&fields=id,email,name,params,mobile,birthday,blueBoxUserStatusKey,mobile,wxOpenId,liveSwitch&expand=invitationCode,invitor,avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount,blueBoxUserStatus,currentMallBlueBox", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // A response that does not parse to a UserInfo leads to message 67, which shows
                // the apply page.
                userInfo = UserJsonAnaly.analyUserInfo(response);

                if (userInfo != null) {

                    // The token used for the request is stored on the parsed profile.
                    userInfo.setToken(token);

                    handler.obtainMessage(65).sendToTarget();
                } else {
                    handler.obtainMessage(67).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including a timeout, only dismisses the dialog and shows a
                // toast; the page is not loaded.
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.apply:
                if (TextUtils.isEmpty(token)) {
                    // Request code 1001 is matched in onActivityResult, which refetches only on
                    // RESULT_OK, so a cancelled login leaves the screen as it was.
                    startActivityForResult(new Intent(context, LoginActivity.class), 1001);
                } else {
                    // Keys 10 and 20 open the base info form, 30 the success screen and 90 the
                    // failure screen; 60 and any other key do nothing on tap.
                    if (userInfo != null) {
                        if ("10".equals(userInfo.getBlueBoxUserStatusKey()) || "20".equals(userInfo.getBlueBoxUserStatusKey())) {
                            startActivity(new Intent(context, UserBaseInforAty.class));
                            getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                        } else if ("30".equals(userInfo.getBlueBoxUserStatusKey())) {
                            startActivity(new Intent(context, ApplySuccess.class));
                            getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                        } else if ("90".equals(userInfo.getBlueBoxUserStatusKey())) {
                            // Unlike the other branches, no slide transition is set for this
                            // screen.
                            startActivity(new Intent(context, ApplyFail.class));
                        }
                    }
                }
                break;
        }
    }


    public void getToken() {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        // The DAO is opened for this one read and closed right after it.
        token = dao.getUserInfo().getToken();
        dao.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the login that the apply button opened: the profile decides where to go.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // The token is read again so the profile request after login uses what is now stored.
            // style stays 0, so handler opens screens without finishing the activity.
            getToken();
            getUserInfor();
        }
    }

    @Override
    public void onStop() {
        //调用关闭视频方法关闭视频
        if (webView != null) {
            // Calls a script function on the page by this name, so playback stops while the
            // fragment is not visible.
            webView.loadUrl("javascript:closeVideo();");
        }
        super.onStop();
    }

    /**
     * Receives the profile results posted by getUserInfor's listeners, and every message first
     * closes the loading dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 65:
                    // An empty status key falls through, and nothing is shown beyond the dismissed
                    // dialog.
                    if (!TextUtils.isEmpty(userInfo.getBlueBoxUserStatusKey())) {
                        if ("10".equals(userInfo.getBlueBoxUserStatusKey()) || "20".equals(userInfo.getBlueBoxUserStatusKey())) {
                            // Example: a user who opens the fragment signed in with key 10 sees
                            // the apply page (style 1). The same key after logging in from the
                            // apply button (style 0) opens the base info form straight away.
                            if (style == 1) {
                                apply.setVisibility(View.VISIBLE);
                                initWebView();
                            } else {
                                startActivity(new Intent(context, UserBaseInforAty.class));
                                getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                            }
                        } else if ("30".equals(userInfo.getBlueBoxUserStatusKey())) {
                            startActivity(new Intent(context, ApplySuccess.class));
                            getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                            // With style 1 the hosting activity closes after the next screen
                            // starts, so back does not return to this fragment.
                            if (style == 1) {
                                getActivity().finish();
                            }
                        } else if ("60".equals(userInfo.getBlueBoxUserStatusKey())) {
                            startActivity(new Intent(context, BlueBoxAty.class));
                            getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                            if (style == 1) {
                                getActivity().finish();
                            }
                        } else if ("90".equals(userInfo.getBlueBoxUserStatusKey())) {
                            startActivity(new Intent(context, ApplyFail.class));
                            getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                            if (style == 1) {
                                getActivity().finish();
                            }
                        } else {
                            // Any key other than 10, 20, 30, 60 and 90 shows the apply page.
                            apply.setVisibility(View.VISIBLE);
                            initWebView();
                        }
                    }
                    break;

                case 67:
                    // The profile did not parse, so the apply page is shown.
                    apply.setVisibility(View.VISIBLE);
                    initWebView();
                    break;
                case 68:
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                    break;
            }
        }
    };

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The page hands over its video view, which goes into the frame layout while the
            // WebView is hidden and the activity is forced to fullscreen landscape.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.setVisibility(View.GONE);

            fragment.setVisibility(View.VISIBLE);
            fragment.addView(view);
        }

        @Override
        public void onHideCustomView() {
            // Reverses onShowCustomView, and emptying the frame lets the next video view be added
            // cleanly.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fragment.removeAllViews();
            fragment.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }
}
