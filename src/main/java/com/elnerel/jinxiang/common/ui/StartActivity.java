/*
 * Shows a splash screen, starts several background requests, and then decides which screen to open
 * next. onCreate sizes the two image views to the full window and queues requests on one shared
 * Volley queue: the splash image URL, third-party app credentials, a version report and a push
 * device registration. The splash image fades in only after both the image data has arrived and a
 * 500 ms timer has fired. The flags status and downloadOk carry that state between the two events.
 * Then either a deep link is routed at once, or after 3 s turnPage picks the next screen from the
 * stored login token, the server's homepage choice or a local launch counter.
 */
package com.elnerel.jinxiang.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bluebox.ui.BlueBoxVIPAty;
import com.elnerel.jinxiang.common.constants.Constant;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.jinji.ui.JinJiAty;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.beacon.event.UserAction;
import com.lorvirex.MagicWindowSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

    ImageView startImage, startBg;
    RequestQueue queue;
    Animation animation;
    String imgUrl;
    int screenWidth, screenHeight;
    int picHeight;
    Context context;
    RelativeLayout.LayoutParams bgParams, picParams;
    int status, downloadOk;
    private PackageInfo packageInfo;
    private SharedPreferences version;

    /**
     * Created as a field during construction on the main thread, so it binds to the main looper.
     * Volley also delivers its responses on that thread, so the flags it touches are never read
     * and written at the same time.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message code 67, sent when the splash response fails analyOK, has no case here and
            // is dropped, so no splash image is shown.
            switch (msg.what) {
                // splash image data loaded
                case 65:
                    // The JSON already passed analyOK. A missing data or image object throws
                    // JSONException here, which is caught, so downloadOk stays 0 and nothing is
                    // displayed.
                    String json = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject object = jsonObject.getJSONObject("data").getJSONObject("image");
                        imgUrl = object.getString("absoluteMediaUrl");
                        // Whichever event comes second displays the image. If the response arrives
                        // at 300 ms, status is still 0, so the 500 ms timer shows it. If the
                        // response arrives at 800 ms, status is already 1, so this branch shows
                        // it.
                        downloadOk = 1;
                        if (status == 1) {
                            ImageLoader.getInstance().displayImage(imgUrl, startImage);
                            startImage.startAnimation(animation);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_start);
        GAUtil.addToGA(this, R.string.start_activity);
        GAUtil.addToGA(this);
        //腾讯统计SDK
        UserAction.setLogAble(true, false);
        UserAction.initUserAction(context);
        UserAction.setChannelID("1001");
        startImage = (ImageView) findViewById(R.id.startImage);
        startBg = (ImageView) findViewById(R.id.startBg);
        screenWidth = AppUtil.getWindowWidth(context);
        screenHeight = AppUtil.getWindowHeight(context);
        picHeight = (screenWidth * 1088) / 828;
        // Both the background and the splash image are stretched to the full window size.
        bgParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        picParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        startBg.setLayoutParams(bgParams);
        startImage.setLayoutParams(picParams);
        // Fades from 10% to full opacity over 1.2 s each time the splash image is shown.
        animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1200);
        queue = Volley.newRequestQueue(context);
        getImage();
        netWorkWXConstanst();
        // These resets run after the requests are queued but before any response can arrive.
        // Responses are posted to the main thread, which is still busy inside onCreate.
        status = 0;
        downloadOk = 0;
        version();
        message();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                status = 1;
                if (downloadOk == 1) {
                    ImageLoader.getInstance().displayImage(imgUrl, startImage);
                    startImage.startAnimation(animation);
                }
            }
        }, 500);
        // When a link router exists and the launch intent carries a data URI, the link is routed
        // and the activity finishes. The 3 s turnPage timer is then never posted.
        if (MagicWindowSDK.getMLink() != null && getIntent().getData() != null) {
            MagicWindowSDK.getMLink().router(getIntent().getData());
            finish();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnPage();
                }
            }, 3000);
        }
    }

    void message() {
        // The push service may be null. In that case no device ID is logged or registered.
        CloudPushService mPushService = PushServiceFactory.getCloudPushService();
        if (mPushService != null) {
            String deviceId = mPushService.getDeviceId();
            Log.i("---------deviceId", deviceId);
            registerDeviceNoLogin(deviceId);
        }
    }

    /**
     * Stores the payment and login app IDs and secrets from the response in Constant's static
     * fields for later use. On a network error or bad JSON they are left unchanged, and a JSON
     * failure partway through keeps whatever fields were already assigned.
     */
    void netWorkWXConstanst() {
        String urlString = "https://rest.shop.example/v3/profile/get-third-party-profile.html";
        StringRequest request = new StringRequest(urlString, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject datObject = object.getJSONObject("data");
                    Constant.APP_ID = datObject.getString("wechatPayAppId");
                    Constant.SECRET = datObject.getString("wechatPayAppSecret");
                    Constant.LoginID = datObject.getString("wechatLoginAppId");
                    Constant.LoginSecret = datObject.getString("wechatLoginAppSecret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(request);
    }

    void getImage() {
        String urlString = "https://rest.shop.example/v4/home/view-sys-splash-image.html?fields=showRate&expand=image";
        StringRequest request = new StringRequest(urlString, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (BaseJsonAnaly.analyOK(response)) {
                    Log.i("------uuu", response);
                    handler.obtainMessage(65, response)
                            .sendToTarget();
                } else {
                    handler.obtainMessage(67).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(request);
    }

    void intentCls(Class<?> clss) {
        startActivity(new Intent(context, clss).putExtra("image", imgUrl));
        finish();
        overridePendingTransition(R.anim.slide_in_from_right_fast,
                R.anim.slide_out_to_left_fast);
    }

    /**
     * Reports the installed version only when it differs from the one saved in the "version"
     * preferences, or when none is saved. For example, installed 2.1 with 2.0 stored sends
     * "android2.1", and on success stores 2.1, so the next launch skips the report. The stored
     * value omits the "android" prefix. Any exception, including a missing package, is swallowed.
     */
    void version() {
        try {
            PackageManager manager = context.getPackageManager();
            packageInfo = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            version = context.getSharedPreferences("version", Activity.MODE_PRIVATE);
            String version2 = version.getString("versionname", null);
            if (!TextUtils.isEmpty(version2)) {
                if (packageInfo.versionName.equals(version2)) {

                } else {
                    putversionName("android" + packageInfo.versionName);
                }
            } else {
                putversionName("android" + packageInfo.versionName);
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads so no more queued requests are processed after the
        // activity is gone.
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Only a locally stored user with a non-empty token triggers the request. The device model is
     * appended after ";" to the version query value.
     */
    void putversionName(String vrsionName) {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        UserInfo userInfo = dao.getUserInfo();
        dao.close();
        if (userInfo != null) {
            String token = userInfo.getToken();
            if (!TextUtils.isEmpty(token)) {
                String urlString = "https://rest.shop.example/v3/profile/update-version.html?access-token=" + token + "&version=" + vrsionName;
                // keep the access token out of the log
                Log.i("-------url", urlString.replace(token, "***"));
                StringRequest request = new StringRequest(urlString + ";" + Build.MODEL, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("----versionname", response);
                        // The saved version is written only after a successful response, so a
                        // failed report is retried on the next launch.
                        version.edit().putString("versionname",
                                packageInfo.versionName).commit();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                queue.add(request);
            }
        }
    }

    /**
     * A logged-in user, identified by a non-empty stored token, gets the start screen chosen by
     * the server. Everyone else gets the local counter rule in indexTurn.
     */
    void turnPage() {
        UserInfoDao dao = new UserInfoDao(this);
        dao.open();
        String token = dao.getUserInfo().getToken();
        dao.close();
        if (TextUtils.isEmpty(token)) {
            indexTurn();
        } else {
            netWorkHomePage(token);
        }
    }

    /**
     * A launch counter in the "advertisement" preferences sends the first three calls to
     * BlueBoxVIPAty and every later one to JinJiAty. With stored values 0, 1 and 2 the VIP screen
     * opens and 1, 2 and 3 are saved. From 3 on, the counter is no longer incremented.
     */
    void indexTurn() {
        SharedPreferences advertisement = getSharedPreferences("advertisement", MODE_PRIVATE);
        int index = advertisement.getInt("index", 0);
        if (index < 3) {
            startActivity(new Intent(context, BlueBoxVIPAty.class));
            index++;
            advertisement.edit().putInt("index", index).commit();
        } else {
            startActivity(new Intent(context, JinJiAty.class));
        }
        finish();
        overridePendingTransition(R.anim.slide_in_from_right_fast,
                R.anim.slide_out_to_left_fast);
    }

    /**
     * The server's "homepage" field selects the screen: exactly "jinji" opens JinJiAty, and any
     * other value opens BlueBoxVIPAty. A response failing analyOK falls back to the local counter
     * rule, and a network error always opens JinJiAty.
     */
    void netWorkHomePage(String token) {
        String urlString = "https://rest.shop.example/v4/profile/crm-user-home-page.html?access-token=" + token;
        StringRequest request = new StringRequest(urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (BaseJsonAnaly.analyOK(response)) {
                    try {
                        JSONObject data = new JSONObject(response);
                        JSONObject data2 = data.getJSONObject("data");
                        String homepage = data2.getString("homepage");
                        if ("jinji".equals(homepage)) {
                            startActivity(new Intent(StartActivity.this, JinJiAty.class));
                        } else {
                            startActivity(new Intent(StartActivity.this, BlueBoxVIPAty.class));
                        }
                        finish();
                        overridePendingTransition(R.anim.slide_in_from_right_fast,
                                R.anim.slide_out_to_left_fast);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    indexTurn();
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_right_fast,
                            R.anim.slide_out_to_left_fast);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                startActivity(new Intent(StartActivity.this, JinJiAty.class));
                finish();
                overridePendingTransition(R.anim.slide_in_from_right_fast,
                        R.anim.slide_out_to_left_fast);
            }
        });
        queue.add(request);
    }

    /**
     * Registers the push device ID anonymously, and only when no login token is stored. The
     * response is only logged, and errors are ignored.
     */
    void registerDeviceNoLogin(String deviceid) {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        String token = dao.getUserInfo().getToken();
        dao.close();
        if (TextUtils.isEmpty(token)) {
            String urlString = "https://rest.shop.example/v4/profile/register-device-token.html?&deviceType=android" + "&deviceToken=" + deviceid;
            StringRequest request = new StringRequest(urlString, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.i("---------", response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            queue.add(request);
        }
    }

}
