/*
 * Runs one screen in three modes chosen by the "from" value saved in the private "live"
 * preferences: a customer service chat, a viewer watching a live program, or a host pushing camera
 * video. Every mode embeds a chat fragment built from the intent's data URI. Customer mode then
 * loads a profile to show a service phone number and description. Both live modes load the program
 * and post a message code to the main handler, which fills the host card and starts five-second
 * loops for likes and the online count. Viewers play the stream on the SurfaceView, while the
 * host's surface feeds a recorder that is prepared only after camera and audio permission.
 * Lifecycle methods pause, restart and tear down the player, recorder, request queue and loops
 * through the shared isRun flag.
 */
package com.elnerel.jinxiang.goodthings.customer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.livecloud.live.AlivcMediaRecorder;
import com.alibaba.livecloud.live.AlivcMediaRecorderFactory;
import com.alibaba.livecloud.live.OnLiveRecordErrorListener;
import com.alibaba.livecloud.live.OnNetworkStatusListener;
import com.alibaba.livecloud.live.OnRecordStatusListener;
import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.listener.OnShareListener;
import com.elnerel.jinxiang.common.sina.share.ui.SinaShareAty;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DialogUtil;
import com.elnerel.jinxiang.common.util.FileUtil;
import com.elnerel.jinxiang.common.util.GAUtil;
import com.elnerel.jinxiang.common.util.SDUtil;
import com.elnerel.jinxiang.common.util.SharedPreferencesUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.view.CircleImageView;
import com.elnerel.jinxiang.common.view.ShareView;
import com.elnerel.jinxiang.common.view.animbar.ThemeUtil;
import com.elnerel.jinxiang.common.view.zananim.HeartLayout;
import com.elnerel.jinxiang.common.wechat.share.WeChatShare;
import com.elnerel.jinxiang.goodthings.bean.Goods;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.jinji.adapter.LiveGoodsAdp;
import com.elnerel.jinxiang.jinji.bean.AliveGoods;
import com.elnerel.jinxiang.jinji.json.PlayerJsonAnaly;
import com.elnerel.jinxiang.jinji.ui.MConvasationFragment;
import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;
import com.elnerel.jinxiang.user.userlive.ui.DataStatistics;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服
 */
public class CustomerAty extends FragmentActivity implements
        View.OnClickListener, PopupWindow.OnDismissListener, View.OnTouchListener {
    public static final String URL = "url";
    private CustomerAty context;
    private TextView customerDescription;
    /**
     * Launch mode, read once in onCreate: "live" is a viewer, "living" is a host pushing the
     * camera, and any other value, null included, is the customer service chat. Many later
     * branches compare against it again.
     */
    private String from;
    private TextView phone;
    private SurfaceView surfaceView;
    private AliVcMediaPlayer aliVcMediaPlayer;
    private String name;
    private View fragment;
    private DialogUtil dialogUtil;
    /**
     * Read from preferences. It names the chat room as "chatRoom" + streamName for sending
     * messages and counting members, and in host mode it ends the push address built by
     * getExtraData.
     */
    private String streamName;
    /**
     * Raw body of the profile response, kept so getAttr can read fields from it. It is set only on
     * an OK response, so it stays null when the profile request fails or is rejected.
     */
    private String attr;
    /**
     * Access token of the stored user, read by getToken before any request. The close and follow
     * endpoints put it in their query strings.
     */
    private String token;
    private View goodsThingsLL;
    private PopupWindow popupWindow;
    private ListView listView;
    private TextView userName;
    private View collocation;
    private View shareImage;
    private TextView onLineNum;
    private View cancle;
    private View rl;
    private CircleImageView userImage;
    /**
     * Program loaded by netWorkGoods. It stays null until a response parses; the goods, follow,
     * like and online-count code all read it, so the tap handlers check it first.
     */
    private AliveGoods aliveGoods;
    private TextView userId;
    private TextView likeNum;
    private TextView goodsNum;
    /**
     * Program id from preferences. It goes into every live endpoint, and viewers also use it as
     * the name of the stream they play.
     */
    private String id;
    private RequestQueue queue;
    private TextView type;
    /**
     * Like taps made locally but not yet reported. zanHandler sends them every five seconds
     * through addLikeCount, and an OK reply resets this to zero; a failed send keeps the count for
     * the next round.
     */
    private int currentLikeNum;
    private View liveRL;
    private int liveLeft;
    private int windowH;
    private int windowW;
    private RelativeLayout animationRL;
    private HeartLayout heart;
    private View switchCamore;
    private ToggleButton btn_live_push;

    private ArrayList<GoodsItem> items;
    /**
     * Cover image address from preferences. createShareImg downloads it for the share picture, and
     * when it is empty the share goes out without one.
     */
    private String url;
    private View like;
    /**
     * Gate for the like and online-count loops. Each loop reschedules itself only while this is
     * true, so clearing it lets the pending message run once and then ends the loop.
     */
    private boolean isRun = true;
    /**
     * File name of the downloaded cover, taken from the last slash of url onward, so it keeps its
     * leading slash; share appends it directly to the share folder path.
     */
    private String picName;
    private ShareView shareView;
    /**
     * Like count last read from the server, as text. It stays null until the first query answers,
     * and zanHandler only ever raises the shown count to it.
     */
    private String totalLikeNum;
    private SharedPreferences sharedPreferences;
    private String tokentoRong;
    private Goods goods;
    //推流地址
    private String pushUrl;

    // 调节比例
    private int resolution;

    /**
     * True would select landscape and a display rotation of 90 in the recorder config.
     * getExtraData sets it to false, so the host screen runs in portrait.
     */
    private boolean screenOrientation;

    private static final String TAG = "AlivcLiveDemo";
    private static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    private static final int PERMISSION_REQUEST_CODE = 1;
    private final int PERMISSION_DELAY = 100;
    //是否开启权限
    private boolean mHasPermission = false;

    /**
     * Camera choice stored under "camera-facing". startPreview compares it with 1 before adding a
     * recorder flag.
     */
    private int cameraFrontFacing;

    /**
     * Preview size from the last surfaceChanged. Both values stay 0 until then, and tap focusing
     * is skipped while either is 0.
     */
    private int mPreviewWidth;

    private int mPreviewHeight;
    /**
     * Recorder settings keyed by name. initLiving fills them once and every prepare call passes
     * them, so a change here takes effect at the next prepare.
     */
    private Map<String, Object> mConfigure = new HashMap<String, Object>();

    private AlivcMediaRecorder mMediaRecorder;

    /**
     * Camera preview surface, set in surfaceCreated and cleared in surfaceDestroyed. onResume
     * prepares the recorder again only while it is set.
     */
    private Surface mPreviewSurface;

    /**
     * Becomes true when the push toggle is checked and false when it is unchecked. onPause does
     * not clear it, so onSessionAttach starts the push again after the recorder is prepared anew.
     */
    private boolean isRecording = false;

    private DataStatistics mDataStatistics = new DataStatistics(1000);

    /**
     * Run on the UI thread by mReportListener for each statistics report. Its body is empty, so
     * reports change nothing on screen.
     */
    private Runnable mLoggerReportRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    private UserInfo userInfo;
    /**
     * Whether like taps count. Host mode sets it to false, so taps on the like view do nothing
     * there.
     */
    boolean canLike = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = CustomerAty.this;
        setContentView(R.layout.activity_customer_aty);
        queue = Volley.newRequestQueue(this);
        windowW = AppUtil.getWindowWidth(context);
        windowH = AppUtil.getWindowHeight(context);
        // Launch values arrive through the private "live" preferences rather than intent extras.
        // Any key read below is null if it was never written.
        sharedPreferences = getSharedPreferences("live", 0);
        from = sharedPreferences.getString("from", null);
        // Clears the mode right after reading it, using a synchronous commit. A later opening that
        // does not write it again falls back to the customer service branch.
        sharedPreferences.edit().putString("from", null).commit();
        id = sharedPreferences.getString("id", null);
        streamName = sharedPreferences.getString("streamName", null);
        url = sharedPreferences.getString("url", null);
        name = sharedPreferences.getString("name", null);
        dialogUtil = new DialogUtil(context);
        // The token is read before any branch runs, because the requests sent below and later need
        // it.
        getToken();
        if ("live".equals(from)) {
            findViews();
            GAUtil.addToGA(this, "live");
            addLiveFragment();
            liveRL.setVisibility(View.VISIBLE);
            rl.setVisibility(View.VISIBLE);
            customerDescription.setVisibility(View.GONE);
            // The chat overlay is half the screen wide and a third high, 30 px from the left. On a
            // 1920 px tall screen where 140 dp is 420 px, its top margin is 1920 * 2 / 3 - 420 =
            // 860.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(windowW / 2, windowH / 3);
            params.setMargins(30, windowH * 2 / 3 - ThemeUtil.dpToPx(context, 140), 0, 0);
            fragment.setLayoutParams(params);
            // Adds this viewer to the server's online count. Closing the show sends -1.
            addorDelete(1);
            // Attaches the click and drag listeners and requests the program. Playback starts once
            // the reply reaches the handler.
            initLive();
        } else if ("living".equals(from)) {
            getExtraData();
            findLivingViews();
            initLiving();
            // Runtime permission checks apply only from API level M. On earlier levels the
            // permissions come with installation, so the flag is set directly and startPreview
            // prepares at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionCheck();
            } else {
                mHasPermission = true;
            }
            // getExtraData has just set screenOrientation to false, so portrait is selected here.
            // The same flag also sets the recorder's display rotation.
            setRequestedOrientation(screenOrientation ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            GAUtil.addToGA(this, "living");
            addLiveFragment();
            liveRL.setVisibility(View.VISIBLE);
            rl.setVisibility(View.VISIBLE);
            // Host mode ignores like taps. The like count is still shown and refreshed by the
            // loops.
            canLike = false;
            switchCamore.setVisibility(View.VISIBLE);
            customerDescription.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(windowW / 2, windowH / 3);
            params.setMargins(30, windowH * 2 / 3 - ThemeUtil.dpToPx(context, 140), 0, 0);
            fragment.setLayoutParams(params);
            // Uses the same program request as viewer mode. The handler checks the mode and calls
            // initLivingView, which starts the push instead of playing.
            initLive();
        } else {
            findViews();
            GAUtil.addToGA(this, "customer");
            addCustomerFragment();
            customerDescription.setVisibility(View.VISIBLE);
            liveRL.setVisibility(View.GONE);
            rl.setVisibility(View.GONE);
            // The customer service chat fills the screen below a 50 dp top offset.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, ThemeUtil.dpToPx(context, 50), 0, 0);
            fragment.setLayoutParams(params);
            initCustomer();
        }
    }

    private int frameRate;
    private int maxBitrate;
    private int bestBitrate;
    private int initBitrate;
    private int minBitrate;

    /**
     * Fixed push settings for host mode. initLiving copies them into mConfigure, so they must be
     * set before it runs, as onCreate does.
     */
    private void getExtraData() {
        // The push address ends with streamName and carries a vhost parameter. A null streamName
        // becomes the text "null" through string concatenation.
        pushUrl = "rtmp://video-center.alivecdn.com/jinxiangzhi/" + streamName + "?vhost=live.shop.example";

        resolution = 4;

        screenOrientation = false;

        cameraFrontFacing = 0;

        //设置帧率
        frameRate = 30;

        //设置最大码率
        maxBitrate = 800;

        //设置最佳码率
        bestBitrate = 600;

        //设置初始码率
        initBitrate = 600;

        //设置最小码率
        minBitrate = 500;
    }

    /**
     * Sets mHasPermission only when camera and audio are both already granted. If either is
     * missing, both are requested in one dialog with PERMISSION_REQUEST_CODE.
     */
    private void permissionCheck() {
        boolean hasPermission = true;
        for (String permission : permissionManifest) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }

        // When a request is made, mHasPermission stays false here until onRequestPermissionsResult
        // sets it. startPreview keeps retrying every PERMISSION_DELAY ms until it becomes true.
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this, permissionManifest, PERMISSION_REQUEST_CODE);
        } else {
            mHasPermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mHasPermission is set only when every permission was granted. A cancelled request
        // answers with no results and leaves it false.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            mHasPermission = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    mHasPermission = false;
                }
            }
        }
    }

    /**
     * Opens the local user store, reads the stored user's token and closes the store again.
     * onCreate calls it before any request is built.
     */
    void getToken() {
        UserInfoDao userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        token = userInfoDao.getUserInfo().getToken();
        userInfoDao.close();
    }

    /**
     * Builds the customer service chat from the intent's data URI. targetId comes from its query,
     * and the conversation type comes from its last path segment. Upper-cased, that segment must
     * match an enum name, or valueOf throws IllegalArgumentException.
     */
    void addCustomerFragment() {
        Intent intent = getIntent();
        String mTargetId = intent.getData().getQueryParameter("targetId");
        Conversation.ConversationType mConversationType = Conversation.ConversationType.valueOf(intent
                .getData().getLastPathSegment()
                .toUpperCase(Locale.getDefault()));
        ConversationFragment fragment = new ConversationFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();
        fragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fragment, fragment);
        transaction.commit();
    }

    /**
     * Handles the URI the same way as addCustomerFragment. It attaches the custom conversation
     * fragment instead and adds one more query parameter, named after the chat room type, with the
     * value "false".
     */
    void addLiveFragment() {
        Intent intent = getIntent();
        String mTargetId = intent.getData().getQueryParameter("targetId");
        Conversation.ConversationType mConversationType = Conversation.ConversationType.valueOf(intent
                .getData().getLastPathSegment()
                .toUpperCase(Locale.getDefault()));
        MConvasationFragment fragment = new MConvasationFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId)
                .appendQueryParameter(Conversation.ConversationType.CHATROOM.getName(), "false")
                .build();
        fragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fragment, fragment);
        transaction.commit();
    }

    /**
     * Customer mode only: wires the back arrow and requests the profile that fills in the phone
     * number and description.
     */
    void initCustomer() {
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addorDelete(-1);
                finish();
                // The slide animation is applied right after finish, so the closing screen leaves
                // toward the right.
                overridePendingTransition(R.anim.slide_in_from_left_fast,
                        R.anim.slide_out_to_right_fast);
            }
        });
        netWork();
    }

    /**
     * Shared by both live modes: listeners first, then the program request whose reply drives the
     * rest of the setup.
     */
    void initLive() {
        setLisenter();
        netWorkGoods();
    }

    /**
     * Host setup. The camera surface callback and gesture detectors are hooked first, but surface
     * callbacks arrive only after onCreate returns, and by then the recorder created below exists.
     */
    void initLiving() {
        surfaceView.getHolder().addCallback(_CameraSurfaceCallback);
        surfaceView.setOnTouchListener(mOnTouchListener);
        mDetector = new GestureDetector(surfaceView.getContext(), mGestureDetector);
        mScaleDetector = new ScaleGestureDetector(surfaceView.getContext(), mScaleGestureListener);
        mMediaRecorder = AlivcMediaRecorderFactory.createMediaRecorder();
        mMediaRecorder.init(this);
        mMediaRecorder.addFlag(1);
        mDataStatistics.setReportListener(mReportListener);
        // Statistics start here and are stopped only in onDestroy.
        mDataStatistics.start();
        mMediaRecorder.setOnRecordStatusListener(mRecordStatusListener);
        mMediaRecorder.setOnNetworkStatusListener(mOnNetworkStatusListener);
        mMediaRecorder.setOnRecordErrorListener(mOnErrorListener);
        mConfigure.put("camera-facing", cameraFrontFacing);
        mConfigure.put("max-zoom-level", 3);
        mConfigure.put("output-resolution", resolution);
        // Bitrates are kept in thousands and passed multiplied by 1000: maxBitrate 800 becomes
        // 800000, and minBitrate 500 becomes 500000.
        mConfigure.put("max-video-bitrate", maxBitrate * 1000);
        mConfigure.put("best-bitrate", bestBitrate * 1000);
        mConfigure.put("min-video-bitrate", minBitrate * 1000);
        mConfigure.put("initial-video-bitrate", initBitrate * 1000);
        mConfigure.put("display-rotation", screenOrientation ? 90 : 0);
        mConfigure.put("exposure-compensation", -1);
        mConfigure.put("frame-rate", frameRate);
    }

    void closeLive() {
        // Only the response is logged, and errors are ignored. The cancel button calls this only
        // in "living" mode, and the back key in every mode but "live".
        StringRequest stringRequest = new StringRequest("https://api.shop.example/v5/live/close-live-stream.html?access-token="
                + token + "&liveProgramHeaderId=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("----------colse", s.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        queue.add(stringRequest);
    }

    /**
     * Profile request for customer mode. An OK body is kept in attr and posts 65, any other body
     * posts 67, and a transport error posts 68, which only shows a failure toast.
     */
    void netWork() {
        StringRequest stringRequest = new StringRequest("https://api.shop.example/v3/profile/get-third-party-profile.html",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (BaseJsonAnaly.analyOK(s)) {
                            attr = s;
                            handler.obtainMessage(65).sendToTarget();
                        } else {
                            handler.obtainMessage(67).sendToTarget();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handler.obtainMessage(68).sendToTarget();
                    }
                });
        queue.add(stringRequest);
    }

    /**
     * Returns the named field of the response's data object as text. It returns null when s is
     * null, the body is not OK, or the data object or field is missing. A JSON null field comes
     * back as the text "null", which setText also rejects.
     */
    public String getAttr(String s, String tag) {
        if (s == null) {
            return null;
        } else if (BaseJsonAnaly.analyOK(s)) {
            try {
                JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
                String attrTag = jsonObject.getString(tag);
                return attrTag;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs for both 65 and 67. With attr null, the phone text is set to null, which a TextView
     * shows as empty, and the description is hidden.
     */
    void setText() {
        phone.setOnClickListener(this);
        phone.setText(getAttr(attr, "customerServicePhone"));
        String des = getAttr(attr, "customerServiceDescription");
        if (!TextUtils.isEmpty(des) && !"null".equals(des)) {
            customerDescription.setVisibility(View.VISIBLE);
            customerDescription.setText(des);
        } else {
            customerDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps only the digits, so "400-123 4567" becomes "4001234567". Null stays null, and text
     * without digits becomes empty, which onClick treats as nothing to dial.
     */
    String getPhoneNumber(String s) {
        String regEx = "[^0-9]";
        if (s == null) {
            return null;
        }
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        return m.replaceAll("").trim();
    }

    /**
     * Main-thread handler that turns request results into UI work. Volley delivers replies on the
     * main thread and the share download posts from its own thread, so all screen changes from
     * them pass through here.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            // Every message closes the loading dialog first. This includes 258 from a failed share
            // download, which has no case, so closing the dialog is all it does.
            dialogUtil.cancelDialog();
            switch (message.what) {
                //客服拿到客服电话
                // A non-OK profile body shows the page without the phone and description.
                case 65:
                case 67:
                    setText();
                    break;
                //拿到商品
                case 1:
                    // Program with goods: host mode fills the card and starts the push, and viewer
                    // mode also starts playback.
                    if ("living".equals(from)) {
                        initLivingView();
                        break;
                    }
                    initView();
                    break;
                //播放
                case 17:
                    // Delayed play posted by onResume when the player exists but is not playing.
                    // onDestroy removes it before the player is destroyed.
                    aliVcMediaPlayer.play();
                    break;
                // A program without goods renders the page the same way as a program with goods.
                case 3:
                    if ("living".equals(from)) {
                        initLivingView();
                        break;
                    }
                    initView();
                    break;
                //请求失败
                case 68:
                // Transport errors (68) and unreadable program bodies (4) both end here, and
                // nothing retries them.
                case 4:
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                    break;
                // Posted by the download thread in createShareImg once the cover is saved, so the
                // share panel can attach it.
                case 257:
                    share(true);
                    break;
            }
        }
    };

    /**
     * Host-mode view lookup. Unlike findViews, it hides the heart animation, hooks the push toggle
     * and camera switch, and adds no player callback to the surface, since initLiving gives it the
     * camera callback.
     */
    void findLivingViews() {
        fragment = findViewById(R.id.fragment);
        phone = (TextView) findViewById(R.id.phone);
        customerDescription = (TextView) findViewById(R.id.customerdescription);
        btn_live_push = (ToggleButton) findViewById(R.id.toggle_live_push);
        btn_live_push.setOnCheckedChangeListener(_PushOnCheckedChange);
        switchCamore = findViewById(R.id.switchCamore);
        switchCamore.setOnClickListener(this);
        animationRL = (RelativeLayout) findViewById(R.id.animationRL);
        animationRL.setVisibility(View.GONE);
        heart = (HeartLayout) findViewById(R.id.heart);
        heart.setVisibility(View.GONE);
        liveRL = findViewById(R.id.liveRL);
        rl = findViewById(R.id.rl);
        liveLeft = rl.getLeft();
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        goodsThingsLL = findViewById(R.id.goodsThingsLL);
        userName = (TextView) findViewById(R.id.userName);
        collocation = findViewById(R.id.collocation);
        shareImage = findViewById(R.id.shareImage);
        cancle = findViewById(R.id.cancel);
        onLineNum = (TextView) findViewById(R.id.onLineNum);
        userId = (TextView) findViewById(R.id.userId);
        type = (TextView) findViewById(R.id.type);
        userImage = (CircleImageView) findViewById(R.id.userImage);
        likeNum = (TextView) findViewById(R.id.likeNum);
        goodsNum = (TextView) findViewById(R.id.goods);
        final EditText editText = (EditText) findViewById(R.id.editText);
        editText.setHint("  ");
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    TextMessage textMessage = TextMessage.obtain(editText.getText().toString().trim());
                    editText.setText("");
                    // Text sent with the send action goes straight to the chat room "chatRoom" +
                    // streamName. The callbacks are empty, so a failed send is not reported.
                    RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.CHATROOM, "chatRoom" + streamName, textMessage, "", "", new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Integer integer) {

                        }

                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                        }
                    });

                }
                // Returning false leaves the send action to the editor's default handling after
                // the message is sent.
                return false;
            }
        });
        like = findViewById(R.id.like);
    }

    /**
     * View lookup for viewer and customer modes. The surface gets the player callback, so a player
     * is built whenever the surface is created.
     */
    void findViews() {
        fragment = findViewById(R.id.fragment);
        phone = (TextView) findViewById(R.id.phone);
        customerDescription = (TextView) findViewById(R.id.customerdescription);
        animationRL = (RelativeLayout) findViewById(R.id.animationRL);
        heart = (HeartLayout) findViewById(R.id.heart);
        liveRL = findViewById(R.id.liveRL);
        rl = findViewById(R.id.rl);
        liveLeft = rl.getLeft();
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(surFaceCallBack);
        goodsThingsLL = findViewById(R.id.goodsThingsLL);
        userName = (TextView) findViewById(R.id.userName);
        collocation = findViewById(R.id.collocation);
        shareImage = findViewById(R.id.shareImage);
        cancle = findViewById(R.id.cancel);
        onLineNum = (TextView) findViewById(R.id.onLineNum);
        userId = (TextView) findViewById(R.id.userId);
        type = (TextView) findViewById(R.id.type);
        userImage = (CircleImageView) findViewById(R.id.userImage);
        likeNum = (TextView) findViewById(R.id.likeNum);
        goodsNum = (TextView) findViewById(R.id.goods);
        final EditText editText = (EditText) findViewById(R.id.editText);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    TextMessage textMessage = TextMessage.obtain(editText.getText().toString().trim());
                    editText.setText("");
                    RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.CHATROOM, "chatRoom" + streamName, textMessage, "", "", new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Integer integer) {

                        }

                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                        }
                    });

                }
                return false;
            }
        });
        like = findViewById(R.id.like);
    }

    /**
     * Shared by both live modes: clicks go to onClick, and drags on liveRL go to onTouch, which
     * slides the overlay.
     */
    void setLisenter() {
        goodsThingsLL.setOnClickListener(this);
        cancle.setOnClickListener(this);
        collocation.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        like.setOnClickListener(this);
        liveRL.setOnTouchListener(this);
    }

    void netWorkGoods() {
        // Posts 1 only when the body is OK, parses, and has a non-empty goods list. An OK body
        // without goods posts 3, any other body posts 4, and a transport error posts 68.
        StringRequest stringRequest = new StringRequest("https://api.shop.example/v5/live/view-live-program.html?fields=id,name,streamName,baseOnlineNumber&expand=likeCount,shareCount,onlineUserNum,crmUser,liveProgramDetail,cover&id=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (BaseJsonAnaly.analyOK(s)) {
                            // A null result from the parser counts as unreadable. The program is
                            // kept in items only when it has at least one goods entry.
                            aliveGoods = PlayerJsonAnaly.getAliveGoods(s);
                            if (aliveGoods != null) {
                                if (aliveGoods.getLiveProgramDetail() != null && !aliveGoods.getLiveProgramDetail().isEmpty()) {
                                    items = aliveGoods.getLiveProgramDetail();
                                    handler.obtainMessage(1).sendToTarget();
                                    return;
                                }
                            }
                        }
                        handler.obtainMessage(aliveGoods != null ? 3 : 4).sendToTarget();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handler.obtainMessage(68).sendToTarget();
                    }
                });
        queue.add(stringRequest);
    }

    /**
     * Opens the goods list as a popup 3/5 of the screen high, anchored to the bottom; on a 1920 px
     * screen that is 1152 px. It is reachable only once aliveGoods is loaded.
     */
    void showGoods() {
        View view = LayoutInflater.from(context).inflate(R.layout.livegoods, null);
        listView = (ListView) view.findViewById(R.id.listView);
        TextView num = (TextView) view.findViewById(R.id.num);
        num.setText("全部美物 " + aliveGoods.getLiveProgramDetail().size());
        listView.setAdapter(new LiveGoodsAdp(aliveGoods.getLiveProgramDetail(), context));
        popupWindow = new PopupWindow(view, AppUtil.getWindowWidth(context), AppUtil.getWindowHeight(context) * 3 / 5);
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.PopAlphaAnim);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        // Dismissing calls onDismiss, which undoes the video shrink and the dimming done in
        // showAtLocation.
        popupWindow.setOnDismissListener(this);
        showAtLocation(goodsThingsLL);
    }

    /**
     * Shows the popup at the bottom, lifted by the navigation bar height when the system reports a
     * software bar, then shrinks the video and dims the window.
     */
    public void showAtLocation(View parent) {
        Resources resources = context.getResources();// 获得通过xml文件的resources
        int rid = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        //用于确定是否使用软件虚拟键值（即无论硬件是否含有物理键值，虚拟键值按键棒是否已显示）
        boolean result = false;
        if (rid > 0) {
            result = resources.getBoolean(rid);
        }
        int marginBottom = 0;

        if (result) {
            //获取虚拟按键的高度
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                marginBottom = resources.getDimensionPixelSize(resourceId);
            }
        }
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, marginBottom);
        // The video shrinks to half size and is centred by a quarter-width left margin. On a 1080
        // x 1920 screen it becomes 540 x 960, starting at x = 270.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(windowW / 2, windowH / 2);
        params.setMargins(windowW / 4, 0, 0, 0);
        surfaceView.setLayoutParams(params);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
    }

    /**
     * Viewer setup after the program loads: fills the host card, starts the stream and starts the
     * loops. The avatar is loaded only when both the host and its avatar exist.
     */
    void initView() {
        if (aliveGoods.getCrmUser() != null && aliveGoods.getCrmUser().getAvatar() != null) {
            ImageLoader.getInstance().displayImage(aliveGoods.getCrmUser().getAvatar().getAbsoluteMediaUrl(), userImage);
        }
        if (aliveGoods.getCrmUser() != null) {
            userName.setText(aliveGoods.getCrmUser().getName());
            userId.setText("ID:" + aliveGoods.getCrmUser().getId());
        }
        // Viewers play the stream named by the program id, not by streamName.
        aliVcMediaPlayer.prepareAndPlay("rtmp://live.shop.example/jinxiangzhi/" + id);
        likeNum.setText(aliveGoods.getLikeCount());
        goodsNum.setText(getString(R.string.good_things) + aliveGoods.getLiveProgramDetail().size());
        // Messages 97 and 17 start the like flush and like refresh loops, and 65 starts the
        // online-count loop. Each one reschedules itself while isRun is true.
        zanHandler.sendMessage(zanHandler.obtainMessage(97));
        zanHandler.sendMessage(zanHandler.obtainMessage(17));
        handlerNum.sendMessage(handlerNum.obtainMessage(65));
    }

    /**
     * Host version of initView. There is no playback, and the avatar is requested whenever the
     * host exists.
     */
    void initLivingView() {
        if (aliveGoods.getCrmUser() != null) {
            ImageLoader.getInstance().displayImage(aliveGoods.getCrmUser().getAvatar().getAbsoluteMediaUrl(), userImage);
            userName.setText(aliveGoods.getCrmUser().getName());
            userId.setText("ID:" + aliveGoods.getCrmUser().getId());
        }
        likeNum.setText(aliveGoods.getLikeCount());
        goodsNum.setText(getString(R.string.good_things) + aliveGoods.getLiveProgramDetail().size());
        zanHandler.sendMessage(zanHandler.obtainMessage(97));
        zanHandler.sendMessage(zanHandler.obtainMessage(17));
        handlerNum.sendMessage(handlerNum.obtainMessage(65));
        // 开始推流
        btn_live_push.setChecked(true);
    }

    /**
     * Restores the full-screen video size and the window opacity that were changed when the goods
     * popup opened.
     */
    @Override
    public void onDismiss() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(windowW, windowH);
        surfaceView.setLayoutParams(params);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * Handles the phone number and every live-mode control. Views without a case are ignored.
     */
    @Override
    public void onClick(View v) {
        String phoneNum;
        switch (v.getId()) {
            case R.id.phone:
                phoneNum = getPhoneNumber(phone.getText().toString().trim());
                if (!TextUtils.isEmpty(phoneNum)) {
                    // ACTION_CALL dials at once, without a dialer screen, and needs the call-phone
                    // permission granted to the app.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                    startActivity(intent);
                }
                break;
            // The goods and the host come with the program, so these do nothing until it has
            // loaded.
            case R.id.goodsThingsLL:
                if (aliveGoods != null) {
                    showGoods();
                }
                break;
            case R.id.collocation:
                if (aliveGoods != null && aliveGoods.getCrmUser() != null) {
                    netWorkCollocation();
                }
                break;
            case R.id.shareImage:
                // The share count is reported on tap, whether or not a share is then completed.
                createShareImg();
                addShareNum();
                break;
            case R.id.cancel:
                if ("living".equals(from)) {
                    // The host's cancel ends the stream on the server. Viewers and the customer
                    // screen send the -1 online-count update instead.
                    closeLive();
                } else {
                    addorDelete(-1);
                }
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast,
                        R.anim.slide_out_to_right_fast);
                break;
            case R.id.switchCamore:
                // The camera switch is shown only in host mode, where mMediaRecorder was created.
                mMediaRecorder.switchCamera();
                break;
            case R.id.like:
                // Taps count only once the program has loaded and its like count is shown.
                if (canLike && aliveGoods != null) {
                    // A tap raises both the pending count and the shown number at once; the server
                    // learns of it on the next flush. With "12" shown, one tap shows 13 and moves
                    // currentLikeNum from 0 to 1. The label must hold a plain integer, or parseInt
                    // throws.
                    currentLikeNum = currentLikeNum + 1;
                    String num = likeNum.getText().toString();
                    likeNum.setText(Integer.parseInt(num) + 1 + "");
                    heart.addFavor();
                }

                break;
        }
    }

    /**
     * Follows the program's host, sending the token, program id and host id. Only an OK reply is
     * shown, as a toast, and errors are dropped.
     */
    void netWorkCollocation() {
        StringRequest stringRequest = new StringRequest("https://api.shop.example/v5/live/follow.html?access-token=" + token + "&id="
                + id + "&uid=" + aliveGoods.getCrmUser().getId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (BaseJsonAnaly.analyOK(s)) {
                            ToastUtil.showShort(context, getString(R.string.collect_success));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        queue.add(stringRequest);
    }

    int last;
    float x;

    /**
     * While a finger moves on liveRL, drags the info panel and the chat fragment sideways
     * together, then snaps both to one of three positions on release. Returning true keeps the
     * rest of the gesture coming here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("-----------", "down");
                x = event.getX();
                // last holds the finger x of the previous event, so each move shifts by the step
                // since then, not since the press.
                last = (int) x;
                break;

            case MotionEvent.ACTION_MOVE:
                // Movement stops once the panel is a full screen width off to the left and still
                // moving left, or off to the right and still moving right.
                if ((rl.getLeft() <= -windowW && (event.getX() - last) < 0) || (rl.getLeft() >= windowW && (event.getX() - last) > 0)) {
                    return false;
                } else {
                    rl.layout(rl.getLeft() + (int) (event.getX() - last), rl.getTop(), rl.getRight(), rl.getBottom());
                    fragment.layout(fragment.getLeft() + (int) (event.getX() - last), fragment.getTop(), fragment.getRight(), fragment.getBottom());
                    last = (int) event.getX();
                }

                break;
            case MotionEvent.ACTION_UP:
                // On release with a 1080 px screen: left 400 snaps back to 0, left 700 goes to
                // 1080, left -300 returns to 0, and left -700 goes to -1080.
                if (rl.getLeft() > 0) {
                    if (rl.getLeft() < windowW / 2) {
                        rl.layout(0, rl.getTop(), rl.getRight(), rl.getBottom());
                        fragment.layout(0, fragment.getTop(), fragment.getRight(), fragment.getBottom());
                    } else {
                        rl.layout(windowW, rl.getTop(), rl.getRight(), rl.getBottom());
                        fragment.layout(windowW, fragment.getTop(), fragment.getRight(), fragment.getBottom());
                    }
                } else {
                    if (rl.getLeft() >= -windowW / 2) {
                        rl.layout(0, rl.getTop(), rl.getRight(), rl.getBottom());
                        fragment.layout(0, fragment.getTop(), fragment.getRight(), fragment.getBottom());
                    } else {
                        rl.layout(-windowW, rl.getTop(), rl.getRight(), rl.getBottom());
                        fragment.layout(-windowW, fragment.getTop(), fragment.getRight(), fragment.getBottom());
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Player surface callback for viewer and customer modes. A player is made when the surface
     * appears, is told about size changes, and loses its surface when the surface goes.
     */
    SurfaceHolder.Callback surFaceCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
            // Keeps the display awake while this surface is showing.
            holder.setKeepScreenOn(true);
            // Either way, initPlayer builds a new player on this surface; an existing player is
            // first handed the new surface.
            if (aliVcMediaPlayer != null) {
                aliVcMediaPlayer.setVideoSurface(surfaceView.getHolder().getSurface());
                initPlayer(surfaceView);
            } else {
                initPlayer(surfaceView);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (null != aliVcMediaPlayer) {
                aliVcMediaPlayer.setSurfaceChanged();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (null != aliVcMediaPlayer) {
                aliVcMediaPlayer.releaseVideoSurface();
            }
        }
    };

    /**
     * Creates a live-type player on the surface and attaches its listeners. The prepared and
     * buffering listeners are empty, and playback starts only from initView or a delayed 17
     * message.
     */
    void initPlayer(final SurfaceView surfaceView) {
        aliVcMediaPlayer = new AliVcMediaPlayer(context, surfaceView);
        aliVcMediaPlayer.setPreparedListener(new MediaPlayer.MediaPlayerPreparedListener() {
            @Override
            public void onPrepared() {
            }
        });
        aliVcMediaPlayer.setMediaType(MediaPlayer.MediaType.Live);

        aliVcMediaPlayer.setBufferingUpdateListener(new MediaPlayer.MediaPlayerBufferingUpdateListener() {
            @Override
            public void onBufferingUpdateListener(int i) {
            }
        });
        aliVcMediaPlayer.setErrorListener(new MediaPlayer.MediaPlayerErrorListener() {
            @Override
            public void onError(int code, int extra) {
                // Only code 504 reaches the viewer, as a toast; every other code is just logged.
                switch (code) {
                    case 501:
                        Log.i("----------", "----5");
                        break;
                    case 401:
                        Log.i("----------", "----2");
                        break;
                    case 509:
                        Log.i("----------", "----6");
                        break;
                    case 510:
                        Log.i("----------", "----7");
                        break;
                    case 505:
                        Log.i("----------", "----4");
                        break;
                    case 400:
                        Log.i("----------", "----1");
                        break;
                    case 504:
                        ToastUtil.showShort(context, "主播正在赶来...");
                        break;
                    default:
                        Log.i("-----------", "-----8");
                        break;
                }
            }
        });
        aliVcMediaPlayer.setDefaultDecoder(0);
    }

    /**
     * Plays a paused player again two seconds later through message 17. In host mode it also
     * prepares the recorder again on the preview surface, since onPause reset it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (aliVcMediaPlayer != null && !aliVcMediaPlayer.isPlaying()) {
            Log.i("11----------", "play");
            handler.sendMessageDelayed(handler.obtainMessage(17), 2000);
        }
        if ("living".equals(from)) {
            if (mPreviewSurface != null && mMediaRecorder != null) {
                // Prepare uses the same mConfigure as startPreview, and onSessionAttach starts the
                // push again if isRecording is still true.
                mMediaRecorder.prepare(mConfigure, mPreviewSurface);
                Log.d("AlivcMediaRecorder", " onResume====" + " isRecording =" + isRecording + "=====");
            }
        }

    }

    /**
     * Pauses playback. In host mode it stops the push, drops the recorder event subscriptions
     * listed below and resets the recorder, leaving isRecording unchanged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (aliVcMediaPlayer != null && aliVcMediaPlayer.isPlaying()) {
            Log.i("11----------", "pause");
            aliVcMediaPlayer.pause();
        }
        if ("living".equals(from)) {
            if (isRecording) {
                mMediaRecorder.stopRecord();
            }
            mMediaRecorder.unSubscribeEvent(9);
            mMediaRecorder.unSubscribeEvent(8);
            mMediaRecorder.unSubscribeEvent(1);
            mMediaRecorder.unSubscribeEvent(7);
            mMediaRecorder.unSubscribeEvent(4);
            mMediaRecorder.unSubscribeEvent(3);
            mMediaRecorder.unSubscribeEvent(18);
            mMediaRecorder.unSubscribeEvent(24);
            mMediaRecorder.unSubscribeEvent(25);
            mMediaRecorder.unSubscribeEvent(16);
            mMediaRecorder.reset();
        }
    }

    /**
     * Stopping the queue holds queued requests, and clearing isRun ends both loops after their
     * pending message. The player is stopped but kept; it is destroyed only in onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        queue.stop();
        if (aliVcMediaPlayer != null) {
            aliVcMediaPlayer.stop();
        }
        isRun = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a product opened in the goods popup: the queue and the like, like-count and
        // online-count loops run again.
        queue.start();
        isRun = true;
        if (aliveGoods != null) {
            zanHandler.removeCallbacksAndMessages(null);
            handlerNum.removeCallbacksAndMessages(null);
            zanHandler.sendMessage(zanHandler.obtainMessage(97));
            zanHandler.sendMessage(zanHandler.obtainMessage(17));
            handlerNum.sendMessage(handlerNum.obtainMessage(65));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
        // Destroys the player and clears the reference, so later null checks skip it. A play that
        // onResume left waiting would find no player, so it is dropped.
        stop();
        handler.removeMessages(17);
        isRun = false;
        if ("living".equals(from)) {
            mDataStatistics.stop();
            mMediaRecorder.release();
        }
    }

    /**
     * Destroys the player and clears the field. A second call finds null and does nothing.
     */
    private void stop() {
        if (aliVcMediaPlayer != null) {
            aliVcMediaPlayer.destroy();
            aliVcMediaPlayer = null;
        }
    }

    /**
     * Opens the share panel for the program's detail page, with the program name as title. hasPic
     * selects the downloaded cover as the image; otherwise the image path is empty.
     */
    void share(boolean hasPic) {
        ShareObj obj;
        final String title = name;
        final String description = "锦尚志";
        final String url = "http://www.shop.example/live/live-program/detail.html?id=" + id;
        if (hasPic) {
            // picName starts with a slash: a cover at ".../img/a.jpg" gives "/a.jpg", appended to
            // the share folder path.
            String imgPath = SDUtil.getShareDirPath() + picName;
            obj = new ShareObj(title, description, imgPath, url);
        } else {
            obj = new ShareObj(title, description, "", url);
        }
        final ShareObj tempObj = obj;
        // Records the chosen share action before sharing. Only the friend and timeline options set
        // it; the third option does not.
        final SharedPreferencesUtil spfUtil = new SharedPreferencesUtil(context);
        shareView = new ShareView(context);

        shareView.setOnShareListener(new OnShareListener() {
            @Override
            public void onShareShow() {
                // Dims the window while the panel shows, and onDismiss returns it to full opacity.
                AppUtil.setWindowAlpha(CustomerAty.this, .5f);
            }

            @Override
            public void onWeChatFriend() {
                spfUtil.setAction(getString(R.string.action_we_chat_share));
                WeChatShare weChatShare = new WeChatShare(CustomerAty.this);
                weChatShare.shareFriend(tempObj);
                shareView.hidePop();
            }

            @Override
            public void onWeChatTimeLine() {
                spfUtil.setAction(getString(R.string.action_we_chat_share));
                WeChatShare weChatShare = new WeChatShare(CustomerAty.this);
                weChatShare.shareTimeLine(tempObj);
                shareView.hidePop();
            }

            @Override
            public void onSinaWeiBo() {
                startActivity(new Intent(context, SinaShareAty.class).putExtra("shareObj", tempObj));
                shareView.hidePop();
            }

            @Override
            public void onDismiss() {
                AppUtil.setWindowAlpha(CustomerAty.this, 1);
            }
        });

        shareView.showAtLocation(findViewById(R.id.fragment));
    }

    /**
     * Shows the loading dialog, then downloads the cover on a background thread and reports
     * through the handler (257 on success, 258 on failure). With no cover address, it closes the
     * dialog and shares without a picture.
     */
    public void createShareImg() {
        dialogUtil.showDialog(getString(R.string.loading));
        if (!TextUtils.isEmpty(url)) {
            //将图片下载到本地，并且保存图片到本地路径
            picName = url.substring(url.lastIndexOf("/"), url.length());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isOk = FileUtil.downloadShareImage(url, picName);
                    if (isOk) {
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
     * Online-count loop, first posted by initView or initLivingView. Every five seconds it shows
     * the count fetched on the previous round and starts a new fetch.
     */
    Handler handlerNum = new Handler() {
        public void handleMessage(Message msg) {
            // isRun is cleared by onStop and set again by onRestart, which restarts these loops.
            if (isRun) {
                // Both counts start at 0, so the label is first written when the chat room reports
                // a nonzero member count, and after that only when the count changes. The shown
                // text combines that count with the program's base online number.
                if (netWorkOnLineNum != currentOnLineNum) {
                    currentOnLineNum = netWorkOnLineNum;
                    onLineNum.setText(currentOnLineNum + aliveGoods.getBaseOnlineNumber() + "人在看");
                }
                // Reschedules before fetching, so the fetched count lands in netWorkOnLineNum and
                // is shown on the next tick, about five seconds later.
                handlerNum.sendMessageDelayed(handlerNum.obtainMessage(65), 5000);
                getChartRoomOnLineNum();
            }
        }
    };

    int netWorkOnLineNum;
    int currentOnLineNum;

    /**
     * Reads the chat room's total member count into netWorkOnLineNum. A null result or an error
     * leaves the previous count in place.
     */
    void getChartRoomOnLineNum() {
        RongIMClient.getInstance().getChatRoomInfo("chatRoom" + streamName, 0, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC, new RongIMClient.ResultCallback<ChatRoomInfo>() {
            @Override
            public void onSuccess(ChatRoomInfo chatRoomInfo) {
                if (chatRoomInfo != null) {
                    netWorkOnLineNum = chatRoomInfo.getTotalMemberCount();
                    Log.i("---------OnLineNum",netWorkOnLineNum+"");
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }


    /**
     * Two loops share this handler: 97 flushes pending taps every five seconds, and 17 refreshes
     * the shown count from the server every five seconds.
     */
    Handler zanHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isRun) {
                if (msg.what == 97) {
                    // Nothing is sent when no taps are pending.
                    if (currentLikeNum != 0) {
                        addLikeCount();
                    }
                    zanHandler.sendMessageDelayed(zanHandler.obtainMessage(97), 5000);

                } else {
                    Log.i("----num", totalLikeNum + "--" + likeNum.getText().toString());
                    // The server count only raises the label. With "12" shown, a server "15" shows
                    // 15, but a server "10" leaves 12, which keeps local taps not yet flushed.
                    // Both texts must be plain integers for parseInt.
                    if (!TextUtils.isEmpty(totalLikeNum) && !totalLikeNum.equals(likeNum.getText().toString().trim())) {
                        if (!TextUtils.isEmpty(likeNum.getText().toString().trim())) {
                            if (Integer.parseInt(totalLikeNum) > Integer.parseInt(likeNum.getText().toString().trim())) {
                                likeNum.setText(totalLikeNum);
                            }
                        }
                    }
                    // As in handlerNum, the query result is used on the next round, five seconds
                    // later.
                    zanHandler.sendMessageDelayed(zanHandler.obtainMessage(17), 5000);
                    queryLikeCount();
                }
            }
        }
    };

    /**
     * Stores the server's like count as text. A body without data or likeCount prints the error
     * and keeps the old value, and transport errors are ignored.
     */
    void queryLikeCount() {
        StringRequest stringRequest = new StringRequest("https://api.shop.example/v5/live/get-like-count.html?id=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject object = new JSONObject(s).getJSONObject("data");
                            totalLikeNum = object.getString("likeCount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(stringRequest);
    }

    /**
     * Sends the pending tap count as number: three taps since the last OK reply send number=3. The
     * count is zeroed only when an OK reply arrives.
     */
    void addLikeCount() {
        StringRequest stringRequest = new StringRequest("https://api.shop.example/v5/live/add-like-count.html?id=" + id + "&number=" + currentLikeNum, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (BaseJsonAnaly.analyOK(s)) {
                    currentLikeNum = 0;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(stringRequest);
    }

    /**
     * Counts one share for the program. The reply and any error are ignored.
     */
    private void addShareNum() {
        StringRequest request = new StringRequest("https://api.shop.example/v5/live/add-share-count.html?id=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(request);
    }

    void addorDelete(int addOrdelete) {
        // operate is +1 when a viewer joins and -1 when a viewer closes the show or presses back
        // (and on the customer service back button).
        StringRequest stringRequest = new StringRequest("https://api.shop.example/v5/live/operate-online-user-num.html?id=" + id + "&operate=" + addOrdelete, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(stringRequest);
    }

    /**
     * Host camera surface. Creation starts the preview, size changes go to the recorder, and
     * destruction stops the push and resets the recorder.
     */
    private SurfaceHolder.Callback _CameraSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            // 获取SurfaceHolder对象，该对象是预览SurfaceView的Holder
            mPreviewSurface = holder.getSurface();
            startPreview(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            // The size is also stored for tap focusing, which divides tap coordinates by it.
            mMediaRecorder.setPreviewSize(width, height);
            mPreviewWidth = width;
            mPreviewHeight = height;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared first so onResume does not prepare on a surface that no longer exists.
            // isRecording is not changed.
            mPreviewSurface = null;
            mMediaRecorder.stopRecord();
            mMediaRecorder.reset();
        }
    };

    /**
     * Prepares the recorder with mConfigure on the preview surface once permission is granted,
     * retrying every PERMISSION_DELAY ms until then.
     */
    private void startPreview(final SurfaceHolder holder) {
        // 未获得权限时稍后重试
        if (!mHasPermission) {
            // Polls on the main thread until the permission flag is set or the screen is
            // destroyed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()) {
                        startPreview(holder);
                    }
                }
            }, PERMISSION_DELAY);
        } else {
            mMediaRecorder.prepare(mConfigure, mPreviewSurface);
            // The size is taken from the measured view here. Whichever of this and surfaceChanged
            // runs last decides the preview size.
            mMediaRecorder.setPreviewSize(surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());

            if ((Integer) mConfigure.get("camera-facing") == 1) {
                mMediaRecorder.addFlag(1);
            }
        }
    }

    /**
     * Checking the toggle starts the push to pushUrl, and unchecking stops it. initLivingView
     * checks it once the program loads, so the push starts without a tap. isRecording becomes true
     * even if startRecord throws, and onSessionAttach then tries again.
     */
    private CompoundButton.OnCheckedChangeListener _PushOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                try {
                    mMediaRecorder.startRecord(pushUrl);
                } catch (Exception e) {

                }
                isRecording = true;
            } else {
                mMediaRecorder.stopRecord();
                isRecording = false;
            }
        }
    };

    private GestureDetector.OnGestureListener mGestureDetector = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // Converts the tap to fractions of the preview: a tap at (540, 960) on a 1080 x 1920
            // preview focuses at (0.5, 0.5).
            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                float xx = motionEvent.getX() / mPreviewWidth;
                float yy = motionEvent.getY() / mPreviewHeight;
                mMediaRecorder.focusing(xx, yy);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }
    };

    private GestureDetector mDetector;

    private ScaleGestureDetector mScaleDetector;

    /**
     * Feeds every touch on the camera view to both the tap detector and the pinch detector.
     * Returning true keeps the whole gesture coming to this view.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            mDetector.onTouchEvent(motionEvent);
            mScaleDetector.onTouchEvent(motionEvent);
            return true;
        }
    };

    /**
     * Each pinch step passes the detector's scale factor straight to the recorder zoom; mConfigure
     * sets the max zoom level to 3.
     */
    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            mMediaRecorder.setZoom(scaleGestureDetector.getScaleFactor());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

        }
    };

    /**
     * Only session attach does work: it starts the push when isRecording says one should run, then
     * focuses on the centre of the preview.
     */
    private OnRecordStatusListener mRecordStatusListener = new OnRecordStatusListener() {
        @Override
        public void onSessionAttach() {
            if (isRecording && !TextUtils.isEmpty(pushUrl)) {
                mMediaRecorder.startRecord(pushUrl);
            }
            mMediaRecorder.focusing(0.5f, 0.5f);
        }

        @Override
        public void onSessionDetach() {

        }

        @Override
        public void onDeviceAttach() {
        }

        @Override
        public void onDeviceDetach() {
        }

        @Override
        public void onDeviceAttachFailed(int i) {

        }


        @Override
        public void onIllegalOutputResolution() {
            // An unsupported output resolution is only logged. The resolution value comes from
            // getExtraData.
            Log.d(TAG, "selected illegal output resolution");
        }
    };

    /**
     * Push network events are only logged, except a failed reconnect, which stops the push and
     * tells the host.
     */
    private OnNetworkStatusListener mOnNetworkStatusListener = new OnNetworkStatusListener() {
        @Override
        public void onNetworkBusy() {
            Log.d("network_status", "==== on network busy ====");
        }

        @Override
        public void onNetworkFree() {
            Log.d("network_status", "===== on network free ====");
        }

        @Override
        public void onConnectionStatusChange(int status) {
            /*
             * 直播推流连接状态，2表示连接成功，1表示连接开始，4表示连接停止
             */
            Log.d(TAG, "ffmpeg Live stream connection status-->" + status);
            switch (status) {

                case 1:
                    Log.d(TAG, "Start live stream connection!");
                    break;
                case 2:

                    Log.d(TAG, "Live stream connection is established!");
                    break;
                case 4:
                    Log.d(TAG, "Live stream connection is closed!");
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onNetworkReconnectFailed() {
            // Stops the push once reconnection gives up. isRecording stays true, so
            // onSessionAttach would start it again.
            Log.d(TAG, "Reconnect timeout, not adapt to living");
            mMediaRecorder.stopRecord();
            showIllegalArgumentDialog("网络重连失败");
            return false;
        }
    };
    /**
     * Created on first use by showIllegalArgumentDialog and reused for every later message.
     */
    AlertDialog illegalArgumentDialog = null;


    public void showIllegalArgumentDialog(String msg) {

        if (illegalArgumentDialog == null) {
            illegalArgumentDialog = new AlertDialog.Builder(this)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            illegalArgumentDialog.dismiss();
                        }
                    })
                    .setTitle("提示")
                    .create();
        }

        // Dismissing before changing the text means a dialog already on screen is shown again with
        // the new message instead of a second one stacking up.
        illegalArgumentDialog.dismiss();
        illegalArgumentDialog.setMessage(msg);
        illegalArgumentDialog.show();
    }

    /**
     * Every push error is logged, and only -22 also shows a dialog.
     */
    private OnLiveRecordErrorListener mOnErrorListener = new OnLiveRecordErrorListener() {
        @Override
        public void onError(int error) {
            Log.d(TAG, "Live stream connection error-->" + error);
            switch (error) {
                case -22:
                    showIllegalArgumentDialog("-22错误产生");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each statistics report moves to the UI thread to run mLoggerReportRunnable.
     */
    private DataStatistics.ReportListener mReportListener = new DataStatistics.ReportListener() {
        @Override
        public void onInfoReport() {
            CustomerAty.this.runOnUiThread(mLoggerReportRunnable);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back counts a viewer out of the show and calls closeLive in the other modes, then
        // finishes. super.onKeyDown is not called for any key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("live".equals(from)) {
                addorDelete(-1);
            } else {
                closeLive();
            }
            finish();
        }
        return false;
    }
}
